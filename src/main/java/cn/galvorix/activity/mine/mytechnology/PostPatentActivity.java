/*
 * Backs a form for publishing a patent listing: name, patent number, overview text, industry,
 * cooperation way, patent type and transaction state. Each form row opens a picker or text screen
 * with startActivityForResult, and onActivityResult copies the returned value into an m_szSet*
 * string field and its label. If the launching intent carries a "model" extra, the form is
 * prefilled and edits change that model; otherwise a new TechnologyModel is built on each button
 * press. The save and post buttons encode the selections as JSON, check required fields and send
 * one updateCGPatent request. On an "ok" reply the model is broadcast on EventBus with a deadline
 * one year ahead, and the screen closes.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ITechnologyResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.TechnologyModel;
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
 * Holds the form selections in fields, not in the views, so the values survive each round trip to
 * a sub-screen and can be reread when a button is pressed.
 */
public class PostPatentActivity extends BaseActivity {
    /**
     * 各编辑页面的请求码
     */
    private final static int FLAG_CHOOSE_NAME = 1;

    /**
     * The seven codes are distinct, so onActivityResult can tell which sub-screen returned; adding
     * a row needs a new unused value here and a matching branch there.
     */
    private final static int FLAG_CHOOSE_PATENT_ID = 2;
    private final static int FLAG_CHOOSE_TECHNOLOGY_OVERVIEW = 3;
    private final static int FLAG_CHOOSE_WAY = 4;
    private final static int FLAG_CHOOSE_TYPE = 5;
    private final static int FLAG_CHOOSE_STATE = 6;
    private final static int FLAG_CHOOSE_INDUSTRY = 7;

    private RelativeLayout m_layoutName;
    private TextView m_TextName;
    /**
     * Text returned by the name editor with SET_TEXT. Validation requires 1 to 25 characters
     * before any request is sent.
     */
    private String m_szSetName = "";

    private RelativeLayout m_layoutPatentId;
    private TextView m_TextPatentId;
    /**
     * Patent number returned by the text editor; it must be non-empty to pass validation.
     */
    private String m_szSetPatentID = "";

    private TextView m_textTechnicalOverview;
    private RelativeLayout m_layoutTechnicalOverview;
    /**
     * Overview text; validation rejects it below 20 characters, so for example 19 characters shows
     * a toast and nothing is sent.
     */
    private String m_szSetTechOverview = "";

    private RelativeLayout m_layoutIndustry;
    private TextView m_TextIndustry;
    /**
     * Comma-separated cooperation ways from SetWayActivity. Each piece becomes one {"type": piece}
     * object in m_szCooperationTypeJson.
     */
    private String m_szSetWay = "";
    private RelativeLayout m_layoutWay;
    private TextView m_TextWay;
    /**
     * Patent type label, kept in step with m_sSetType by onActivityResult and UpdatePatentInfo;
     * the label, not the index, is what gets sent.
     */
    private String m_szSetType = "";
    private RelativeLayout m_layoutType;
    private TextView m_TextType;
    /**
     * Transaction state label, kept in step with m_sSetState; sent to the server as the model's
     * info type.
     */
    private String m_szSetState = "";
    private RelativeLayout m_layoutState;
    private TextView m_TextState;
    /**
     * Index 0 to 3 of the patent type, passed to SetPatentTypeActivity so it can open on the
     * current choice. It stays 0 when nothing is chosen, which selects the first option.
     */
    private short m_sSetType = 0;
    /**
     * Index 0 to 3 of the transaction state, passed to SetTransactionStatusActivity in the same
     * way as m_sSetType.
     */
    private short m_sSetState = 0;
    /**
     * Comma-separated industry entries, each either "first" or "first-second"; see the JSON
     * encoding in the save handlers.
     */
    private String m_szSetIndustry = "";

    private LinearLayout m_LayoutPost;
    private LinearLayout m_LayoutSave;

    /**
     * Set in initVariables but not read anywhere in this class; the session id is read statically
     * from MyApplication.m_szSessionId.
     */
    private MyApplication m_application;

    /**
     * Server id of a listing created from this screen; it is empty until an add request returns
     * "ok" with an "id" field. addCGPatent uses it to send the id with later requests.
     */
    private String m_szId = "";

    /**
     * Listing being edited, or null for a new listing; the null check in initViews picks which set
     * of listeners is installed.
     */
    private TechnologyModel m_model;

