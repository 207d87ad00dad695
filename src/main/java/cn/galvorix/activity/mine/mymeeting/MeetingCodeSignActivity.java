/*
 * Displays one attendee's sign-in details, all taken from intent extras, with no network load. The
 * fixed fields fill text views, and the "other" extra adds one inflated row per JSON entry. When a
 * meeting id was passed, the right title button opens MyScanCodeActivity with the same meeting and
 * place ids and closes this screen.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;

public class MeetingCodeSignActivity extends BaseActivity {
    /**
     * Only the meeting and place ids are used after setup: action_Right1 forwards them. The other
     * string fields only fill views.
     */
    private String m_ulMeetingID;
    private String m_ulPlaceID;
    private String m_ulTicketID;
    private String m_ulName;
    private String m_ulMobile;
    private String m_ulEmail;
    private String m_ulOther;

    private TextView m_textName;
    private TextView m_textMobile;
    private TextView m_textEmail;
    private TextView m_textTicketID;
    private TextView m_textAddTime;
    private LinearLayout m_LayoutOther;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_code_sign;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textName = (TextView) findViewById(R.id.text_name);
        m_textMobile = (TextView) findViewById(R.id.text_mobile);
        m_textEmail = (TextView) findViewById(R.id.text_email);
        m_textTicketID = (TextView) findViewById(R.id.text_ticket_id);
        m_textAddTime = (TextView) findViewById(R.id.text_add_time);
        m_LayoutOther = (LinearLayout) findViewById(R.id.layout_other);

        m_ulMeetingID = getIntent().getStringExtra("meetingid");
        m_ulPlaceID = getIntent().getStringExtra("placeid");

        m_ulName = getIntent().getStringExtra("name");
        m_ulMobile = getIntent().getStringExtra("mobile");
        m_ulEmail = getIntent().getStringExtra("email");
        m_textName.setText(m_ulName);
        m_textMobile.setText(m_ulMobile);
        m_textEmail.setText(m_ulEmail);

        m_ulOther = getIntent().getStringExtra("other");
        // The extra field is a JSON object, shown as one "key：value" row per entry.
        try {
            if (!StringUtils.isEmpty(m_ulOther)) {
                // A malformed string fails here, before any row is added, so the section stays
                // empty and the rest of the screen still fills.
                JSONObject jsonObject = new JSONObject(m_ulOther);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    m_LayoutOther.addView(createView(key + "：" + jsonObject.getString(key)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        m_ulTicketID = getIntent().getStringExtra("ticketid");
        m_textTicketID.setText(m_ulTicketID);

        // The parsed time is divided by 1000, truncating, before getAllTime formats it; for
        // example, 1,700,000,123 becomes 1,700,000.
        long ulAddTime = CMTool.getFormatedTimes(getIntent().getStringExtra("addtime")) / 1000;
        m_textAddTime.setText(CMTool.getAllTime(ulAddTime));

        setTitle("签到");
        setTvRight1("继续签到");

        // The button is shown only when a meeting id exists, since action_Right1 forwards that id
        // to the scan screen.
        if (!StringUtils.isEmpty(m_ulMeetingID)) {
            setShowRight1(true);
        }
    }


    private View createView(String txt) {
        // Each call inflates a fresh row with no parent; the caller attaches it with addView.
        View view = LayoutInflater.from(this).inflate(R.layout.view_meeting_other, null);
        TextView text_other = (TextView) view.findViewById(R.id.text_other);
        text_other.setText(txt);
        return view;
    }

    @Override
    public void action_Right1(View v) {
        Intent intent = new Intent(this, MyScanCodeActivity.class);
        intent.putExtra("meetingid", m_ulMeetingID);
        intent.putExtra("placeid", m_ulPlaceID);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the scan screen skips
        // it.
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void loadData() {
        // Nothing is fetched; the content state is shown at once.
        updateSuccessView();
    }
}
