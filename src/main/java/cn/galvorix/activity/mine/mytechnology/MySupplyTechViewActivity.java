/*
 * Shows a read-only detail page for one of the user's own technology supply entries and lets the
 * user edit it or change its publishing state. initVariables reads the parcelable "model" and the
 * "status" string from the launching intent. initViews then uses the status to decide which bottom
 * bars are visible and how the commit button is labelled, and loadData fills the text fields from
 * the model. The edit bar passes the model to PostTechnologyActivity with flags derived from the
 * status, while the commit bar sends a network request and, on an "ok" reply, posts the model on
 * EventBus. A TechnologyModel received through EventBus replaces the shown model, refreshes the
 * fields and closes the page.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.TechnologyModel;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MySupplyTechViewActivity extends BaseActivity {
    private TextView m_textName;
    private RelativeLayout m_layoutInfoType;
    private TextView m_textInfoType;
    private RelativeLayout m_layoutIndustry;
    private TextView m_textIndustry;
    private RelativeLayout m_layoutWay;
    private TextView m_textWay;
    private RelativeLayout m_layoutMaturityType;
    private TextView m_textMaturityType;
    private RelativeLayout m_layoutTransactionStatus;
    private TextView m_textTransactionStatus;
    private TextView m_textDetailHint;
    private TextView m_textDetail;
    private TextView m_textCommit;
    private ImageView m_imgCommit;
    private LinearLayout m_layoutUpdate;
    private LinearLayout m_layoutCommit;
    /**
     * The entry being shown; it is handed on to the edit screen, changed by the commit actions and
     * replaced by onEventMainThread.
     */
    private TechnologyModel m_model;

    /**
     * Publishing state passed by the caller; the code recognises "draft", "check", "approve" and
     * "return". It must not be null, because every branch calls equals on it.
     */
    private String m_szStatus;
    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_view;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication)getApplication();
        m_model = getIntent().getParcelableExtra("model");
        m_szStatus = getIntent().getStringExtra("status");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我有技术");

        m_textName = (TextView)findViewById(R.id.text_name);
        m_layoutInfoType = (RelativeLayout)findViewById(R.id.layout_info_type);
        m_textInfoType = (TextView)findViewById(R.id.text_info_type);
        m_layoutIndustry = (RelativeLayout)findViewById(R.id.layout_industry);
        m_textIndustry = (TextView)findViewById(R.id.text_industry);
        m_layoutWay = (RelativeLayout)findViewById(R.id.layout_way);
        m_textWay = (TextView)findViewById(R.id.text_way);
        m_layoutMaturityType = (RelativeLayout)findViewById(R.id.layout_maturity_type);
        m_textMaturityType = (TextView)findViewById(R.id.text_maturity_type);
        m_layoutTransactionStatus = (RelativeLayout)findViewById(R.id.layout_transaction_status);
        m_textTransactionStatus = (TextView)findViewById(R.id.text_transaction_status);
        m_textDetailHint = (TextView)findViewById(R.id.text_detail_hint);
        m_textDetail = (TextView)findViewById(R.id.text_detail);
        m_textCommit = (TextView)findViewById(R.id.text_commit);
        m_imgCommit = (ImageView)getViewById(R.id.img_commit);
        m_layoutUpdate = (LinearLayout)getViewById(R.id.layout_update);
        m_layoutCommit = (LinearLayout)getViewById(R.id.layout_commit);
        
        m_layoutInfoType.setVisibility(View.VISIBLE);
        m_layoutIndustry.setVisibility(View.VISIBLE);
        m_layoutWay.setVisibility(View.VISIBLE);
        m_layoutMaturityType.setVisibility(View.VISIBLE);
        m_layoutTransactionStatus.setVisibility(View.VISIBLE);
        m_textDetailHint.setText("技术概况");

        // For example, "approve" or "return" hide only the commit bar, so editing stays possible,
        // and "check" hides both bars. An unrecognised status leaves both bars with the layout's
        // defaults.
        if(m_szStatus.equals("draft")){
            m_textCommit.setText("提     交");
            m_imgCommit.setImageResource(R.mipmap.icon_down_relase);
        }
        else if(m_szStatus.equals("check")){
            m_layoutCommit.setVisibility(View.GONE);
            m_layoutUpdate.setVisibility(View.GONE);
            m_textCommit.setText("撤销审核");
            m_imgCommit.setImageResource(R.mipmap.icon_down_cancle);
        }
        else if(m_szStatus.equals("approve")){
            m_layoutCommit.setVisibility(View.GONE);
        }
        else if(m_szStatus.equals("return")){
            m_layoutCommit.setVisibility(View.GONE);
        }


        m_layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySupplyTechViewActivity.this, PostTechnologyActivity.class);
                // The flags tell the edit screen how to treat the entry. "draft" and "return"
                // reopen it as a draft, "check" as a non-draft, and "approve" as a non-draft with
                // the extra "approve" flag; any other status sends neither flag.
                if(m_szStatus.equals("draft")){
                    intent.putExtra("draft",true);
                }
                else if(m_szStatus.equals("check")){
                    intent.putExtra("draft",false);
                }
                else if(m_szStatus.equals("approve")){
                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);
                }
                else if(m_szStatus.equals("return")){
                    intent.putExtra("draft",true);
                }
                // The model travels as a parcelable inside a Bundle, under the same "model" key
                // this activity reads in initVariables.
                Bundle bundle = new Bundle();
                bundle.putParcelable("model", m_model);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_szStatus.equals("draft")){
                    // The publish type is changed on the local model before the request, so it
                    // stays changed even if the request fails; only the entry ID is sent to the
                    // server.
                    m_model.m_szPublishType = "02";
                    Call<Object> call = UtilHttpRequest.getITechnologyResources().updateDraftSupply(m_model.m_szID);
                    UtilModel.FetchMap(MySupplyTechViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            // Only a "ret" value of "ok" posts the model and shows the toast; any
                            // other reply gives the user no feedback.
                            if(map.get("ret").equals("ok")){
                                EventBus.getDefault().post(m_model);
                                toast("提交成功");
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            toast("网络请求异常，请稍后重试！");
                        }
                    });
                }
                else if(m_szStatus.equals("check")){
                    // This branch sends the session ID, the entry ID and the new publish type,
                    // with the seven fields between them left as empty strings.
                    m_model.m_szPublishType = "01";
                    Call<Object> call = UtilHttpRequest.getITechnologyResources().updateCGProject(MyApplication.m_szSessionId,
                            m_model.m_szID,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            m_model.m_szPublishType);
                    UtilModel.FetchMap(MySupplyTechViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            if (map.get("ret").equals("ok")) {
                                EventBus.getDefault().post(m_model);
                                toast("撤销成功");
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            toast("网络请求异常，请稍后重试！");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadData() {
        OnFetchPatentView();
        updateSuccessView();
    }



    /**
     * 成功后会执行的方法
     * @param model
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        // Receives a TechnologyModel posted on EventBus, such as the one posted after a successful
        // commit, adopts it, refreshes the fields and then closes this page. Delivery needs this
        // instance to be registered with the bus, which this class does not do itself.
        m_model = model;
        OnFetchPatentView();
        finish();
    }

    /**
     * Copies seven model fields into their text views on first load and after an EventBus update;
     * it reads m_model directly, so the model must be set first.
     */
    private void OnFetchPatentView() {
        m_textName.setText(m_model.m_szTitle);
        m_textInfoType.setText(m_model.m_szInfoType);
        m_textIndustry.setText(m_model.m_szIndustry);
        m_textWay.setText(m_model.m_szCooperationType);
        m_textMaturityType.setText(m_model.m_szMaturitytype);
        m_textTransactionStatus.setText(m_model.m_szTradeType);
        m_textDetail.setText(m_model.m_szContent);
    }

}
