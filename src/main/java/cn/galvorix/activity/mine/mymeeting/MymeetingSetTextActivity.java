/*
 * Screen for editing the text of one meeting field, reused for many fields and chosen by the short
 * "SET_TYPE" extra. initVariables reads the type and starting text, and initViews puts the text
 * into the EditText, parsing it as HTML for the meeting content field. loadData calls PrepareUI to
 * set the title, hint, length filter or input type for that type; an unknown type finishes the
 * screen. The confirm button runs OnBtnOK, which trims the text, validates some types, and returns
 * the text as "SET_TEXT" with RESULT_OK.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;

/**
 * 设置我的会议文本
 */
public class MymeetingSetTextActivity extends BaseActivity {

    /**
     * Possible values of the SET_TYPE extra. SET_NULL is the default when the extra is missing and
     * leads to finish in PrepareUI; no constant uses the value 1.
     */
    public static final short SET_NULL = -1;
    public static final short SET_MEETING_NAME = 0;
    public static final short SET_SPCIFIC_LOCATION = 2;
    public static final short SET_HOST = 3;
    public static final short SET_UNDERTAKE = 4;
    public static final short SET_SIGNUP_TELEPHONE = 5;
    public static final short SET_NUMBER = 6;
    public static final short SET_TIKET_NAME = 7;
    public static final short SET_TIKETPRICE = 8;
    public static final short SET_NOTICE_TELEPHONE = 9;
    public static final short SET_EMAIL = 10;
    public static final short SET_MEETING_CONTENT = 11;
    public static final short SET_HOST_PERSON = 12;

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
        Intent intent = getIntent();
        // getShortExtra returns the default when the extra was stored as another type, such as
        // int, so callers must put a short.
        m_sSetType = intent.getShortExtra("SET_TYPE", SET_NULL);
        m_szText = intent.getStringExtra("SET_TEXT");
    }

    private EditText m_editText;
    private short m_sSetType;
    private String m_szText;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setShowRight1(true);
        setTvRight1("确认");
        m_editText = (EditText) findViewById(R.id.set_editText);
        if(m_sSetType == SET_MEETING_CONTENT){
            // Renders stored HTML as styled text; OnBtnOK later reads it back through toString,
            // which returns plain text without tags.
            m_editText.setText(Html.fromHtml(m_szText));
        }else{
            m_editText.setText(m_szText);
        }
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        PrepareUI();
    }

    private void PrepareUI(){
        switch (m_sSetType){
            case SET_MEETING_NAME:{
                setTitle("会议名称");
                m_editText.setHint("最多输入25个字!");
                // setFilters replaces any existing filters; LengthFilter(25) refuses characters
                // that would push the text past 25.
                m_editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
                break;
            }
            case SET_SPCIFIC_LOCATION:{
                setTitle("详细地址");
                m_editText.setHint("最多输入30个字!");
                m_editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
                break;
            }
            case SET_HOST:{
                setTitle("主办单位");
                m_editText.setHint("主办单位最多输入25个字!");
                m_editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
                break;
            }
            case SET_UNDERTAKE:{
                setTitle("承办单位");
                m_editText.setHint("承办单位最多输入25个字!");
                m_editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
                break;
            }
            case SET_SIGNUP_TELEPHONE:{
                setTitle("报名电话");
                m_editText.setInputType(InputType.TYPE_CLASS_PHONE);
                m_editText.setHint("请输入报名电话!");
                break;
            }
            case SET_NUMBER:{
                setTitle("会场限定人数");
                m_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                m_editText.setHint("请输入会场限定人数!");
                break;
            }
            case SET_TIKET_NAME:{
                setTitle("票种名称");
                m_editText.setHint("请输入票种名称!");
                break;
            }
            case SET_TIKETPRICE:{
                setTitle("票价");
                // An empty price is allowed because OnBtnOK does no check for this type.
                m_editText.setHint("留空表示免费!");
                m_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            }
            case SET_NOTICE_TELEPHONE:{
                setTitle("通知电话");
                m_editText.setInputType(InputType.TYPE_CLASS_PHONE);
                m_editText.setHint("用于发送审核会议结果信息，请如实填写手机号码!");
                break;
            }
            case SET_EMAIL:{
                setTitle("通知邮箱");
                m_editText.setHint("用于发送审核会议结果信息，请如实填写!");
                break;
            }
            case SET_MEETING_CONTENT:{
                setTitle("会议介绍");
                // Only the hint shows the 20–600 range; the range itself is enforced in OnBtnOK.
                m_editText.setHint("字数限制20~600字!");
                m_editText.setMinLines(10);//设置最小行数
                m_editText.setGravity(Gravity.TOP);
                break;
            }
            case SET_HOST_PERSON:{
                setTitle("主办人信息");
                m_editText.setHint("主办人信息最多输入25个字!");
                m_editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
                break;
            }
            default:{
                // Unknown types close the screen; the requestFocus below still runs on the
                // finishing activity.
                finish();
                break;
            }
        }
        m_editText.requestFocus();
    }

    private void OnBtnOK(){
        // Trimmed first, so "  abc  " is returned as "abc" and whitespace-only input counts as
        // empty.
        m_szText = m_editText.getText().toString().trim();
        switch (m_sSetType){
            case SET_NUMBER:{
                if(m_szText.isEmpty()){
                    toast("请输入会场限定人数!");
                    return;
                }
                if(!CMTool.isInteger(m_szText)){
                    toast("请正确输入会场限定人数!");
                    return;
                }
                break;
            }
            case SET_NOTICE_TELEPHONE:{
                if(m_szText.isEmpty()){
                    toast("请输入通知电话!");
                    return;
                }
                if(!CMTool.getIsMobile(m_szText)){
                    toast("请正确输入通知电话!");
                    return;
                }
                break;
            }
            case SET_EMAIL:{
                if(m_szText.isEmpty()){
                    toast("请输入通知邮箱!");
                    return;
                }
                if(!CMTool.getIsEmail(m_szText)){
                    toast("请正确输入通知邮箱!");
                    return;
                }
                break;
            }
            case SET_MEETING_CONTENT:{
                if(m_szText.isEmpty()){
                    toast("请输入会议介绍!");
                    return;
                }
                // Length counts UTF-16 chars. For example, 19 characters are rejected while 20
                // through 600 pass.
                if(m_szText.length() < 20 || m_szText.length() > 600){
                    toast("请正确输入会议介绍(20~600字)!");
                    return;
                }
                break;
            }
            // Types without a case here return any text, including empty.
            default:{
                break;
            }
        }
        Intent intent = new Intent();
        // The result carries only the text, so the caller must remember which type it asked for.
        intent.putExtra("SET_TEXT", m_szText);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
