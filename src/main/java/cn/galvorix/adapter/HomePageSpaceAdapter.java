/*
 * Shows up to two BaseSpace entries in a RecyclerView using item_home_page rows: a picture, a
 * title, an address line and a base line. A tap on a row's content area is passed to the Click set
 * through setClick, together with the row position. Elements of the Object list are cast to
 * BaseSpace when each row is bound.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.BaseSpace;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class HomePageSpaceAdapter extends RecyclerView.Adapter<HomePageSpaceAdapter.Holder> {
    private Context context;
    private Click click;
    /**
     * Every element that gets shown must be a BaseSpace, or the cast in onBindViewHolder throws.
     */
    private List<Object> list;

    public HomePageSpaceAdapter(List<Object> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setClick(Click click) {
        this.click = click;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated into the parent without attaching, so RecyclerView can add the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_page, parent, false);
        return new Holder(view);
    }


    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        BaseSpace result = (BaseSpace) list.get(position);
        ImageLoaderUtil.defaultImage(holder.m_ivPic, result.getPicture(), R.mipmap.image_load);
        holder.m_tv1.setText(StringUtils.checkEmpty(result.getTitle()));
        // The address is appended to a fixed label by string concatenation, so a null address
        // shows as the text "null" after the label. The base line below behaves the same way.
        holder.m_tv2.setText("地址：" + result.getAddress());
        holder.m_tv3.setText("所属基地：" + result.getDoubleGenBase());
        // The listener holds the position from this bind and requires click to be set beforehand.
        holder.m_rLContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.click(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns min(size, 2): a list of 3 shows 2 rows and an empty list shows none.
        return list.size() <= 2 ? list.size() : 2;
    }

    public void showMore() {
    }

    class Holder extends RecyclerView.ViewHolder {
        private LinearLayout mLlMore;
        private TextView m_tv1;
        private TextView m_tv2;
        private TextView m_tv3;
        private ImageView m_ivPic;
        private RelativeLayout m_rLContent;

        /**
         * Each child view is found once here and kept for later binds.
         */
        public Holder(View itemView) {
            super(itemView);
            m_tv1 = (TextView) itemView.findViewById(R.id.tv_1);
            m_tv2 = (TextView) itemView.findViewById(R.id.tv_2);
            m_tv3 = (TextView) itemView.findViewById(R.id.tv_3);
            m_ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            m_rLContent = (RelativeLayout) itemView.findViewById(R.id.rl_content);
        }
    }

    /**
     * Receives the position of the tapped row.
     */
    public interface Click {
        public void click(int position);
    }
}