    @Override
    public int getMainLayout() {
        return R.layout.activity_post_patent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * initViews reads m_model to pick create or edit mode, so this must have run before it.
     */
    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        // getParcelableExtra gives null when the extra is absent, which is the create-new case.
        m_model = getIntent().getParcelableExtra("model");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("我有专利");

        m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
        m_layoutPatentId = (RelativeLayout) findViewById(R.id.layout_patent_id);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);
        m_layoutType = (RelativeLayout) findViewById(R.id.layout_type);
        m_layoutState = (RelativeLayout) findViewById(R.id.layout_state);
        m_layoutTechnicalOverview = (RelativeLayout) findViewById(R.id.layout_technical_overview);

        m_TextName = (TextView) findViewById(R.id.text_name);
        m_TextPatentId = (TextView) findViewById(R.id.text_patent_id);
        m_TextIndustry = (TextView) findViewById(R.id.text_industry);
        m_TextWay = (TextView) findViewById(R.id.text_way);
        m_TextType = (TextView) findViewById(R.id.text_type);
        m_TextState = (TextView) findViewById(R.id.text_state);
        m_LayoutSave = (LinearLayout) getViewById(R.id.layout_save);
        m_LayoutPost = (LinearLayout) getViewById(R.id.layout_post);
        m_textTechnicalOverview = (TextView) findViewById(R.id.text_technical_overview);


        // Only one of the two listener sets is installed. In edit mode, InitUpdateListeners sends
        // m_model with its id; in create mode, InitListeners builds a fresh model per press.
        if (m_model != null) {
            UpdatePatentInfo();
        }else {
            InitListeners();
        }

    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Wires create-mode handlers. The six row handlers pass the current selection to their
     * sub-screen; the save and post handlers build a new TechnologyModel from the fields and send
     * it through addCGPatent.
     */
    private void InitListeners() {
        // Sends the current name as SET_TEXT so the editor opens with what was typed before; the
        // result comes back under FLAG_CHOOSE_NAME.
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_PATENT_NAME);
                intent.putExtra("SET_TEXT", m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);

