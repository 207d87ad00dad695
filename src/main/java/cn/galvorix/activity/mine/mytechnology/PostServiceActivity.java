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

public class PostServiceActivity extends BaseActivity {

    /**
     * Record passed in the "model" extra; when present the screen edits it in place and every save
     * goes through updateCGPatent, otherwise a fresh TechnologyModel is built on each click.
     */
    private TechnologyModel m_model;
    /**
     * Request codes for the three child screens; onActivityResult matches them to decide which
     * label and backing string to refresh.
     */
    private static final int FLAG_CHOOSE_NAME = 1;
    private static final int FLAG_CHOOSE_DETAIL = 3;
    private static final int FLAG_CHOOSE_INDUSTRY = 7;
    private RelativeLayout m_layoutName;
    private RelativeLayout m_layoutIndustry;
    private RelativeLayout m_layoutDetail;
    private TextView m_TextName;
    private TextView m_TextIndustry;
    private TextView m_textDetail;

    /**
     * Values currently picked in the child screens; they start empty, and the industry string is a
     * comma-joined list such as "A,B" as returned by SetIndustryTopActivity.
     */
    private String m_szSetIndustry = "";
    private String m_szSetName = "";
    private String m_szSetDetail = "";
    private LinearLayout m_LayoutSave;
    private LinearLayout m_LayoutPost;


    /**
     * Server id of a record created here; it stays empty until a create call answers "ok", and
     * once set addCGPatent routes later saves through updateCGPatent with this id.
     */
    private String m_szId = "";


    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_post_service;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();

        // Null when the caller sent no "model" extra, which initViews uses to choose between
        // create and edit mode.
        m_model = getIntent().getParcelableExtra("model");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我有服务");

        m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_layoutDetail = (RelativeLayout) findViewById(R.id.layout_detail);
        m_TextName = (TextView) findViewById(R.id.text_name);
        m_TextIndustry = (TextView) findViewById(R.id.text_industry);
        m_textDetail = (TextView) findViewById(R.id.text_detail);

        m_LayoutSave = getViewById(R.id.layout_save);
        m_LayoutPost = getViewById(R.id.layout_post);

