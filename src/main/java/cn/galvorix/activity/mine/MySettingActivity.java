package cn.galvorix.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.impl.SetMgr;

/**
 * System settings opened from the personal centre: clearing messages, traffic statistics, about
 * and version, feedback, the vote page, and logging out. Logging out answers the personal centre
 * with result code 100, which reloads it and tells the other screens ("logout").
 */
public class MySettingActivity extends BaseActivity
{
	private MyApplication m_application;

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_my_setting;
	}

	@Override
	protected void initVariables()
	{
		m_application = (MyApplication) getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("设置");
		open(R.id.layout_clear_message, ClearsMessageActivity.class);
		open(R.id.layout_traffic_stats, SetTrafficStatsActivity.class);
		open(R.id.layout_about, MyAboutActivity.class);
		open(R.id.layout_feedback, FeedbackActivity.class);
		open(R.id.layout_vote, VoteActivity.class);

		TextView textLogout = (TextView) findViewById(R.id.text_logout);
		// A guest has nothing to log out of.
		textLogout.setVisibility(m_application.IsLogin() ? View.VISIBLE : View.GONE);
		textLogout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(MySettingActivity.this).setTitle("提示")
						.setMessage("确定退出当前帐号吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								logout();
							}
						})
						.setNegativeButton("取消", null).show();
			}
		});
	}

	/**
	 * Makes the row with this id open the given screen. The view must be a RelativeLayout, or the
	 * cast fails.
	 */
	private void open(int id, final Class<?> screen)
	{
		RelativeLayout layout = (RelativeLayout) findViewById(id);
		layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				jumpActivity(new Intent(MySettingActivity.this, screen));
			}
		});
	}

	/** Forgets the saved password and login state, so the next start does not log in again. */
	private void logout()
	{
		// The user name stays in SetMgr; only the password and the login flag are cleared.
		m_application.Logout();
		SetMgr.PutString("user_password", "");
		SetMgr.PutBoolean("user_login", false);
		// The personal centre checks for code 100, so the two must match.
		setResult(100);
		finish();
		// Must follow finish() so the closing uses this slide animation.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void loadData()
	{
		updateSuccessView();
	}
}
