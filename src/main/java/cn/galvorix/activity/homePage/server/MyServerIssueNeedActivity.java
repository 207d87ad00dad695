/*
 * Collects the fields of a service demand through child editor screens and a date wheel, checks
 * them, and sends them to the server either as a draft ("save") or as a submission ("submit").
 * When a ServerNeedListEntity arrives in the "item" extra, the form is prefilled for editing and
 * its uid is sent with the request. Otherwise a new demand is created, and the user must first
 * request a phone verification code. That code is generated on the device, delivered through a
 * SOAP SMS web service on a worker thread, and later compared with what the user typed. initViews
 * and loadData read the extras that initVariables stores, so initVariables has to run first.
 */
package cn.galvorix.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ServerNeedListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.vendor.timeutils.ScreenInfo;
import cn.galvorix.vendor.timeutils.WheelMain;
import cn.galvorix.viewModel.UtilModel;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import retrofit2.Call;

public class MyServerIssueNeedActivity extends BaseActivity {
    /**
     * Each RelativeLayout is a clickable form row that opens the editor or picker for its field;
     * the matching TextView shows the chosen value, and the submit path reads it back.
     */
    private RelativeLayout m_layoutName,m_layoutType,m_layoutDescribe,m_layoutTime,m_layoutPrice,m_layoutEmail,m_layoutPhone,m_layoutCode,m_layoutIsurgent,m_layoutServerDescribe;
    private LinearLayout m_layoutFoot,m_layoutSave,m_layoutPost;
    private MyApplication m_application;
    private TextView m_textType, m_textName, m_textDescribe, m_textTime, m_textPrice, m_textEmail, m_textPhone,m_textServerDescribe,m_textSendcode,m_textPost;
    private EditText m_editCode;
    private ImageView m_imageIsurgent,m_imgPost;
    private WheelMain m_wheelMain;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They are
     * separate from the SET_TYPE shorts sent to the text editor: price, for example, sends
     * SET_TYPE 4 with request code 5.
     */
    private static final int FLAG_CHOOSE_TYPE = 1;
    private static final int FLAG_CHOOSE_NAME = 2;
    private static final int FLAG_CHOOSE_DESCRIBE = 3;
    private static final int FLAG_CHOOSE_PRICE = 5;
    private static final int FLAG_CHOOSE_EMAIL = 6;

    private static final int FLAG_CHOOSE_SERVERDESCRIBE = 7;
    private static final int FLAG_CHOOSE_PHONE = 8;
    /**
     * Category ids for the two levels of the chosen type. They are filled only from the type
     * picker result or from the edited entity, and an empty value stops validation at the first
     * check.
     */
    private String m_kind1 = "";
    private String m_kind2 = "";
    /**
     * Null means the screen creates a new demand; non-null means it edits an existing one, and the
     * phone-code checks are skipped.
     */
    private ServerNeedListEntity m_entity = null;
    /**
     * Uid of the edited demand. It stays empty for a new one, is sent to AddDemand, and is tested
     * by onBtnCancel.
     */
    private String m_Id = "";
    /**
     * Set only after the server accepts a save or submit, so onBtnCancel reports RESULT_OK only
     * for real changes.
     */
    private boolean m_isChange = false;

    private ProgressDialog m_progressDialog;
    /**
     * Holds the pending SMS call, so the watcher thread in OnSendCode can poll it and fetch its
     * result.
     */
    private FutureTask<Object> m_futureTask;
    private final String SERVICE_MSG_URL = "http://sms.example:50001/SendMsg/SendMsgWebService.asmx";
    private final String SERVICE_NS = "http://tempuri.org/";
    private final String SEND_CODE = "Send";
    /**
     * m_szCode is the locally generated verification code, and m_szMobileTemp is the number it was
     * sent to. At submit, both are compared with the current input to confirm that the code
     * belongs to the current phone number.
     */
    private String m_szMobile = "",m_szMobileTemp = "",m_szCode = "";
    /**
     * Set by the Save or Post click just before validation. It is read again inside the async
     * callback to pick the success branch, and it is sent to the server as the publish type.
     */
    private String m_publishtype = "";
    /**
     * When true, the screen is read-only: every row is disabled, and the footer and code row are
     * hidden.
     */
    private boolean m_isGone = false;
  
