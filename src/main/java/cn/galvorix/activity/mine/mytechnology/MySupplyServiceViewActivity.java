/*
 * Shows one service supply record from the "model" extra and picks its action bars from the
 * "status" extra. It uses the same layout as the patent view but reveals only the industry row.
 * initViews binds the views and wires two handlers: update opens PostServiceActivity with
 * draft/approve flags derived from the status, and commit either submits a draft or withdraws a
 * pending check. When the server answers "ok", the model is posted on EventBus, where the list
 * fragment can update or drop its row. loadData fills title, industry and content from the model.
 * A delivered TechnologyModel replaces it and finishes the screen.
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

public class MySupplyServiceViewActivity extends BaseActivity {
	private MyApplication m_application;
	
    private TechnologyModel m_model;
    
    private TextView m_textName;
    private RelativeLayout m_layoutIndustry;
    private TextView m_textIndustry;
    
    private TextView m_textDetailHint;
    private TextView m_textDetail;
    
    private LinearLayout m_layoutUpdate;
    
    private LinearLayout m_layoutCommit;
    private TextView m_textCommit;
    private ImageView m_imgCommit;
    
    /**
     * Holds "draft", "check", "approve" or "return"; the returned-list fragment sends "return". It
     * must be present, since each branch calls equals on it directly.
     */
    private String m_szStatus;
    
    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_view;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_model = getIntent().getParcelableExtra("model");
        m_szStatus = getIntent().getStringExtra("status");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    	setTitle("我有服务");
    	
        m_textName = (TextView) findViewById(R.id.text_name);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);
        m_textDetailHint = (TextView) findViewById(R.id.text_detail_hint);
        m_textDetail = (TextView) findViewById(R.id.text_detail);
        m_textCommit = (TextView) findViewById(R.id.text_commit);
        m_imgCommit = getViewById(R.id.img_commit);
        
        m_layoutUpdate = getViewById(R.id.layout_update);
        m_layoutCommit = getViewById(R.id.layout_commit);
        
        // Only the industry row is turned on. The patent-only rows of the shared layout are left
        // as the layout defines them.
        m_layoutIndustry.setVisibility(View.VISIBLE);
        
        // The same hint view is labelled differently on the patent screen; here it introduces the
        // service's detailed description.
        m_textDetailHint.setText("详细描述");
        
        // Draft keeps both bars with the submit label and icon. Check hides both bars. Approve and
        // return hide only commit, leaving update. An unknown status changes nothing.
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
        
        m_layoutUpdate.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				// Draft and return open the editor with draft=true, check with draft=false, and
   				// approve with draft=false plus approve=true. An unknown status adds no flag.
   				Intent intent = new Intent(MySupplyServiceViewActivity.this, PostServiceActivity.class);
   				if(m_szStatus.equals("draft")){
   					intent.putExtra("draft", true);
   				}else if(m_szStatus.equals("check")){
   					intent.putExtra("draft", false);
   				}else if(m_szStatus.equals("approve")){
   					intent.putExtra("draft", false);
   					intent.putExtra("approve", true);
   				}else if(m_szStatus.equals("return")){
   					intent.putExtra("draft", true);
   				}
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
        			// The publish type is set to "02" before the request, so the model posted on
        			// success makes the list fragment drop this record.
        			m_model.m_szPublishType = "02";
        			Call<Object> call = UtilHttpRequest.getITechnologyResources().updateDraftSupply(m_model.m_szID);
        	        UtilModel.FetchMap(MySupplyServiceViewActivity.this, call, new ResultStringCallBack() {

        	            @Override
        	            public void onSuccess(Map<String, String> map) {
        	               // Only "ok" posts and toasts; any other "ret" value does nothing, and a
        	               // missing key would make equals throw.
        	               if(map.get("ret").equals("ok")){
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
        			m_model.m_szPublishType = "01";
        			// Withdrawal sends the session id, the record id and publish type "01", with
        			// the three fields in between as empty strings.
        			Call<Object> call = UtilHttpRequest.getITechnologyResources().updateCGService(MyApplication.m_szSessionId, 
        					m_model.m_szID, "", "", "",
        					m_model.m_szPublishType);
        	        UtilModel.FetchMap(MySupplyServiceViewActivity.this, call, new ResultStringCallBack() {

        	            @Override
        	            public void onSuccess(Map<String, String> map) {
        	               if(map.get("ret").equals("ok")){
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
    	// Needs the views bound in initViews, then marks the screen as loaded.
    	OnFetchPatentView();
    	
    	updateSuccessView();
    }
    
    /**
     * Any delivered TechnologyModel, whatever its id, replaces m_model, refreshes the three fields
     * and finishes this screen.
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        m_model = model;
        OnFetchPatentView();
        
        MySupplyServiceViewActivity.this.finish();
    }
    
    /**
     * Fills only title, industry and content; the model's other fields are not shown on this
     * screen.
     */
    private void OnFetchPatentView(){
    	m_textName.setText(m_model.m_szTitle);
        m_textIndustry.setText(m_model.m_szIndustry);
        m_textDetail.setText(m_model.m_szContent);
    }
}
