/*
 * Edits one text field of the user's profile, chosen by the short SET_TYPE extra. PrepareUI sets
 * the title, the current value from the application's user info, the input type and a length limit
 * for that field. The right-hand title action runs OnBtnOK, which switches on the same type to a
 * per-field method that may validate the text, writes it into the local user info and calls
 * SetUserInfo with that field's server key. The screen closes only when the server answers ok, and
 * a nickname change also updates the current user in RongIM.
 */
package cn.galvorix.activity.mine.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IUserResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

import retrofit2.Call;

public class SetTextActivity extends BaseActivity {

    /**
     * Values expected in the SET_TYPE extra. SET_NULL is the default when the extra is missing,
     * and PrepareUI answers it by finishing the screen.
     */
    public static final short SET_NULL = -1;
    public static final short SET_USERINFO_THEME = 0;         // 个性签名
    public static final short SET_USERINFO_NICKNAME = 1;      // 用户昵称
    public static final short SET_USERINFO_REALNAME = 2;      // 真实姓名
    public static final short SET_USERINFO_ADDRESS = 3;       // 联系地址
    public static final short SET_USERINFO_TELEPHONE = 4;     // 联系电话
    public static final short SET_USERINFO_CELLPHONE = 5;     // 手机号码
    public static final short SET_USERINFO_EMAIL = 6;         // 电子邮箱

    private MyApplication m_application;

    private ImsUserInfo m_userInfo;

    /**
     * This initial value is replaced in initVariables by the extra, or by SET_NULL when the extra
     * is absent.
     */
    private short m_sSetType = SET_USERINFO_THEME;

