/*
 * Menu screen of the user's policy section with two rows. The subscribe row opens
 * MySubscribePolicyActivity, and the favourite row opens MyCollectActivity, not
 * MyFavouritePolicyActivity from this package. Both open through BaseActivity's jumpActivity.
 * loadData fetches nothing and goes straight to updateSuccessView.
 */
package cn.galvorix.activity.mine.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.collect.MyCollectActivity;
import cn.galvorix.common.base.BaseActivity;

public class MyPolicyActivity extends BaseActivity {

	private RelativeLayout m_mySubscribe;
	private RelativeLayout m_myFavourite;
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_mine_mypolicy;
	}

	@Override
	protected void initVariables() {
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_mySubscribe = (RelativeLayout)getViewById(R.id.layout_mysubscribe);
		m_myFavourite = (RelativeLayout)getViewById(R.id.layout_myfavourite);
		
		setTitle("我的政策通");
		
		m_mySubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpActivity(new Intent(MyPolicyActivity.this, MySubscribePolicyActivity.class));
			}
		});
		
		m_myFavourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpActivity(new Intent(MyPolicyActivity.this, MyCollectActivity.class));
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
	
}
