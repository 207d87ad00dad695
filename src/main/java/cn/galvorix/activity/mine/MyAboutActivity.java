/*
 * Builds the About screen, with rows for version notes, the app website, an unused score entry and
 * update checking. Whether the update row shows an indicator and opens the updater, or only says
 * the app is current, depends on AppUpdate.m_bNewVersion read once while the views are set up. The
 * version label and the notes page both use AppUpdate.GetVerName.
 */
package cn.galvorix.activity.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.view.AppUpdate;

public class MyAboutActivity extends BaseActivity
{
	private TextView m_textVersion;
	private TextView m_textUpdateTip;
	private RelativeLayout m_layoutUpdate;
	private ImageView m_imageUpdateTip;
	private RelativeLayout m_layoutScore;
	private RelativeLayout m_layoutWeb;
	private RelativeLayout m_layoutVersion;
	
	@Override
	public int getMainLayout()
	{
		return R.layout.activity_my_about;
	}

	@Override
	protected void initVariables()
	{
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("关于" + getString(R.string.app_name));
		m_textVersion = (TextView)this.findViewById(R.id.text_version);
		m_layoutUpdate = (RelativeLayout)this.findViewById(R.id.layout_update);
		m_textUpdateTip = (TextView)this.findViewById(R.id.text_update_tip);
		m_imageUpdateTip = (ImageView)this.findViewById(R.id.image_update_tip);
		m_layoutVersion = (RelativeLayout)this.findViewById(R.id.layout_version);
		m_layoutWeb = (RelativeLayout)this.findViewById(R.id.layout_web);
		m_layoutScore = (RelativeLayout)this.findViewById(R.id.layout_score);

		m_layoutVersion.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(MyAboutActivity.this,MyAboutVersionActivity.class);
				// The content extra is sent as an empty string.
				intent.putExtra("content", "");
				jumpActivity(intent);
			}
		});
		
		m_layoutWeb.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent("android.intent.action.VIEW",Uri.parse("http://" + getResources().getString(R.string.app_website)));
				jumpActivity(intent);
			}
		});
		
		m_layoutScore.setOnClickListener(new OnClickListener()
		{			
			// Tapping the score row does nothing.
			@Override
			public void onClick(View view)
			{
			}
		});
		
		// The flag is read only here. If it changes while the screen is open, the row keeps its
		// current indicator and click behaviour.
		if(AppUpdate.m_bNewVersion)
		{
			m_textUpdateTip.setVisibility(View.GONE);
			m_imageUpdateTip.setVisibility(View.VISIBLE);
			m_layoutUpdate.setOnClickListener(new OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					AppUpdate.GetInstance(MyAboutActivity.this).ShowUpdate(getWindow().getDecorView(),MyAboutActivity.this);
				}
			});
		}
		else
		{
			m_textUpdateTip.setVisibility(View.VISIBLE);
			m_imageUpdateTip.setVisibility(View.GONE);
			m_layoutUpdate.setOnClickListener(new OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					new AlertDialog.Builder(MyAboutActivity.this).setTitle("提示")
	    			.setMessage("您的软件已经是最新版啦!")
	    			.setPositiveButton("确定", null).show();
				}
			});
		}
		// The label is "V " followed by the version name, for example "V 1.2" when GetVerName
		// returns "1.2".
		m_textVersion.setText("V " + AppUpdate.GetVerName(this));
	}

	@Override
	protected void loadData()
	{
		updateSuccessView();
	}
}
