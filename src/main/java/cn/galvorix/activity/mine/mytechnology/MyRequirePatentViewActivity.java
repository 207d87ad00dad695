/*
 * Shows one patent-seeking requirement that arrives as a parcelable model plus a status string,
 * and lets the user open the editor or submit or withdraw the requirement. initVariables reads
 * both extras, initViews binds the shared view layout and uses the status to choose which of the
 * update and commit buttons stay visible, and loadData fills the rows from the model. A successful
 * commit changes the model's publish type and posts the model on EventBus. The bus handler here
 * redraws from whichever TechnologyModel it receives and then closes the screen.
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
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 名称：我的需求专利查看页
 */
public class MyRequirePatentViewActivity extends BaseActivity
{
    @Override
    public int getMainLayout()
    {
        // The service view screen inflates this same layout, so each screen forces visible only
        // the rows it fills.
        return R.layout.activity_my_technology_view;
    }

    /*--------------------------------------------------缓存定义--------------------------------------------------*/
    private MyApplication   m_application;                          //! 缓存MyApplication
    /*----------------------------------------------------变量定义------------------------------------------------*/
    private TechnologyModel m_model;                                //! 模型
    /**
     * Expected to be draft, check, approve or return; every branch calls equals on it directly, so
     * the status extra must be present or initViews throws.
     */
    private String          m_szStatus;                             //! 状态
    /*--------------------------------------------------------视图定义----------------------------------------------*/
    private TextView        m_textName;                             //! 名称
    private RelativeLayout  m_layoutIndustry;                       //! 行业所属布局
    private TextView        m_textIndustry;                         //! 行业所属
    private RelativeLayout  m_layoutWay;                            //! 合作方式
    private TextView        m_textWay;                              //! 合作方式

