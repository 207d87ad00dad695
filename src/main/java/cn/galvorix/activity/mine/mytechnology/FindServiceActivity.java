/*
 * Runs a form for creating or editing a "我找服务" request: each row opens a picker screen or a date
 * dialog, and the value that comes back is kept in a string field and shown in that row's
 * TextView. When the launching intent carries a TechnologyModel under "model", the form is
 * prefilled from it, and save/post write back into that same object and call updateXQService.
 * Otherwise save/post build a fresh model and go through addXQService. Both paths apply the same
 * field checks, send the form through ITechnologyResource.updateXQService, and on an "ok" reply
 * post the model on the default EventBus and close the screen. A result code of 100 from any child
 * screen instead sends the user to login.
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
import cn.galvorix.interfaces.ITechnologyResource;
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

public class FindServiceActivity extends BaseActivity{
    private RelativeLayout m_layoutName;
    private RelativeLayout m_layoutType;
    private RelativeLayout m_layoutIndustry;
    private RelativeLayout m_layoutTime;
    private RelativeLayout m_layoutDetail;
    private LinearLayout m_layoutSave;
    private LinearLayout m_layoutPost;

    private TextView m_TextName;
    private TextView m_TextType;
    private TextView m_TextIndustry;
    private TextView m_TextTime;

    private TextView m_textDetail;

    //选择方式
    private short m_sSetType = 0;
    /**
     * Current form values. All start empty, so a field the user never touched fails the length
     * checks in addXQService and updateXQService.
     */
    private String m_szSetName = "";
    private String m_szSetDetail = "";
    private String m_szSetType = "";
    private String m_szSetTime = "";
    private String m_szSetIndustry = "";
    /**
     * Server id of the entry created by this screen. It stays empty until addXQService gets an
     * "ok" reply with an "id"; after that, further add calls are routed to updateXQService with
     * it.
     */
    private String m_szId = "";

    private MyApplication m_application;
    private TechnologyModel m_model;

    /**
     * Request codes for startActivityForResult, which onActivityResult matches to know which field
     * a returned value belongs to. The date row uses a dialog on this screen and needs no code.
     */
    private static final int FLAG_CHOOSE_NAME = 1;
    private static final int FLAG_CHOOSE_DETAIL = 3;
    private static final int FLAG_CHOOSE_TYPE = 4;
    private static final int FLAG_CHOOSE_INDUSTRY = 8;
    /**
     * Replaced each time the date dialog opens, so the confirm button reads the wheel that this
     * dialog shows.
     */
    private WheelMain m_wheelMain;

    @Override
    public int getMainLayout() {
        return R.layout.activity_find_service;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication)getApplication();
        // Non-null only when editing; initViews uses it to choose the prefilled path with its
        // update listeners.
        m_model = getIntent().getParcelableExtra("model");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我找服务");
        m_layoutName = findViewById(R.id.layout_name);
        m_layoutType = findViewById(R.id.layout_type);
        m_layoutIndustry = findViewById(R.id.layout_industry);
        m_layoutTime = findViewById(R.id.layout_time);
        m_layoutDetail = findViewById(R.id.layout_detail);

        m_TextName = findViewById(R.id.text_name);
        m_TextType = findViewById(R.id.text_type);
        m_TextIndustry = findViewById(R.id.text_industry);
        m_TextTime = findViewById(R.id.text_time);

        m_layoutSave = getViewById(R.id.layout_save);
        m_layoutPost = getViewById(R.id.layout_post);

        m_textDetail = findViewById(R.id.text_detail);

        // Exactly one listener set is installed: edit mode binds InitUpdateListeners through
        // UpdatePatentInfo, and create mode binds InitListeners.
        if(m_model != null) {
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
     * Create-mode wiring. The text rows pass the current value so the editor opens with it, and
     * save/post each build a new TechnologyModel that differ only in m_szPublishType.
     */
    private void InitListeners(){
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindServiceActivity.this,TechSetTextActivity.class);
                intent.putExtra("SET_TYPE",TechSetTextActivity.SET_FIND_SERVICE_NAME);
                intent.putExtra("SET_TEXT",m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindServiceActivity.this,SetServiceTypeActivity.class);
                // Passes the numeric choice so the picker can show it as selected;
                // onActivityResult maps 0 to 找专家 and 1 to 找服务.
                intent.putExtra("SET_TYPE",m_sSetType);
                startActivityForResult(intent, FLAG_CHOOSE_TYPE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindServiceActivity.this,TechSetTextActivity.class);
                intent.putExtra("SET_TYPE",TechSetTextActivity.SET_SERVICE_DETAIL);
                intent.putExtra("SET_TEXT",m_szSetDetail);
                startActivityForResult(intent,FLAG_CHOOSE_DETAIL);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is picked in a dialog on this screen, so no activity result is
                // involved.
                getTime(m_TextTime);
            }
        });

        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindServiceActivity.this,SetIndustryTopActivity.class);
                intent.putExtra("GET_INDUSTRY",m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TechnologyModel model = new TechnologyModel();
                model.m_szType = "我找服务";
                model.m_szTitle = m_szSetName;
                // The comma-separated industry text becomes one JSON object per part, e.g. "A,B"
                // gives [{"industry1":"A"},{"industry1":"B"}]. An empty selection splits into one
                // empty part, but addXQService rejects it before any request is sent.
                String[] str = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                for(String s : str) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("industry1", s);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                model.m_szIndustryJson = array.toString();
                model.m_szIndustry = m_szSetIndustry;
                model.m_szInfoType = m_szSetType;
                model.m_ulDeadlineTime = m_szSetTime;
                model.m_szContent = m_szSetDetail;
                // "01" is the value addXQService reports as a saved draft; the post button sends
                // "02" instead.
                model.m_szPublishType = "01";
                addXQService(model);
            }
        });

        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TechnologyModel model = new TechnologyModel();
                model.m_szType = "我找服务";
                model.m_szTitle = m_szSetName;
                String[] str = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                for(String s : str) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("industry1", s);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                model.m_szIndustryJson = array.toString();
                model.m_szIndustry = m_szSetIndustry;
                model.m_szInfoType = m_szSetType;
                model.m_ulDeadlineTime = m_szSetTime;
                model.m_szContent = m_szSetDetail;
                model.m_szPublishType = "02";
                addXQService(model);
            }
        });
    }

    /**
     * Copies the passed-in model into the form fields and labels, so later edits start from the
     * stored values, then binds the edit-mode listeners.
     */
    private void UpdatePatentInfo() {
        m_szSetName = m_model.m_szTitle;
        m_szSetDetail = m_model.m_szContent;
        m_szSetIndustry = m_model.m_szIndustry;
        m_szSetType = m_model.m_szInfoType;
        // Maps the stored category text back to the picker's numeric code; any other text leaves
        // m_sSetType at its initial 0.
        if (m_szSetType.equals("找专家")) {
            m_sSetType = 0;
        } else if (m_szSetType.equals("找服务")) {
            m_sSetType = 1;
        }
        // The stored deadline number is scaled by 1000 before CMTool.getDayTimes turns it into the
        // text kept in m_szSetTime and shown in the time row.
        m_szSetTime = CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000);

        if (m_szSetType.equals("找专家")) {
            m_sSetType = 0;
        } else if (m_szSetType.equals("找服务")) {
            m_sSetType = 1;
        }

        m_TextName.setText(m_model.m_szTitle);
        m_textDetail.setText(m_model.m_szContent);
        m_TextIndustry.setText(m_model.m_szIndustry);
        m_TextType.setText(m_model.m_szInfoType);
        m_TextTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000));
        InitUpdateListeners();
    }

    /**
     * Edit-mode wiring. The rows behave as in InitListeners, but save/post overwrite fields of
     * m_model itself and call updateXQService, so the id that model already carries names the
     * entry being changed.
     */
    private void InitUpdateListeners() {
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindServiceActivity.this,TechSetTextActivity.class);
                intent.putExtra("SET_TYPE",TechSetTextActivity.SET_FIND_SERVICE_NAME);
                intent.putExtra("SET_TEXT",m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindServiceActivity.this,SetServiceTypeActivity.class);
                intent.putExtra("SET_TYPE",m_sSetType);
                startActivityForResult(intent, FLAG_CHOOSE_TYPE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindServiceActivity.this,TechSetTextActivity.class);
                intent.putExtra("SET_TYPE",TechSetTextActivity.SET_SERVICE_DETAIL);
                intent.putExtra("SET_TEXT",m_szSetDetail);
                startActivityForResult(intent,FLAG_CHOOSE_DETAIL);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTime(m_TextTime);
            }
        });

        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindServiceActivity.this,SetIndustryTopActivity.class);
                intent.putExtra("GET_INDUSTRY",m_szSetIndustry);
                startActivityForResult(intent,FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_model.m_szType = "我找服务";
                m_model.m_szTitle = m_szSetName;
                String[] str = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                for(String s : str) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("industry1", s);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                m_model.m_szIndustryJson = array.toString();
                m_model.m_szIndustry = m_szSetIndustry;
                m_model.m_szInfoType = m_szSetType;
                m_model.m_ulDeadlineTime = m_szSetTime;
                m_model.m_szContent = m_szSetDetail;
                m_model.m_szPublishType = "01";
                updateXQService(m_model);
            }
        });

        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_model.m_szType = "我找服务";
                m_model.m_szTitle = m_szSetName;
                String[] str = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                for(String s : str) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("industry1", s);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                m_model.m_szIndustryJson = array.toString();
                m_model.m_szIndustry = m_szSetIndustry;
                m_model.m_szInfoType = m_szSetType;
                m_model.m_ulDeadlineTime = m_szSetTime;
                m_model.m_szContent = m_szSetDetail;
                m_model.m_szPublishType = "02";
                updateXQService(m_model);
            }
        });
    }

    /**
     * Fills m_ulDeadlinedate from the deadline text before broadcasting, since the form keeps only
     * the text. Text that does not parse as yyyy-MM-dd falls back to the current time rather than
     * stopping the post.
     */
    private void postEvent(TechnologyModel model) {
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sf.parse(model.m_ulDeadlineTime);
            model.m_ulDeadlinedate = date.getTime();
        } catch (ParseException e) {
            model.m_ulDeadlinedate = new Date().getTime();
            e.printStackTrace();
        }
        // The model goes to the default EventBus, so any subscriber for TechnologyModel receives
        // it. This runs only after an "ok" reply.
        EventBus.getDefault().post(model);
    }

    /**
     * Validates the form, then sends an edit. Checks run in order and stop at the first failure
     * with a toast: the title must be 1 to 25 characters (26 fails); industry, category and
     * deadline must be non-empty; and the description needs at least 20 characters (19 fails, 20
     * passes).
     */
    private void updateXQService(final TechnologyModel model) {
        if(model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
            toast("请正确填写名称！");
            return;
        } else if (model.m_szIndustry.length() == 0){
            toast("请选择行业领域！");
            return;
        }else if(model.m_szInfoType.length() == 0) {
            toast("请选择分类！");
            return;
        }else if(model.m_ulDeadlineTime.length() == 0){
            toast("请选择截止时间！");
            return;
        }else if(model.m_szContent.length() < 20){
            toast("详细描述最少输入20字以上！");
            return;
        }
        // Both buttons are disabled while the request is in flight, so a second tap cannot send it
        // again; both callbacks re-enable them.
        m_layoutSave.setClickable(false);
        m_layoutPost.setClickable(false);
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        Call<Object> call = iTechnologyResources.updateXQService(MyApplication.m_szSessionId, model.m_szID,model.m_szTitle,model.m_szIndustryJson,
                model.m_szInfoType,model.m_ulDeadlineTime,model.m_szContent,model.m_szPublishType);
        UtilModel.FetchMap(this,call,new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_layoutSave.setClickable(true);
                m_layoutPost.setClickable(true);
                // Any reply other than "ok" leaves the screen open with the buttons active and no
                // message.
                if(map.get("ret").equals("ok")) {
                    postEvent(model);
                    toast("更新成功");
                    finish();
                }
            }
            @Override
            public void onFailure(String string) {
                m_layoutSave.setClickable(true);
                m_layoutPost.setClickable(true);
                toast("网络请求异常，请稍后重试！");
            }
        });
    }

    private void addXQService(final TechnologyModel model) {
        // After an earlier successful create, the stored id turns this call into an edit of that
        // entry.
        if(m_szId.length() > 0) {
            model.m_szID = m_szId;
            updateXQService(model);
        } else {
            if(model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
                toast("请正确填写名称！");
                return;
            } else if (model.m_szIndustry.length() == 0){
                toast("请选择行业领域！");
                return;
            }else if(model.m_szInfoType.length() == 0) {
                toast("请选择分类！");
                return;
            }else if(model.m_ulDeadlineTime.length() == 0){
                toast("请选择截止时间！");
                return;
            }else if(model.m_szContent.length() < 20){
                toast("详细描述最少输入20字以上！");
                return;
            }

            m_layoutSave.setClickable(false);
            m_layoutPost.setClickable(false);
            ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
            // Creation goes through the same service call as editing and carries whatever m_szID
            // the new model holds.
            Call<Object> call = iTechnologyResources.updateXQService(MyApplication.m_szSessionId, model.m_szID,model.m_szTitle,model.m_szIndustryJson,
                    model.m_szInfoType,model.m_ulDeadlineTime,model.m_szContent,model.m_szPublishType);
            UtilModel.FetchMap(this,call,new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    m_layoutSave.setClickable(true);
                    m_layoutPost.setClickable(true);
                    if(map.get("ret").equals("ok")) {
                        // The id from the reply is kept on the screen and on the model, so the
                        // broadcast carries it.
                        m_szId = map.get("id");
                        model.m_szID = m_szId;
                        postEvent(model);
                        // "01" means the save button was used, so the message says draft; any
                        // other value is reported as published.
                        if(model.m_szPublishType.equals("01")) {
                            toast("已保存为草稿");
                        }else {
                            toast("发布成功");
                        }
                        finish();
                    }
                }
                @Override
                public void onFailure(String string) {
                    m_layoutSave.setClickable(true);
                    m_layoutPost.setClickable(true);
                    toast("网络请求异常，请稍后重试！");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 from any child is handled first, whatever the request code: the user is
        // sent to the login screen and this form closes.
        if (resultCode == 100) {
            startActivity(new Intent(this, LoginActvity.class));
            finish();
        } else {
            // Each branch needs RESULT_OK and non-null data, so a cancelled picker leaves the
            // field and its label unchanged.
            if (requestCode == FLAG_CHOOSE_NAME && resultCode == RESULT_OK) {
                if (data != null) {
                    m_szSetName = data.getStringExtra("SET_TEXT");
                    m_TextName.setText(m_szSetName);
                }
            }else if (requestCode == FLAG_CHOOSE_DETAIL && resultCode == RESULT_OK) {
                if (data != null) {
                    m_szSetDetail = data.getStringExtra("SET_TEXT");
                    m_textDetail.setText(m_szSetDetail);
                }
            }else if (requestCode == FLAG_CHOOSE_INDUSTRY && resultCode == RESULT_OK) {
                if (data != null) {
                    m_szSetIndustry = data.getStringExtra("SET_INDUSTRY_TOP");
                    m_TextIndustry.setText(m_szSetIndustry);
                }
            }else if (requestCode == FLAG_CHOOSE_TYPE && resultCode == RESULT_OK) {
                if (data != null) {
                    // If the extra is missing, the default -1 matches neither branch: m_sSetType
                    // becomes -1 while m_szSetType and the label keep their old text.
                    m_sSetType = data.getShortExtra("SET_SERVICE_TYPE",(short)-1);
                    if (m_sSetType == 0) {
                        m_szSetType = "找专家";
                        m_TextType.setText("找专家");
                    }else if (m_sSetType == 1) {
                        m_szSetType = "找服务";
                        m_TextType.setText("找服务");
                    }
                }
            }
        }
    }

    /**
     * Shows a wheel date picker in a dialog, starting at the current date and time, and writes the
     * confirmed value to m_szSetTime and to the given view.
     */
    private void getTime(final TextView timeView) {
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        m_wheelMain = new WheelMain(timepickerview, false);
        m_wheelMain.screenheight = screenInfo.getHeight();
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based and Calendar.HOUR counts on a 12-hour clock; both
            // values go to initDateTimePicker as read.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            int h = calendar.get(Calendar.HOUR);
            int m = calendar.get(Calendar.MINUTE);
            m_wheelMain.initDateTimePicker(year, month, day, h, m);
        }catch(Exception e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(this)
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button stores a value; cancelling leaves the previous
                        // deadline in place.
                        m_szSetTime = m_wheelMain.getTime();
                        timeView.setText(m_szSetTime);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}
