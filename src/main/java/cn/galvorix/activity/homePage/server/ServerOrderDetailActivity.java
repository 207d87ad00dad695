/*
 * Shows an order form for one service item passed in through the intent, collects a phone number,
 * a note and a quantity, and submits the order to the server. Before submitting, the user requests
 * an SMS code: OnSendCode makes a four-digit code, sends it through a SOAP web service on a
 * background thread, and starts a sixty-second countdown when the reply reports success. A content
 * observer on the SMS provider rereads recent messages and fills in the code field. The order
 * button checks the phone, the code, and that the phone still matches the one the code went to.
 * PostOrder then sends the order and either closes the screen or opens the payment screen.
 */
package cn.galvorix.activity.homePage.server;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.server.detail.QYDetailActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.NumberAddSubView;
import cn.galvorix.viewModel.UtilModel;

import java.security.SecureRandom;
import java.util.List;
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

public class ServerOrderDetailActivity extends BaseActivity {

    private MyApplication m_application;

    private RelativeLayout m_layoutOrg;
    private TextView m_textOrg;
    private ImageView m_imageHeader;
    private TextView m_textServer;
    private TextView m_textType;
    private TextView m_textPrice;

    private RelativeLayout m_layoutMode;
    private TextView m_textMode;

    private EditText m_textCotent;
    private EditText m_textPhone;
    private EditText m_textCode;
    private TextView m_textSendCode;
    private TextView m_textMoney;
    private LinearLayout m_layoutOrder;
    private NumberAddSubView m_viewAddSub;

    /**
     * The item being ordered, read from the "item" extra in initVariables. setData, the quantity
     * listener, the order checks and PostOrder all read it, so it must be set before initViews
     * runs.
     */
    private ServerListEntity m_entityDetail;

    /**
     * Holds the pending SOAP send started in OnSendCode. The waiting thread polls it and reads its
     * string result.
     */
    private FutureTask<Object> m_futureTask;
    private final String SERVICE_URL = "http://sms.service.example:50001/SendMsg/SendMsgWebService.asmx";
    private final String SERVICE_NS = "http://tempuri.org/";
    private final String SEND_CODE = "Send";

