/*
 * Entry screen for the user's orders. The purchased-orders row always opens
 * MyServerOrderBuyActivity. The received-orders row and the right title action "发布" are shown only
 * when the application's m_bIsService flag is true. The right action opens a one-item popup that
 * leads to MyServerIssueServerActivity. The flag is read only while initViews builds the screen,
 * so a later change to it does not add or hide anything here.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

//我的订单入口页面：购买的服务订单与收到的服务订单
public class MyServerOrderOtherActivity extends BaseActivity {
	private RelativeLayout m_layoutServerOrder;
	private RelativeLayout m_layoutServer;
	
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_my_server_order;
	}

	@Override
	protected void initVariables() {
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我的订单");
		// When m_bIsService is false the right action is never switched on here, so action_Right1
		// has nothing to trigger it from this setup.
		if(((MyApplication)getApplication()).m_bIsService){
			setShowRight1(true);
			setTvRight1("发布");
		}
		
		m_layoutServerOrder = (RelativeLayout)findViewById(R.id.layout_server_order);
		m_layoutServer = (RelativeLayout)findViewById(R.id.layout_server);
		
		// GONE rather than INVISIBLE, so the hidden received-orders row takes no space and the
		// purchased row stands alone.
		if(((MyApplication)getApplication()).m_bIsService){		
			m_layoutServer.setVisibility(View.VISIBLE);
		}else{
			m_layoutServer.setVisibility(View.GONE);
		}
		m_layoutServerOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyServerOrderOtherActivity.this,MyServerOrderBuyActivity.class);
				jumpActivity(intent);
			}
		});
		m_layoutServer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyServerOrderOtherActivity.this,MyServerOrderReceiveActivity.class);
				jumpActivity(intent);
			}
		});
		
	}

	@Override
	protected void loadData() {
		// Nothing is fetched for this screen; updateSuccessView is called directly.
		updateSuccessView();
		
	}
	
	@Override
	public void action_Right1(View view){
		ShowPopupWindow(view);
	}

	
	/**
	 * 弹出发布菜单
	 * @param view
	 */
	private void ShowPopupWindow(View view){
		// The list holds a single entry, so position 0 is the only value the listener below can
		// receive.
		List<BasePopUpWindowModel> list = new ArrayList<BasePopUpWindowModel>();
		BasePopUpWindowModel model = new BasePopUpWindowModel();
		model.m_nId = R.mipmap.icon__find_service;
		model.m_szName = "发布服务";
		list.add(model);
		ShowPopupWindow(view, list, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:{//发布服务
					Intent intent = new Intent(MyServerOrderOtherActivity.this,MyServerIssueServerActivity.class);
					jumpActivity(intent);
				}break;
				}
			}
		});
	}



}
