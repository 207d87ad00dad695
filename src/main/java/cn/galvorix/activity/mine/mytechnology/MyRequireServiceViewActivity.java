/*
 * Shows one service-seeking requirement from the intent's model and status extras, and offers
 * edit, submit or withdraw depending on status. The flow matches the patent view screen: status
 * sets button visibility in initViews, loadData fills the rows, and a successful commit posts the
 * changed model on EventBus. The handler here then redraws and closes. It differs in showing a
 * service-type row, opening FindServiceActivity for editing, setting publish type 01 on both
 * submit and withdraw, and calling updateXQService to withdraw.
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
 * 名称：我的需求服务查看页
 */
public class MyRequireServiceViewActivity extends BaseActivity
{
    @Override
    public int getMainLayout()
    {
        // The patent view screen inflates this same layout; this screen forces the service-type
        // row visible instead of the cooperation-way row.
        return R.layout.activity_my_technology_view;
    }

    /*--------------------------------------------------缓存定义--------------------------------------------------*/
    private MyApplication m_application;                          //! 缓存MyApplication
    /*----------------------------------------------------变量定义------------------------------------------------*/
    private TechnologyModel m_model;                                //! 模型
    /**
     * Expected to be draft, check, approve or return; equals is called on it directly, so the
     * status extra must be present or initViews throws.
     */
    private String          m_szStatus;                             //! 状态
    /*--------------------------------------------------------视图定义----------------------------------------------*/
    private TextView        m_textName;                             //! 名称
    private RelativeLayout  m_layoutIndustry;                       //! 行业所属布局
    private TextView        m_textIndustry;                         //! 行业所属

    private RelativeLayout  m_layoutServiceType;                    //! 服务类型布局
    private TextView        m_textServiceType;                      //! 服务类型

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
        // Must be present under the model key the list screens use, because loadData reads its
        // fields straight away.
        m_model = getIntent().getParcelableExtra("model");
        m_szStatus = getIntent().getStringExtra("status");
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        this.setTitle("我找服务");
        m_textName = (TextView)this.findViewById(R.id.text_name);
        m_layoutIndustry = (RelativeLayout)this.findViewById(R.id.layout_industry);
        m_textIndustry = (TextView)this.findViewById(R.id.text_industry);
        m_layoutServiceType = (RelativeLayout)this.findViewById(R.id.layout_service_type);
        m_textServiceType = (TextView)this.findViewById(R.id.text_service_type);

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
        m_layoutServiceType.setVisibility(View.VISIBLE);
        m_layoutTime.setVisibility(View.VISIBLE);
        // The same detail view that the patent screen labels as a technology summary is labelled
        // here as a detailed description.
        m_textDetailHint.setText("详细描述");
        // Draft keeps both buttons with a submit label, check hides both, and approve and return
        // hide only commit so editing stays possible. Any other status leaves the layout's own
        // visibility.
        if (m_szStatus.equals("draft"))
        {
            m_textCommit.setText("提     交");
            m_imgCommit.setImageResource(R.mipmap.icon_down_relase);
        }
        else if (m_szStatus.equals("check"))
        {
            m_layoutCommit.setVisibility(View.GONE);
            m_layoutUpdate.setVisibility(View.GONE);
            m_textCommit.setText("撤销审核");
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
                // Editor flags follow status: draft and return open as draft, check as non-draft,
                // approve as non-draft with an approve flag, and any other status sends no draft
                // extra.
                final Intent intent = new Intent(MyRequireServiceViewActivity.this,FindServiceActivity.class);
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
                // The displayed model is passed to the editor under the same model key that opened
                // this page.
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
                if(m_szStatus.equals("draft"))
                {
                    // Submitting from draft sets publish type 01, where the patent screen sets 02.
                    // When posted, either value makes the return list drop the item.
                    m_model.m_szPublishType = "01";
                    Call<Object> call = UtilHttpRequest.getITechnologyResources().updateDraftProject(m_model.m_szID);
                    UtilModel.FetchMap(MyRequireServiceViewActivity.this,call,new ResultStringCallBack()
                    {
                        @Override
                        public void onSuccess(Map<String, String> map)
                        {
                            // Only an ok ret posts the model and shows the toast; any other ret
                            // value leaves the screen open with no message.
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
                else if(m_szStatus.equals("check"))
                {
                    // This must come before the call, because the call passes
                    // m_model.m_szPublishType as its last argument. Setting it afterwards would
                    // send the previous type.
                    m_model.m_szPublishType = "01";
                    Call<Object> call = UtilHttpRequest.getITechnologyResources().updateXQService(MyApplication.m_szSessionId,m_model.m_szID,"","","","","",m_model.m_szPublishType);
                    UtilModel.FetchMap(MyRequireServiceViewActivity.this,call,new ResultStringCallBack()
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
        // Fills the rows from the intent model and then reports the page as loaded, with no
        // network request.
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
        // The posted model replaces the current one and the rows are redrawn. finish() then
        // returns to the previous screen in the back stack.
        m_model = model;
        OnFetchPatentView();
        finish();
    }
    /**
     * 更新服务视图
     */
    private void OnFetchPatentView()
    {
        m_textName.setText(m_model.m_szTitle);
        m_textIndustry.setText(m_model.m_szIndustry);
        // The long literal 1000L keeps the multiplication in long arithmetic; for example, a
        // stored 1700000000 becomes 1700000000000 before formatting.
        m_textTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000L));
        m_textDetail.setText(m_model.m_szContent);
        // m_szInfoType fills the service-type row. This screen never writes m_szCooperationType,
        // which the patent screen shows.
        m_textServiceType.setText(m_model.m_szInfoType);
    }
}
