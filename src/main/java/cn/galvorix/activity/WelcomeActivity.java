/*
 * Shows a full-screen splash image, makes sure storage and phone-state permissions are held, then
 * routes to the main screen or a first-launch screen. onResume starts the permission request at
 * most once, and the grant callbacks or the return from the settings screen run init and then
 * nextStep, or showDialog if permissions are still missing. nextStep copies push extras from the
 * launching intent into the application object, then either opens MainActivity at once when logged
 * in, or starts a login and calls next after 2000 ms. The finish text can trigger next early. next
 * checks that external storage is mounted, then picks FirstWelcomeActivity while "firstboot" is
 * still true, or MainActivity otherwise.
 */
package cn.galvorix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.db.DBMgr;
import cn.galvorix.main.MainActivity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.utils.impl.SetMgr;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页面
 */

public class WelcomeActivity extends Activity {
	/**
	 * Splash view; recycle sets it to null together with the bitmap.
	 */
	private ImageView m_imageLoading;
	/**
	 * Decoded splash image, recycled in onDestroy so its pixel memory is freed before the activity
	 * goes.
	 */
	private Bitmap m_bitmap;
	private MyApplication m_app;
	private TextView m_textLogin;
	/**
	 * Tapping it skips the 2 s wait; it is hidden while "firstboot" is still true.
	 */
	private TextView m_textFinish;
	/**
	 * Created on the UI thread, so the delayed next() runs on the main looper and can be cancelled
	 * with removeCallbacksAndMessages(null).
	 */
	private Handler m_handler = new Handler();
	int a = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		// requestWindowFeature must run before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 判断是否是第一次运行
		boolean isFirst = SetMgr.GetBoolean("isfrist", true);
		// 如果是第一次启动就创建桌面快捷方式
		if (isFirst)
		{
			CreateDeskShortCut();
		}
		// The flag is cleared straight after reading it, so only the first launch that sees the
		// default true creates the shortcut.
		SetMgr.PutBoolean("isfrist", false);
		setContentView(R.layout.activity_welcome);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog()
				.build());
		// penaltyDeath kills the process when a SQLite object is leaked, not just logs it.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.penaltyLog()
				.penaltyDeath()
				.build());

		m_textLogin = (TextView) findViewById(R.id.text_login);
		m_textLogin.setVisibility(View.GONE);
		m_imageLoading = (ImageView) findViewById(R.id.image_loading);
		m_textFinish = (TextView) findViewById(R.id.text_finish);
		if(SetMgr.GetBoolean("firstboot",true)==true)
		{
			m_textFinish.setVisibility(View.GONE);
		}
		m_bitmap = CMTool.readBitMap(this, R.mipmap.welcome_pic);
		m_imageLoading.setImageBitmap(m_bitmap);
		m_app = (MyApplication) getApplication();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Set only when a request is started, so returning from the system permission dialog does not
	 * issue a second request.
	 */
	private boolean isRequested = false;

	@Override
	protected void onResume()
	{
		super.onResume();
		if(!isRequested)
		{
			List<String> list = new ArrayList<String>();
			list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			list.add(Manifest.permission.READ_PHONE_STATE);
			if(!AndPermission.hasPermission(this, list))
			{
				isRequested = true;
				// Request code 1 must match the @PermissionYes(1)/@PermissionNo(1) handlers;
				// callback(this) routes the result to them.
				AndPermission.with(this)
						.requestCode(1)
						.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
						.callback(this)
						.start();
			}
			else
			{
				nextStep();
			}
		}
	}

	/**
	 * Sets up settings, database, app data, tools and the image loader; each grant path calls it
	 * before nextStep.
	 */
	public void init()
	{
		SetMgr.Init(getApplicationContext());
		DBMgr.InitDB(getApplicationContext().getResources(), false);
		m_app.InitAppData();
		CMTool.Init(getApplicationContext());
		ImageLoaderUtil.initImageLoader(getApplicationContext());
	}

	public void nextStep()
	{

		Intent pushintent = getIntent();// 获取intent

		// Push launches carry "ispush"; the group flag, target id and title are kept on the
		// application for later screens.
		boolean isPush = pushintent.getBooleanExtra("ispush", false);
		if (isPush)
		{

			m_app.m_bIsPush = true;

			m_app.m_bIsGroup = pushintent.getBooleanExtra("isgroup", false);
			m_app.m_szTargetId = pushintent.getStringExtra("targetId");
			m_app.m_szTitle = pushintent.getStringExtra("title");
		}
		if (m_app.IsLogin())
		{
			Intent intent = new Intent(this, MainActivity.class);
			// 0 means no news id, so the extra is forwarded only when it is nonzero.
			long nNewID = getIntent().getLongExtra("pushnewid", 0);
			if (nNewID != 0)
			{
				intent.putExtra("pushnewid", nNewID);
			}
			startActivity(intent);
			finish();
		}
		else
		{
			m_app.loginApp();
			m_textFinish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancels the pending delayed call so next() runs only once.
					m_handler.removeCallbacksAndMessages(null);
					next();
				}
			});
			m_handler.postDelayed(new Runnable(){
				public void run()
				{
					next();
				}
			}, 2000);
		}
	}

	@PermissionYes(1)
	private void getPermissionYes(List<String> grantedPermissions)
	{
		init();
		nextStep();
	}

	@PermissionNo(1)
	private void getPermissionNo(List<String> deniedPermissions)
	{
		// Rechecks the denied list: if all of it is held now, it proceeds as on grant, otherwise
		// it asks the user to open settings.
		if(AndPermission.hasPermission(this, deniedPermissions))
		{
			init();
			nextStep();
		}
		else
		{
			showDialog();
		}
	}

	private void next()
	{
		// The storage card is checked only here, on the not-logged-in path.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			//有存储的SDCard
			if(SetMgr.GetBoolean("firstboot",true)==true)
			{
				Intent intent = new Intent(WelcomeActivity.this, FirstWelcomeActivity.class);
				startActivity(intent);
				finish();
				// Called after startActivity so the slide animation applies to this transition.
				WelcomeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			else
			{
				Intent intent = new Intent(this, MainActivity.class);
				long nNewID = getIntent().getLongExtra("pushnewid", 0);
				if (nNewID != 0)
				{
					intent.putExtra("pushnewid", nNewID);
				}
				startActivity(intent);
				finish();
				WelcomeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("警告");
			builder.setMessage("存储卡当前不可用\n请重新加载存储卡后再启动示例应用");
			builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					System.exit(0);
				}
			});
			// Not cancellable: the only way out is the button, which ends the process.
			builder.setCancelable(false);
			builder.create();
			builder.show();
		}
	}

	/**
	 * Broadcasts the launcher install-shortcut intent; "duplicate" false asks the launcher not to
	 * add a second copy, and the target relaunches this activity as MAIN/LAUNCHER.
	 */
	public void CreateDeskShortCut()
	{
		// 创建快捷方式的Intent
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.mipmap.logo_new);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 点击快捷图片，运行的程序主入口
		Intent intent2 = new Intent(getApplicationContext(),
				WelcomeActivity.class);
		intent2.setAction(Intent.ACTION_MAIN);
		intent2.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
		// 发送广播
		sendBroadcast(shortcutintent);
	}
	@Override
	protected void onDestroy() {
		recycle();
		// Runs after recycle so the freed bitmap can be collected.
		System.gc();
		super.onDestroy();
	}

	/**
	 * 回收图片，释放内存
	 */
	private void recycle(){
		if(m_bitmap != null && !m_bitmap.isRecycled()){
			m_imageLoading = null;
			m_bitmap.recycle();
			m_bitmap = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// 111 is the code showDialog uses when opening the app settings page; on return, both
			// permissions are checked again.
			case 111: {
				if(AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && AndPermission.hasPermission(this, Manifest.permission.READ_PHONE_STATE))
				{
					init();
					nextStep();
				}
				else
				{
					showDialog();
				}
				break;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void showDialog()
	{
		// Shown until both permissions are granted: "去设置" opens this app's details page for result
		// 111, and "退出" finishes the activity and kills the process.
		new AlertDialog.Builder(this)
				.setMessage("请开启存储和读取手机信息的必要权限")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
						intent.setData(uri);
						startActivityForResult(intent, 111);
						dialog.dismiss();
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						WelcomeActivity.this.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				}).setCancelable(false).show();
	}
}
