/*
 * Shows the second page of the meeting feature grid. It uses the same label order as the first
 * page, but every adapter position is offset by eight, so the grid displays list items 8 through
 * 15. initVariables reads the meeting detail and builds the items, initViews binds them, and the
 * click listener applies the same offset before reading the label. Only "会议资料" opens a screen,
 * "敬请期待" shows a toast, and every other label does nothing.
 */
package cn.galvorix.activity.homePage.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.model.GridItem;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsMeetingDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * gridview后几个
 */
public class MeetingGridViewsFragment extends BaseFragment {
    private GridView m_GridView;
    private List<GridItem> m_list;
    private MyGridAdapter m_adapter;

    private int[] m_imageM = {
            R.mipmap.pic_meeting_ticket, R.mipmap.pic_meeting_qiandao, R.mipmap.pic_meeting_draw, R.mipmap.pic_meeting_group, R.mipmap.pic_meeting_connection, R.mipmap.pic_meeting_idcard,
            R.mipmap.pic_meeting_chat, R.mipmap.pic_meeting_notify, R.mipmap.pic_meeting_vote, R.mipmap.pic_meeting_info, R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon,
            R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon};

    /**
     * There are sixteen labels, five of them empty. Empty labels render as blank filler cells at
     * the end of the page.
     */
    private String[] m_nameM = {
            "门票", "签到", "抽奖", "群组", "人脉", "名片夹", "咨询", "会议通知", "问卷调查", "会议资料", "敬请期待", "",
            "", "", "", ""
    };

    private ImsMeetingDetail m_imsMeetingDetail;
    private ImsMeeting m_imsMeeting;

    @Override
    protected void initVariables() {
        m_list = new ArrayList<GridItem>();
        // Requires arguments carrying a parcelable ImsMeetingDetail under "meeting". The "会议资料"
        // tap reads its base_Id.
        m_imsMeetingDetail = getArguments().getParcelable("meeting");
        // The loop runs over the names, so the list holds 16 items, each taking the icon at the
        // same index.
        for (int i = 0; i < m_nameM.length; i++) {
            GridItem gridItem = new GridItem(m_nameM[i], m_imageM[i]);
            m_list.add(gridItem);
        }
        m_adapter = new MyGridAdapter(getActivity(), m_list);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_GridView = (GridView) getViewById(R.id.gridview_meeting);
        m_GridView.setAdapter(m_adapter);
        m_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 maps to list index 9, which is "会议资料". This offset must stay equal to
                // the one used in the adapter.
                String name = m_list.get(position + 8).getName().toString().trim();
                if (name.equals("会议资料")) {
                    Intent intent = new Intent(getActivity(), MeetingInfoActivity.class);
                    // The base_Id is sent under the key "meetingid".
                    intent.putExtra("meetingid", m_imsMeetingDetail.base_Id);
                    jumpActivity(intent);
                }else if(name.equals("敬请期待")){
                    toast("敬请期待！");
                }

            }
        });
    }


    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_meeting_gridview;
    }

    public class MyGridAdapter extends BaseAdapter {
        private List<GridItem> list;
        private Context context;
        private LayoutInflater layoutInflater;

        public MyGridAdapter(Context context, List<GridItem> list) {
            this.list = list;
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The 16 items minus the eight shown on the first page leave eight cells. If the label
            // array shrinks below eight, this count goes negative.
            return list.size() - 8;
        }

        @Override
        public Object getItem(int position) {
            // Uses the same +8 offset as getItemId, getView and the click handler.
            return list.get(position + 8);
        }

        @Override
        public long getItemId(int position) {
            return position + 8;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Uses the same recycling pattern as the first page: inflate once, then reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_gridview_meeting, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_mine);
                holder.name = (TextView) convertView.findViewById(R.id.text_mine);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An empty label marks a filler cell. It gets blank text, a transparent image and a
            // white background instead of an icon.
            if (list.get(position + 8).getName().equals("")) {
                holder.name.setText("");
                holder.imageView.setImageResource(R.color.transparent);
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                holder.name.setText(list.get(position + 8).getName());
                holder.imageView.setImageResource(list.get(position + 8).getImage());
            }

            return convertView;
        }

        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
        }
    }
}
