/*
 * Collects the fields of a meeting, validates them and sends them to the server through the
 * meeting resource's AddMeeting call, either as a submission (status 0) or as a draft (status -1).
 * When the activity is started with a "model" extra it runs in edit mode. The fields are filled
 * from that detail, and each edit is written back into both the shown text and the model. On
 * success the changed model is posted on EventBus, together with an edit record holding the old
 * and new audit status. Most fields are edited in separate screens started for a result, and
 * onActivityResult routes each request code back to its field. The poster goes through pick or
 * capture, then crop, then compression and upload, and only the URL the server returns counts
 * toward validation.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IMeetingResource;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsMeetingDetail;
import cn.galvorix.model.ImsMeetingEdit;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.FileAccessor;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.UploadFileUtil;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.vendor.timeutils.ScreenInfo;
import cn.galvorix.vendor.timeutils.WheelMain;
import cn.galvorix.view.dealhead.ModifyAvatarDialog;
import cn.galvorix.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyMeetingPostMeetingActivity extends BaseActivity {
	/**
	 * Request codes for the poster flow. Their values differ from the codes 1 to 13 and 99 used by
	 * the field editors, so onActivityResult can tell the two kinds of result apart.
	 */
	private static final int RESULT_CAMERA_IMAGE = 0x4321;
	private static final int RESULT_LOAD_IMAGE = 0x1234;
	private static final int RESULT_CROP_IMAGE = 1000;
	/**
	 * Replaced each time a time picker opens. The picker's positive button reads this field rather
	 * than a local, so it always reads the most recently opened picker.
	 */
	private WheelMain m_wheelMain;
	private MyApplication m_application;
	private RelativeLayout m_layoutType,m_layoutName,m_layoutLocation,m_layoutSpecificLocation;
	private RelativeLayout m_layoutStarttime,m_layoutHost;
	private RelativeLayout m_layoutEndtime,m_layoutHostPerson;
	private TextView m_textType,m_textName,m_textLocation,m_textSpecificLocation;
	private TextView m_textHost,m_textHostPerson,m_textUndertake,m_textSignupTelephone;
	//获取拍照时目录文件名
	private String m_capturePath = null;
	private TextView m_textStarttime,m_textEndtime;
	private RelativeLayout m_layoutPoster,m_layoutUndertake,m_layoutSignupTelephone,m_layoutIsopen,m_layoutIsshow,m_layoutIsLogin;
	private ImageView m_imageIsopen,m_imageIsshow,m_imageIsLogin,m_viewPoster;
	private RelativeLayout m_layoutNumber,m_layoutTicketname,m_layoutTiketprice,m_layoutSelltikettime,m_layoutSignupEndtime,m_layoutNoticeTelephone,m_layoutEmail,m_layoutMeetingContent;
	private TextView m_textNumber,m_textTicketName,m_textTiketPrice,m_textSelltiketTime,m_textSignupEndtime,m_textNoticeTelephone,m_textEmail,m_textMeetingContent;
	private LinearLayout m_layoutSave,m_layoutSubmit;
	/**
	 * Last value returned by each editor screen, or loaded from the model in edit mode. Each is
	 * passed back as SET_TEXT so the editor opens showing the current value. addMeeting reads the
	 * TextViews instead; of these strings it uses only m_szSetMeetingcontent.
	 */
	private String m_szSetName = "",m_szSetLocation = "",m_szSetSpecificLocation = "",m_szSetHost = "",m_szSetHostPerson = "",m_szSetUndertake = "",m_szSetSignupTelephone = "",m_szSetNumber = "",m_szSetTicketname = "";
	private String m_szSetNoticeTelephone = "",m_szSetTiketprice = "",m_szSetEmail = "",m_szSetMeetingcontent = "";
	/**
	 * Category display names. Index i holds the name for type code i + 1, so code 3 shows
	 * m_szTypes[2].
	 */
	private String[] m_szTypes;
	/**
	 * Category code 1 to 8, or 0 while nothing is chosen. It is sent to SetTypeActivity as the
	 * current choice and replaced by the code that screen returns.
	 */
	private short m_sSetType = 0;
	/**
	 * Output path of the most recent crop request. The crop result branch uploads the file at this
	 * path.
	 */
	private String m_sdcardTempFile = "";
	/**
	 * m_filePathStr is the compressed local file that was uploaded. m_imsgeUrl is the server URL
	 * of the poster, and while it is null or empty addMeeting refuses to send.
	 */
	private String m_filePathStr = "", m_imsgeUrl = "";
	/**
	 * Empty for a new meeting and set to the model's base_Id in edit mode. It is sent as the
	 * meeting id on every AddMeeting call.
	 */
	private String m_ulMeetingId = "";
	/**
	 * Set after the save button's addMeeting(-1) passes validation and cleared when the request
	 * fails. Only the save button checks it.
	 */
	private boolean m_bIsSaving = false;
	private ProgressBar m_progressHead;
	/**
	 * Non-null only in edit mode. Every branch that touches it checks for null first, so the same
	 * code serves both modes.
	 */
	private ImsMeetingDetail m_model;
	/**
	 * Created only in edit mode. It holds the audit status the meeting had on entry, so listeners
	 * can compare it with the status after saving.
	 */
	private ImsMeetingEdit m_meetingEdit;

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_my_meeting_post_meeting;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void initVariables()
	{
		m_szTypes = new String[]{"互联网","知识产权","两化融合","管理体系","人才培养","财税咨询","科技服务","其他"};
		m_application = (MyApplication) getApplication();
		// getParcelableExtra returns null when the extra is absent, which selects new-meeting mode
		// for the rest of the activity.
		m_model = getIntent().getParcelableExtra("model");
		if (m_model != null)
		{
			m_meetingEdit = new ImsMeetingEdit();
			// The old status is captured here, before any edit or addMeeting can overwrite
			// audit_Status on the model.
			m_meetingEdit.setOldStatus(m_model.audit_Status);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("发布会议");
		setTvRight1("提交");
		m_layoutType =(RelativeLayout) findViewById(R.id.layout_type);
		m_layoutName =(RelativeLayout) findViewById(R.id.layout_name);
		m_layoutLocation =(RelativeLayout) findViewById(R.id.layout_location);
		m_layoutSpecificLocation =(RelativeLayout) findViewById(R.id.layout_specific_location);
		m_layoutPoster =(RelativeLayout) findViewById(R.id.layout_poster);
		m_layoutStarttime =(RelativeLayout) findViewById(R.id.layout_starttime);
		m_layoutEndtime =(RelativeLayout) findViewById(R.id.layout_endtime);
		m_layoutHost =(RelativeLayout) findViewById(R.id.layout_host);
		m_layoutHostPerson =(RelativeLayout) findViewById(R.id.layout_host_person);
		m_layoutUndertake =(RelativeLayout) findViewById(R.id.layout_undertake);
		m_layoutSignupTelephone =(RelativeLayout) findViewById(R.id.layout_signup_telephone);
		m_layoutIsopen =(RelativeLayout) findViewById(R.id.layout_isopen);
		m_layoutIsshow =(RelativeLayout) findViewById(R.id.layout_isshow);
		m_layoutIsLogin =(RelativeLayout) findViewById(R.id.layout_islogin);
		m_layoutNumber =(RelativeLayout) findViewById(R.id.layout_number);
		m_layoutTicketname =(RelativeLayout) findViewById(R.id.layout_ticketname);
		m_layoutTiketprice =(RelativeLayout) findViewById(R.id.layout_tiketprice);
		m_layoutSelltikettime =(RelativeLayout) findViewById(R.id.layout_selltikettime);
		m_layoutSignupEndtime =(RelativeLayout) findViewById(R.id.layout_signup_endtime);
		m_layoutNoticeTelephone =(RelativeLayout) findViewById(R.id.layout_notice_telephone);
		m_layoutEmail =(RelativeLayout) findViewById(R.id.layout_email);
		m_layoutMeetingContent =(RelativeLayout) findViewById(R.id.layout_meetingcontent);
		m_textType =(TextView) findViewById(R.id.text_type);
		m_textName =(TextView) findViewById(R.id.text_name);
		m_textLocation =(TextView) findViewById(R.id.text_location);
		m_textSpecificLocation = (TextView) findViewById(R.id.text_specific_location);
		m_viewPoster =(ImageView) findViewById(R.id.view_poster);
		m_textStarttime = (TextView) findViewById(R.id.text_starttime);
		m_textEndtime = (TextView) findViewById(R.id.text_endtime);
		m_textHost = (TextView) findViewById(R.id.text_host);
		m_textHostPerson = (TextView) findViewById(R.id.text_host_person);
		m_textUndertake = (TextView) findViewById(R.id.text_undertake);
		m_textSignupTelephone = (TextView) findViewById(R.id.text_signup_telephone);
		m_imageIsopen = (ImageView) findViewById(R.id.image_isopen);
		m_imageIsshow = (ImageView) findViewById(R.id.image_isshow);
		m_imageIsLogin = (ImageView) findViewById(R.id.image_islogin);
		// Defaults for a new meeting: open and show-join-button on, login-to-sign-up off. In edit
		// mode UpdatePatentInfo overwrites all three from the model.
		m_imageIsopen.setSelected(true);
		m_imageIsshow.setSelected(true);
		m_imageIsLogin.setSelected(false);
		m_textNumber = (TextView) findViewById(R.id.text_number);
		m_textTicketName = (TextView) findViewById(R.id.text_ticketname);
		m_textTiketPrice = (TextView) findViewById(R.id.text_tiketprice);
		m_textSelltiketTime = (TextView) findViewById(R.id.text_selltikettime);
		m_textSignupEndtime = (TextView) findViewById(R.id.text_signup_endtime);
		m_textNoticeTelephone = (TextView) findViewById(R.id.text_notice_telephone);
		m_textEmail = (TextView) findViewById(R.id.text_email);
		m_textMeetingContent = (TextView) findViewById(R.id.text_meetingcontent);
		m_layoutSave = getViewById(R.id.layout_save);
		m_layoutSubmit = getViewById(R.id.layout_submit);
		m_progressHead = (ProgressBar) findViewById(R.id.header_uploading);
		
		// Both branches call InitListeners exactly once. In edit mode the call comes at the end of
		// UpdatePatentInfo, after every field is filled.
		if (m_model != null) {
			UpdatePatentInfo();
		}else {
			InitListeners();
			// Prefills the sign-up telephone from the local user: the mobile number if present,
			// otherwise the fixed telephone. Only the TextView is set; m_szSetSignupTelephone
			// stays empty, so the editor for this field opens with an empty SET_TEXT.
			ImsUserInfo m_userInfo = m_application.GetLocalUserInfo();
			if(!StringUtils.isEmpty(m_userInfo.m_szMobile))
			{
				m_textSignupTelephone.setText(m_userInfo.m_szMobile);
			}
			else if(!StringUtils.isEmpty(m_userInfo.m_szTelephone))
			{
				m_textSignupTelephone.setText(m_userInfo.m_szTelephone);
			}
		}
	}

	@Override
	protected void loadData()
	{
		updateSuccessView();
	}
	
	/**
	 * Wires every row. Editor request codes are 1 type, 2 name, 3 detailed address, 4 host, 5
	 * undertake, 6 sign-up telephone, 7 number, 8 ticket name, 9 ticket price, 10 notice
	 * telephone, 11 email, 12 content, 13 location and 99 host person. The four time rows open an
	 * in-place picker instead of a screen.
	 */
	private void InitListeners() {
		m_layoutType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this, SetTypeActivity.class);
				// Passed as a short, the current code, so the type screen can mark the existing
				// choice.
				intent.putExtra("SET_TYPE", m_sSetType);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_layoutName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", MymeetingSetTextActivity.SET_MEETING_NAME);
				intent.putExtra("SET_TEXT", m_szSetName);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location screen is expected to return "province,city,district". addMeeting
				// and the request-13 branch both split the value on commas and need exactly three
				// parts.
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MyMeetingSetlocationActivity.class);
				intent.putExtra("SET_TEXT", m_szSetLocation);
				startActivityForResult(intent, 13);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutSpecificLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", MymeetingSetTextActivity.SET_SPCIFIC_LOCATION);
				intent.putExtra("SET_TEXT", m_szSetSpecificLocation);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutPoster.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Poster chooser. The default action only dismisses the dialog, the image action
				// opens the gallery and the phone action opens the camera.
				ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(
						MyMeetingPostMeetingActivity.this, true) {
					@Override
					public void doGoToDefault() {
						dismiss();
					}
					@Override
					public void doGoToImg() {
						dismiss();

						//动态权限管理 读写权限
						PermissionRequest.getPermissionUtil().requestExternalStorge(
								MyMeetingPostMeetingActivity.this, new PermissionRequest.PermissionCallback() {
									@Override
									public void onSuccessful(List<String> grantPermissions) {
										// Both callbacks re-check READ_EXTERNAL_STORAGE directly,
										// so the gallery opens whenever the permission is actually
										// held, whichever callback the library invokes.
										if (AndPermission.hasPermission(MyMeetingPostMeetingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)){
											Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(intent, RESULT_LOAD_IMAGE);
											overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
										}else
											CMTool.toast("您拒绝了读取权限");
									}

									@Override
									public void onFailure(List<String> deniedPermissions) {
										if (AndPermission.hasPermission(MyMeetingPostMeetingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)){
											Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(intent, RESULT_LOAD_IMAGE);
											overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
										}else
											CMTool.toast("您拒绝了读取权限");
									}
								});


					}
					@Override
					public void doGoToPhone() {
						dismiss();
						// 照相机权限的申请
						PermissionRequest.getPermissionUtil().requestCamStorge(
								MyMeetingPostMeetingActivity.this, new PermissionRequest.PermissionCallback() {
									@Override
									public void onSuccessful(List<String> grantPermissions) {
										// The camera path needs both CAMERA and
										// WRITE_EXTERNAL_STORAGE, because the photo is written to
										// a file the app names. If a permission is permanently
										// denied, a dialog pointing to system settings is shown;
										// otherwise only a toast appears.
										if (AndPermission.hasPermission(MyMeetingPostMeetingActivity.this, Manifest.permission.CAMERA)
												&& AndPermission.hasPermission(MyMeetingPostMeetingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
											getImageFromCamera();
											overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
										}else if (AndPermission.hasAlwaysDeniedPermission(MyMeetingPostMeetingActivity.this,grantPermissions)){
											//出现对话框
											AndPermission.defaultSettingDialog(MyMeetingPostMeetingActivity.this)
													.setTitle("权限申请失败")
													.setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
													.setPositiveButton("去设置")
													.show();
										}else {
											CMTool.toast("您拒绝了打开摄像头的权限");
										}
									}
									@Override
									public void onFailure(List<String> deniedPermissions) {
										if (AndPermission.hasPermission(MyMeetingPostMeetingActivity.this, Manifest.permission.CAMERA)
												&& AndPermission.hasPermission(MyMeetingPostMeetingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
											getImageFromCamera();
											overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
										}else if (AndPermission.hasAlwaysDeniedPermission(MyMeetingPostMeetingActivity.this,deniedPermissions)){
											//出现对话框
											AndPermission.defaultSettingDialog(MyMeetingPostMeetingActivity.this)
													.setTitle("权限申请失败")
													.setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
													.setPositiveButton("去设置")
													.show();
										}else {
											CMTool.toast("您拒绝了打开摄像头的权限");
										}
									}
								});
					}
				};

				modifyAvatarDialog.show();
				// The title is built as a span covering the whole text so it is centered and 25
				// dip in size; the true argument makes AbsoluteSizeSpan use dip. show() runs again
				// after setTitle with this styled title in place.
				AlignmentSpan span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
				AbsoluteSizeSpan span_size = new AbsoluteSizeSpan(25, true);
				SpannableStringBuilder spannable = new SpannableStringBuilder();
				String dTitle = "请选择图片";
				spannable.append(dTitle);
				spannable.setSpan(span, 0, dTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				spannable.setSpan(span_size, 0, dTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				modifyAvatarDialog.setTitle(spannable);
				modifyAvatarDialog.show();
			}
		});

		m_layoutStarttime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the picker seeded from this view's current text. The chosen time is
				// written back into the same view as text, and addMeeting parses that text later.
				getTime(m_textStarttime);
			}
		});
		m_layoutEndtime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(m_textEndtime);
			}
		});

		m_layoutHostPerson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", MymeetingSetTextActivity.SET_HOST_PERSON);
				intent.putExtra("SET_TEXT", m_szSetHostPerson);
				startActivityForResult(intent, 99);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_layoutHost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", MymeetingSetTextActivity.SET_HOST);
				intent.putExtra("SET_TEXT", m_szSetHost);
				startActivityForResult(intent, 4);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_layoutUndertake.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", MymeetingSetTextActivity.SET_UNDERTAKE);
				intent.putExtra("SET_TEXT", m_szSetUndertake);
				startActivityForResult(intent, 5);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_layoutSignupTelephone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", MymeetingSetTextActivity.SET_SIGNUP_TELEPHONE);
				intent.putExtra("SET_TEXT", m_szSetSignupTelephone);
				startActivityForResult(intent, 6);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_layoutIsopen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each toggle only flips the image's selected state. addMeeting sends the state as
				// 1 when selected and 0 otherwise.
				if(m_imageIsopen.isSelected())
				{
					m_imageIsopen.setSelected(false);
				}
				else
				{
					m_imageIsopen.setSelected(true);
				}
			}
		});
		m_layoutIsshow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_imageIsshow.isSelected())
				{
					m_imageIsshow.setSelected(false);
				}
				else
				{
					m_imageIsshow.setSelected(true);
				}
			}
		});
		m_layoutIsLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_imageIsLogin.isSelected())
				{
					m_imageIsLogin.setSelected(false);
				}
				else
				{
					m_imageIsLogin.setSelected(true);
				}
			}
		});

		m_layoutNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", MymeetingSetTextActivity.SET_NUMBER);
				intent.putExtra("SET_TEXT", m_szSetNumber);
				startActivityForResult(intent, 7);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_layoutTicketname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", MymeetingSetTextActivity.SET_TIKET_NAME);
				intent.putExtra("SET_TEXT", m_szSetTicketname);
				startActivityForResult(intent, 8);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_layoutTiketprice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", MymeetingSetTextActivity.SET_TIKETPRICE);
				intent.putExtra("SET_TEXT", m_szSetTiketprice);
				startActivityForResult(intent, 9);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_layoutSelltikettime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(m_textSelltiketTime);
			}
		});
		m_layoutSignupEndtime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(m_textSignupEndtime);
			}
		});
		m_layoutNoticeTelephone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", MymeetingSetTextActivity.SET_NOTICE_TELEPHONE);
				intent.putExtra("SET_TEXT", m_szSetNoticeTelephone);
				startActivityForResult(intent, 10);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_layoutEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", MymeetingSetTextActivity.SET_EMAIL);
				intent.putExtra("SET_TEXT", m_szSetEmail);
				startActivityForResult(intent, 11);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_layoutMeetingContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingPostMeetingActivity.this,MymeetingSetTextActivity.class);
				intent.putExtra("SET_TYPE", MymeetingSetTextActivity.SET_MEETING_CONTENT);
				intent.putExtra("SET_TEXT", m_szSetMeetingcontent);
				startActivityForResult(intent, 12);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Submits with status 0 on every click without checking m_bIsSaving. Once
				// validation passes, addMeeting disables both buttons, which blocks repeat sends.
				addMeeting(0);
			}
		});
		m_layoutSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Saves a draft with status -1. The flag is set only when addMeeting returns true,
				// meaning validation passed and the request was sent; a rejected form leaves the
				// button usable.
				if(!m_bIsSaving)
				{
					if(addMeeting(-1))
					{
						m_bIsSaving = true;
					}
				}
				else
				{
					toast("正在保存，请稍后。。。");
				}

			}
		});
	}

	/**
	 * Validates the form and, if it is complete, sends it with nStatus as the audit status. It
	 * stops at the first failing check and returns false after showing that check's toast. true
	 * means the request was sent, not that the server accepted it. Host person, undertake, ticket
	 * name, ticket price and sign-up telephone are never checked.
	 */
	private boolean addMeeting(int nStatus) {

		String schoolStr = m_textLocation.getText().toString();
		// For example, "A,B,C" gives three parts and passes. An empty or unset location splits
		// into one part and is rejected at the location check.
		String [] palce = schoolStr.split(",");
		// Times are converted to epoch seconds. Empty or unparseable text makes getTime return 0,
		// and 0 / 1000 stays 0, which every time check treats as not chosen.
		long ulStartTime = getTime(m_textStarttime.getText().toString()) / 1000;
		long ulEndTime = getTime(m_textEndtime.getText().toString()) / 1000;
		long ulSellTime = getTime(m_textSelltiketTime.getText().toString()) / 1000;
		long ulSignupEndTime = getTime(m_textSignupEndtime.getText().toString()) / 1000;
		long time = new Date().getTime() / 1000;
		// In edit mode the model takes the shown time strings and the new status before validation
		// runs, so even a rejected attempt leaves these values changed on the model.
		if (m_model != null) {
			m_model.startTime = m_textStarttime.getText().toString();
			m_model.endTime = m_textEndtime.getText().toString();
			m_model.ticketSelltime = m_textSelltiketTime.getText().toString();
			m_model.ticketOvertime = m_textSignupEndtime.getText().toString();
			m_model.audit_Status = nStatus;
		}
		if(m_textType.getText().toString().equals(""))
		{
			toast("请选择会议分类");
			return false;
		}
		else if(m_textName.getText().toString().equals(""))
		{
			toast("请输入会议名称");
			return false;
		}
		else if(palce.length != 3)
		{
			toast("请正确选择会议地点");
			return false;
		}
		else if(m_textSpecificLocation.getText().toString().equals(""))
		{
			toast("请输入会议详细地址");
			return false;
		}
		else if(m_imsgeUrl == null || m_imsgeUrl.equals(""))
		{
			toast("请上传会议宣传海报");
			return false;
		}
		else if(ulStartTime==0 || ulStartTime < time)
		{
			toast("请正确选择会议开始时间");
			return false;
		}
		else if(ulEndTime==0 || ulEndTime < time || ulEndTime < ulStartTime)
		{
			toast("请正确选择会议结束时间");
			return false;
		}
		else if(m_textHost.getText().toString().equals(""))
		{
			toast("请输入主办单位");
			return false;
		}
		else if(ulSignupEndTime==0 || ulSignupEndTime < time || ulSignupEndTime > ulStartTime)
		{
			toast("请正确选择会议报名截止时间");
			return false;
		}
		else if(ulSellTime==0 || ulSellTime < time || ulSellTime > ulSignupEndTime)
		{
			toast("请正确选择会议报名开始时间");
			return false;
		}
		else if(m_textNumber.getText().toString().equals(""))
		{
			toast("请输入会议限定人数");
			return false;
		}
		else if(m_textNoticeTelephone.getText().toString().equals(""))
		{
			toast("请输入通知手机号码");
			return false;
		}
		else if(m_textEmail.getText().toString().equals(""))
		{
			toast("请输入通知邮箱");
			return false;
		}
		else if(m_textMeetingContent.getText().toString().equals(""))
		{
			toast("请输入会议介绍");
			return false;
		}
		else
		{
			// Both buttons are disabled before the request is sent. Only the failure paths
			// re-enable them; success finishes the activity instead.
			m_layoutSubmit.setClickable(false);
			m_layoutSave.setClickable(false);

			// An unchanged description is sent as the stored HTML rather than its rendered text.
			String szContent = m_textMeetingContent.getText().toString();
			if (m_szSetMeetingcontent != null && szContent.equals(Html.fromHtml(m_szSetMeetingcontent).toString())) {
				szContent = m_szSetMeetingcontent;
			}
			// Location parts, the detailed address, both times in seconds, the poster URL, the
			// toggles as 1 or 0 and nStatus are all sent. An empty string fills one parameter
			// between the sign-up end time and the sign-up telephone.
			IMeetingResource iMeetingResources = UtilHttpRequest.getIMeetingResources();
			Call<Object> call = iMeetingResources.AddMeeting(
					m_application.m_szSessionId, m_ulMeetingId, m_textType.getText().toString(), m_textName.getText().toString(), palce[0], palce[1], palce[2],
					m_textSpecificLocation.getText().toString(), ulStartTime, ulEndTime, m_textHost.getText().toString(), m_textHostPerson.getText().toString(), m_textUndertake.getText().toString(),
					m_imsgeUrl, m_textNumber.getText().toString(), szContent,
					m_textTicketName.getText().toString(), m_textTiketPrice.getText().toString(), ulSellTime, ulSignupEndTime, "", m_textSignupTelephone.getText().toString(),
					m_imageIsopen.isSelected() ? 1 : 0, m_imageIsshow.isSelected() ? 1 : 0, m_imageIsLogin.isSelected() ? 1 : 0, m_textNoticeTelephone.getText().toString(), m_textEmail.getText().toString(),
					nStatus);

			// The server accepts the form only when the map's "ret" value is exactly "OK". Any
			// other value, or a missing one, takes the failure branch.
			UtilModel.FetchMap(this, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> resultMap) {
					String ret = resultMap.get("ret");
					if (ret != null && ret.equals("OK")) {
						if(nStatus == 0)
							toast("已成功提交审核");
						else
							toast("已成功保存草稿");
						if (m_model != null) {
							m_model.m_bIsChange = true;
							EventBus.getDefault().post(m_model);
							if (m_meetingEdit != null) {
								m_meetingEdit.setNewStatus(m_model.audit_Status);
								m_meetingEdit.setImsMeeting(m_model);
								EventBus.getDefault().post(m_meetingEdit);
							}

						}
						// The activity finishes only after a successful response, so the user can
						// correct the form and retry after any failure.
						finish();
					} else {
						// On failure both buttons are re-enabled and m_bIsSaving is cleared.
						m_layoutSubmit.setClickable(true);
						m_layoutSave.setClickable(true);
						m_bIsSaving = false;
						toast("提交失败，请稍候重试");
					}
				}

				@Override
				public void onFailure(String msg) {
					m_layoutSubmit.setClickable(true);
					m_layoutSave.setClickable(true);
					m_bIsSaving = false;
					toast("提交失败，请稍候重试");
				}
			});
			return true;
		}
	}

	@Override
	public void action_Right1(View v)
	{
		// The title bar's right button takes the same path as the submit row, with status 0.
		addMeeting(0);
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm" string in the default time zone and returns epoch milliseconds.
	 * A parse failure is printed and yields 0, for example for an empty string or one without
	 * minutes. Callers rely on that 0 to mean not set.
	 */
	public static long getTime(String user_time) {
		long time = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d;
		try {
			d = sdf.parse(user_time);
			time = d.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Overload taking a view. It opens a wheel date-time picker inside an AlertDialog and writes
	 * the chosen time into that view.
	 */
	private void getTime(final TextView m_timeView) {
		
		LayoutInflater inflater = LayoutInflater.from(this);  
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);  
		ScreenInfo screenInfo = new ScreenInfo(this);  
		
		m_wheelMain = new WheelMain(timepickerview,true);  
		m_wheelMain.screenheight = screenInfo.getHeight();  
		try
		{
			// The picker starts at now, or at the time already in the view if that text is
			// non-empty. If parsing fails, the exception is swallowed before initDateTimePicker
			// runs, so the wheels keep their unset state.
			Calendar calendar = Calendar.getInstance();
			if(!StringUtils.isEmpty(m_timeView))
			{
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date=format1.parse(StringUtils.getEditText(m_timeView));
				calendar.setTime(date);
			}
			int year = calendar.get(Calendar.YEAR);  
			int month = calendar.get(Calendar.MONTH);  
			int day = calendar.get(Calendar.DAY_OF_MONTH);  
			int h = calendar.get(Calendar.HOUR_OF_DAY);
			int m = calendar.get(Calendar.MINUTE);
			m_wheelMain.initDateTimePicker(year,month,day,h,m);     
		}
		catch(Exception e)
		{}
		
		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	@Override  
	public void onClick(DialogInterface dialog, int which) { 
		// The view receives exactly what WheelMain.getTime returns. addMeeting reparses it with
		// "yyyy-MM-dd HH:mm", so any other format would read as 0 and fail validation.
		String m_szSetTime = m_wheelMain.getTime();
		m_timeView.setText(m_szSetTime);
	    }  
	 }).setNegativeButton("取消",   
			 new DialogInterface.OnClickListener() {  
		             // Cancel leaves the view's text unchanged.
		             @Override  
		             public void onClick(DialogInterface dialog, int which) {  
		              } }).show(); 
		
	}

	/**
	 * 使用相机获取图片
	 */
	protected void getImageFromCamera() {
		// 判断存储卡是否可以用，可用进行存储
		String state = Environment.getExternalStorageState();
		// The capture runs only when external storage is mounted, because the photo goes to a file
		// under CMTool.PIC_DIR.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String out_file_path = CMTool.PIC_DIR;
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 设置照片文件名
			m_capturePath = CMTool.PIC_DIR + "/" + System.currentTimeMillis()
					+ ".jpg";
			// 把文件地址转换成Uri格式
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(m_capturePath)));
			// 设置视频拍摄的质量
			getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// 跳转到相机Activity
			startActivityForResult(getImageByCamera, RESULT_CAMERA_IMAGE);
		} else {
			toast("请确认已经插入SD卡");
		}
	}

	/**
	 * Fills every field from m_model for edit mode, then attaches the listeners. It also loads the
	 * m_szSet* strings so each editor opens with the stored value.
	 */
	private void UpdatePatentInfo()
	{
		m_ulMeetingId = m_model.base_Id;
		// Maps the category name to codes 1 to 8 in the same order as m_szTypes. A name not in the
		// list leaves the type text empty and the code 0, so addMeeting will then ask for a
		// category.
		if (m_model.category != null && !StringUtils.isEmpty(m_model.category.base_Name))
		{
			if(m_model.category.base_Name.equals("互联网"))
			{
				m_textType.setText("互联网");
				m_sSetType = 1;
			}
			else if(m_model.category.base_Name.equals("知识产权"))
			{
				m_textType.setText("知识产权");
				m_sSetType = 2;
			}
			else if(m_model.category.base_Name.equals("两化融合"))
			{
				m_textType.setText("两化融合");
				m_sSetType = 3;
			}
			else if(m_model.category.base_Name.equals("管理体系"))
			{
				m_textType.setText("管理体系");
				m_sSetType = 4;
			}
			else if(m_model.category.base_Name.equals("人才培养"))
			{
				m_textType.setText("人才培养");
				m_sSetType = 5;
			}
			else if(m_model.category.base_Name.equals("财税咨询"))
			{
				m_textType.setText("财税咨询");
				m_sSetType = 6;
			}
			else if(m_model.category.base_Name.equals("科技服务"))
			{
				m_textType.setText("科技服务");
				m_sSetType = 7;
			}
			else if(m_model.category.base_Name.equals("其他"))
			{
				m_textType.setText("其他");
				m_sSetType = 8;
			}
		}
		m_szSetName = m_model.base_Name;
		// Joined with commas into three parts, the form addMeeting's split requires.
		m_szSetLocation = m_model.province + "," + m_model.city  + "," + m_model.district;
		m_szSetSpecificLocation = m_model.address;
		m_szSetHost = m_model.sponsor;
		m_szSetHostPerson = m_model.sponsorPerson;
		m_szSetUndertake = m_model.organizer;
		m_szSetSignupTelephone = m_model.phones;
		m_szSetNumber = "" + m_model.quota;
		m_szSetTicketname = m_model.ticketType;
		m_szSetTiketprice = m_model.ticketPrice;
		m_szSetNoticeTelephone = m_model.reviewPhone;
		m_szSetEmail = m_model.reviewEmail;
		m_szSetMeetingcontent = m_model.brief;
		m_textName.setText(m_model.base_Name);
		m_textLocation.setText(m_model.province + "," + m_model.city  + "," + m_model.district);
		m_textSpecificLocation.setText(m_model.address);
		// Stored times go through CMTool.getFormatedTimes and getAllTimeMinutes before display.
		// addMeeting reparses the shown text, so this form must parse as "yyyy-MM-dd HH:mm".
		m_textStarttime.setText(CMTool.getAllTimeMinutes(CMTool.getFormatedTimes(m_model.startTime)));
		m_textEndtime.setText(CMTool.getAllTimeMinutes(CMTool.getFormatedTimes(m_model.endTime)));
		m_textHost.setText(m_model.sponsor);
		m_textHostPerson.setText(m_model.sponsorPerson);
		m_textUndertake.setText(m_model.organizer);
		m_textSignupTelephone.setText(m_model.phones);
		m_textNumber.setText("" + m_model.quota);
		m_textTicketName.setText(m_model.ticketType);
		m_textTiketPrice.setText(m_model.ticketPrice);
		// The sell time is shown only when present and positive after conversion to whole seconds;
		// otherwise the view stays empty and validation asks for it. Dividing by 1000 and
		// multiplying back drops the sub-second part, for example 1500 ms becomes 1000 ms.
		if (!StringUtils.isEmpty(m_model.ticketSelltime)) {
			long ticketSellTime = CMTool.getFormatedTimes(m_model.ticketSelltime) / 1000;
			if (ticketSellTime > 0) {
				m_textSelltiketTime.setText(CMTool.getAllTimeMinutes(ticketSellTime * 1000));
			}
		}
		m_imageIsopen.setSelected(m_model.isOpen);
		m_imageIsshow.setSelected(m_model.isShowJoinBtn == 1);
		m_imageIsLogin.setSelected(m_model.isLoginSignUp);
		m_textSignupEndtime.setText(CMTool.getAllTimeMinutes(CMTool.getFormatedTimes(m_model.ticketOvertime)));
		m_textNoticeTelephone.setText(m_model.reviewPhone);
		m_textEmail.setText(m_model.reviewEmail);
		// The brief is stored as HTML but shown rendered. m_szSetMeetingcontent keeps the raw
		// HTML, which lets addMeeting send the original when the shown text is unchanged.
		m_textMeetingContent.setText(Html.fromHtml(m_model.brief));
		// The stored banner URL counts as an uploaded poster, so editing passes the poster check
		// without a new upload.
		m_imsgeUrl = m_model.banner;
		ImageLoaderUtil.defaultImage(m_viewPoster, m_imsgeUrl);
		InitListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 100 from any child screen sends the user to login and closes this screen. It
		// is checked before any request code.
		if (resultCode == 100){

			Intent toLogin = new Intent(MyMeetingPostMeetingActivity.this,
					LoginActvity.class);

			startActivity(toLogin);
			finish();
		}
		else if(requestCode == 2 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				m_szSetName = data.getStringExtra("SET_TEXT");
				m_textName.setText(m_szSetName);
				if (m_model != null) {
					m_model.base_Name = m_szSetName;
				}
			}
		}
		else if(requestCode == 3 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				m_szSetSpecificLocation = data.getStringExtra("SET_TEXT");
				m_textSpecificLocation.setText(m_szSetSpecificLocation);
				if (m_model != null) {
					m_model.address = m_szSetSpecificLocation;
				}
			}
		}
		else if(requestCode == 4 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				m_szSetHost = data.getStringExtra("SET_TEXT");
				m_textHost.setText(m_szSetHost);
				if (m_model != null) {
					m_model.sponsor = m_szSetHost;
				}
			}
		}
		else if(requestCode == 99 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				m_szSetHostPerson = data.getStringExtra("SET_TEXT");
				m_textHostPerson.setText(m_szSetHostPerson);
				if (m_model != null) {
					m_model.sponsorPerson = m_szSetHostPerson;
				}
			}
		}
		else if(requestCode == 5 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				m_szSetUndertake = data.getStringExtra("SET_TEXT");
				m_textUndertake.setText(m_szSetUndertake);
				if (m_model != null) {
					m_model.organizer = m_szSetUndertake;
				}
			}
		}
		else if(requestCode == 6 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				m_szSetSignupTelephone = data.getStringExtra("SET_TEXT");
				m_textSignupTelephone.setText(m_szSetSignupTelephone);
				if (m_model != null) {
					m_model.phones = m_szSetSignupTelephone;
				}
			}
		}
		else if(requestCode == 7 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				m_szSetNumber = data.getStringExtra("SET_TEXT");
				m_textNumber.setText(m_szSetNumber);
				if (m_model != null) {
					// If the text is not an integer, the model keeps its old quota while the view
					// shows the new text.
					try {
						m_model.quota = Integer.parseInt(m_szSetNumber);
					} catch (Exception e) {
					}
				}
			}
		}
		else if(requestCode == 8 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				m_szSetTicketname = data.getStringExtra("SET_TEXT");
				m_textTicketName.setText(m_szSetTicketname);
				if (m_model != null) {
					m_model.ticketType = m_szSetTicketname;
				}
			}
		}
		else if(requestCode == 9 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				m_szSetTiketprice = data.getStringExtra("SET_TEXT");
				m_textTiketPrice.setText(m_szSetTiketprice);
				if (m_model != null) {
					m_model.ticketPrice = m_szSetTiketprice;
				}
			}
		}
		else if(requestCode == 10 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				m_szSetNoticeTelephone = data.getStringExtra("SET_TEXT");
				m_textNoticeTelephone.setText(m_szSetNoticeTelephone);
				if (m_model != null) {
					m_model.reviewPhone = m_szSetNoticeTelephone;
				}
			}
		}
		else if(requestCode == 11 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				m_szSetEmail = data.getStringExtra("SET_TEXT");
				m_textEmail.setText(m_szSetEmail);
				if (m_model != null) {
					m_model.reviewEmail = m_szSetEmail;
				}
			}
		}
		else if(requestCode == 12 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				m_szSetMeetingcontent = data.getStringExtra("SET_TEXT");
				m_textMeetingContent.setText(m_szSetMeetingcontent);
				if (m_model != null) {
					m_model.brief = m_szSetMeetingcontent;
				}
			}
		}
		else if(requestCode == 13 && resultCode == RESULT_OK)
		{
			if(data != null) {
				m_szSetLocation = data.getStringExtra("SET_TEXT");
				m_textLocation.setText(m_szSetLocation);
				if (m_model != null)
				{
					// The model's location fields change only when the result splits into exactly
					// three parts; otherwise only the view and m_szSetLocation change.
					String[] palce = m_szSetLocation.split(",");
					if (palce.length == 3) {
						m_model.province = palce[0];
						m_model.city     = palce[1];
						m_model.district = palce[2];
					}
				}
			}
		}
		else if(requestCode == 1 && resultCode == RESULT_OK)
		{
			if(data != null)
			{
				// -1 is the default when the extra is absent. Any code outside 1 to 8 is still
				// stored in m_sSetType but leaves the shown type unchanged.
				m_sSetType = data.getShortExtra("SET_PATENT_TYPE",(short) -1);
				if(m_sSetType == 1)
				{
					m_textType.setText(m_szTypes[0]);
				}
				else if(m_sSetType == 2)
				{
					m_textType.setText(m_szTypes[1]);
				}
				else if(m_sSetType == 3)
				{
					m_textType.setText(m_szTypes[2]);
				}
				else if(m_sSetType == 4)
				{
					m_textType.setText(m_szTypes[3]);
				}
				else if(m_sSetType == 5)
				{
					m_textType.setText(m_szTypes[4]);
				}
				else if(m_sSetType == 6)
				{
					m_textType.setText(m_szTypes[5]);
				}
				else if(m_sSetType == 7)
				{
					m_textType.setText(m_szTypes[6]);
				}
				else if(m_sSetType == 8)
				{
					m_textType.setText(m_szTypes[7]);
				}
				// The category name is set only on an existing category object; none is created if
				// the model lacks one.
				if (m_model != null && m_model.category != null) {
					// The category name in the model is set to the shown display name.
					m_model.category.base_Name = m_textType.getText().toString();
				}
			}
		}
		//拍照获取图片
		if (requestCode == RESULT_CAMERA_IMAGE && resultCode == RESULT_OK) {
			if (m_capturePath != null && m_capturePath.length() > 0) {
				// The captured file is cropped before upload. m_capturePath must survive until the
				// camera returns.
				crop(m_capturePath);
			}
		} else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			// 相册图片选取
			Uri selectedImage = data.getData();
			// Resolves the picked image to a file path through the DATA column. When the query
			// returns no cursor, the URI path is used only if it ends in a known image extension.
			// An empty cursor is rejected.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor == null) {
				if (selectedImage != null) {
					String tmpPath = selectedImage.getPath();
					if (tmpPath != null &&
							(tmpPath.endsWith(".jpg")
									|| tmpPath.endsWith(".jpeg")
									|| tmpPath.endsWith(".png")
									|| tmpPath.endsWith(".gif"))) {
						picturePath = tmpPath;
					} else {
						toast("相片格式不支持");
					}
				} else {
					toast("相片不能选取");
				}
			} else {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				}
				else
				{
					toast("云相册相片不能选取");
				}
				// Closed after both the found and the empty case; the null-cursor case never
				// opened one.
				cursor.close();
			}
			if (picturePath != null && !picturePath.equals("")) {
				crop(picturePath);
			}
		}
		else if(requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK
				&& data != null && !StringUtils.isEmpty(m_sdcardTempFile))
		{
			uploadImage(m_sdcardTempFile);
		}
	}

	/**
	 * Sends the image at url to the system crop action. The result comes back under
	 * RESULT_CROP_IMAGE and is then uploaded.
	 */
	private void crop(String url) {
		Uri uri = Uri.parse("file:///" + url);

		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Each crop gets a new millisecond-named output file, and this field is overwritten on
		// every call.
		m_sdcardTempFile = CMTool.PIC_DIR + "/" + System.currentTimeMillis()
		+ ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///"
				+ m_sdcardTempFile));
		intent.putExtra("crop", "true");
		// Crops to a 460:340 ratio (23:17) and asks for a 230 by 170 output, half of each ratio
		// value.
		intent.putExtra("aspectX", 460);
		intent.putExtra("aspectY", 340);
		intent.putExtra("outputX", 230);
		intent.putExtra("outputY", 170);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_CROP_IMAGE);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	/**
	 * Compresses the image and uploads it. If compression throws, the original file is uploaded
	 * instead. The poster row is disabled and a spinner is shown until a callback restores them.
	 */
	private void uploadImage(String filePath) {
		try {
			m_filePathStr = FileAccessor.getSmallPicture(filePath);
		} catch (Exception e) {
			System.out.println("压缩图片错误：" + e.toString());
			m_filePathStr = filePath;
			e.printStackTrace();
		}

		m_viewPoster.setVisibility(View.INVISIBLE);
		m_progressHead.setVisibility(View.VISIBLE);
		m_layoutPoster.setClickable(false);
		UploadFileUtil.UploadDotNetImage(m_filePathStr, "meeting", "images/custom", new ResultMapCallBack() {

			@Override
			public void onSuccess(Map<String, Object> resultMap) {
				try {
					// Success is judged on the string form of IsSucess, so a missing key becomes
					// "null" and counts as failure. The NetFile value becomes the poster URL that
					// validation and the request use.
					if ("true".equals(resultMap.get("IsSucess") + ""))
					{
						m_imsgeUrl = resultMap.get("NetFile") + "";
						m_viewPoster.setVisibility(View.VISIBLE);
						m_progressHead.setVisibility(View.GONE);
						m_layoutPoster.setClickable(true);
						// The preview loads the local compressed file, not the uploaded URL.
						ImageLoaderUtil.defaultImage(m_viewPoster, "file:///" + m_filePathStr);
						if (m_model != null) {
							m_model.banner = m_imsgeUrl;
						}
					} else {
						m_viewPoster.setVisibility(View.VISIBLE);
						m_progressHead.setVisibility(View.GONE);
						m_layoutPoster.setClickable(true);
						// A reported failure clears the URL, so addMeeting will ask for a poster
						// even if one was set before. In edit mode the model's banner keeps its
						// previous value.
						m_imsgeUrl = "";
						toast("" + resultMap.get("ErrorMsg"));
					}
					System.out.println("imsgeUrl:" + m_imsgeUrl);

				} catch (Exception e) {
					// An exception while handling the response restores the view but leaves
					// m_imsgeUrl as it was.
					m_viewPoster.setVisibility(View.VISIBLE);
					m_progressHead.setVisibility(View.GONE);
					m_layoutPoster.setClickable(true);
					toast("上传失败");
				}
			}

			@Override
			public void onFailure(String msg) {
				// A transport failure also leaves m_imsgeUrl unchanged, so an earlier poster still
				// passes validation.
				m_viewPoster.setVisibility(View.VISIBLE);
				m_progressHead.setVisibility(View.GONE);
				m_layoutPoster.setClickable(true);
				toast("上传失败");
			}
		});

	}
}
