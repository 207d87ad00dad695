/*
 * Fills one review row per OrderCommentModel with the reviewer name, two star ratings for quality
 * and attitude, the note and a formatted comment time. Rows are recycled by the list, so every
 * widget is set on every call and no text or rating from an earlier item can remain.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.OrderCommentModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class ServerEvaluationListAdapter extends BaseAdapter {
	private Context m_Context;
	// 向BaseAdapter提供三函数变量：动态数组，视图容器的布局
	private List<OrderCommentModel> m_listItems;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	
	public ServerEvaluationListAdapter(Context mContext, List<OrderCommentModel> data, int resource) {
		m_Context = mContext;
		m_listContainer = LayoutInflater.from(mContext); 
		m_itemViewResource = resource;
		m_listItems = data;
	}

	public int getCount() {
		return m_listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		OrderCommentModel ServerEvaluationListEntity = m_listItems.get(position);

        TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
        RatingBar m_retingbarQuality = (RatingBar) ViewHolder.get(convertView, R.id.retingbar_quality);
        RatingBar m_retingbarAttitude = (RatingBar) ViewHolder.get(convertView, R.id.retingbar_attitude);
        TextView m_textContent = (TextView) ViewHolder.get(convertView, R.id.text_content);
        TextView m_textTime = (TextView) ViewHolder.get(convertView, R.id.text_time);

        // A missing or empty user name shows the fixed label 匿名用户 (anonymous user) instead of a
        // blank.
        if(StringUtils.isEmpty(ServerEvaluationListEntity.username)){
            m_textName.setText("匿名用户");
        }else{
            m_textName.setText(ServerEvaluationListEntity.username);
        }

        // rank1 drives the quality bar and rank2 the attitude bar; both go straight to setRating,
        // so they are read on the bar's own star scale.
        m_retingbarQuality.setRating(ServerEvaluationListEntity.rank1);
        m_retingbarAttitude.setRating(ServerEvaluationListEntity.rank2);

        m_textContent.setText(ServerEvaluationListEntity.note);
        // The value from CMTool.getFormatedTimes is divided by 1000 with long division, dropping
        // any remainder (1500 gives 1), before CMTool.getAllTime turns it into text.
        m_textTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(ServerEvaluationListEntity.comment_Date) / 1000L)) ;

		return convertView;
	}
}
