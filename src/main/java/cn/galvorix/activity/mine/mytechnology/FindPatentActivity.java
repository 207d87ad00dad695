/*
 * Drives a form for creating or editing a "find patent" demand record. If the launching intent
 * carries a parcelable "model", the form is pre-filled from it and its Save/Post handlers change
 * that same object; otherwise they build a fresh TechnologyModel on each click. Sub-screens return
 * the name, overview, industry and cooperation way through onActivityResult, and a wheel dialog
 * supplies the deadline. Save sends publish type "01" and Post sends "02"; both run the same
 * length checks, send the record through the technology service's updateXQProject call, and on an
 * "ok" reply post the model on the default EventBus and close the screen.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.TechnologyModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.vendor.timeutils.ScreenInfo;
import cn.galvorix.vendor.timeutils.WheelMain;
import cn.galvorix.viewModel.UtilModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Mode is fixed in initViews: a non-null m_model installs the edit handlers, a null one installs
 * the create handlers, and only one set is ever attached.
 */
public class FindPatentActivity extends BaseActivity
{
    private RelativeLayout m_layoutName;
    private RelativeLayout m_layoutTechnicalOverview;
    private RelativeLayout m_layoutIndustry;
    private RelativeLayout m_layoutWay;
    private RelativeLayout m_layoutTime;

    private TextView m_TextName;
    private TextView m_textTechnicalOverview;
    private TextView m_TextIndustry;
    private TextView m_TextWay;
    private TextView m_TextTime;
    private LinearLayout m_LayoutSave;
    private LinearLayout m_LayoutPost;

    private MyApplication m_application;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screen apart
     * by them, so the values must stay distinct from each other.
     */
    private static final int FLAG_CHOOSE_NAME = 1;
    private static final int FLAG_CHOOSE_TECHNOLOGY_OVERVIEW = 3;
    private static final int FLAG_CHOOSE_WAY = 4;
    private static final int FLAG_CHOOSE_STATE = 6;
    private static final int FLAG_CHOOSE_INDUSTRY = 7;

    private TechnologyModel m_model;

    /**
     * Current form values, starting as empty strings so the length checks in the submit paths work
     * before anything is picked. They are written by onActivityResult, getTime and
     * UpdatePatentInfo, and read when Save or Post is pressed.
     */
    private String m_szSetName = "";
    private String m_szSetTechOverview = "";
    private String m_szSetWay = "";
    private String m_szSetTime = "";
    /**
     * Filled only by the FLAG_CHOOSE_STATE result branch; a returned 0 to 3 selects one of four
     * status labels.
     */
    private short m_sSetState = 0;
    private String m_szSetIndustry = "";
    /**
     * A new picker is created every time getTime opens the dialog, and the dialog's confirm button
     * reads the latest one.
     */
    private WheelMain m_wheelMain;
    /**
     * Server id of an entry created from this screen; it stays empty until a create call returns
     * "ok" together with an "id".
     */
    private String m_szId = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_find_patent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initVariables()
    {
        m_application = (MyApplication) getApplication();
        // Null when the screen is opened to create a new entry, which sends initViews down the
        // create path.
        m_model = getIntent().getParcelableExtra("model");
    }

    @Override
    protected void initViews(Bundle bundle) {
        setTitle("我找专利");
        m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);
        m_layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
        m_layoutTechnicalOverview = (RelativeLayout) findViewById(R.id.layout_technical_overview);

        m_TextName = (TextView) findViewById(R.id.text_name);
        m_TextIndustry = (TextView) findViewById(R.id.text_industry);
        m_TextWay = (TextView) findViewById(R.id.text_way);
        m_TextTime = (TextView) findViewById(R.id.text_time);
        m_LayoutSave = getViewById(R.id.layout_save);
        m_LayoutPost = getViewById(R.id.layout_post);
        m_textTechnicalOverview = (TextView) findViewById(R.id.text_technical_overview);

