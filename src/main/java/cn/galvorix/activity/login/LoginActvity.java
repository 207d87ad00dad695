/*
 * A login screen: it takes a username and password, filled in from saved settings at start, and
 * passes them to the application's HTTP login together with a Rong IM connect callback. Each
 * attempt disables the login button and shows a spinner dialog that the back key cannot close. The
 * connect callback, or a server "LOGIN" packet in the "XNS_IM" namespace, ends the attempt. The
 * activity registers as a packet listener in initVariables and unregisters in onDestroy. On
 * success it either opens MainActivity or returns RESULT_OK to its caller, based on the "result",
 * "mark" and "logbackin" extras.
 */
package cn.galvorix.activity.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.main.MainActivity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.impl.IMCImpl;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.SwitchButton;

import io.rong.imlib.RongIMClient;

public class LoginActvity extends BaseActivity implements IPacketNotify {

	private MyApplication m_application;

	private EditText m_editUserName;
	private EditText m_editPassword;
	private TextView m_buttonLogin;
	private TextView m_buttonPsd;
	private SwitchButton m_checkboxVisible;
	private ProgressDialog m_progressDialog;
	/**
	 * Compared with "login" in OnLogin; the empty default counts as not "login".
	 */
	private String m_szMark = "";
	private IMCImpl m_IMCImpl;
	/**
	 * Read only on OnLogin's success path when the mark is not "login": true opens MainActivity,
	 * false returns RESULT_OK.
	 */
	private boolean m_bLogBackIn = false;
	/**
	 * When the "result" extra is "login", the connect callback's onSuccess returns RESULT_OK
	 * instead of opening MainActivity.
	 */
	private String m_szRequestCode = "";

	@Override
	public int getMainLayout() {
		return R.layout.activity_login;
	}

	@Override
	public void action_Right1(View v) {
		// Request code 10 is matched in onActivityResult, which reloads the saved credentials and
		// may log in at once.
		startActivityForResult(new Intent(LoginActvity.this, RegisterActivity.class), 10);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void initVariables() {
		// The thread policy only logs disk and network access on the main thread, but penaltyDeath
		// in the VM policy kills the process when a leaked SQLite object is detected.
		StrictMode.setThreadPolicy(
				new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
						.detectNetwork()
						.penaltyLog().build());
		StrictMode.setVmPolicy(
				new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects() // 探测SQLite数据库操作
						.penaltyLog() // 打印logcat
						.penaltyDeath().build());
		m_application = (MyApplication) getApplication();
		// Registering here lets OnC2SReceivedPacket receive server packets; the matching removal
		// is in onDestroy.
		m_application.AddPacketNotifyListener(this);
		//获取传递过来的标识
		if (getIntent().getStringExtra("mark") != null) {
			m_szMark = getIntent().getStringExtra("mark");
		}
		m_bLogBackIn = getIntent().getBooleanExtra("logbackin", false);
		if (getIntent().getStringExtra("result") != null) {
			m_szRequestCode = getIntent().getStringExtra("result");
		}

		m_IMCImpl = new IMCImpl(m_application);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any resultCode from the register screen; it logs in automatically only when
		// both saved fields are non-empty.
		if (requestCode == 10) {
			m_editUserName.setText(SetMgr.GetString("user_name", ""));
			m_editPassword.setText(SetMgr.GetString("user_password", ""));

			if (m_editUserName.getText().length() != 0 && m_editPassword.getText().length() != 0) {
				m_buttonLogin.setEnabled(false);
				m_progressDialog = new ProgressDialog(LoginActvity.this);
				m_progressDialog.setMessage("登录中...");
				m_progressDialog.setCancelable(false);
				m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog and re-enables the button; the request
						// Login started keeps running, and its callback can still finish the
						// activity.
						m_progressDialog.dismiss();
						m_buttonLogin.setEnabled(true);
					}
				});
				m_progressDialog.show();
				Login();
			}
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("登录");
		setShowRight1(true);
		setTvRight1("注册");
		m_editUserName = (EditText) findViewById(R.id.edit_username);
		m_editPassword = (EditText) findViewById(R.id.edit_password);
		m_buttonLogin = (TextView) findViewById(R.id.button_login);
		m_buttonPsd = (TextView) findViewById(R.id.button_password);
		m_checkboxVisible = (SwitchButton) findViewById(R.id.checkbox_visible);

		// These keys are written by OnLogin after a successful server reply, so the last good
		// credentials appear here.
		m_editUserName.setText(SetMgr.GetString("user_name", ""));
		m_editPassword.setText(SetMgr.GetString("user_password", ""));

