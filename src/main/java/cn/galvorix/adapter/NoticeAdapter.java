/*
 * Supplies rows to NoticeView for a rolling notice list. It is a plain class, not an Android
 * adapter, offering count, item and view methods. getView inflates a new notice_roll_item each
 * time, and setItem fills in its title and, on tap, opens NewsViewActivity for that news item. The
 * constructor refuses a null or empty list.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.common.base.BaseTabActivity;
import cn.galvorix.model.ImsNews;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.NoticeView;

import java.util.List;

public class NoticeAdapter {
    private List<ImsNews> mDatas;
    /**
     * This must be a BaseTabActivity, because the click handler casts it back to one to start the
     * news screen.
     */
    Context m_context;

    public NoticeAdapter(BaseTabActivity context, List<ImsNews> datas) {
        m_context = context;
        mDatas = datas;
        // This throws a RuntimeException at construction, so NoticeView never receives an adapter
        // that starts with no items.
        if (mDatas == null || mDatas.isEmpty()) {
            throw new RuntimeException("nothing to show");
        }
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public ImsNews getItem(int position) {
        return mDatas.get(position);
    }

    public View getView(NoticeView parent) {
        // No view is reused here: every call inflates a new row, and the NoticeView is used only
        // for its context, not as the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.notice_roll_item,
                null
        );
        return view;
    }

    public void setItem(View view, final ImsNews data) {
        TextView tv = (TextView) view.findViewById(R.id.text_title);
        tv.setText(data.m_szTitle);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title or the placeholder "暂无数据" makes the row inert, so no detail
                // screen opens for the no-data entry.
                if (!StringUtils.isEmpty(data.m_szTitle)
                        && !data.m_szTitle.equals("暂无数据")) {
                    Intent intent = new Intent(m_context,
                            NewsViewActivity.class);
                    // The detail screen receives the news id, the fixed type label "政策快讯" and the
                    // current collection flag.
                    intent.putExtra("newsid", data.m_szNewsID);
                    intent.putExtra("type", "政策快讯");
                    intent.putExtra("isCollection", data.m_ulIsCollection);
                    ((BaseTabActivity) m_context).startActivityForResult(intent,
                            0);
                    ((BaseTabActivity) m_context).getParent()
                            .overridePendingTransition(
                                    R.anim.in_from_right,
                                    R.anim.out_to_left
                            );
                }
            }
        });
    }
}