    private EditText m_editText;

    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_text;
    }

    @Override
    protected void initVariables() {
        // 获取账户相关信息
        m_application = (MyApplication) getApplication();
        m_userInfo = m_application.GetLocalUserInfo();

        Intent intent = getIntent();
        // The caller must put a short; an extra stored as an int does not match getShortExtra, and
        // the default is returned.
        m_sSetType = intent.getShortExtra("SET_TYPE", SET_NULL);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setShowRight1(true);
        setTvRight1("修改");

        m_editText = (EditText) findViewById(R.id.set_editText);
    }

    @Override
    protected void loadData() {
        updateSuccessView();

        // PrepareUI runs here, after initViews has found m_editText.
        PrepareUI();
    }

    /********************************* LocalMethod - 本地方法 *************************************/

    // 初始化界面
    private void PrepareUI() {
        // Limits: 50 characters for signature, address and email, 10 for nickname and real name,
        // and 20 for both phone numbers. The phone and email fields also switch the keyboard type.
        switch (m_sSetType) {
            case SET_USERINFO_THEME:
                setTitle("个性签名");
                m_editText.setText(m_userInfo.m_szTheme);
                m_editText.setMinLines(3);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
            case SET_USERINFO_NICKNAME:
                setTitle("昵称");
                m_editText.setText(m_userInfo.m_szNickName);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case SET_USERINFO_REALNAME:
                setTitle("真实姓名");
                m_editText.setText(m_userInfo.m_szRealName);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case SET_USERINFO_ADDRESS:
                setTitle("联系地址");
                m_editText.setText(m_userInfo.m_szAddress);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
            case SET_USERINFO_TELEPHONE:
                setTitle("联系电话");
                m_editText.setText(m_userInfo.m_szTelephone);
                m_editText.setInputType(InputType.TYPE_CLASS_PHONE);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            case SET_USERINFO_CELLPHONE:
                setTitle("手机");
                m_editText.setText(m_userInfo.m_szMobile);
                m_editText.setInputType(InputType.TYPE_CLASS_PHONE);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            case SET_USERINFO_EMAIL:
                setTitle("电子邮箱");
                m_editText.setText(m_userInfo.m_szEmail);
                m_editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
            default:
                // An unknown type closes the screen; the focus request below still runs on the
                // existing view.
                finish();
                break;
        }

        m_editText.requestFocus();
    }

    // 修改
    private void OnBtnOK() {
        // There is no default branch, so with an unknown type the button does nothing.
        switch (m_sSetType) {
            case SET_USERINFO_THEME:
                OnSetTheme();
                break;
            case SET_USERINFO_NICKNAME:
                OnSetNickname();
                break;
            case SET_USERINFO_REALNAME:
                OnSetRealName();
                break;
            case SET_USERINFO_ADDRESS:
                OnSetAddress();
                break;
            case SET_USERINFO_TELEPHONE:
                OnSetTelephone();
                break;
            case SET_USERINFO_CELLPHONE:
                OnSetCellphone();
                break;
            case SET_USERINFO_EMAIL:
                OnSetEmail();
                break;
        }
    }

    /*********************************** Data - 数据操作 ******************************************/

    // 个性签名
    private void OnSetTheme() {
        // Like the other setters, this writes the local user info before the request, so the local
        // value stays changed even if the server refuses it.
        m_userInfo.m_szTheme = m_editText.getText().toString();
        SetUserInfo("theme", m_userInfo.m_szTheme);
    }

    // 设置昵称
    private void OnSetNickname() {
        String szNickName = m_editText.getText().toString();
        // The nickname is the only field that refuses empty text outright.
        if (StringUtils.isEmpty(szNickName)) {
            toast("昵称不能为空");
        } else {
            m_userInfo.m_szNickName = szNickName;
            SetUserInfo("nickname", m_userInfo.m_szNickName);
        }
    }

    // 设置真实姓名
    private void OnSetRealName() {
        m_userInfo.m_szRealName = m_editText.getText().toString();
        SetUserInfo("realname", m_userInfo.m_szRealName);
    }

    // 设置电子邮箱
    private void OnSetEmail() {
        // The text is accepted when StringUtils reports the field empty or CMTool accepts it as an
        // email address; otherwise nothing is written or sent.
        if (StringUtils.isEmpty(m_editText) || CMTool.getIsEmail(m_editText.getText().toString())) {
            m_userInfo.m_szEmail = m_editText.getText().toString();
            SetUserInfo("email", m_userInfo.m_szEmail);
        } else {
            toast("请填写正确邮箱格式");
        }
    }

    // 设置手机号码
    private void OnSetCellphone() {
        // Same rule as the email, using CMTool's mobile number check.
        if (StringUtils.isEmpty(m_editText) || CMTool.getIsMobile(m_editText.getText().toString())) {
            m_userInfo.m_szMobile = m_editText.getText().toString();
            SetUserInfo("mobile", m_userInfo.m_szMobile);
        } else {
            toast("请填写正确手机号");
        }
    }

    // 设置联系电话
    private void OnSetTelephone() {
        m_userInfo.m_szTelephone = m_editText.getText().toString();
        SetUserInfo("telephone", m_userInfo.m_szTelephone);
    }

    // 设置联系地址
    private void OnSetAddress() {
        m_userInfo.m_szAddress = m_editText.getText().toString();
        SetUserInfo("address", m_userInfo.m_szAddress);
    }

    // 设置用户信息
    private void SetUserInfo(final String key, String value) {
        // key is final because the callback reads it to decide whether to update RongIM.
        IUserResource iUserResource = UtilHttpRequest.getIUserResource();
        Call<Object> call = iUserResource.SetUserInfo(key, value, m_application.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                try {
                    // A ret other than ok, a missing ret (equals then throws and is caught), or a
                    // failed request only shows an error toast and keeps the screen open for
                    // another try.
                    if (map.get("ret").equals("ok")) {
                        if (key.equals("nickname")) {
                            // Builds the IM user from the application's local user info: its id
                            // turned into a string, its nickname, and a header image URL that
                            // CMTool derives from three of its fields.
                            UserInfo user = new UserInfo("" + m_application.GetLocalUserID(),
                                    m_application.GetLocalUserInfo().m_szNickName,
                                    Uri.parse(CMTool.getUserHeaderImageUrl(m_application.GetLocalUserInfo().m_ulHeaderPhoto,
                                            m_application.GetLocalUserInfo().m_ulUserHeader,
                                            m_application.GetLocalUserInfo().m_ulUserID)));
                            RongIM.getInstance().setCurrentUserInfo(user);
                        }

                        // The screen closes only after a successful save, with the same slide-out
                        // animation as the region screen.
                        finish();
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    } else {
                        CMTool.toast("系统异常，请重试！");
                    }
                } catch (Exception e) {
                    CMTool.toast("系统异常，请重试！");
                }
            }

            @Override
            public void onFailure(String message) {
                CMTool.toast("系统异常，请重试！");
            }
        });

    }
}