    /**
     * The whole SMS provider is observed with descendants included, so a change to any message
     * triggers getSmsFromPhone.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    /**
     * The phone number the latest code was sent to. It is written on the UI thread before the send
     * task starts, and CallSendCode reads it on the worker thread.
     */
    private String m_szMobile = "";
    /**
     * The code the user must type. It stays empty until a code has been sent, so the order check
     * rejects any entry until then.
     */
    private String m_szCode = "";
    /**
     * Copy of the phone taken when the code is sent. The order is refused if the phone field has
     * changed since then.
     */
    private String m_szMobileTemp = "";
    private String m_szPic = "";
    private String m_szExperttype = "无优惠";
    /**
     * Quantity from the add/sub view, starting at 1. It is sent with the order and multiplied into
     * the payment amount.
     */
    private int m_Value = 1;

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_order;
    }

    @Override
    protected void initVariables() {
        // The application object supplies the session id and the local user's profile used in the
        // form and the order request.
        m_application = (MyApplication) this.getApplication();
        m_entityDetail = getIntent().getParcelableExtra("item");
        m_szPic = getIntent().getStringExtra("pic");
        // Falls back to the "pic" extra when the item carries no image, so the header and the
        // submitted order both get a picture.
        if (m_entityDetail.image == null || m_entityDetail.image.equals(""))
            m_entityDetail.image = m_szPic;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("订购详情");

        m_layoutOrg = (RelativeLayout)getViewById(R.id.layout_org);
        m_textOrg = (TextView)getViewById(R.id.text_org);
        m_imageHeader = (ImageView)getViewById(R.id.image);
        m_textServer = (TextView)getViewById(R.id.text_server);
        m_textType = (TextView)getViewById(R.id.text_type);
        m_textPrice = (TextView)getViewById(R.id.text_price);

        m_layoutMode = (RelativeLayout)getViewById(R.id.layout_mode);
        m_textMode = (TextView)getViewById(R.id.text_mode);

        m_textCotent = (EditText)getViewById(R.id.text_content);
        m_textPhone = (EditText)getViewById(R.id.edit_phonel);
        m_textCode = (EditText)getViewById(R.id.edit_code);
        m_textSendCode = (TextView)getViewById(R.id.text_get_code);
        m_textMoney = (TextView)getViewById(R.id.text_money);
        m_layoutOrder = (LinearLayout)getViewById(R.id.layout_order);
        m_viewAddSub = (NumberAddSubView)findViewById(R.id.nb_addsub_view);

        // Prefills the phone field with the logged-in user's mobile. The user must still request a
        // code before ordering.
        m_textPhone.setText(m_application.GetLocalUserInfo().m_szMobile);
        setData();
        m_viewAddSub.setOnButtonClickListenter(new NumberAddSubView.OnButtonClickListenter() {
            @Override
            public void onButtonAddClick(View view, int value) {
                m_Value = value;
                // Updates the total from unit price and quantity. For example, price 12.5 with
                // value 3 shows "￥37.5".
                m_textMoney.setText("￥" + (float) (m_entityDetail.price * value));
            }

            @Override
            public void onButtonSubClick(View view, int value) {
                m_Value = value;
                m_textMoney.setText("￥" + (float) (m_entityDetail.price * value));
            }
        });
        m_layoutOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServerOrderDetailActivity.this,QYDetailActivity.class);
                intent.putExtra("uid",m_entityDetail.authentication_Id);
                jumpActivity(intent);
            }
        });
        m_layoutOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once so repeated taps cannot submit twice. Every
                // rejecting branch below turns it back on, and PostOrder's callbacks do the same
                // on failure.
                m_layoutOrder.setEnabled(false);
                if (m_textPhone.getText().toString().trim().equals("")) {
                    toast("请填写手机号！");
                    m_layoutOrder.setEnabled(true);
                } else if (!CMTool.getIsMobile(m_textPhone.getText().toString().trim())) {
                    toast("手机号有误，请填写正确的手机号！");
                    m_layoutOrder.setEnabled(true);
                } else if (m_textCode != null && (m_textCode.getText().toString().equals("") ||
                        !m_szCode.equals(m_textCode.getText().toString()))) {
                    toast("请填写正确的验证码");
                    m_layoutOrder.setEnabled(true);
                } else if (!m_textPhone.getText().toString().trim().equals(m_szMobileTemp)) {
                    toast("手机号改变，请重新填写手机号和验证码");
                    m_layoutOrder.setEnabled(true);
                } else if (m_entityDetail.id_Creator < 0) {
                    toast("暂无服务商信息");
                    m_layoutOrder.setEnabled(true);
                } else
                    PostOrder();
            }
        });
        m_textSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before OnSendCode so that no code, thread or countdown is
                // started while offline.
                if (!CMTool.CheckNetwork(ServerOrderDetailActivity.this)) {
                    toast("当前网络不可用，请检查网络设置");
                } else {
                    OnSendCode(SEND_CODE);
                }
            }
        });
        m_receiver = new SmsObserver(this, smsHandler);
        // Registered here and unregistered in onDestroy. The pair must stay together, or the
        // observer keeps running after the screen is gone.
        getContentResolver().registerContentObserver(SMS_INBOX, true, m_receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getContentResolver().unregisterContentObserver(m_receiver);
    }

    @Override
    protected void loadData() {
        // The form needs no remote data, so the success view is shown right away.
        updateSuccessView();
    }

    private void setData() {
        m_textServer.setText(m_entityDetail.base_Name);
        ImageLoaderUtil.defaultImage(m_imageHeader, m_entityDetail.image, R.mipmap.image_header);

        // The category may be absent, so the type label is cleared instead of being read from a
        // null object.
        if (m_entityDetail.kindFirst != null)
            m_textType.setText(m_entityDetail.kindFirst.base_Name);
        else
            m_textType.setText("");
        m_textPrice.setText("￥" + String.valueOf(m_entityDetail.price));
        m_textMoney.setText("￥" + String.valueOf(m_entityDetail.price));
        if (m_entityDetail.agencyName != null && !m_entityDetail.agencyName.equals(""))
            m_textOrg.setText(m_entityDetail.agencyName);
        else
            m_textOrg.setText("暂无服务商");
    }

    /**
     * Builds the order from the form and the item, posts it, and branches on the "statue" field of
     * the reply. "ok" either closes the screen for a free item or opens payment. "exist" closes
     * the screen. Any other value re-enables the button.
     */
    public void PostOrder() {
        if (m_entityDetail == null)
            return;

        // The real name is preferred, and the nickname is used when the real name is empty.
        String szNickName = StringUtils.isEmpty(m_application.GetLocalUserInfo().m_szRealName) ?
                m_application.GetLocalUserInfo().m_szNickName :
                m_application.GetLocalUserInfo().m_szRealName;
        CMTool.progressDialogShow(this, "请稍候...", false);
        Call<Object> call = null;
        // Price is sent in hundredths as a truncated long: 12.5 becomes 1250, and 0.129 becomes 12
        // because the cast drops the fraction.
        call = UtilHttpRequest.getIServerResource().FetchOrder(
                m_application.m_szSessionId,
                szNickName,
                m_textPhone.getText().toString().trim(),
                m_entityDetail.base_Id,
                m_entityDetail.base_Name,
                m_entityDetail.image,
                m_textCotent.getText().toString().trim(),
                m_entityDetail.id_Creator,
                m_entityDetail.authentication_Id,
                "FwService",
                (long) (m_entityDetail.price * 100),
                m_Value,
                "Android");

        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // With a null map the callback returns at once, and neither branch below runs.
                if(map == null){
                    return;
                }
                String result = map.get("statue");
                String orderNo = map.get("orderNo");
                if (result.equals("ok")) {
                    CMTool.progressDialogDismiss();
                    toast("提交成功，请到我订购的服务订单中查看");
                    // A free item has nothing to pay, so the screen just closes. Otherwise the
                    // order number from the reply is stored on the item and handed to the payment
                    // screen.
                    if (m_entityDetail.price == 0)
                        finish();
                    else {
                        finish();
                        Intent intent = new Intent(ServerOrderDetailActivity.this, ServerPayTypeActivity.class);
                        m_entityDetail.order_No = orderNo;
                        m_entityDetail.product_Name = m_entityDetail.base_Name;
                        // The total is passed as text: price 12.5 and quantity 2 give "25.0".
                        intent.putExtra("money", Double.valueOf(m_entityDetail.price) * m_Value + "");
                        intent.putExtra("item", m_entityDetail);
                        intent.putExtra("isMyserverOrder", false);
                        jumpActivity(intent);
                    }
                } else if (result.equals("exist")) {
                    CMTool.progressDialogDismiss();
                    toast("已经提交，请到我订购的服务订单中查看");
                    finish();
                } else {
                    CMTool.progressDialogDismiss();
                    toast("提交失败");
                    m_layoutOrder.setEnabled(true);
                }
            }

            @Override
            public void onFailure(String msg) {
                CMTool.progressDialogDismiss();
                m_layoutOrder.setEnabled(true);
            }
        });
    }

    /**
     * The phone is validated first. If it is valid, the number and a fresh code are recorded, the
     * SOAP send runs on its own thread, the send link is disabled, and a second thread waits for
     * the result before reporting it on the UI thread.
     */
    private void OnSendCode(String szSendCode) {
        m_szMobile = m_textPhone.getText().toString().trim();

        if (!CMTool.getIsMobile(m_szMobile))
            toast("请填写正确的手机号");
        else {
            m_szMobileTemp = m_szMobile;
            // Scales a random double to 0..10000 and formats it with zero padding and no decimals.
            // 0.04213 gives 421.3, which becomes "0421". Values at or above 9999.5 round to
            // "10000", which has five digits.
            m_szCode = String.format("%04.0f", 10000 * new SecureRandom().nextDouble());
            m_futureTask = new FutureTask<Object>(new CallSendCode(szSendCode));
            Thread sendCodeThread = new Thread(m_futureTask);
            sendCodeThread.start();

            // The send link stays unclickable until the countdown ends or the send is reported as
            // failed.
            m_textSendCode.setClickable(false);

            // Asks for the SMS receive permission so the observer can read incoming messages.
            // Neither outcome changes anything here.
            PermissionRequest.getPermissionUtil().requestReceiveSms(this, new PermissionRequest.PermissionCallback() {
                @Override
                public void onSuccessful(List grantedPermissions) {

                }

                @Override
                public void onFailure(List deniedPermissions) {

                }
            });

            // Waits for the send result, then reports it and starts the countdown
            Thread myThread = new Thread() {
                public void run() {
                    // Spins until the future completes, so this thread ends only after the SOAP
                    // call returns or throws.
                    while (!m_futureTask.isDone()) {

                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // get rethrows any exception from the call. The catch below then
                                // only logs it, leaving the send link unclickable.
                                String szRes = (String) m_futureTask.get();
                                boolean bIsInteger = false;
                                // Success is judged by the reply containing "success". The "0"
                                // returned when there is no response fails this test.
                                if (szRes.contains("success"))
                                    bIsInteger = true;
                                if (bIsInteger) {
                                    toast("验证码已发送至您的手机，请注意查收");
                                    new UpdateUITask().execute();
                                } else {
                                    toast("发送失败");
                                    m_textSendCode.setClickable(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            myThread.start();
        }
    }

    private SmsObserver m_receiver;
    /**
     * An empty handler whose only use is giving the observer a thread on which to deliver
     * onChange.
     */
    public Handler smsHandler = new Handler() {
    };

    /**
     * Reads the newest message body from the last ten minutes: the cutoff is now minus 600000 ms,
     * and rows are sorted newest first. Only the first row is checked. When it contains the
     * platform marker, the code field is filled with m_szCode.
     */
    public void getSmsFromPhone() {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{"body"};
        String where = "date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);

        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");

        // The provider may return no cursor, for example without read permission, and then nothing
        // happens.
        if (cur != null) {
            if (cur.moveToNext()) {
                String smsBody = cur.getString(cur.getColumnIndex("body"));
                if (smsBody != null && smsBody.contains("示例平台") && m_textCode != null) {
                    CMTool.getNum(smsBody);
                    m_textCode.setText(m_szCode);
                }
            }
        }
    }

    /**
     * Counts down in the background and publishes 60, 59 … 1 at one-second steps. When it
     * finishes, onPostExecute re-enables the send link and restores its label.
     */
    private class UpdateUITask extends AsyncTask<String, String, String> {
        protected String doInBackground(String[] objs) {
            int nCount = 60;
            while (nCount != 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The value is published before the decrement, so the label shows 60 first and 1
                // last, and the loop stops once nCount reaches 0.
                publishProgress(String.valueOf(nCount--));
            }
            return null;
        }

        protected void onPostExecute(String result) {
            m_textSendCode.setClickable(true);
            m_textSendCode.setText("获取验证码");
            m_textCode.invalidate();
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            m_textSendCode.setText(String.format("重新获取(%s)", values[0]));
            if (values[0].equals("9"))
                m_textCode.invalidate();
            super.onProgressUpdate(values);
        }
    }

    /**
     * Calls getSmsFromPhone on every change to the observed SMS provider. The context argument is
     * accepted but not used.
     */
    class SmsObserver extends ContentObserver {
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getSmsFromPhone();
        }
    }

    /**
     * Runs on the worker thread started in OnSendCode. It reads m_szMobile and m_szCode as they
     * were set just before the thread started.
     */
    private class CallSendCode implements Callable<Object> {
        String m_szSendCode = "";

        public CallSendCode(String szSendCodee) {
            m_szSendCode = szSendCodee;
        }

        @Override
        public Object call() throws Exception {
            HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
            ht.debug = true;
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER12);

            String szJsonStr = "";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("UserType", 0);
                // The message body is a JSON string holding the sender's user id, the target phone
                // and the content text with the code embedded.
                jsonObject.put("SendUserId", m_application.m_IMCImpl.GetLocalUserID());
                jsonObject.put("SendTime", "");
                jsonObject.put("ReceivePhoneNumber", m_szMobile);
                jsonObject.put("PlatForm", "Android");
                jsonObject.put("Content", "验证码：" + m_szCode + "【示例平台】");
                szJsonStr = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The method name given to the constructor, "Send" here, sets both the SOAP element
            // and, joined to the namespace, the SOAP action.
            SoapObject soapObject = new SoapObject(SERVICE_NS, m_szSendCode);
            soapObject.addProperty("jsonString", szJsonStr);
            envelope.bodyOut = soapObject;
            // The dotNet flag makes ksoap2 serialize the request in the form an ASMX service
            // expects.
            envelope.dotNet = true;
            ht.call(SERVICE_NS + m_szSendCode, envelope);
            String string = "";
            // Returns the first property of the response body as text. "0" is returned when the
            // envelope has no response.
            if (envelope.getResponse() != null) {
                SoapObject result = (SoapObject) envelope.bodyIn;
                string = result.getProperty(0).toString();
            } else {
                string = "0";
            }
            return string;
        }
    }
}
