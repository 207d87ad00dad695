/*
 * Shows one technology requirement that the user published, read-only, and offers the actions its
 * review status allows. The launching intent supplies a parcelable "model" and a "status" string,
 * and that status drives three things: which action bars initViews shows, the extras the edit
 * screen gets, and which request the commit bar sends. After a successful request the model is
 * posted on EventBus; when a TechnologyModel is delivered back to onEventMainThread, the screen
 * refills its fields and closes.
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
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyRequireTechViewActivity extends BaseActivity {
    private MyApplication m_application;
    private TextView m_textName;
    private RelativeLayout m_layoutIndustry;
    private TextView m_textIndustry;
    private RelativeLayout m_layoutWay;
    private TextView m_textWay;
    private RelativeLayout m_layoutInvestmentAmounts;
    private TextView m_textInvestmentAmounts;
    private RelativeLayout m_layoutTime;
    private TextView m_textTime;
    private TextView m_textDetailHint;
    private TextView m_textDetail;

    private LinearLayout m_layoutUpdate;
    private LinearLayout m_layoutCommit;
    private TextView m_textCommit;
    private ImageView m_imgCommit;

    /**
     * Review status taken from the "status" extra. It is compared with equals in several places,
     * so it must not be null.
     */
    private String m_szStatus;
    /**
     * The record being shown. OnFetchPatentView writes the trimmed investment text back into it,
     * and the commit handlers change its publish type before posting it.
     */
    private TechnologyModel m_model;
    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_view;
    }
    @Override
    protected void initVariables() {
        m_application=(MyApplication)getApplication();
        m_model=getIntent().getParcelableExtra("model");
        m_szStatus=getIntent().getStringExtra("status");
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我找技术");
        m_textName=(TextView)findViewById(R.id.text_name);
        m_layoutIndustry=(RelativeLayout)findViewById(R.id.layout_industry);
        m_textIndustry=(TextView)findViewById(R.id.text_industry);
        m_layoutWay=(RelativeLayout)findViewById(R.id.layout_way);
        m_textWay=(TextView)findViewById(R.id.text_way);
        m_layoutInvestmentAmounts=(RelativeLayout)findViewById(R.id.layout_investment_amounts);
        m_textInvestmentAmounts=(TextView)findViewById(R.id.text_investment_amounts);
        m_layoutTime=(RelativeLayout)findViewById(R.id.layout_time);
        m_textTime=(TextView)findViewById(R.id.text_time);
        m_textDetailHint=(TextView)findViewById(R.id.text_detail_hint);
        m_textDetail=(TextView)findViewById(R.id.text_detail);

        m_textCommit=(TextView)findViewById(R.id.text_commit);
        m_imgCommit=(ImageView)getViewById(R.id.img_commit);

        m_layoutUpdate=(LinearLayout)getViewById(R.id.layout_update);
        m_layoutCommit=(LinearLayout)getViewById(R.id.layout_commit);

        m_layoutIndustry.setVisibility(View.VISIBLE);
        m_layoutWay.setVisibility(View.VISIBLE);
        m_layoutInvestmentAmounts.setVisibility(View.VISIBLE);
        m_layoutTime.setVisibility(View.VISIBLE);
        m_textDetailHint.setText("详细描述");


        // For "draft", both bars stay visible and the commit bar is labelled as submit. For
        // "check", both bars are hidden. For "approve" and "return", only the commit bar is
        // hidden, so editing stays possible. Any other status leaves the layout's own visibility
        // unchanged.
        if(m_szStatus.equals("draft")){
            m_textCommit.setText("提     交");
            m_imgCommit.setImageResource(R.mipmap.icon_down_relase);
        }else if(m_szStatus.equals("check")){
            m_layoutCommit.setVisibility(View.GONE);
            m_layoutUpdate.setVisibility(View.GONE);
            m_textCommit.setText("撤销审核");
            m_imgCommit.setImageResource(R.mipmap.icon_down_cancle);
        }else if(m_szStatus.equals("approve")){
            m_layoutCommit.setVisibility(View.GONE);
        }else if(m_szStatus.equals("return")){
            m_layoutCommit.setVisibility(View.GONE);
        }

        m_layoutUpdate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyRequireTechViewActivity.this,FindTechnologyActivity.class);
                // The "draft" flag tells the edit screen how to treat the record: true for "draft"
                // and "return", false for "check" and "approve". "approve" also sets an extra
                // "approve" flag. For any other status neither flag is added.
                if(m_szStatus.equals("draft")){
                    intent.putExtra("draft",true);
                }else if(m_szStatus.equals("check")){
                    intent.putExtra("draft",false);
                }else if(m_szStatus.equals("approve")){
                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);
                }else if(m_szStatus.equals("return")){
                    intent.putExtra("draft",true);
                }
                // The model goes through a Bundle under the same "model" key that initVariables
                // reads, so the edit screen can receive it the same way.
                Bundle bundle=new Bundle();
                bundle.putParcelable("model",m_model);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        m_layoutCommit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(m_szStatus.equals("draft")){
                    // The publish type is changed before the request is sent, so it stays changed
                    // even if the request fails. On success the posted model carries "02", which
                    // MySupplyActivity's subscriber maps to its second tab.
                    m_model.m_szPublishType="02";

                    Call<Object> call=UtilHttpRequest.getITechnologyResources().updateDraftProject(m_model.m_szID);

                    UtilModel.FetchMap(
                            MyRequireTechViewActivity.this,
                            call,
                            new ResultStringCallBack(){
                                @Override
                                public void onSuccess(Map<String, String> hashMap) {
                                    // Only a "ret" value of "ok" posts the model and shows the
                                    // toast. Any other reply is silently ignored.
                                    if(hashMap.get("ret").equals("ok")){
                                        EventBus.getDefault().post(m_model);
                                        toast("提交成功");
                                    }
                                }
                                @Override
                                public void onFailure(String error) {
                                    toast("网络请求异常，请稍后重试！");
                                }
                            });

                }else if(m_szStatus.equals("check")){
                    // Withdrawing from review sets the type back to "01". The request sends the
                    // session id, the record id, six empty strings and the new type, so only the
                    // publish type is meant to change.
                    m_model.m_szPublishType="01";

                    Call<Object> call= UtilHttpRequest.getITechnologyResources().updateXQTechnology(
                                        m_application.m_szSessionId,
                                        m_model.m_szID,
                                        "",
                                        "","","","","",m_model.m_szPublishType
                                    );

                    UtilModel.FetchMap(
                        MyRequireTechViewActivity.this,
                        call,
                        new ResultStringCallBack(){
                            @Override
                            public void onSuccess(Map<String, String> hashMap) {
                                if(hashMap.get("ret").equals("ok")){
                                    EventBus.getDefault().post(m_model);
                                    toast("撤销成功");
                                }
                            }
                            @Override
                            public void onFailure(String error) {
                                toast("网络请求异常，请稍后重试！");
                            }
                        });

                }
            }
        });
    }
    @Override
    protected void loadData() {
        // The fields are filled from the intent's model before the base class's success view is
        // shown.
        OnFetchPatentView();
        updateSuccessView();
    }
    @Subscribe
    public void onEventMainThread(TechnologyModel model){
        m_model=model;
        OnFetchPatentView();
        finish();
    }

    /*填充界面*/
    private void OnFetchPatentView(){
        m_textName.setText(m_model.m_szTitle);//名称

        m_textIndustry.setText(m_model.m_szIndustry);//所属行业
        m_textWay.setText(m_model.m_szCooperationType);//合作方式
        // The trimming runs only when a "." exists after the first character, so integers such as
        // "1200" keep their zeros. For example, "100.50" becomes "100.5", and "100.00" becomes
        // "100." and then "100". If the investment is empty, the previous text is left in place.
        if(!StringUtils.isEmpty(m_model.m_szInvestment)){
            if(m_model.m_szInvestment.indexOf(".")>0){
                m_model.m_szInvestment=m_model.m_szInvestment.replaceAll("0+?$","");//去掉多余的0
                m_model.m_szInvestment=m_model.m_szInvestment.replaceAll("[.]$","");//如最后一位是.则去掉
            }
            m_textInvestmentAmounts.setText(m_model.m_szInvestment);//预期投资
        }
        // The deadline is stored in seconds. Multiplying it by the long literal 1000L turns it
        // into milliseconds in long arithmetic before formatting.
        m_textTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate*1000L));//截止日期
        m_textDetail.setText(m_model.m_szContent);
    }

}
