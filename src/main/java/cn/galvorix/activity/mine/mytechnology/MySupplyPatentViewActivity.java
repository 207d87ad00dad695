/*
 * Shows one patent supply record taken from the "model" extra and, based on the "status" extra,
 * decides which action bars appear and what they do. initVariables reads both extras. initViews
 * binds the detail rows, makes the patent rows visible and wires the update and commit handlers.
 * loadData then copies the model's fields into the text views. The update bar opens
 * PostPatentActivity with draft/approve flags derived from the status. The commit bar either
 * submits a draft or withdraws a pending check, and posts the model on EventBus when the server
 * answers "ok". A TechnologyModel delivered to this screen replaces the shown one and closes it.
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

public class MySupplyPatentViewActivity extends BaseActivity {
	private MyApplication m_application;
	
    private TechnologyModel m_model;
    
    private TextView m_textName;
    private RelativeLayout m_layoutPatentID;
    private TextView m_textPatentID;
    private RelativeLayout m_layoutIndustry;
    private TextView m_textIndustry;
    private RelativeLayout m_layoutWay;
    private TextView m_textWay;
    private RelativeLayout m_layoutPatentType;
    private TextView m_textPatentType;
    private RelativeLayout m_layoutTransactionStatus;
    private TextView m_textTransactionStatus;
    
    private TextView m_textDetailHint;
    private TextView m_textDetail;
    
    private LinearLayout m_layoutUpdate;
    
    private LinearLayout m_layoutCommit;
    private TextView m_textCommit;
    private ImageView m_imgCommit;
    
    /**
     * Holds "draft", "check", "approve" or "return"; the list fragment here sends "return". The
     * extra must be present, because every branch below calls equals on it directly.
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
    	setTitle("我有专利");
    	
        m_textName = (TextView) findViewById(R.id.text_name);
        m_layoutPatentID = (RelativeLayout) findViewById(R.id.layout_patentid);
        m_textPatentID = (TextView) findViewById(R.id.text_patentid);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);
        m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);
        m_textWay = (TextView) findViewById(R.id.text_way);
        m_layoutPatentType = (RelativeLayout) findViewById(R.id.layout_patent_type);
        m_textPatentType = (TextView) findViewById(R.id.text_patent_type);
        m_layoutTransactionStatus = (RelativeLayout) findViewById(R.id.layout_transaction_status);
        m_textTransactionStatus = (TextView) findViewById(R.id.text_transaction_status);
        m_textDetailHint = (TextView) findViewById(R.id.text_detail_hint);
        m_textDetail = (TextView) findViewById(R.id.text_detail);
        
        m_textCommit = (TextView) findViewById(R.id.text_commit);
        m_imgCommit = getViewById(R.id.img_commit);
        
        m_layoutUpdate = getViewById(R.id.layout_update);
        m_layoutCommit = getViewById(R.id.layout_commit);
        
        // These five rows are forced visible so the patent fields filled in OnFetchPatentView
        // show. The service view uses the same layout and turns on only the industry row.
        m_layoutPatentID.setVisibility(View.VISIBLE);
        m_layoutIndustry.setVisibility(View.VISIBLE);
        m_layoutWay.setVisibility(View.VISIBLE);
        m_layoutPatentType.setVisibility(View.VISIBLE);
        m_layoutTransactionStatus.setVisibility(View.VISIBLE);
        
        m_textDetailHint.setText("技术概况");
        
        // Draft keeps both bars and sets the submit label and icon. Check hides both bars. Approve
        // and return hide only the commit bar, which leaves update usable. An unknown status
        // changes nothing here.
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
   				// Flags for the editor: draft and return send draft=true, check sends draft=false,
   				// and approve sends draft=false plus approve=true. An unknown status adds neither
   				// flag.
   				Intent intent = new Intent(MySupplyPatentViewActivity.this, PostPatentActivity.class);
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
        			// The local model's publish type is set to "02" before the request, so the
        			// model posted on success carries it. The list fragment drops any received
        			// model whose type is "01" or "02".
        			m_model.m_szPublishType = "02";
        			Call<Object> call = UtilHttpRequest.getITechnologyResources().updateDraftSupply(m_model.m_szID);
        	        UtilModel.FetchMap(MySupplyPatentViewActivity.this, call, new ResultStringCallBack() {

        	            @Override
        	            public void onSuccess(Map<String, String> map) {
        	               // Only a "ret" of "ok" posts the model and shows a toast. Any other
        	               // value is ignored silently, and a missing "ret" key would make equals
        	               // throw.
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
        			// Withdrawing a check sends only the session id, the record id and publish
        			// type "01"; the seven fields in between go as empty strings.
        			Call<Object> call = UtilHttpRequest.getITechnologyResources().updateCGPatent(MyApplication.m_szSessionId, 
        					m_model.m_szID, "", "", "", "", "", "", "",
        					m_model.m_szPublishType);
        	        UtilModel.FetchMap(MySupplyPatentViewActivity.this, call, new ResultStringCallBack() {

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
    	// Fills the text views from the intent's model, so it needs initViews to have bound them
    	// first.
    	OnFetchPatentView();
    	
    	updateSuccessView();
    }
    
    /**
     * Any delivered TechnologyModel, whatever its id, replaces m_model, refreshes the views and
     * then finishes this screen. A model posted after a successful commit can therefore close the
     * view.
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        m_model = model;
        OnFetchPatentView();
        
        MySupplyPatentViewActivity.this.finish();
    }
    
    /**
     * Copies each model field into its text view one to one; the industry, way, type and status
     * rows show whatever strings the model holds.
     */
    private void OnFetchPatentView(){
    	m_textName.setText(m_model.m_szTitle);
        m_textPatentID.setText(m_model.m_szPatentnum);
        m_textIndustry.setText(m_model.m_szIndustry);
        m_textWay.setText(m_model.m_szCooperationType);
        m_textPatentType.setText(m_model.m_szTradeType);
        m_textTransactionStatus.setText(m_model.m_szInfoType);
        m_textDetail.setText(m_model.m_szContent);
    }
}