		m_buttonLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The username is checked before the password, so with both fields empty only the
				// username prompt is shown.
				if (m_editUserName.getText().length() == 0) {
					toast("请输入用户名");
				} else if (m_editPassword.getText().length() == 0) {
					toast("请输入密码");
				} else {
					m_buttonLogin.setEnabled(false);
					m_progressDialog = new ProgressDialog(LoginActvity.this);
					m_progressDialog.setMessage("登录中...");
					m_progressDialog.setCancelable(false);
					m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_progressDialog.dismiss();
							m_buttonLogin.setEnabled(true);
						}
					});
					m_progressDialog.show();
					Login();
				}
			}
		});
		m_buttonPsd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActvity.this, RegisterActivity.class);
				// The "flag" extra of "1" opens the register screen in a different mode than the
				// plain one from action_Right1.
				intent.putExtra("flag", "1");
				jumpActivity(intent);
			}
		});

		m_checkboxVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					m_editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 设置EditText的密码为可见的
				} else {
					m_editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置密码为隐藏的
				}
				// Moves the cursor after the last character once the display mode changes.
				m_editPassword.setSelection(m_editPassword.getText().toString().length());
				m_checkboxVisible.setChecked(isChecked);
			}
		});

	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		// Only the LOGIN command in the XNS_IM namespace is handled; every other packet is
		// ignored.
		if (szXNS.equals("XNS_IM")) {
			if (szCmd.equals("LOGIN")) {
				// 接收到服务器返回的用户登录的回复
				OnLogin(InCmdPacket);
			}
		}
	}

	// 用户登录点击登录按钮，发送登录请求
	private void Login() {
		m_application.LoginHttp(m_editUserName.getText().toString(), m_editPassword.getText().toString(), true, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				// The isShowing check skips re-enabling when the user has already cancelled, since
				// the cancel button re-enabled the button then.
				if (m_progressDialog != null && m_progressDialog.isShowing()) {
					m_progressDialog.dismiss();
					m_buttonLogin.setEnabled(true);
				}
				toast("服务器连接失败，请重试！");
			}

			@Override
			public void onSuccess(String s) {
				// 跳转至主界面，或作为结果返回
				if (!m_szRequestCode.equals("login")) {
					Intent i = new Intent(LoginActvity.this, MainActivity.class);
					startActivity(i);
				} else {
					setResult(RESULT_OK);
				}
				finish();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				if (m_progressDialog != null && m_progressDialog.isShowing()) {
					m_progressDialog.dismiss();
					m_buttonLogin.setEnabled(true);
				}
				// A null error code closes the dialog but shows no message.
				if (errorCode != null) {
					toast("服务器连接失败，请重试！");
				}
			}
		});
	}

	// 用户登录回复
	private void OnLogin(CmdPacket InCmdPacket) {
		m_buttonLogin.setEnabled(true);
		if (m_progressDialog != null) {
			m_progressDialog.dismiss();
		}
		// The "ret" attribute is compared with the Cmd codes; any value other than the three named
		// ones falls into the last branch.
		short sRet = InCmdPacket.GetAttribUS("ret");
		if (sRet == Cmd.LOGIN_SYSTEM_USER_NOT_EXIST) {
			// Each failure branch calls Logout before showing its message.
			MyApplication application = (MyApplication) getApplication();
			application.Logout();
			toast("您输入的帐号不存在");
		} else if (sRet == Cmd.LOGIN_SYSTEM_PASSWORD_ERROR) {
			MyApplication application = (MyApplication) getApplication();
			application.Logout();
			toast("您输入的密码错误");
		} else if (sRet == Cmd.LOGIN_SYSTEM_SUCCESS) {
			String username = m_editUserName.getText().toString();
			String userpwd = m_editPassword.getText().toString();
			// Saving the credentials and the login flag here is what fills the fields on the next
			// launch.
			SetMgr.PutString("user_name", username);
			SetMgr.PutString("user_password", userpwd);
			SetMgr.PutBoolean("user_login", true);//登录状态
			// Mark "login" returns RESULT_OK with the slide-back animation; otherwise logbackin
			// true opens MainActivity, and false returns RESULT_OK with no animation.
			if (!m_szMark.equals("login")) {
				if (m_bLogBackIn) {
					//退出登陆再登陆的时候
					Intent intent = new Intent(LoginActvity.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}
			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				LoginActvity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
			finish();
		} else {
			MyApplication application = (MyApplication) getApplication();
			application.Logout();
			toast("您输入的帐号或密码错误");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the application from delivering packets to this destroyed activity.
		m_application.RemovePacketNotifyListener(this);
	}

}
