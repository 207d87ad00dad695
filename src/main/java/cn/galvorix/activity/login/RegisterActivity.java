/*
 * Registers a user or resets a password once the mobile number is proven by a four-digit SMS code
 * generated on the device. OnSendCode checks the number, creates the code and remembers the number
 * it belongs to. It then starts SendCodeTask, which posts a SOAP request off the main thread. On a
 * reply containing "success", a 60-second countdown keeps the send button disabled. OnSubmit
 * checks the typed code and number against those remembered values and the password rules. Submit
 * then sends the MD5 of the password to the register or reset endpoint. m_szCode and
 * m_szCodeMobile are the shared state, written when sending and read when submitting.
 */
package cn.galvorix.activity.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.RetrofitInstance;
import cn.galvorix.interfaces.IRegisterResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.viewModel.UtilModel;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.security.SecureRandom;
import java.util.Map;

import retrofit2.Call;

/**
 * Registration with a mobile number (the user name), or with the extra flag "1" setting a new
 * password for a forgotten one. The number is confirmed by an SMS code that this screen makes and
 * sends through the SMS web service, like the meeting sign-up. On success the user name and
 * password are stored in SetMgr ("user_name", "user_password") and the screen closes with
 * RESULT_OK, so the login screen can log in with them.
 */
public class RegisterActivity extends BaseActivity {

    /**
     * SendCodeTask uses these three together; its SOAP action is SERVICE_NS followed by SEND_CODE.
     */
    private final String SERVICE_URL = "http://sendmsg.example:50001/SendMsg/SendMsgWebService.asmx";
    private final String SERVICE_NS = "http://tempuri.org/";
    private final String SEND_CODE = "Send";

    private EditText m_editMobile;
    private EditText m_editCode;
    private TextView m_textSendCode;
    private EditText m_editPassword;
    private EditText m_editPasswordAgain;
    private TextView m_buttonSubmit;

    /** true: set a new password (flag "1"); false: register a new user. */
    private boolean m_bForget = false;
    /** The code sent by SMS and the number it was sent to. */
    private String m_szCode = "";
    /**
     * Ties the code to the number it went to, so editing the number after sending forces a new
     * code.
     */
    private String m_szCodeMobile = "";
    private CountDownTimer m_timer;

    @Override
    public int getMainLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initVariables() {
        m_bForget = "1".equals(getIntent().getStringExtra("flag"));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_bForget ? "找回密码" : "注册");
        m_editMobile = (EditText) findViewById(R.id.edit_mobile);
        m_editCode = (EditText) findViewById(R.id.edit_code);
        m_textSendCode = (TextView) findViewById(R.id.text_sendcode);
        m_editPassword = (EditText) findViewById(R.id.edit_password);
        m_editPasswordAgain = (EditText) findViewById(R.id.edit_password_again);
        m_buttonSubmit = (TextView) findViewById(R.id.button_submit);
        m_buttonSubmit.setText(m_bForget ? "重置密码" : "注册");

