/*
 * Lets the local user edit their own nickname, phone, email or remark within one group, with the
 * field chosen by the short "SET_TYPE" intent extra. initVariables reads the extras and looks up
 * the cached member entry for the local user ID. initViews binds both edit boxes, and PrepareUI
 * then sets up the one that matches the type, or finishes the activity for any other value.
 * Tapping the right title button routes through OnBtnOK to a per-field handler. That handler
 * checks the input, writes it into the member entry and sends it to the server as one key/value
 * pair. On an "ok" reply the activity closes and posts a "SET_GROUPMEMBER" event.
 */
package cn.galvorix.activity.contacts.group;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IGroupResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * (内部)修改群组成员昵称、手机、邮箱、备注信息
 */
public class GroupMemberSettingTextActivity extends BaseActivity {
    private MyApplication m_application;
    /**
     * Holds -1 when the "groupid" extra is absent, and that value is still sent unchanged with the
     * request.
     */
    private long m_ulGroupID;
    private ImsGroupMemberItem m_memberItem;

    //设置类型
    public static final short SET_USERINFO_NICKNAME = 1;
    public static final short SET_USERINFO_CELLPHONE = 2;
    public static final short SET_USERINFO_EMAIL = 3;

    public static final short SET_USERINFO_REMARK = 4;
    public static final short SET_NULL = -1;		//无效
    /**
     * Decides both which edit box is shown and which key is sent; SET_NULL or any unknown value
     * closes the screen in PrepareUI.
     */
    private short m_sSetType;

    /**
     * m_editText serves the nickname, phone and email types; m_remark is shown only for the remark
     * type, which hides m_editText.
     */
    private EditText m_editText, m_remark;		//允许编辑的属性

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_text;
    }

    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    @Override
    protected void initVariables() {
        //设置状态
        m_sSetType = getIntent().getShortExtra("SET_TYPE", SET_NULL);
        m_ulGroupID = getIntent().getLongExtra("groupid", -1L);
        m_application = (MyApplication) getApplication();

        // Looks up the local user's own entry in this group; the result may be null, which
        // PrepareUI handles.
        m_memberItem = m_application.m_GroupMgrImpl.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setShowRight1(true);
        setTvRight1("修改");

        //绑定控件
        m_editText = (EditText) findViewById(R.id.set_editText);
        m_remark = (EditText) findViewById(R.id.remark);

        //准备好所有元件，根据类型来显示
        PrepareUI();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void PrepareUI(){
        // Without a cached member entry the fields start empty; a save still goes to the server.
        if (m_memberItem == null) {
            m_memberItem = new ImsGroupMemberItem();
        }
        switch (m_sSetType) {
            case SET_USERINFO_NICKNAME:
                setTitle("群昵称");
                m_editText.setText(m_memberItem.m_szMemberName);
                // Length caps differ per type: 10 for nickname, 20 for phone, 30 for email and 50
                // for remark.
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                m_editText.requestFocus();
                break;
            case SET_USERINFO_CELLPHONE:
                setTitle("电话");
                m_editText.setText(m_memberItem.m_szMemberMobile);
                m_editText.setInputType(InputType.TYPE_CLASS_PHONE);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                m_editText.requestFocus();
                break;
            case SET_USERINFO_EMAIL:
                setTitle("电子邮箱");
                m_editText.setText(m_memberItem.m_szMemberEmail);
                m_editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                m_editText.requestFocus();
                break;
            case SET_USERINFO_REMARK:
                setTitle("备注");
                m_editText.setVisibility(View.GONE);
                m_remark.setVisibility(View.VISIBLE);
                m_remark.setText(m_memberItem.m_szMemberRemark);
                m_remark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                m_remark.requestFocus();
                break;
            default:
                // An unknown type closes the screen at once, so OnBtnOK's default branch is not
                // reached in normal use.
                finish();
                break;
        }
    }

    private void OnBtnOK() {

        // Must follow the same type as PrepareUI, since the nickname, phone and email handlers
        // read m_editText while the remark handler reads m_remark.
        switch (m_sSetType) {
            case SET_USERINFO_NICKNAME:
                OnSetNickname();
                break;
            case SET_USERINFO_CELLPHONE:
                OnSetCellphone();
                break;
            case SET_USERINFO_EMAIL:
                OnSetEmail();
                break;
            case SET_USERINFO_REMARK:
                OnSetRemark();
                break;
            default:
                break;
        }
    }

    //设置昵称
    private void OnSetNickname(){
        //判断数据有效性
        String szNickName = m_editText.getText().toString();
        // Only the nickname rejects empty input; phone and email skip their format check when
        // empty, so an empty value is sent and clears them.
        if (szNickName.equals("")) {
            toast("昵称不能为空");
            return;
        }
        // The local entry is changed before the request, so it keeps the new value even if the
        // server call then fails.
        m_memberItem.m_szMemberName = szNickName;

        SetGroupUserInfo("name", szNickName);
    }

    //设置电子邮箱
    private void OnSetEmail(){
        //判断数据有效性
        if(!StringUtils.isEmpty(m_editText)) {
            if(!CMTool.getIsEmail(m_editText.getText().toString())) {
                toast("请填写正确邮箱格式");
                return;
            }
        }

        m_memberItem.m_szMemberEmail = m_editText.getText().toString();

        SetGroupUserInfo("email", m_memberItem.m_szMemberEmail);
    }

    //设置手机
    private void OnSetCellphone(){
        //判断数据有效性
        if(!StringUtils.isEmpty(m_editText)){
            if(!CMTool.getIsMobile(m_editText.getText().toString())){
                toast("请填写正确手机号");
                return;
            }
        }

        m_memberItem.m_szMemberMobile = m_editText.getText().toString();

        SetGroupUserInfo("mobile",m_memberItem.m_szMemberMobile);
    }

    /**
     * The remark has no validation, so any text up to the 50-character cap is sent.
     */
    private void OnSetRemark(){
        m_memberItem.m_szMemberRemark = m_remark.getText().toString();

        SetGroupUserInfo("remark",m_memberItem.m_szMemberRemark);
    }

    private void SetGroupUserInfo(String key, String value){
        IGroupResource iGroupResource = UtilHttpRequest.getIGroupResource();
        // Each request changes one field, named by the key "name", "mobile", "email" or "remark",
        // and is scoped by the session ID and the group ID.
        Call<Object> call = iGroupResource.SetGroupUserInfo(key,value,MyApplication.m_szSessionId,m_ulGroupID);

        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                try{
                    // A reply without "ret" throws a NullPointerException here, which the catch
                    // turns into the same retry toast.
                    if(map.get("ret").equals("ok")){
                        // Only an "ok" reply closes the screen and posts the event; any other
                        // value keeps the user on this screen to retry.
                        finish();
                        EventBus.getDefault().post(new EventBaseModel("SET_GROUPMEMBER"));
                    }else{
                        toast("系统异常，请重试！");
                    }
                }catch (Exception e){
                    toast("系统异常，请重试！");
                }
            }

            @Override
            public void onFailure(String error) {
                // Shows the retry toast on a failed request; the local entry already holds the new
                // value at this point.
                toast("系统异常，请重试！");
            }
        });
    }
}