                // 跳转动画
                PostPatentActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Reuses the same text editor as the name row. SET_TYPE tells it which field it is
        // editing, and the request code routes the result to the patent-number field.
        m_layoutPatentId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_PATENT_ID);
                intent.putExtra("SET_TEXT", m_szSetPatentID);
                startActivityForResult(intent, FLAG_CHOOSE_PATENT_ID);

                // 跳转动画
                PostPatentActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Same editor again, in overview mode; its result fills m_szSetTechOverview, which must
        // reach 20 characters.
        m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_PATENT_OVERVIEW);
                intent.putExtra("SET_TEXT", m_szSetTechOverview);
                startActivityForResult(intent, FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);

                // 跳转动画
                PostPatentActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Passes the short index rather than the label. The picker returns a short under
        // SET_PATENT_TYPE, which onActivityResult maps back to a label.
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this,
                        SetPatentTypeActivity.class);
                intent.putExtra("SET_TYPE", m_sSetType);
                startActivityForResult(intent,
                        FLAG_CHOOSE_TYPE);

                // 跳转动画
                PostPatentActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Same index round trip as the type row, but with SET_STATUS_TYPE on return.
        m_layoutState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this,
                        SetTransactionStatusActivity.class);
                intent.putExtra("SET_TYPE", m_sSetState);
                startActivityForResult(intent,
                        FLAG_CHOOSE_STATE);

                // 跳转动画
                PostPatentActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // The industry picker gets the current comma-separated string under GET_INDUSTRY and
        // answers with SET_INDUSTRY_TOP.
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this, SetIndustryTopActivity.class);
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                PostPatentActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Sends the way string under the key SET_TYPE, the same key the type row uses for a short;
        // the answer comes back as SET_WAY_TYPE.
        m_layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this,
                        SetWayActivity.class);
                intent.putExtra("SET_TYPE", m_szSetWay);
                startActivityForResult(intent, FLAG_CHOOSE_WAY);

                // 跳转动画
                PostPatentActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Save button: publish type "01", which addCGPatent reports as a saved draft.
        m_LayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new model on every press, so a failed validation leaves no partly filled
                // object behind.
                TechnologyModel model = new TechnologyModel();
                model.m_szType = "我有专利";
                model.m_szTitle = m_szSetName;
                model.m_szPatentnum = m_szSetPatentID;

                // Encodes industries as a JSON array, for example "A-B,C" becomes
                // [{"industry1":"A","industry2":"B"},{"industry1":"C"}]. Any third part after a
                // second dash is dropped.
                String[] szTem = m_szSetIndustry.split(",");
                JSONArray arrays = new JSONArray();
                for (String s : szTem){
                    // Skips empty pieces, so an empty industry string gives "[]" and ",A" gives
                    // just the A entry.
                    if (s.length() > 0){
                        String[] param = s.split("-");
                        JSONObject object = new JSONObject();
                        try {
                            // A piece without a dash has only a first-level industry, so industry2
                            // is left out of the object instead of being written empty.
                            if (param.length == 1){
                                object.put("industry1",param[0]);
                            }else {
                                object.put("industry1",param[0]);
                                object.put("industry2",param[1]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        arrays.put(object);
                    }
                }

                // Both forms are kept: the JSON goes in the request, and the plain string is what
                // validation checks and what the label shows.
                model.m_szIndustryJson = arrays.toString();
                model.m_szIndustry = m_szSetIndustry;

                // Unlike the industry loop, empty pieces are kept. An empty way string splits to
                // one empty element and gives [{"type":""}], but validation stops that case on
                // m_szCooperationType being empty.
                szTem = m_szSetWay.split(",");
                JSONArray arraysWay = new JSONArray();
                for (String s : szTem){
                    JSONObject object = new JSONObject();
                    try {
                        object.put("type",s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arraysWay.put(object);
                }
                // Only the plain m_szCooperationType string is passed to the request; the JSON
                // stays on the model that is posted to EventBus.
                model.m_szCooperationTypeJson = arraysWay.toString();
                model.m_szCooperationType = m_szSetWay;
                model.m_szTradeType = m_szSetType;
                model.m_szInfoType = m_szSetState;
                model.m_szContent = m_szSetTechOverview;
                // "01" marks a draft; the success toast in addCGPatent depends on this exact
                // value.
                model.m_szPublishType = "01";

                // addCGPatent handles validation, the request, and switching to the update path if
                // m_szId is already set.
                addCGPatent(model);
            }
        });

        // Post button: same encoding as save but with publish type "02", which is reported as
        // "发布成功".
        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built separately from the save handler's model; any change to the encoding must
                // be made in both handlers and in the two edit-mode handlers.
                TechnologyModel model = new TechnologyModel();
                model.m_szType = "我有专利";
                model.m_szTitle = m_szSetName;
                model.m_szPatentnum = m_szSetPatentID;

                String[] szTem = m_szSetIndustry.split(",");
                JSONArray arrays = new JSONArray();
                for (String s : szTem){
                    if (s.length() > 0){
                        String[] param = s.split("-");
                        JSONObject object = new JSONObject();
                        try {
                            if (param.length == 1){
                                object.put("industry1",param[0]);
                            }else {
                                object.put("industry1",param[0]);
                                object.put("industry2",param[1]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        arrays.put(object);
                    }
                }

                model.m_szIndustryJson = arrays.toString();
                model.m_szIndustry = m_szSetIndustry;

                szTem = m_szSetWay.split(",");
                JSONArray arraysWay = new JSONArray();
                for (String s : szTem){
                    JSONObject object = new JSONObject();
                    try {
                        object.put("type",s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arraysWay.put(object);
                }
                model.m_szCooperationTypeJson = arraysWay.toString();
                model.m_szCooperationType = m_szSetWay;
                model.m_szTradeType = m_szSetType;
                model.m_szInfoType = m_szSetState;
                model.m_szContent = m_szSetTechOverview;
                // Any value other than "01" takes the published branch of the success toast.
                model.m_szPublishType = "02";
                addCGPatent(model);
            }
        });
    }

    /**
     * Sets the model's deadline to midnight one year from today, then publishes the model on the
     * default EventBus so that subscribers receive the saved listing.
     */
    private void postEvent(TechnologyModel model) {
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the time of day. For example, 14:30
            // on a given day becomes 00:00 on the same date next year, in the default time zone.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            Date date = sf.parse(sf.format(calendar.getTime()));
            model.m_ulDeadlinedate = date.getTime();
        } catch (ParseException e) {
            // If parsing fails, the deadline falls back to the current time instead of leaving the
            // field unset.
            model.m_ulDeadlinedate = new Date().getTime();
            e.printStackTrace();
        }
        // Posting happens before finish() in both success paths, so subscribers get the model
        // while this screen is closing.
        EventBus.getDefault().post(model);
    }

    /**
     * Checks the fields and sends the request with model.m_szID for an existing listing. On "ok"
     * it posts the event, shows an update toast and closes; any other "ret" value only re-enables
     * the buttons.
     */
    private void updateCGPatent(final TechnologyModel model){
        // Checks run in a fixed order and only the first failure is shown. Title must be 1 to 25
        // characters, then industry, way, state and type must be non-empty, overview at least 20
        // characters, and patent number non-empty.
        if (model.m_szTitle.length() == 0
                || model.m_szTitle.length() > 25) {
            toast("请正确填写名称！");
        } else if (model.m_szIndustry.length() == 0) {
            toast("请选择行业领域！");
        } else if (model.m_szCooperationType.length() == 0) {
            toast("请选择合作方式！");
        } else if (model.m_szInfoType.length() == 0) {
            toast("请选择交易状态！");
        } else if (model.m_szTradeType.length() == 0) {
            toast("请选择专利类型！");
        } else if (model.m_szContent.length() < 20) {
            toast("技术概况最少输入20字以上！");
        } else if (model.m_szPatentnum.length() == 0){
            toast("请正确填写专利号！");
        }else {

            // Both buttons are disabled while the request is in flight, so repeated taps do not
            // send duplicate requests.
            m_LayoutSave.setClickable(false);
            m_LayoutPost.setClickable(false);
            // The industry field is sent as JSON, while the way, type and state fields are sent as
            // plain strings.
            ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
            Call<Object> call = iTechnologyResources.updateCGPatent(MyApplication.m_szSessionId,
                    model.m_szID,
                    model.m_szTitle,
                    model.m_szPatentnum,
                    model.m_szIndustryJson,
                    model.m_szCooperationType,
                    model.m_szTradeType,
                    model.m_szInfoType,
                    model.m_szContent,
                    model.m_szPublishType);
            // FetchMap delivers the reply as a string map to one of the two callbacks.
            UtilModel.FetchMap(PostPatentActivity.this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    // Buttons are re-enabled first, so they work again even when "ret" is not "ok"
                    // and the screen stays open.
                    m_LayoutSave.setClickable(true);
                    m_LayoutPost.setClickable(true);
                    if (map.get("ret").equals("ok")) {
                        postEvent(model);
                        toast("更新成功");
                        PostPatentActivity.this.finish();
                    }
                }

                // Network failure keeps the screen and all entered values, so the user can retry
                // with the same form.
                @Override
                public void onFailure(String message) {
                    m_LayoutSave.setClickable(true);
                    m_LayoutPost.setClickable(true);
                    toast("网络请求异常，请稍后重试！");
                }
            });
        }
    }

    /**
     * Entry point for the create-mode buttons. If an id is already known, it delegates to
     * updateCGPatent; otherwise it runs the same checks and request inline, and on success stores
     * the returned "id".
     */
    private void addCGPatent(final TechnologyModel model) {
        // m_szId is filled only in this method's success callback, after which the screen closes.
        if (m_szId.length() > 0) {
            model.m_szID = m_szId;
            updateCGPatent(model);
        } else {
            // Same validation sequence as updateCGPatent; the two copies must be changed together.
            if (model.m_szTitle.length() == 0
                    || model.m_szTitle.length() > 25) {
                toast("请正确填写名称！");
            } else if (model.m_szIndustry.length() == 0) {
                toast("请选择行业领域！");
            } else if (model.m_szCooperationType.length() == 0) {
                toast("请选择合作方式！");
            } else if (model.m_szInfoType.length() == 0) {
                toast("请选择交易状态！");
            } else if (model.m_szTradeType.length() == 0) {
                toast("请选择专利类型！");
            } else if (model.m_szContent.length() < 20) {
                toast("技术概况最少输入20字以上！");
            } else if (model.m_szPatentnum.length() == 0){
                toast("请正确填写专利号！");
            }else {

                // Same in-flight guard as the update path.
                m_LayoutSave.setClickable(false);
                m_LayoutPost.setClickable(false);
                ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
                // model.m_szID is whatever a new TechnologyModel starts with, because the create
                // handlers never set it.
                Call<Object> call = iTechnologyResources.updateCGPatent(MyApplication.m_szSessionId,
                        model.m_szID,
                        model.m_szTitle,
                        model.m_szPatentnum,
                        model.m_szIndustryJson,
                        model.m_szCooperationType,
                        model.m_szTradeType,
                        model.m_szInfoType,
                        model.m_szContent,
                        model.m_szPublishType);
                // On "ok" the reply's "id" is copied to the activity and the model before the
                // event is posted, so subscribers see the server id.
                UtilModel.FetchMap(PostPatentActivity.this, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        m_LayoutSave.setClickable(true);
                        m_LayoutPost.setClickable(true);
                        if (map.get("ret").equals("ok")) {
                            // If the reply has no "id" key, Map.get returns null and the later
                            // length() check on m_szId would throw.
                            m_szId = map.get("id");
                            model.m_szID = m_szId;
                            postEvent(model);
                            // Picks the toast from the publish type: "01" gives the draft message,
                            // anything else the published message.
                            if (model.m_szPublishType.equals("01")) {
                                toast("已保存为草稿");
                            } else {
                                toast("发布成功");
                            }
                            PostPatentActivity.this.finish();
                        }
                    }

                    // Same recovery as the update path: the buttons come back on and the form is
                    // kept.
                    @Override
                    public void onFailure(String message) {
                        m_LayoutSave.setClickable(true);
                        m_LayoutPost.setClickable(true);
                        toast("网络请求异常，请稍后重试！");
                    }
                });
            }
        }
    }

    /**
     * Copies the edited model's values into the form fields and labels, then turns the stored
     * labels back into picker indexes. It installs the edit-mode listeners last.
     */
    private void UpdatePatentInfo() {
        m_szSetName = m_model.m_szTitle;
        m_szSetPatentID = m_model.m_szPatentnum;
        m_szSetTechOverview = m_model.m_szContent;
        m_szSetIndustry = m_model.m_szIndustry;
        m_szSetWay = m_model.m_szCooperationType;
        m_szSetState = m_model.m_szInfoType;
        m_szSetType = m_model.m_szTradeType;

        // Maps the stored type label back to the index the picker expects. An unknown label
        // matches no branch and leaves m_sSetType at its default 0.
        if (m_szSetType.equals("计算机软件著作权")) {
            m_sSetType = 0;
        } else if (m_szSetType.equals("发明专利")) {
            m_sSetType = 1;
        } else if (m_szSetType.equals("实用新型专利")) {
            m_sSetType = 2;
        } else if (m_szSetType.equals("外观设计专利")) {
            m_sSetType = 3;
        }

        // Same reverse mapping for the state label; the labels must match the ones
        // onActivityResult writes, character for character.
        if (m_szSetState.equals("技术正在推广")) {
            m_sSetState = 0;
        } else if (m_szSetState.equals("转让技术成果")) {
            m_sSetState = 1;
        } else if (m_szSetState.equals("技术过期")) {
            m_sSetState = 2;
        } else if (m_szSetState.equals("技术终止转让")) {
            m_sSetState = 3;
        }

        // Labels are filled from m_model directly; they hold the same values just copied into the
        // m_szSet* fields.
        m_TextName.setText(m_model.m_szTitle);
        m_TextPatentId.setText(m_model.m_szPatentnum);
        m_textTechnicalOverview.setText(m_model.m_szContent);
        m_TextIndustry.setText(m_model.m_szIndustry);
        m_TextWay.setText(m_model.m_szCooperationType);
        m_TextState.setText(m_model.m_szInfoType);
        m_TextType.setText(m_model.m_szTradeType);

        // Called only on the edit path, so the create-mode listeners are never installed for an
        // edited listing.
        InitUpdateListeners();
    }

    /**
     * Edit-mode handlers. The six rows behave as in InitListeners, but save and post write into
     * m_model itself, keeping its id, and call updateCGPatent directly.
     */
    private void InitUpdateListeners(){
        // Row handlers match the create-mode ones field for field; a change to one set needs the
        // same change in the other.
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_PATENT_NAME);
                intent.putExtra("SET_TEXT", m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);

                // 跳转动画
                PostPatentActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutPatentId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_PATENT_ID);
                intent.putExtra("SET_TEXT", m_szSetPatentID);
                startActivityForResult(intent, FLAG_CHOOSE_PATENT_ID);

                // 跳转动画
                PostPatentActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_PATENT_OVERVIEW);
                intent.putExtra("SET_TEXT", m_szSetTechOverview);
                startActivityForResult(intent, FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);

                // 跳转动画
                PostPatentActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this,
                        SetPatentTypeActivity.class);
                intent.putExtra("SET_TYPE", m_sSetType);
                startActivityForResult(intent,
                        FLAG_CHOOSE_TYPE);

                // 跳转动画
                PostPatentActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this,
                        SetTransactionStatusActivity.class);
                intent.putExtra("SET_TYPE", m_sSetState);
                startActivityForResult(intent,
                        FLAG_CHOOSE_STATE);

                // 跳转动画
                PostPatentActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this, SetIndustryTopActivity.class);
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                PostPatentActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostPatentActivity.this,
                        SetWayActivity.class);
                intent.putExtra("SET_TYPE", m_szSetWay);
                startActivityForResult(intent, FLAG_CHOOSE_WAY);

                // 跳转动画
                PostPatentActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Edit-mode save: same encoding as create mode, with publish type "01".
        m_LayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Writes into m_model in place, so a failed validation still leaves the model
                // holding the form's current values.
                m_model.m_szType = "我有专利";
                m_model.m_szTitle = m_szSetName;
                m_model.m_szPatentnum = m_szSetPatentID;

                // Same industry encoding as in create mode, for example "A-B" becomes
                // [{"industry1":"A","industry2":"B"}].
                String[] szTem = m_szSetIndustry.split(",");
                JSONArray arrays = new JSONArray();
                for (String s : szTem){
                    if (s.length() > 0){
                        String[] param = s.split("-");
                        JSONObject object = new JSONObject();
                        try {
                            if (param.length == 1){
                                object.put("industry1",param[0]);
                            }else {
                                object.put("industry1",param[0]);
                                object.put("industry2",param[1]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        arrays.put(object);
                    }
                }

                m_model.m_szIndustryJson = arrays.toString();
                m_model.m_szIndustry = m_szSetIndustry;

                // Same way encoding as in create mode, keeping empty pieces.
                szTem = m_szSetWay.split(",");
                JSONArray arraysWay = new JSONArray();
                for (String s : szTem){
                    JSONObject object = new JSONObject();
                    try {
                        object.put("type",s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arraysWay.put(object);
                }
                m_model.m_szCooperationTypeJson = arraysWay.toString();
                m_model.m_szCooperationType = m_szSetWay;
                m_model.m_szTradeType = m_szSetType;
                m_model.m_szInfoType = m_szSetState;
                m_model.m_szContent = m_szSetTechOverview;
                m_model.m_szPublishType = "01";

                // Goes straight to updateCGPatent with the model's existing id instead of through
                // addCGPatent.
                updateCGPatent(m_model);
            }
        });

        // Edit-mode post: identical to the edit-mode save except for publish type "02".
        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                m_model.m_szType = "我有专利";
                m_model.m_szTitle = m_szSetName;
                m_model.m_szPatentnum = m_szSetPatentID;

                String[] szTem = m_szSetIndustry.split(",");
                JSONArray arrays = new JSONArray();
                for (String s : szTem){
                    if (s.length() > 0){
                        String[] param = s.split("-");
                        JSONObject object = new JSONObject();
                        try {
                            if (param.length == 1){
                                object.put("industry1",param[0]);
                            }else {
                                object.put("industry1",param[0]);
                                object.put("industry2",param[1]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        arrays.put(object);
                    }
                }

                m_model.m_szIndustryJson = arrays.toString();
                m_model.m_szIndustry = m_szSetIndustry;

                szTem = m_szSetWay.split(",");
                JSONArray arraysWay = new JSONArray();
                for (String s : szTem){
                    JSONObject object = new JSONObject();
                    try {
                        object.put("type",s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arraysWay.put(object);
                }
                m_model.m_szCooperationTypeJson = arraysWay.toString();
                m_model.m_szCooperationType = m_szSetWay;
                m_model.m_szTradeType = m_szSetType;
                m_model.m_szInfoType = m_szSetState;
                m_model.m_szContent = m_szSetTechOverview;
                m_model.m_szPublishType = "02";
                // The success toast here is the update message for both "01" and "02"; only
                // addCGPatent tells draft from published.
                updateCGPatent(m_model);
            }
        });
    }

    /**
     * Routes each sub-screen's result by request code and stores the value in both the field and
     * its label. A result is applied only when the code is RESULT_OK and data is not null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 is checked before the request code, so any sub-screen returning it opens
        // the login screen and closes this one, whatever field it was editing.
        if (resultCode == 100) {
            startActivity(new Intent(PostPatentActivity.this, LoginActvity.class));
            PostPatentActivity.this.finish();
        } else if (requestCode == FLAG_CHOOSE_NAME
                && resultCode == RESULT_OK) {
            // Cancelling a sub-screen gives a result code other than RESULT_OK, so the earlier
            // value is kept.
            if (data != null) {
                m_szSetName = data.getStringExtra("SET_TEXT");
                m_TextName.setText(m_szSetName);
            }

        } else if (requestCode == FLAG_CHOOSE_PATENT_ID
                && resultCode == RESULT_OK) {
            if (data != null) {
                m_szSetPatentID = data.getStringExtra("SET_TEXT");
                m_TextPatentId.setText(m_szSetPatentID);
            }

        } else if (requestCode == FLAG_CHOOSE_TECHNOLOGY_OVERVIEW
                && resultCode == RESULT_OK) {
            if (data != null) {
                m_szSetTechOverview = data.getStringExtra("SET_TEXT");
                m_textTechnicalOverview.setText(m_szSetTechOverview);
            }

        }
        else if (requestCode == FLAG_CHOOSE_INDUSTRY && resultCode == RESULT_OK){
            // The industry picker returns the whole comma-separated string under SET_INDUSTRY_TOP,
            // replacing the previous selection instead of adding to it.
            if (data != null){

                m_szSetIndustry = data.getStringExtra("SET_INDUSTRY_TOP");

                m_TextIndustry.setText(m_szSetIndustry);
            }
        }
        else if (requestCode == FLAG_CHOOSE_WAY && resultCode == RESULT_OK) {
            // SET_WAY_TYPE carries the full comma-separated way string that the save handlers
            // split.
            if (data != null) {
                m_szSetWay = data.getStringExtra("SET_WAY_TYPE");
                m_TextWay.setText(m_szSetWay);
            }
        } else if (requestCode == FLAG_CHOOSE_TYPE && resultCode == RESULT_OK) {
            if (data != null) {
                // A missing extra gives -1, which matches no branch below. The label and
                // m_szSetType then keep their old values, but m_sSetType stays -1 and is passed to
                // the picker next time.
                m_sSetType = data.getShortExtra("SET_PATENT_TYPE", (short) -1);

                // Index-to-label mapping for types 0 to 3; it must stay the reverse of the mapping
                // in UpdatePatentInfo.
                if (m_sSetType == 0) {
                    m_TextType.setText("计算机软件著作权");
                    m_szSetType = "计算机软件著作权";
                } else if (m_sSetType == 1) {
                    m_TextType.setText("发明专利");
                    m_szSetType = "发明专利";
                } else if (m_sSetType == 2) {
                    m_TextType.setText("实用新型专利");
                    m_szSetType = "实用新型专利";
                } else if (m_sSetType == 3) {
                    m_TextType.setText("外观设计专利");
                    m_szSetType = "外观设计专利";
                }
            }
        } else if (requestCode == FLAG_CHOOSE_STATE
                && resultCode == RESULT_OK) {
            if (data != null) {
                // Same -1 default as the type result: a missing SET_STATUS_TYPE leaves the state
                // label unchanged.
                m_sSetState = data.getShortExtra("SET_STATUS_TYPE",
                        (short) -1);

                // Index-to-label mapping for states 0 to 3; it must match the labels
                // UpdatePatentInfo compares against.
                if (m_sSetState == 0) {
                    m_TextState.setText("技术正在推广");
                    m_szSetState = "技术正在推广";
                } else if (m_sSetState == 1) {
                    m_TextState.setText("转让技术成果");
                    m_szSetState = "转让技术成果";
                } else if (m_sSetState == 2) {
                    m_TextState.setText("技术过期");
                    m_szSetState = "技术过期";
                } else if (m_sSetState == 3) {
                    m_TextState.setText("技术终止转让");
                    m_szSetState = "技术终止转让";
                }
            }
        }
    }
}
