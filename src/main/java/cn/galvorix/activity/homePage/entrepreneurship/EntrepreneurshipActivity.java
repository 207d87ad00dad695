/*
 * Landing screen for the entrepreneurship section: a top banner image and three tiles that open
 * the policy, service and technology activities. It reads no intent data, makes no network request
 * and shows its content as soon as the views are bound.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.policy.PolicyActivity;
import cn.galvorix.activity.homePage.server.ServerActivity;
import cn.galvorix.activity.homePage.technology.TechnologyNewActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;

/**
 * 功能描述:创业通
 *
 */
public class EntrepreneurshipActivity extends BaseActivity{
	/**
	 * Top banner image; CMTool sets its height when the views are bound.
	 */
	private ImageView m_iamgeTop;

    //政策
    private LinearLayout m_layoutPolicy;
    //技术
    private LinearLayout m_layoutTechnology;
    //服务
    private LinearLayout m_layoutService;

    @Override
    public int getMainLayout() {
        return R.layout.activity_entrepreneurship;
    }

    /**
     * Nothing to prepare, since the screen reads no extras and holds no data.
     */
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("创业通");
        m_iamgeTop = (ImageView) findViewById(R.id.iamge_top);
        m_layoutPolicy = (LinearLayout) findViewById(R.id.find_policy);
        m_layoutService = (LinearLayout) findViewById(R.id.find_service);
        m_layoutTechnology = (LinearLayout) findViewById(R.id.find_technology);
        // CMTool receives the banner with the values 1080 and 426, a 1.0f factor and 0 to set its
        // height in the linear layout.
        CMTool.setHeightLinearLayout(EntrepreneurshipActivity.this,m_iamgeTop,1080,426,1.0f,0);
        // Each tile opens its own activity through jumpActivity without extras.
        m_layoutPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(EntrepreneurshipActivity.this,PolicyActivity.class));
            }
        });
        m_layoutService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(EntrepreneurshipActivity.this,ServerActivity.class));
            }
        });

        m_layoutTechnology.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(EntrepreneurshipActivity.this,TechnologyNewActivity.class));
            }
        });
    }

    @Override
    protected void loadData() {
        // No data is loaded here; the screen switches straight to its success view.
        updateSuccessView();
    }

}
