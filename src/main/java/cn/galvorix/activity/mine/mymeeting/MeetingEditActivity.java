/*
 * Edits an existing meeting registration and sends it to the server. The ticket is looked up in
 * the application's cached data by the id from the intent. Its meeting's ticket setting defines
 * extra fields as "title,grade" strings, where grade "y" means required, and its saved answers
 * prefill those fields by position. m_hashMap, indexed like m_dataList, holds each field's current
 * answer and is updated by text watchers. On confirm, the fixed fields and the required extras are
 * checked, and the answers go out as a JSON object keyed by title. On success, the returned ticket
 * replaces the cached one and is handed back to the caller.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IMeetingResource;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MeetingEditActivity extends BaseActivity {
    private MyApplication m_application;
    private TextView m_textMeetingName;
    private TextView m_textTicketPrice;
    private TextView m_textSellTime;
    private EditText m_editName;
    private EditText m_editMobile;
    private EditText m_editEmail;
    private LinearLayout m_layoutOther;
    private Button m_btnEnter;

    private String m_ulMeetingID;
    private String m_szMeetingName;
    private String m_szTicketPrice;
    private long m_ulTicketSellTime;
    private String m_szTicketSetting;
    private String m_szTicketOther;

    /**
     * Each entry is "title,grade" from the ticket setting; the index is the field's position on
     * screen and its key in m_hashMap.
     */
    private List<String> m_dataList;
    /**
     * Each entry is "title,answer" from the ticket's saved answers, in the order of the saved
     * JSON.
     */
    private List<String> m_dataOtherList;
    /**
     * Maps a field index to its current answer: "" from AddData, then the saved answer from
     * AddOtherData, then live edits.
     */
    private HashMap<Integer, String> m_hashMap;
    /**
     * Holds the server's reply from RejoinMeeting, while m_imsMeetingTicket below is the cached
     * ticket being edited.
     */
    private ImsMeetingTicket m_ImsMeetingTicket;

    private String m_ulMeetingTicketID;
    private String m_imsBaseId;
    private String m_imsMajorId;
    private ImsMeetingTicket m_imsMeetingTicket;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_edit;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_ulMeetingTicketID = getIntent().getStringExtra("meetingticketid");
        // Both this and m_ulMeetingTicketID come from the same extra. This one drives the cache
        // lookup; the other is sent with the request and replaced by the returned id.
        m_imsBaseId = getIntent().getStringExtra("meetingticketid");
        m_imsMajorId = getIntent().getStringExtra("major");
        m_ImsMeetingTicket = new ImsMeetingTicket();
        m_dataList = new ArrayList<>();
        m_dataOtherList = new ArrayList<>();
        m_hashMap = new HashMap<>();

        m_imsMeetingTicket = m_application.m_IMCImpl.GetMeetingTicketInfo(m_imsBaseId);
        m_ulMeetingID = m_imsMeetingTicket.meeting.base_Id;
        m_szMeetingName = m_imsMeetingTicket.meeting.base_Name;
        m_szTicketPrice = m_imsMeetingTicket.meeting.ticketPrice;
        // The parsed close time is divided by 1000 before getAllTime formats it.
        m_ulTicketSellTime = CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.ticketOvertime) / 1000;
        m_szTicketSetting = m_imsMeetingTicket.meeting.ticketSetting;
        m_szTicketOther = m_imsMeetingTicket.other;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_btnEnter = (Button) findViewById(R.id.button_enter);
        m_textMeetingName = (TextView) findViewById(R.id.text_meeting_name);
        m_textTicketPrice = (TextView) findViewById(R.id.text_ticket_price);
        m_textSellTime = (TextView) findViewById(R.id.text_sell_time);
        m_editName = (EditText) findViewById(R.id.edit_name);
        m_editMobile = (EditText) findViewById(R.id.edit_mobile);
        m_editEmail = (EditText) findViewById(R.id.edit_email);
        m_layoutOther = (LinearLayout) findViewById(R.id.layout_other);

        setTitle("修改报名信息");

        m_textMeetingName.setText(m_szMeetingName);
        m_textTicketPrice.setText(m_szTicketPrice);
        m_textSellTime.setText(CMTool.getAllTime(m_ulTicketSellTime));

        m_editMobile.setInputType(InputType.TYPE_CLASS_PHONE);
        m_editEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        m_editName.setText(m_imsMeetingTicket.base_Name);
        m_editMobile.setText(m_imsMeetingTicket.mobile);
        m_editEmail.setText(m_imsMeetingTicket.email);

        // The order matters: AddOtherData bounds its map writes by m_dataList.size(), so
        // m_dataList must be filled first.
        m_dataList = AddData();
        m_dataOtherList = AddOtherData();

        m_btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String szName = m_editName.getText().toString().trim();
                String szMoblie = m_editMobile.getText().toString().trim();
                String szEmail = m_editEmail.getText().toString().trim();

                if (szName.equals("")) {
                    toast("姓名不能为空，请填写");
                } else if (szMoblie.equals("")) {
                    toast("手机号不能为空，请填写");
                } else if (szEmail.equals("")) {
                    toast("邮箱不能为空，请填写");
                } else {
                    //验证其他选项是否填写完整
                    JSONObject jsonObject = new JSONObject();
                    // For each field, a required field with an empty answer stops the submit with
                    // a toast, and nothing is sent. Fields that share a title end up as one key in
                    // the JSON.
                    Iterator iter = m_hashMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        int key = (int) entry.getKey();
                        String val = entry.getValue().toString();
                        String szCondition = m_dataList.get(key);
                        // Splitting at every comma means a title that contains a comma is cut
                        // short here.
                        String[] szArrCondition = szCondition.split(",");
                        String szTitle = szArrCondition[0];
                        String szGrade = szArrCondition[1];
                        if (szGrade.equals("y")) {
                            if (val.isEmpty()) {
                                toast(szTitle + "不能为空，请填写");
                                return;
                            }
                        }

                        try {
                            jsonObject.put(szTitle, val);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String szOther = jsonObject.toString();
                    RejoinMeeting(m_ulMeetingTicketID, szName, szMoblie, szEmail, szOther, m_ulMeetingID, m_imsMajorId);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        initMeetingDetil();
    }


    private void RejoinMeeting(final String ulMeetingTicketID, final String szName, final String szMobile,
                               final String szEmail, final String szOther, final String ulMeetingID,
                               final String ulMajorTicketID) {
        IMeetingResource iMeetingResources = UtilHttpRequest.getIMeetingResources();
        Call<ImsMeetingTicket> call = iMeetingResources.ReJoinMeeting(MyApplication.m_szSessionId,
                szName,
                szMobile,
                szEmail,
                szOther,
                ulMeetingID,
                ulMajorTicketID,
                ulMeetingTicketID
        );
        // The "Already Join" and "Time Out" replies re-enable the button and keep the user on this
        // screen. Any other reply counts as success. onFailure does nothing.
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                m_ImsMeetingTicket = (ImsMeetingTicket) obj;
                if (m_ImsMeetingTicket.ret != null) {
                    if (m_ImsMeetingTicket.ret.equals("Already Join")) {
                        toast("该手机号已报名！");
                        m_btnEnter.setEnabled(true);
                        return;
                    } else if (m_ImsMeetingTicket.ret.equals("Time Out")) {
                        toast("会议报名已截止！");
                        m_btnEnter.setEnabled(true);
                        return;
                    }
                }

                // The search below uses the id returned by the server, not the one passed in the
                // intent.
                m_ulMeetingTicketID = m_ImsMeetingTicket.base_Id;
                for (ImsMeetingTicket imsMeetingTicket :m_application.m_IMCImpl.GetMeetingTicket()){
                    if (imsMeetingTicket.base_Id.equals(m_ulMeetingTicketID)){
                        m_application.m_IMCImpl.GetMeetingTicket().remove(imsMeetingTicket);
                        m_application.m_IMCImpl.GetMeetingTicket().add(0,m_ImsMeetingTicket);
                        // The loop must stop right after changing the list it is iterating, or the
                        // next step of the for-each would fail. If no cached ticket matches, the
                        // cache stays unchanged.
                        break;
                    }
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller gets the server's ticket under "meetingticket" with RESULT_OK.
                bundle.putParcelable("meetingticket", m_ImsMeetingTicket);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
            }

            @Override
            public void onFailure(String r) {
            }
        });
    }


    private List<String> AddData() {
        List<String> list = new ArrayList<>();
        // A map entry "" is created for every parsed field, so m_hashMap.get(n) is non-null for
        // each index in m_dataList. If the setting fails to parse, no fields and no entries are
        // created.
        if (!StringUtils.isEmpty(m_szTicketSetting)) {
            try {
                JSONObject jsonObject = new JSONObject(m_szTicketSetting);
                Iterator<String> iterator = jsonObject.keys();
                String key = null;
                String value = null;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    value = jsonObject.getString(key);
                    list.add(key + "," + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < list.size(); i++) {
                m_hashMap.put(i, "");
            }
        }
        return list;
    }

    private List<String> AddOtherData() {
        List<String> list = new ArrayList<>();
        // Answers are paired with fields by position, not by title. For example, with three
        // setting fields and four saved answers, the first three answers fill map indexes 0–2, and
        // the fourth stays only in the returned list.
        if (!m_szTicketOther.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(m_szTicketOther);
                Iterator<String> iterator = jsonObject.keys();
                String key = null;
                String value = null;
                int nPos = 0;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    value = jsonObject.getString(key);
                    list.add(key + "," + value);
                    if (nPos < m_dataList.size()) {
                        m_hashMap.put(nPos,value);
                    }
                    nPos +=1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private void initMeetingDetil() {
        // This builds one row per setting field and relies on AddData and AddOtherData having
        // already filled m_dataList, m_dataOtherList and m_hashMap.
        int nOtherCount = m_dataList.size();
        for (int i = 0; i < nOtherCount; i++) {
            // A final copy of the index lets the watcher below write to this row's slot in
            // m_hashMap.
            final int n = i;
            View viewOther = LayoutInflater.from(getApplication()).inflate(R.layout.view_meeting_sign_up_other, null);
            TextView textTitle = (TextView) viewOther.findViewById(R.id.text_title);
            TextView textGrade = (TextView) viewOther.findViewById(R.id.text_grade);
            EditText editText = (EditText) viewOther.findViewById(R.id.edit_title);

            String szCondition = m_dataList.get(n);
            String[] szArrCondition = szCondition.split(",");
            String szTitle = szArrCondition[0];
            textTitle.setText(szTitle);
            String szGrade = szArrCondition[1];
            // Any grade other than "y" is labelled optional, matching the submit check that
            // enforces only "y".
            if (szGrade.equals("y")) {
                textGrade.setText("（必填）");
            } else {
                textGrade.setText("（选填）");
            }
            if (szTitle.equals("手机")) {
                editText.setHint("请填写手机号");
            } else {
                editText.setHint("请填写" + szTitle);
            }

            // Prefills from saved answers by position. A field with no saved answer at its
            // position is left blank. An answer that contains a comma is cut at
            // that comma.
            if (!StringUtils.isEmpty(m_dataOtherList) && n < m_dataOtherList.size()){
                String szOther = m_dataOtherList.get(n);
                String[] szArrOther = szOther.split(",");
                if (szArrOther.length >1){
                    String szContent = szArrOther[1];
                    if (!szContent.equals("")){
                        editText.setText(szContent);
                    }
                }
            }

            // The watcher is added after the prefill above, so that setText does not reach
            // m_hashMap.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    m_hashMap.put(n, s.toString());
                }
            });

            // Every index got a map entry in AddData, so this always runs and replaces the prefill
            // above. It sets either the full saved answer from AddOtherData, with no cut at
            // commas, or "" when no answer sits at that position. The watcher then writes the same
            // value back.
            if (m_hashMap.get(n) != null) {
                editText.setText(m_hashMap.get(n));
            }
            m_layoutOther.addView(viewOther);
        }
    }
}