    private RelativeLayout  m_layoutTime;                           //! 截止时间布局
    private TextView        m_textTime;                             //! 截止时间
    private TextView        m_textDetailHint;                       //! 详细描述提示
    private TextView        m_textDetail;                           //! 详细描述
    private TextView        m_textCommit;                           //! 提交
    private ImageView       m_imgCommit;                            //! 提交图片
    private LinearLayout    m_layoutCommit;                         //! 提交按钮
    private LinearLayout    m_layoutUpdate;                         //! 更新按钮
    @Override
    protected void initVariables()
    {
        m_application = (MyApplication)getApplication();
        // Must be present under the model key the list screens use; loadData reads fields of
        // m_model straight away.
        m_model = getIntent().getParcelableExtra("model");
        m_szStatus = getIntent().getStringExtra("status");
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        this.setTitle("我找专利");
        m_textName = (TextView)this.findViewById(R.id.text_name);
        m_layoutIndustry = (RelativeLayout)this.findViewById(R.id.layout_industry);
        m_textIndustry = (TextView)this.findViewById(R.id.text_industry);
        m_layoutWay = (RelativeLayout)this.findViewById(R.id.layout_way);
        m_textWay = (TextView)this.findViewById(R.id.text_way);
        m_layoutTime = (RelativeLayout)this.findViewById(R.id.layout_time);
        m_textTime = (TextView)this.findViewById(R.id.text_time);
        m_textDetailHint = (TextView)this.findViewById(R.id.text_detail_hint);
        m_textDetail = (TextView)this.findViewById(R.id.text_detail);
        m_textCommit = (TextView)this.findViewById(R.id.text_commit);
        m_imgCommit = getViewById(R.id.img_commit);
        m_layoutUpdate = getViewById(R.id.layout_update);
        m_layoutCommit = getViewById(R.id.layout_commit);
        //设置默认可见性
        m_layoutIndustry.setVisibility(View.VISIBLE);
        m_layoutWay.setVisibility(View.VISIBLE);
        m_layoutTime.setVisibility(View.VISIBLE);
        // Here the detail block is labelled as a technology summary, while the service screen
        // labels the same view as a detailed description.
        m_textDetailHint.setText("技术概述");
        // Status picks the buttons: draft keeps both with a submit label, check hides both, and
        // approve and return hide only commit so editing stays open. Any other status leaves the
        // layout's own visibility.
        if (m_szStatus.equals("draft"))
        {
            m_textCommit.setText("提     交");
            m_imgCommit.setImageResource(R.mipmap.icon_down_relase);
        }
        else if (m_szStatus.equals("check"))
        {
            m_textCommit.setText("撤销审核");
            m_layoutCommit.setVisibility(View.GONE);
            m_layoutUpdate.setVisibility(View.GONE);
            m_imgCommit.setImageResource(R.mipmap.icon_down_cancle);
        }
        else if (m_szStatus.equals("approve"))
        {
            m_layoutCommit.setVisibility(View.GONE);
        }
        else if (m_szStatus.equals("return"))
        {
            m_layoutCommit.setVisibility(View.GONE);
        }
        //更新按钮
        m_layoutUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Maps status to editor flags: draft and return reopen as draft, check as
                // non-draft, and approve as non-draft plus an approve flag. Any other status sends
                // no draft extra.
                Intent intent = new Intent(MyRequirePatentViewActivity.this,FindPatentActivity.class);
                if(m_szStatus.equals("draft"))
                    intent.putExtra("draft",true);
                else if(m_szStatus.equals("check"))
                    intent.putExtra("draft",false);
                else if(m_szStatus.equals("approve"))
                {
                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);
                }
                else if(m_szStatus.equals("return"))
                    intent.putExtra("draft",true);
                // The model on display is handed on under the same model key that opened this
                // page.
                Bundle bundle = new Bundle();
                bundle.putParcelable("model", m_model);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        //提交按钮
        m_layoutCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //从草稿提交
                if(m_szStatus.equals("draft"))
                {
                    // The publish type is set to 02 before the request is sent, so the local model
                    // keeps that value even when the request fails. Only the record id goes to
                    // updateDraftProject.
                    m_model.m_szPublishType = "02";
                    Call<Object> call = UtilHttpRequest.getITechnologyResources().updateDraftProject(m_model.m_szID);
                    UtilModel.FetchMap(MyRequirePatentViewActivity.this,call,new ResultStringCallBack()
                    {
                        @Override
                        public void onSuccess(Map<String, String> map)
                        {
                            // Only an ok ret posts the changed model. The return list drops posted
                            // items whose type is 01 or 02, and this screen's handler redraws and
                            // closes.
                            if(map.get("ret").equals("ok"))
                            {
                                EventBus.getDefault().post(m_model);
                                toast("提交成功");
                            }
                        }

                        @Override
                        public void onFailure(String string)
                        {
                            toast("网络请求异常，请稍后重试！");
                        }
                    });
                }
                //审核撤销
                else if(m_szStatus.equals("check"))
                {
                    //将发布类型设置为01
                    m_model.m_szPublishType = "01";
                    // Withdrawal sends the session id, the record id, five empty strings and 01 as
                    // the last argument, which matches the publish type just set on the model.
                    Call<Object> call = UtilHttpRequest.getITechnologyResources().updateXQProject(MyApplication.m_szSessionId,m_model.m_szID,"","","","","","01");
                    UtilModel.FetchMap(MyRequirePatentViewActivity.this,call,new ResultStringCallBack()
                    {
                        @Override
                        public void onSuccess(Map<String, String> map)
                        {
                            if(map.get("ret").equals("ok"))
                            {
                                EventBus.getDefault().post(m_model);
                                toast("撤销成功");
                            }
                        }

                        @Override
                        public void onFailure(String string)
                        {
                            toast("网络请求异常，请稍后重试！");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadData()
    {
        // Fills the rows from the intent model and then reports the page as loaded; no network
        // call is made on this path.
        OnFetchPatentView();
        updateSuccessView();
    }
    /**
     * 事件总线处理发送过来的模型
     * @param model
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel model)
    {
        // The posted model replaces the shown one before redrawing. finish() then closes the page,
        // so after a successful submit or withdraw the back stack returns to the previous screen.
        m_model = model;
        OnFetchPatentView();
        finish();   //关闭当前页面
    }
    /**
     * 更新技术视图
     */
    private void OnFetchPatentView()
    {
        m_textName.setText(m_model.m_szTitle);
        m_textIndustry.setText(m_model.m_szIndustry);
        m_textWay.setText(m_model.m_szCooperationType);
        // The deadline is multiplied by the long literal 1000L, so the product is computed as a
        // long before CMTool formats it. For example, 1700000000 becomes 1700000000000.
        m_textTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000L));
        m_textDetail.setText(m_model.m_szContent);
    }
}