        // Edit mode prefills the fields from the passed model and wires listeners that mutate it;
        // create mode wires listeners that build new models.
        if (m_model != null) {
            UpdatePatentInfo();
        } else {
            InitListeners();
        }
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }


    /**
     * Wires create-mode clicks: the three rows open child screens seeded with the current value,
     * and the two buttons build a new model from those values, differing only in publish type.
     */
    private void InitListeners() {
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostServiceActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_SERVICE_NAME);
                intent.putExtra("SET_TEXT", m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostServiceActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_SERVICE_DETAIL);
                intent.putExtra("SET_TEXT", m_szSetDetail);
                startActivityForResult(intent, FLAG_CHOOSE_DETAIL);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostServiceActivity.this, SetIndustryTopActivity.class);
                // The current comma-joined selection is passed so the picker can preselect those
                // industries.
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_LayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TechnologyModel model = new TechnologyModel();
                model.m_szType = "我有服务";
                model.m_szTitle = m_szSetName;
                // Turns "A,B" into [{"industry1":"A"},{"industry1":"B"}] for the request; an empty
                // selection yields one entry with an empty value, but addCGPatent rejects an empty
                // industry before sending.
                String[] arrTemp = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                for (String aArrTemp : arrTemp) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("industry1", aArrTemp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                model.m_szIndustryJson = array.toString();
                model.m_szIndustry = m_szSetIndustry;
                model.m_szContent = m_szSetDetail;
                // "01" is the value the success handler reports as a saved draft; the post button
                // sends "02", which is reported as published.
                model.m_szPublishType = "01";
                addCGPatent(model);
            }
        });
        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TechnologyModel model = new TechnologyModel();
                model.m_szType = "我有服务";
                model.m_szTitle = m_szSetName;
                String[] arrTemp = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                for (String aArrTemp : arrTemp) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("industry1", aArrTemp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                model.m_szIndustryJson = array.toString();
                model.m_szIndustry = m_szSetIndustry;
                model.m_szContent = m_szSetDetail;
                model.m_szPublishType = "02";
                addCGPatent(model);
            }
        });
    }

    /**
     * Create path: validates the fields and sends them, or hands off to updateCGPatent once m_szId
     * is known from an earlier successful create.
     */
    private void addCGPatent(final TechnologyModel model) {
        if (m_szId.length() > 0) {
            model.m_szID = m_szId;
            updateCGPatent(model);
            return;
        }
        // The checks run in this order, which decides which message shows first: the title must be
        // 1 to 25 characters, at least one industry must be chosen, and the detail needs at least
        // 20 characters.
        if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
            toast("请正确填写名称！");
            return;
        }
        if (model.m_szIndustry.length() == 0) {
            toast("请选择行业领域！");
            return;
        }
        if (model.m_szContent.length() < 20) {
            toast("详细描述最少输入20字以上！");
            return;
        }

        // Both buttons stay disabled while the call is in flight so a second tap cannot send a
        // duplicate; each callback re-enables them.
        m_LayoutSave.setClickable(false);
        m_LayoutPost.setClickable(false);

        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        Call<Object> call = iTechnologyResources.updateCGService(m_application.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szIndustryJson, model.m_szContent, model.m_szPublishType);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                // Only a "ret" of "ok" counts as success; any other value re-enables the buttons
                // and leaves the screen open without a message.
                if (map.get("ret").equals("ok")) {
                    // Stores the returned id and copies it onto the model before broadcasting, so
                    // receivers get the server id.
                    m_szId = map.get("id");
                    model.m_szID = m_szId;
                    postEvent(model);
                    if (model.m_szPublishType.equals("01")) {
                        toast("已保存为草稿");
                    } else {
                        toast("发布成功");
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(String message) {
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                toast("网络请求异常，请稍后重试！");
            }
        });

    }


    /**
     * Stamps a deadline one year ahead on the model and posts it on the default EventBus for other
     * screens to pick up.
     */
    private void postEvent(TechnologyModel model) {
        //获取截止日期
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, +1);
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, leaving local
            // midnight of the same calendar day next year; if parsing fails the current time is
            // used instead.
            Date date = sf.parse(sf.format(c.getTime()));
            model.m_ulDeadlinedate = date.getTime();
        } catch (ParseException e) {
            model.m_ulDeadlinedate = new Date().getTime();
            e.printStackTrace();
        }
        EventBus.getDefault().post(model);
    }

    /**
     * Copies the passed model into the backing strings and labels so child screens open with the
     * existing values, then wires the edit-mode listeners.
     */
    private void UpdatePatentInfo() {
        m_szSetName = m_model.m_szTitle;
        m_szSetDetail = m_model.m_szContent;
        m_szSetIndustry = m_model.m_szIndustry;
        m_TextName.setText(m_model.m_szTitle);
        m_textDetail.setText(m_model.m_szContent);
        m_TextIndustry.setText(m_model.m_szIndustry);

        InitUpdateListeners();
    }

    /**
     * Same row behaviour as InitListeners, but the buttons overwrite fields of m_model itself and
     * always call updateCGPatent, so the model keeps its existing id.
     */
    private void InitUpdateListeners() {
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostServiceActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_SERVICE_NAME);
                intent.putExtra("SET_TEXT", m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostServiceActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_SERVICE_DETAIL);
                intent.putExtra("SET_TEXT", m_szSetDetail);
                startActivityForResult(intent, FLAG_CHOOSE_DETAIL);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostServiceActivity.this, SetIndustryTopActivity.class);
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_LayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_model.m_szType = "我有服务";
                m_model.m_szTitle = m_szSetName;
                String[] arrTemp = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                for (String aArrTemp : arrTemp) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("industry1", aArrTemp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                m_model.m_szIndustryJson = array.toString();
                m_model.m_szIndustry = m_szSetIndustry;
                m_model.m_szContent = m_szSetDetail;
                m_model.m_szPublishType = "01";
                updateCGPatent(m_model);
            }
        });
        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_model.m_szType = "我有服务";
                m_model.m_szTitle = m_szSetName;
                String[] arrTemp = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                for (String aArrTemp : arrTemp) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("industry1", aArrTemp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                m_model.m_szIndustryJson = array.toString();
                m_model.m_szIndustry = m_szSetIndustry;
                m_model.m_szContent = m_szSetDetail;
                m_model.m_szPublishType = "02";
                updateCGPatent(m_model);
            }
        });
    }

    /**
     * Update path: it applies the same validation and button locking as addCGPatent but keeps the
     * model's id, and on "ok" it broadcasts the model, shows an update message and closes.
     */
    private void updateCGPatent(final TechnologyModel model) {
        if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
            toast("请正确填写名称！");
            return;
        }
        if (model.m_szIndustry.length() == 0) {
            toast("请选择行业领域！");
            return;
        }
        if (model.m_szContent.length() < 20) {
            toast("详细描述最少输入20字以上！");
            return;
        }

        m_LayoutSave.setClickable(false);
        m_LayoutPost.setClickable(false);

        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        Call<Object> call = iTechnologyResources.updateCGService(m_application.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szIndustryJson, model.m_szContent, model.m_szPublishType);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                if (map.get("ret").equals("ok")) {
                    postEvent(model);
                    toast("更新成功");
                    finish();
                }
            }

            @Override
            public void onFailure(String message) {
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                toast("网络请求异常，请稍后重试！");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 100 from any child screen opens LoginActvity and closes this screen
        // before any field is updated.
        if (resultCode == 100) {
            startActivity(new Intent(this, LoginActvity.class));
            finish();
            return;
        }
        // Each branch needs RESULT_OK and non-null data; cancelling a child screen leaves the
        // current value unchanged.
        if (requestCode == FLAG_CHOOSE_NAME && resultCode == RESULT_OK) {
            if (data != null) {
                m_szSetName = data.getStringExtra("SET_TEXT");
                m_TextName.setText(m_szSetName);
            }
            return;
        }
        if (requestCode == FLAG_CHOOSE_DETAIL && resultCode == RESULT_OK) {
            if (data != null) {
                m_szSetDetail = data.getStringExtra("SET_TEXT");
                m_textDetail.setText(m_szSetDetail);
            }
            return;
        }


        if (requestCode == FLAG_CHOOSE_INDUSTRY && resultCode == RESULT_OK) {
            if (data != null) {
                // The names arrive as the comma-joined string built by SetIndustryTopActivity and
                // are shown verbatim in the label.
                m_szSetIndustry = data.getStringExtra("SET_INDUSTRY_TOP");
                m_TextIndustry.setText(m_szSetIndustry);
            }
            return;
        }

    }
}