  	@Override
    public int getMainLayout() {
        return R.layout.activity_server_issue_need;
    }
    
	@Override
	protected void initVariables() {
		m_application = (MyApplication)getApplication();
        // getParcelableExtra returns null when no "item" extra was passed, which puts the screen
        // into create mode.
        m_entity = (ServerNeedListEntity) getIntent().getParcelableExtra("item");
        m_isGone=getIntent().getBooleanExtra("isGone",false);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
        if(m_entity == null){
            this.setTitle("发布需求");
        }else{
            this.setTitle("编辑需求");
        }
        m_layoutName= (RelativeLayout) findViewById(R.id.layout_name);
        m_textName= (TextView) findViewById(R.id.text_name);
        m_layoutType= (RelativeLayout) findViewById(R.id.layout_type);
        m_textType= (TextView) findViewById(R.id.text_type);
        m_layoutDescribe= (RelativeLayout) findViewById(R.id.layout_describe);
        m_textDescribe= (TextView) findViewById(R.id.text_describe);
        m_layoutTime= (RelativeLayout) findViewById(R.id.layout_time);
        m_textTime= (TextView) findViewById(R.id.text_time);
        m_layoutPrice= (RelativeLayout) findViewById(R.id.layout_price);
        m_textPrice= (TextView) findViewById(R.id.text_price);
        m_layoutEmail= (RelativeLayout) findViewById(R.id.layout_email);
        m_textEmail= (TextView) findViewById(R.id.text_email);
        m_layoutPhone= (RelativeLayout) findViewById(R.id.layout_phone);
        m_textPhone= (TextView) findViewById(R.id.text_phone);

        m_editCode= (EditText) findViewById(R.id.edit_code);
        m_layoutCode= (RelativeLayout) findViewById(R.id.layout_code);
        m_textSendcode = (TextView)findViewById(R.id.text_sendcode);

        m_layoutIsurgent= (RelativeLayout) findViewById(R.id.layout_isurgent);
        m_imageIsurgent= (ImageView) findViewById(R.id.image_isurgent);
        m_layoutServerDescribe= (RelativeLayout) findViewById(R.id.layout_server_describe);
        m_textServerDescribe= (TextView)findViewById(R.id.text_server_describe);
        m_layoutFoot= (LinearLayout)findViewById(R.id.layout_foot);
        m_layoutSave= (LinearLayout) findViewById(R.id.layout_save);
        m_layoutPost= (LinearLayout) findViewById(R.id.layout_post);
        m_imgPost= (ImageView) findViewById(R.id.img_post);
        m_textPost= (TextView) findViewById(R.id.text_post);

        // Read-only mode disables every click target rather than removing listeners, so the
        // listeners registered below never fire.
        if(m_isGone){
            m_layoutFoot.setVisibility(View.GONE);
            m_layoutType.setEnabled(false);
            m_layoutName.setEnabled(false);
            m_layoutTime.setEnabled(false);
            m_layoutDescribe.setEnabled(false);
            m_layoutPrice.setEnabled(false);
            m_layoutEmail.setEnabled(false);
            m_layoutPhone.setEnabled(false);
            m_layoutServerDescribe.setEnabled(false);
            m_layoutSave.setEnabled(false);
            m_layoutPost.setEnabled(false);
            m_layoutIsurgent.setEnabled(false);
            m_textSendcode.setEnabled(false);
            m_layoutCode.setVisibility(View.GONE);
        }

        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyServerIssueNeedActivity.this, MyServerSelectTypeActivity.class);
                // Sends the current category text so the picker can preselect it. isOnlyOne asks
                // the picker for a single choice.
                intent.putExtra("GET_INDUSTRY", StringUtils.getEditText(m_textType));
                intent.putExtra("isOnlyOne", true);
                startActivityForResult(intent, FLAG_CHOOSE_TYPE);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyServerIssueNeedActivity.this, MyserverSetTextActivity.class);
                // SET_TYPE tells the shared text editor which field it is editing. The edited text
                // comes back in the SET_TEXT extra, which onActivityResult applies to the matching
                // row.
                intent.putExtra("SET_TYPE",(short)1);
                intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textName));
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        m_layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTime(m_textTime);
            }
        });
        m_layoutDescribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyServerIssueNeedActivity.this, MyserverSetTextActivity.class);
                intent.putExtra("SET_TYPE",(short)2);
                intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textDescribe));
                startActivityForResult(intent, FLAG_CHOOSE_DESCRIBE);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        m_layoutPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyServerIssueNeedActivity.this, MyserverSetTextActivity.class);
                intent.putExtra("SET_TYPE",(short)4);
                intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textPrice));
                startActivityForResult(intent, FLAG_CHOOSE_PRICE);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        m_layoutEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyServerIssueNeedActivity.this, MyserverSetTextActivity.class);
                intent.putExtra("SET_TYPE",(short)5);
                intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textEmail));
                startActivityForResult(intent, FLAG_CHOOSE_EMAIL);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        m_layoutPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyServerIssueNeedActivity.this, MyserverSetTextActivity.class);
                intent.putExtra("SET_TYPE",(short)9);
                intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textPhone));
                startActivityForResult(intent, FLAG_CHOOSE_PHONE);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        m_layoutServerDescribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyServerIssueNeedActivity.this, MyserverSetTextActivity.class);
                intent.putExtra("SET_TYPE",(short)8);
                intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textServerDescribe));
                startActivityForResult(intent, FLAG_CHOOSE_SERVERDESCRIBE);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        m_layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Save and Post handlers build the same model and differ only in
                // m_publishtype. All values are read from the displayed texts at click time, and
                // the phone of the logged-in user goes into m_szTell.
                m_publishtype = "save";
                ServerNeedListEntity model = new ServerNeedListEntity(new CmdPacket());
                model.m_szKind1=m_kind1;
                model.m_szKind2=m_kind2;
                model.m_szTell=m_application.m_IMCImpl.GetLocalUserInfo().m_szTelephone;
                model.m_szMobile=StringUtils.getEditText(m_textPhone);
                model.m_szRequireName=StringUtils.getEditText(m_textName);
                model.m_szTitle=StringUtils.getEditText(m_textDescribe);
                model.m_szClosetime=StringUtils.getEditText(m_textTime);
                model.m_szPriceStr=StringUtils.getEditText(m_textPrice);
                model.m_szEmail=StringUtils.getEditText(m_textEmail);
                // Urgency is carried by the image's selected state and encoded as the string "1"
                // or "0".
                model.m_szIsurgent=m_imageIsurgent.isSelected()?"1":"0";
                model.m_szContent=StringUtils.getEditText(m_textServerDescribe);
                updateCGPatent(model);
            }
        });

        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_publishtype = "submit";
                ServerNeedListEntity model = new ServerNeedListEntity(new CmdPacket());
                model.m_szKind1=m_kind1;
                model.m_szKind2=m_kind2;
                model.m_szTell=m_application.m_IMCImpl.GetLocalUserInfo().m_szTelephone;
                model.m_szMobile=StringUtils.getEditText(m_textPhone);
                model.m_szRequireName=StringUtils.getEditText(m_textName);
                model.m_szTitle=StringUtils.getEditText(m_textDescribe);
                model.m_szClosetime=StringUtils.getEditText(m_textTime);
                model.m_szPriceStr=StringUtils.getEditText(m_textPrice);
                model.m_szEmail=StringUtils.getEditText(m_textEmail);
                model.m_szIsurgent=m_imageIsurgent.isSelected()?"1":"0";
                model.m_szContent=StringUtils.getEditText(m_textServerDescribe);
                updateCGPatent(model);
            }
        });

        m_layoutIsurgent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap inverts the selected state, so the image itself is the only storage for
				// the urgency flag.
				if (m_imageIsurgent.isSelected()){
					m_imageIsurgent.setSelected(false);
				}else{
					m_imageIsurgent.setSelected(true);
				}
			}
		});

        m_textSendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Send" is later appended to the SOAP namespace to form the action name of the
                // web-service call.
                OnSendCode(SEND_CODE);
            }
        });
	}

	@Override
	protected void loadData() {
        MyApplication application = (MyApplication)getApplication();
        String name = "";
        // Uses the real name when one is set and falls back to the nickname. In edit mode, the
        // entity's requester name replaces it a few lines below.
        if(StringUtils.isEmpty(application.GetLocalUserInfo().m_szRealName)){
            name = application.GetLocalUserInfo().m_szNickName;
        }else{
            name = application.GetLocalUserInfo().m_szRealName;
        }
        m_textName.setText(name);
		updateSuccessView();

        if (m_entity != null) {
            // Edit mode keeps the category ids separately from the displayed "kind1-kind2" label,
            // because the request needs the ids and not the text.
            m_Id=m_entity.m_szUid;
            m_kind1=m_entity.m_szKindid1;
            m_kind2=m_entity.m_szKindid2;
            m_textType.setText(m_entity.m_szKind1+"-"+m_entity.m_szKind2);
            m_textName.setText(m_entity.m_szRequireName);// 企业名称
            m_textDescribe.setText(m_entity.m_szTitle);
            // The stored close time is a numeric string; it is parsed to a long and formatted for
            // display by CMTool.
            m_textTime.setText(CMTool.getAllTimesDate(Long.parseLong(m_entity.m_szClosetime)));
            try {
                // A price that cannot be formatted is ignored, and the price row stays empty.
                m_textPrice.setText(""+StringUtils.getFormatDouble(m_entity.m_szPrice));
            } catch (Exception e){

            }
            m_textEmail.setText(m_entity.m_szEmail);
            m_textPhone.setText(m_entity.m_szMobile);
            // Seeds the verified-number field with the stored phone. The mismatch check in
            // updateCGPatent applies only when m_entity is null.
            m_szMobileTemp = m_entity.m_szMobile;
            m_imageIsurgent.setSelected(m_entity.m_szIsurgent.equals("1") ? true : false);
            m_textServerDescribe.setText(m_entity.m_szContent);
        }
	}

    /**
     * Runs the checks in a fixed order, and the first failure shows its toast and stops. Limits:
     * requester name 1–30 characters, summary 1–25, details 20–600. A detail text of 19 characters
     * fails, and one of 600 passes. Only when everything passes does it resolve the location and
     * call AddDemand.
     */
    private void updateCGPatent(final ServerNeedListEntity model) {
        // The phone is re-read here because the code checks below compare it with the number the
        // code was sent to.
        m_szMobile = StringUtils.getEditText(m_textPhone);
        // 类型是否选中
        if (model.m_szKind1.length() == 0 || model.m_szKind2.length() == 0) {
            toast("请选择选择需求分类！");
        } else if (model.m_szRequireName.length() == 0) {
            toast("请填写需求方名称！");
        } else if (model.m_szRequireName.length() > 30) {
            toast("需求方名称字数在30个以内！");
        } else if (model.m_szTitle.length() == 0) {
            toast("请填写需求简述！");
        } else if (model.m_szTitle.length() > 25) {
            toast("需求简述字数在25个以内！");
        } else if (model.m_szClosetime.length() == 0) {
            toast("请选择截止时间！");
        }  else if (model.m_szEmail.length() == 0) {
            toast("请填写邮箱！");
        } else if (!CMTool.getIsEmail(model.m_szEmail)) {
            toast("请填写正确格式邮箱！");
        } else if(m_szMobile.equals("")){
            toast("请填写手机号");
        } else if(m_entity == null && (m_editCode.getText().toString().equals("") || !m_szCode.equals(m_editCode.getText().toString()))){
            toast("请填写正确的验证码");
        } else if(m_entity == null && !m_szMobile.equals(m_szMobileTemp)){
            toast("手机号改变，请重新填写手机号和验证码");
        } else if (model.m_szContent.length() == 0) {
            toast("请填写需求详细信息！");
        } else if (model.m_szContent.length() < 20
                || model.m_szContent.length() > 600) {
            toast("需求详细信息字数限制20~600字！");
        } else {
            // Both buttons are disabled while the request is in flight. The failure paths
            // re-enable them, and the auth-error path leaves them disabled because it leaves the
            // screen.
            m_layoutPost.setClickable(false);
            m_layoutSave.setClickable(false);

            // 获取省份
            String m_szLocationProvince, szCity;
            MyApplication m_app = (MyApplication) getApplication();
            // An empty location falls back to 山东, and a trailing "省" is removed, so "山东省" becomes
            // "山东".
            if (StringUtils.isEmpty(MyApplication.m_szLocationProvince)) {
                m_szLocationProvince = "山东";
            } else {
                MyApplication appLocation = (MyApplication) getApplication();
                m_szLocationProvince = appLocation.m_szLocationProvince;
            }
            if (m_szLocationProvince.endsWith("省")) {
                m_szLocationProvince = m_szLocationProvince.substring(0,
                        m_szLocationProvince.length() - 1);
            }
            // 获取城市
            MyApplication appCity = (MyApplication) getApplication();
            if (StringUtils.isEmpty(appCity.m_szLocationCity)) {
                szCity = "济南";
            } else {
                MyApplication app = (MyApplication) getApplication();
                szCity = app.m_szLocationCity;
            }
            // Same normalisation for the city: a trailing "市" is removed, so "济南市" becomes "济南",
            // and an empty value falls back to 济南.
            if (szCity.endsWith("市")) {
                szCity = szCity.substring(0, szCity.length() - 1);
            }

            IServerResource iServerResource = UtilHttpRequest
                    .getIServerResource();
            // The arguments are positional and must follow the order the AddDemand interface
            // declares. An empty m_Id creates a new demand, and a non-empty one updates it.
            Call<Object> call = iServerResource.AddDemand(
                    m_Id, m_application.m_szSessionId,
                    model.m_szTitle, m_szLocationProvince, szCity,
                    model.m_szEmail, model.m_szContent,
                    model.m_szKind1, model.m_szKind2,
                    "" + model.m_szPriceStr, model.m_szTell,
                    model.m_szMobile, model.m_szRequireName,
                    model.m_szClosetime, model.m_szIsurgent, m_publishtype);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {

                @Override
                public void onSuccess(Map<String, String> data) {
                    // The response is read as a flat map whose "ret" value decides the outcome.
                    // "ok" then splits on m_publishtype.
                    if (data.get("ret").equals("ok")) {
                        if ("save".equals(m_publishtype)) {
                            m_isChange=true;
                            toast("保存成功");
                            // A new demand opens the issue list with type "1" and clears the
                            // activities above it. An edited one instead returns RESULT_OK to the
                            // caller.
                            if (m_entity == null){
                                Intent intent = new Intent(MyServerIssueNeedActivity.this, MyServerIssueListActivity.class);
                                intent.putExtra("type","1");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                jumpActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("type","1");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                MyServerIssueNeedActivity.this.setResult(Activity.RESULT_OK,intent);
                            }
                            // m_isChange is already true here, so when editing (m_Id non-empty)
                            // onBtnCancel also sets RESULT_OK before closing.
                            onBtnCancel();
                        } else {
                            // A submission closes the screen only after the user confirms the
                            // review notice, so the buttons stay disabled while the dialog is
                            // shown.
                            new AlertDialog.Builder(MyServerIssueNeedActivity.this)
                                    .setTitle("提示")
                                    .setMessage("您发布的需求信息将在1-2个工作日内完成审核，请耐心等待")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    m_isChange=true;
                                                    onBtnCancel();
                                                }
                                            }).show();
                        }
                    }else if(data.get("ret").equals("Error") && data.get("error").equals("Auth Error")){
                        toast("请重新登录");
                        Intent intent = new Intent(MyServerIssueNeedActivity.this, LoginActvity.class);
                        intent.putExtra("mark", "login");
                        jumpActivity(intent);
                    } else {
                        toast("提交失败");
                        m_layoutPost.setClickable(true);
                        m_layoutSave.setClickable(true);
                    }
                }

                @Override
                public void onFailure(String message) {
                    m_layoutPost.setClickable(true);
                    m_layoutSave.setClickable(true);
                    toast("网络请求异常，请稍后重试！");
                }
            });
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 from any child screen is handled before the request code, and it sends
		// the user to login and closes this form.
		if (resultCode == 100){
            startActivity(new Intent(this, LoginActvity.class));
            finish();
			return;
		}
        if (requestCode == FLAG_CHOOSE_TYPE
                && resultCode == Activity.RESULT_OK) {
            if(data!=null){
                String type = data.getStringExtra("SET_INDUSTRY");
                // The category ids are replaced only when the returned label differs from the
                // shown one, so picking the same category again keeps the current ids.
                if(!StringUtils.getEditText(m_textType).equals(type)){
                    m_textType.setText(type);
                    m_kind1=data.getStringExtra("kind1");
                    m_kind2=data.getStringExtra("kind2");
                }
            }
        } else if (requestCode == FLAG_CHOOSE_NAME
                && resultCode == Activity.RESULT_OK) {
            if(data!=null){
                m_textName.setText(data.getStringExtra("SET_TEXT"));
            }
        } else if (requestCode == FLAG_CHOOSE_DESCRIBE
                && resultCode == Activity.RESULT_OK) {
            if(data!=null){
                m_textDescribe.setText(data.getStringExtra("SET_TEXT"));
            }
        } else if (requestCode == FLAG_CHOOSE_PRICE
                && resultCode == Activity.RESULT_OK) {
            if(data!=null){
                m_textPrice.setText(data.getStringExtra("SET_TEXT"));
            }
        } else if (requestCode == FLAG_CHOOSE_EMAIL
                && resultCode == Activity.RESULT_OK) {
            if(data!=null){
                m_textEmail.setText(data.getStringExtra("SET_TEXT"));
            }
        } else if (requestCode == FLAG_CHOOSE_PHONE
                && resultCode == Activity.RESULT_OK) {
            if(data!=null){
                m_textPhone.setText(data.getStringExtra("SET_TEXT"));
            }
        }  else if (requestCode == FLAG_CHOOSE_SERVERDESCRIBE
                && resultCode == Activity.RESULT_OK) {
            if(data!=null){
                m_textServerDescribe.setText(data.getStringExtra("SET_TEXT"));
            }
        }
    }

    /**
     * Builds a new wheel view on each call and seeds it from the row's current "yyyy-MM-dd" text,
     * or from now when the row is empty. Any exception during seeding skips initDateTimePicker.
     */
    private void getTime(final TextView timeView){
        LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        m_wheelMain = new WheelMain(timepickerview, false);
        m_wheelMain.screenheight = screenInfo.getHeight();
        try {
            Calendar calendar = Calendar.getInstance();
            if (!StringUtils.isEmpty(timeView)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                java.util.Date date = format.parse(StringUtils.getEditText(timeView));
                calendar.setTime(date);
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR);
            int min = calendar.get(Calendar.MINUTE);

            m_wheelMain.initDateTimePicker(year, month, day, hour, min);
        } catch (Exception e) {

        }

        new AlertDialog.Builder(this)
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                SimpleDateFormat sf = new SimpleDateFormat(
                                        "yyyy-MM-dd");
                                Date date;
                                try {
                                    date = sf.parse(m_wheelMain.getTime());
                                    Date dateNow=new Date();
                                    // The wheel value parses to midnight of the chosen day, and it
                                    // must be strictly later than the current instant. So today is
                                    // always rejected and tomorrow is accepted.
                                    if (dateNow.getTime() < date.getTime()){
                                        String m_szSetTime = m_wheelMain.getTime();
                                        timeView.setText(m_szSetTime);
                                    }else{
                                        toast("截止时间必须大于当前时间");
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    toast("时间选取异常请重试！");
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    public void onBtnCancel() {
        // RESULT_OK is set only when editing an existing demand (m_Id non-empty) that the server
        // accepted, before the base class handles the cancel.
        if (!StringUtils.isEmpty(m_Id)) {
            if (m_isChange) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
            }
        }
        super.onBtnCancel();
    }

    /**
     * Checks the phone, generates a code, starts the SMS call on a worker thread, and starts a
     * second thread that waits for it and reports back on the UI thread.
     */
    private void OnSendCode(String szSendCode) {
        m_szMobile = StringUtils.getEditText(m_textPhone);
        // Two checks must pass: the regex allows only 6 to 20 digits, and CMTool.getIsMobile must
        // also accept the number.
        if (!m_szMobile.matches("^\\d{6,20}$")) {
            toast("请填写正确的手机号");
            return;
        }
        if (!CMTool.getIsMobile(m_szMobile)) {
            toast("请填写正确的手机号");
            return;
        }
        // Records the number the code is being sent to; updateCGPatent later requires the phone
        // row to still match it.
        m_szMobileTemp = m_szMobile;
        // nextInt(10000) gives 0–9999, and %04d pads to four digits, so 42 becomes "0042".
        m_szCode = String.format("%04d", new SecureRandom().nextInt(10000));
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage("正在发送验证码，请稍等...");
        // The dialog cannot be cancelled, so it stays up until the watcher thread dismisses it.
        m_progressDialog.setCancelable(false);
        m_progressDialog.setProgressStyle(0);
        m_progressDialog.show();
        m_futureTask = new FutureTask<Object>(new CallSendCode(szSendCode));
        Thread sendCodeThread = new Thread(m_futureTask);
        sendCodeThread.start();
        // The button stays unclickable until the send fails or the 60-second countdown ends.
        m_textSendcode.setClickable(false);

        // 启动线程等待服务器反馈结果后再执行下面的步骤。
        new Thread() {

            public void run() {
                // Spins until the FutureTask completes, whether it succeeds or throws, and only
                // then reads its result.
                while (true) {
                    if (m_futureTask.isDone())
                        break;
                }
                m_progressDialog.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // get() rethrows any failure of the SOAP call as an exception, which
                            // lands in the catch below and re-enables the button.
                            String szRes = (String) m_futureTask.get();
                            boolean IsInteger = false;
                            // The send counts as successful only if the service's reply text
                            // contains "success".
                            if (szRes.contains("success")) {
                                IsInteger = true;
                            }

                            if (IsInteger) {
                                toast("验证码已发送至您的手机，请注意查收");
                                new UpdateUITask().execute();
                            } else {
                                toast("发送失败");
                                m_textSendcode.setClickable(true);
                            }

                        } catch (Exception e) {
                            m_textSendcode.setClickable(true);
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Countdown for the resend button: it shows 60 down to 1, one step per second, and then
     * restores the label and clickability.
     */
    private class UpdateUITask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            int nCount = 60;
            while (nCount != 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The first label appears after one second of sleep, so the user sees "重新获取(60)"
                // one second after the send succeeds.
                publishProgress(String.valueOf(nCount));
                nCount--;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            m_textSendcode.setClickable(true);
            m_textSendcode.setText("点击获取");
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            m_textSendcode.setText(String.format("重新获取(%s)", values[0]));
            super.onProgressUpdate(values);
        }
    }

    /**
     * Callable run by m_futureTask. It sends the SMS through the web service and returns the
     * service's reply as a string.
     */
    private class CallSendCode implements Callable<Object> {
        String m_szSendText = "";

        public CallSendCode(String szSendCode) {
            m_szSendText = szSendCode;
        }

        @Override
        public Object call() throws Exception {
            HttpTransportSE ht = new HttpTransportSE(SERVICE_MSG_URL);
            ht.debug = true;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            String jsonStr = "";
            JSONObject jsonObject = new JSONObject();
            try {
                // JSON payload expected by the SMS service. The message content is the generated
                // code followed by a fixed notice.
                jsonObject.put("UserType", 0);
                jsonObject.put("SendUserId", 0);

                jsonObject.put("SendTime", "");
                jsonObject.put("ReceivePhoneNumber", m_szMobile);
                jsonObject.put("PlatForm", "Android");
                jsonObject.put("Content", m_szCode + "(云帆平台发布需求验证，请勿将验证码提供给其他人)【云帆平台】");

                jsonStr = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The SOAP body calls the "Send" operation with one jsonString property that carries
            // the serialized payload.
            SoapObject soapObject = new SoapObject(SERVICE_NS, "Send");// 建立对象
            soapObject.addProperty("jsonString", jsonStr);

            envelope.bodyOut = soapObject;
            // The dotNet flag makes ksoap2 encode the envelope in the style .NET web services
            // expect.
            envelope.dotNet = true;

            // The SOAP action is the namespace followed by m_szSendText, which is "Send" for this
            // screen.
            ht.call(SERVICE_NS + m_szSendText, envelope);
            // Defaults to "0" when there is no response. Since that text lacks "success", it is
            // treated as a failed send.
            String szRes = "0";
            if (envelope.getResponse() != null) {
                SoapObject result = (SoapObject) envelope.bodyIn;// 只有成功调用webservice才返回object否则为null
                // The reply is the first property of the response body, and its string form is
                // checked for "success" by the watcher thread.
                szRes = result.getProperty(0).toString();
                System.out.println("szRes:" + szRes);
            }
            return szRes;
        }
    }
}