        // This must run after every findViewById above, because UpdatePatentInfo writes straight
        // into these TextViews.
        if (m_model != null)
            UpdatePatentInfo();
        else
            InitListeners();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Create-mode handlers; Save and Post each build a new TechnologyModel from the m_szSet*
     * fields and pass it to addXQProject.
     */
    private void InitListeners() {

        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_PATENT_NAME);
                // The current value is passed along so the text editor opens already holding what
                // was typed before.
                intent.putExtra("SET_TEXT", m_szSetName);
                FindPatentActivity.this.startActivityForResult(intent, FLAG_CHOOSE_NAME);
                FindPatentActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_PATENT_OVERVIEW);
                intent.putExtra("SET_TEXT", m_szSetTechOverview);
                FindPatentActivity.this.startActivityForResult(intent, FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);
                FindPatentActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the date picker dialog, which writes into both m_szSetTime and the time
                // TextView.
                getTime(m_TextTime);
            }
        });

        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, SetIndustryTopActivity.class);
                // The current comma-separated industry string is handed to the picker so it can
                // show the existing choice.
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                FindPatentActivity.this.startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                FindPatentActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, SetWayActivity.class);
                // The current comma-separated way string goes out under the key "SET_TYPE"; the
                // answer comes back as "SET_WAY_TYPE".
                intent.putExtra("SET_TYPE", m_szSetWay);
                FindPatentActivity.this.startActivityForResult(intent, FLAG_CHOOSE_WAY);
                FindPatentActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_LayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TechnologyModel model = new TechnologyModel();

                model.m_szType = "我找专利";
                model.m_szTitle = m_szSetName;

                // Each comma-separated industry becomes one object: "a,b" gives
                // [{"industry1":"a"},{"industry1":"b"}]. An empty string still splits into one
                // empty element, giving [{"industry1":""}], while the plain m_szIndustry field
                // stays empty and the industry check rejects the form.
                String []arrayList = m_szSetIndustry.split(",");
                JSONArray jsonArray = new JSONArray();

                for (String s : arrayList) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("industry1", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
                model.m_szIndustryJson = jsonArray.toString();
                model.m_szIndustry = m_szSetIndustry;

                // The way JSON is built only when a way was chosen; otherwise the two cooperation
                // fields keep whatever a new TechnologyModel starts with.
                if(m_szSetWay.length() > 0)
                {
                    arrayList = m_szSetWay.split(",");
                    jsonArray = new JSONArray();

                    for (String s : arrayList) {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("type", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                    model.m_szCooperationTypeJson = jsonArray.toString();
                    model.m_szCooperationType = m_szSetWay;
                }

                // The deadline is stored as the picker's text, not as a number; postEvent turns it
                // into milliseconds after a successful save.
                model.m_ulDeadlineTime = m_szSetTime;
                model.m_szContent = m_szSetTechOverview;
                // "01" saves as draft
                model.m_szPublishType = "01";

                addXQProject(model);
            }
        });

        // Same steps as the Save handler; only the publish type differs, "02" instead of "01".
        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TechnologyModel model = new TechnologyModel();

                model.m_szType = "我找专利";
                model.m_szTitle = m_szSetName;

                String []arrayList = m_szSetIndustry.split(",");
                JSONArray jsonArray = new JSONArray();

                for (String s : arrayList) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("industry1", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
                model.m_szIndustryJson = jsonArray.toString();
                model.m_szIndustry = m_szSetIndustry;

                if(m_szSetWay.length() > 0)
                {
                    arrayList = m_szSetWay.split(",");
                    jsonArray = new JSONArray();

                    for (String s : arrayList) {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("type", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                    model.m_szCooperationTypeJson = jsonArray.toString();
                    model.m_szCooperationType = m_szSetWay;
                }

                model.m_ulDeadlineTime = m_szSetTime;
                model.m_szContent = m_szSetTechOverview;
                // "02" publishes
                model.m_szPublishType = "02";

                addXQProject(model);
            }
        });
    }

    /**
     * Copies the passed-in record into the form state and the visible fields, so an untouched
     * field is sent back with its old value.
     */
    private void UpdatePatentInfo() {

        m_szSetName = m_model.m_szTitle;
        m_szSetTechOverview = m_model.m_szContent;
        m_szSetIndustry = m_model.m_szIndustry;
        m_szSetWay = m_model.m_szCooperationType;
        // m_ulDeadlinedate is multiplied by 1000 here before formatting, so it is read as seconds
        // since the epoch.
        m_szSetTime = CMTool.getDayTimes(m_model.m_ulDeadlinedate*1000);

        m_TextName.setText(m_model.m_szTitle);
        m_textTechnicalOverview.setText(m_model.m_szContent);
        m_TextIndustry.setText(m_model.m_szIndustry);
        m_TextWay.setText(m_model.m_szCooperationType);
        m_TextTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate*1000));

        InitUpdateListeners();
    }

    /**
     * Edit-mode handlers; unlike InitListeners they write the form values into m_model itself and
     * call updateXQProject directly, so the object that gets posted on the EventBus is the one
     * received from the intent.
     */
    private void InitUpdateListeners() {
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_PATENT_NAME);
                intent.putExtra("SET_TEXT", m_szSetName);
                FindPatentActivity.this.startActivityForResult(intent, FLAG_CHOOSE_NAME);
                FindPatentActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_PATENT_OVERVIEW);
                intent.putExtra("SET_TEXT", m_szSetTechOverview);
                FindPatentActivity.this.startActivityForResult(intent, FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);
                FindPatentActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getTime(m_TextTime);
            }
        });

        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, SetIndustryTopActivity.class);
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                FindPatentActivity.this.startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                FindPatentActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPatentActivity.this, SetWayActivity.class);
                intent.putExtra("SET_TYPE", m_szSetWay);
                FindPatentActivity.this.startActivityForResult(intent, FLAG_CHOOSE_WAY);
                FindPatentActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_LayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every field is rewritten from the form state on each click, so a failed check
                // followed by a retry leaves no stale values.
                m_model.m_szType = "我找专利";
                m_model.m_szTitle = m_szSetName;

                String []arrayList = m_szSetIndustry.split(",");
                JSONArray jsonArray = new JSONArray();

                for (String s : arrayList) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("industry1", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
                m_model.m_szIndustryJson = jsonArray.toString();
                m_model.m_szIndustry = m_szSetIndustry;

                // If the way string is empty, m_model keeps its earlier cooperation type and JSON
                // unchanged.
                if(m_szSetWay.length() > 0)
                {
                    arrayList = m_szSetWay.split(",");
                    jsonArray = new JSONArray();

                    for (String s : arrayList) {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("type", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                    m_model.m_szCooperationTypeJson = jsonArray.toString();
                    m_model.m_szCooperationType = m_szSetWay;
                }

                m_model.m_ulDeadlineTime = m_szSetTime;
                m_model.m_szContent = m_szSetTechOverview;
                m_model.m_szPublishType = "01";

                updateXQProject(m_model);
            }
        });

        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                m_model.m_szType = "我找专利";
                m_model.m_szTitle = m_szSetName;

                String []arrayList = m_szSetIndustry.split(",");
                JSONArray jsonArray = new JSONArray();

                for (String s : arrayList) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("industry1", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
                m_model.m_szIndustryJson = jsonArray.toString();
                m_model.m_szIndustry = m_szSetIndustry;

                if(m_szSetWay.length() > 0)
                {
                    arrayList = m_szSetWay.split(",");
                    jsonArray = new JSONArray();

                    for (String s : arrayList) {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("type", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                    m_model.m_szCooperationTypeJson = jsonArray.toString();
                    m_model.m_szCooperationType = m_szSetWay;
                }

                m_model.m_ulDeadlineTime = m_szSetTime;
                m_model.m_szContent = m_szSetTechOverview;
                m_model.m_szPublishType = "02";

                updateXQProject(m_model);
            }
        });
    }

    /**
     * Checks the model and sends it to the server; this is also the path addXQProject takes once
     * an id is known.
     */
    private void updateXQProject(final TechnologyModel model) {

        // Rules: the title must be 1 to 25 characters, industry, way and deadline must be
        // non-empty, and the overview must be at least 20 characters. The first rule that fails
        // shows its toast and stops the submit, so no request goes out.
        if(model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
            toast("请正确填写名称！");
            return;
        }
        if(model.m_szIndustry.length() == 0) {
            toast("请选择行业领域！");
            return;
        }
        if(model.m_szCooperationType.length() == 0) {
            toast("请选择合作方式！");
            return;
        }
        if(model.m_ulDeadlineTime.length() == 0) {
            toast("请选择截止时间！");
            return;
        }
        if(model.m_szContent.length() < 20) {
            toast("技术概况最少输入20字以上！");
            return;
        }

        // Both buttons are disabled while the request runs so a second tap cannot send a
        // duplicate; both callbacks turn them back on.
        m_LayoutSave.setClickable(false);
        m_LayoutPost.setClickable(false);
        Call<Object> call = UtilHttpRequest.getITechnologyResources().
                updateXQProject(m_application.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szIndustryJson,
                        model.m_szCooperationType, model.m_ulDeadlineTime, model.m_szContent, model.m_szPublishType);

        UtilModel.FetchMap(this, call, new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> resultSet) {

                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                // A reply with any other "ret" value only re-enables the buttons; no message is
                // shown and the screen stays open.
                if ( resultSet.get("ret").equals("ok") ) {

                    postEvent(model);

                    toast("更新成功");
                    FindPatentActivity.this.finish();
                }
            }

            @Override
            public void onFailure(String msg) {

                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                toast("网络请求异常，请稍后重试！");
            }
        });
    }

    /**
     * Sets the model's deadline timestamp from its text and posts the model on the default
     * EventBus.
     */
    private void postEvent(TechnologyModel model)
    {
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            // The pattern yyyy-MM-dd reads the date as midnight of that day in the device's
            // default time zone, and getTime() gives epoch milliseconds; any time part after the
            // date is ignored by parse.
            Date date = sf.parse(model.m_ulDeadlineTime);
            model.m_ulDeadlinedate = date.getTime();
        } catch (ParseException e) {
            // If the text cannot be parsed, the current time is used so the event is still posted
            // with a timestamp.
            model.m_ulDeadlinedate = new Date().getTime();
            e.printStackTrace();
        }
        EventBus.getDefault().post(model);
    }

    /**
     * Create path: runs the same checks as updateXQProject, then sends the request with the
     * model's own id field. On success it keeps the id the server returns.
     */
    private void addXQProject(final TechnologyModel model) {

        // once saved, later submissions update the same entry
        if (m_szId.length() > 0)
        {
            model.m_szID = m_szId;
            updateXQProject(model);
        }
        else
        {
            if(model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
                toast("请正确填写名称！");
                return;
            }
            if(model.m_szIndustry.length() == 0) {
                toast("请选择行业领域！");
                return;
            }
            if(model.m_szCooperationType.length() == 0) {
                toast("请选择合作方式！");
                return;
            }
            if(model.m_ulDeadlineTime.length() == 0) {
                toast("请选择截止时间！");
                return;
            }
            if(model.m_szContent.length() < 20) {
                toast("技术概况最少输入20字以上！");
                return;
            }

            m_LayoutSave.setClickable(false);
            m_LayoutPost.setClickable(false);
            // The same updateXQProject endpoint serves creation too; what makes this a create is
            // the id field on the fresh model, which has not been given m_szId.
            Call<Object> call = UtilHttpRequest.getITechnologyResources().
                    updateXQProject(m_application.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szIndustryJson,
                            model.m_szCooperationType, model.m_ulDeadlineTime, model.m_szContent, model.m_szPublishType);

            UtilModel.FetchMap(this, call, new ResultStringCallBack() {

                @Override
                public void onSuccess(Map<String, String> resultSet) {

                    m_LayoutSave.setClickable(true);
                    m_LayoutPost.setClickable(true);
                    if ( resultSet.get("ret").equals("ok") ) {

                        // The returned id is stored both on the screen and on the model, so the
                        // posted event carries the new entry's id.
                        m_szId = resultSet.get("id");
                        model.m_szID = m_szId;
                        postEvent(model);

                        // The toast follows the publish type set by the button: "01" reports a
                        // saved draft, anything else reports a publish.
                        if(model.m_szPublishType.equals("01"))
                            toast("已保存为草稿");
                        else
                            toast("发布成功");

                        FindPatentActivity.this.finish();
                    }
                }

                @Override
                public void onFailure(String msg) {

                    m_LayoutSave.setClickable(true);
                    m_LayoutPost.setClickable(true);
                    toast("网络请求异常，请稍后重试！");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 100: the session requires a new login
        if (resultCode == 100) {
            Intent intent = new Intent(FindPatentActivity.this, LoginActvity.class);
            startActivity(intent);	
            finish();
            return;
        }

        // Each branch needs RESULT_OK and a non-null intent; a cancelled sub-screen leaves the
        // stored value and its TextView as they were.
        if ( requestCode == FLAG_CHOOSE_NAME && resultCode == RESULT_OK)
        {
            if ( data != null){
                m_szSetName = data.getStringExtra( "SET_TEXT");
                m_TextName.setText(m_szSetName);
            }
        }
        else if( requestCode == FLAG_CHOOSE_TECHNOLOGY_OVERVIEW && resultCode == RESULT_OK)
        {
            if ( data != null ) {
                m_szSetTechOverview = data.getStringExtra( "SET_TEXT" );
                m_textTechnicalOverview.setText(m_szSetTechOverview);
            }
        }
        else if( requestCode == FLAG_CHOOSE_INDUSTRY && resultCode == RESULT_OK)
        {
            if ( data != null ) {
                // The industry picker returns its choice under "SET_INDUSTRY_TOP", and the same
                // comma-separated string is later split when building the industry JSON.
                m_szSetIndustry = data.getStringExtra( "SET_INDUSTRY_TOP" );
                m_TextIndustry.setText(m_szSetIndustry);
            }
        }
        else if( requestCode == FLAG_CHOOSE_WAY && resultCode == RESULT_OK)
        {
            if ( data != null ) {
                m_szSetWay = data.getStringExtra( "SET_WAY_TYPE" );
                m_TextWay.setText(m_szSetWay);
            }
        }
        else if( requestCode == FLAG_CHOOSE_STATE && resultCode == RESULT_OK)
        {
            if ( data != null ) {
                // Defaults to -1 when the extra is missing, and -1 or any value outside 0 to 3
                // matches no branch below, so the text stays unchanged.
                m_sSetState = data.getShortExtra( "SET_STATUS_TYPE", (short)-1);
                if ( m_sSetState == 0) {
                    m_TextTime.setText("技术正在推广");
                }
                else if ( m_sSetState == 1) {
                    m_TextTime.setText("转让技术成果");
                }
                else if ( m_sSetState == 2 ) {
                    m_TextTime.setText("技术过期");
                }
                else if ( m_sSetState == 3 ) {
                    m_TextTime.setText("技术终止转让");
                }
            }
        }
    }

    /**
     * Builds a wheel date picker on an inflated layout, starts it at the current moment, and shows
     * it in a confirm or cancel dialog. Only the confirm button changes state.
     */
    private void getTime(final TextView timeView)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        m_wheelMain = new WheelMain(timepickerview, false);
        m_wheelMain.screenheight = screenInfo.getHeight();
        try{
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.HOUR is the 12-hour field (0 to 11), so a 3 PM start is passed in as 3.
            int hour = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            m_wheelMain.initDateTimePicker(year,month,day,hour,minute);

        }catch(Exception e){
            e.printStackTrace();
        }

        new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {

                        // Whatever text the picker's getTime returns becomes the deadline string
                        // that the submit path checks and that postEvent parses as yyyy-MM-dd.
                        m_szSetTime = m_wheelMain.getTime();
                        timeView.setText(m_szSetTime);

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Cancel does nothing, so the earlier deadline and its text stay in place.
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        }).show();
    }

}
