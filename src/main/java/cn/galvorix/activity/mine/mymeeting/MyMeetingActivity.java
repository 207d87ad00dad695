/*
 * Entry menu of the user's meeting section, where each row opens another screen. Users whose local
 * auth value is 1 also see the management row and a right title button that opens the meeting post
 * screen. For everyone else, the management row is removed from the layout. Nothing is loaded from
 * the server, so loadData only shows the content.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.meeting.swipecards.MyContactsActivity;
import cn.galvorix.common.base.BaseActivity;

/**
 * 我的 - 会议通
 */
public class MyMeetingActivity extends BaseActivity {
    // 门票、票夹
    private RelativeLayout m_layoutMeetingTacket;
    // 参加、参观
    private RelativeLayout m_layoutMeetingJoin;
    // 管理
    private RelativeLayout m_layoutMeetingManage;
    // 收藏
    private RelativeLayout m_layoutMeetingFavourite;
    // 我的名片夹
    private RelativeLayout m_layoutIdcard;
    private MyApplication m_application;
    @Override
    public int getMainLayout() {
        return R.layout.activity_mine_meeting;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的会议通");

        m_layoutMeetingTacket = (RelativeLayout) findViewById(R.id.layout_meeting_tacket);
        m_layoutMeetingJoin = (RelativeLayout) findViewById(R.id.layout_meeting_join);
        m_layoutMeetingManage = (RelativeLayout) findViewById(R.id.layout_meeting_manage);
        m_layoutMeetingFavourite = (RelativeLayout) findViewById(R.id.layout_meeting_favourite);
        m_layoutIdcard = (RelativeLayout) findViewById(R.id.layout_idcard);

        // An auth value of 1 turns on the publish button and the management row. For any other
        // value the row is set to GONE, so it takes up no space.
        if (m_application.GetLocalUserInfo().m_usAuth == 1) {
            setShowRight1(true);
            setTvRight1("发布");
            m_layoutMeetingManage.setVisibility(View.VISIBLE);
        } else {
            m_layoutMeetingManage.setVisibility(View.GONE);
        }


        m_layoutMeetingTacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMeetingActivity.this, MeetingTicketActivity.class);
                // The tickets row and the join row open the same screen, and the boolean "meeting"
                // extra, false here and true below, is the only difference between them.
                intent.putExtra("meeting", false);
                jumpActivity(intent);
            }
        });

        m_layoutMeetingJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMeetingActivity.this, MeetingTicketActivity.class);
                intent.putExtra("meeting", true);
                jumpActivity(intent);
            }
        });

        m_layoutMeetingManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMeetingActivity.this, MyMeetingManagerActivity.class);
                jumpActivity(intent);
            }
        });

        m_layoutMeetingFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMeetingActivity.this, MeetingFavouriteActivity.class);
                jumpActivity(intent);
            }
        });
        m_layoutIdcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are sent, so MyCardsActivity reads meeting id 0 and a null meeting
                // base id.
                Intent intent = new Intent(MyMeetingActivity.this, MyCardsActivity.class);
                jumpActivity(intent);
            }
        });
        findViewById(R.id.layout_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyMeetingActivity.this, MyContactsActivity.class);
                // Meeting id 0 is put here as an int extra.
                intent.putExtra("meetingid", 0);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }
    @Override
    public void action_Right1(View v) {
        Intent intent = new Intent(this, MyMeetingPostMeetingActivity.class);
        jumpActivity(intent);
    }
}