        m_textSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSendCode();
            }
        });
        m_buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSubmit();
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void OnSendCode() {
        String szMobile = StringUtils.getEditText(m_editMobile);
        // Nothing is generated, remembered or sent for a number that fails CMTool.getIsMobile.
        if (!CMTool.getIsMobile(szMobile)) {
            toast("请填写正确的手机号");
            return;
        }
        m_szCodeMobile = szMobile;
        // Scales a random double in [0,1) by 9999 and rounds it to a zero-padded four-digit
        // string. For example, 0.1234 gives 1233.8766, printed as "1234", and 0.0001 gives 0.9999,
        // printed as "0001".
        m_szCode = String.format("%04.0f", (new SecureRandom().nextDouble() * 9999));
        // Stays disabled until the send fails or the countdown ends, which blocks a second request
        // meanwhile.
        m_textSendCode.setEnabled(false);
        new SendCodeTask(szMobile, m_szCode).execute();
    }

    private void OnSubmit() {
        String szMobile = StringUtils.getEditText(m_editMobile);
        String szPassword = m_editPassword.getText().toString();
        if (!CMTool.getIsMobile(szMobile)) {
            toast("请填写正确的手机号");
        } else if (StringUtils.isEmpty(m_szCode) || !m_szCode.equals(StringUtils.getEditText(m_editCode))) {
            toast("请填写正确的验证码");
        } else if (!szMobile.equals(m_szCodeMobile)) {
            toast("手机号改变，请重新获取验证码");
        } else if (szPassword.length() < 6 || szPassword.length() > 20) {
            toast("请输入6-20位密码");
        } else if (!szPassword.equals(m_editPasswordAgain.getText().toString())) {
            toast("两次输入的密码不一致");
        } else {
            Submit(szMobile, szPassword);
        }
    }

    private void Submit(final String szMobile, final String szPassword) {
        IRegisterResource resource = RetrofitInstance.GetRetrofitInstance().create(IRegisterResource.class);
        // Only the MD5 goes to the server; the plain password is still what gets stored on
        // success.
        String szPwd = StringUtils.MD5(szPassword);
        Call<Object> call = m_bForget ? resource.ResetPassword(szMobile, szPwd) : resource.Register(szMobile, szPwd);
        // The button stays disabled and a non-cancelable dialog stays up until a callback runs,
        // which prevents duplicate submissions.
        m_buttonSubmit.setEnabled(false);
        CMTool.progressDialogShow(this, "请稍候...", false);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                CMTool.progressDialogDismiss();
                m_buttonSubmit.setEnabled(true);
                // Success means "ret" equals "ok" in any letter case. Otherwise a server "error"
                // text is shown if there is one, else a generic failure message.
                if ("ok".equalsIgnoreCase(map.get("ret"))) {
                    SetMgr.PutString("user_name", szMobile);
                    SetMgr.PutString("user_password", szPassword);
                    toast(m_bForget ? "密码已重置" : "注册成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (!StringUtils.isEmpty(map.get("error"))) {
                    toast(map.get("error"));
                } else {
                    toast(m_bForget ? "重置密码失败" : "注册失败");
                }
            }

            @Override
            public void onFailure(String reqcontent) {
                // This callback only restores the button and shows no message of its own.
                CMTool.progressDialogDismiss();
                m_buttonSubmit.setEnabled(true);
            }
        });
    }

    /** Sends the code by SMS; the reply text contains "success" when it went out. */
    private class SendCodeTask extends AsyncTask<Void, Void, String> {
        private final String m_szMobile;
        private final String m_szSendCode;

        SendCodeTask(String szMobile, String szCode) {
            m_szMobile = szMobile;
            m_szSendCode = szCode;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("UserType", 0);
                jsonObject.put("SendUserId", 0);
                jsonObject.put("SendTime", "");
                jsonObject.put("ReceivePhoneNumber", m_szMobile);
                jsonObject.put("PlatForm", "Android");
                jsonObject.put("Content", "验证码：" + m_szSendCode + "【示例平台】");
                SoapObject object = new SoapObject(SERVICE_NS, SEND_CODE);
                // The whole JSON travels as the single string parameter jsonString of a SOAP 1.2
                // request.
                object.addProperty("jsonString", jsonObject.toString());
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.bodyOut = object;
                envelope.dotNet = true;
                new HttpTransportSE(SERVICE_URL).call(SERVICE_NS + SEND_CODE, envelope);
                // The first property of the reply body is read as text only when a response
                // exists. Any exception or missing response yields "".
                if (envelope.getResponse() != null) {
                    return ((SoapObject) envelope.bodyIn).getProperty(0).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Any reply text containing "success" counts as sent. The "" returned on error takes
            // the failure branch, which re-enables the button.
            if (result != null && result.contains("success")) {
                toast("验证码已发送至您的手机，请注意查收");
                StartCountDown();
            } else {
                toast("发送失败");
                m_textSendCode.setEnabled(true);
            }
        }
    }

    private void StartCountDown() {
        // Runs 60 s in 1 s ticks; the label shows whole seconds left, so 59000 ms left shows 59.
        m_timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                m_textSendCode.setText(String.format("重新获取(%d)", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                m_textSendCode.setEnabled(true);
                // Restores the original label from resources once the wait is over.
                m_textSendCode.setText(R.string.base_register_send_code);
            }
        };
        m_timer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the views of a destroyed screen; the
        // progress dialog is dismissed for the same reason.
        if (m_timer != null) {
            m_timer.cancel();
        }
        CMTool.progressDialogDismiss();
        super.onDestroy();
    }
}
