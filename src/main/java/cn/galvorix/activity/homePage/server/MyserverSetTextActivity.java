/*
 * Edits one text value for a caller and returns it. The caller picks the field with a short
 * "SET_TYPE" extra and may prefill "SET_TEXT". PrepareUI then sets the title, hint, length limit,
 * input type and gravity for that field. The confirm button returns the trimmed text under
 * "SET_TEXT" with RESULT_OK.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

public class MyserverSetTextActivity extends BaseActivity{
    private EditText m_editText;
    private short m_sSetType;
    private MyApplication m_application;
    /**
     * Codes for the "SET_TYPE" extra. SET_NULL is also the default when the extra is absent, and
     * like any unlisted code it makes PrepareUI close the screen.
     */
    public static final short SET_NULL = -1;//初始为空
    public static final short SET_NAME = 1;//需求方名称
    public static final short SET_DESCRIBE = 2;//需求简述
    public static final short SET_PRICE = 4;//需求价格
    public static final short SET_EMAIL = 5;//邮箱
    public static final short SET_SERVERDESCRIBE = 6;//服务详细信息
    public static final short SET_SERVERPRICE = 7;//服务报价
    public static final short SET_NEEDDESCRIBE = 8;//需求详细信息
    public static final short SET_PHONE = 9;//电话号码
    public static final short SET_DESCRIBE_SERVER=12;
    private String m_szText;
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
        m_application = (MyApplication)getApplication();
        // getShortExtra only matches a value stored as a short. An int extra, such as an uncast
        // SET_NAME, falls back to SET_NULL, so callers must cast to short.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", SET_NULL);
        m_szText = getIntent().getStringExtra("SET_TEXT");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setShowRight1(true);
        setTvRight1("确认");
        m_editText = (EditText)findViewById(R.id.set_editText);
        m_editText.setText(m_szText);
        PrepareUI();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }
    /**
     * Each case configures one field. setFilters replaces any earlier filters, and the email,
     * service description and service brief fields set no LengthFilter here.
     */
    private void PrepareUI(){
        switch (m_sSetType){
            case SET_NAME:
                setTitle("需求方名称");
                m_editText.setHint("最多输入30个字!");
                m_editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
                break;
            case SET_SERVERDESCRIBE:
                setTitle("服务详细信息");
                m_editText.setHint("请输入服务详细信息");
                m_editText.setGravity(Gravity.TOP);
                break;
            case SET_DESCRIBE:
                setTitle("需求简述");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
                break;
            case SET_PRICE:
                setTitle("需求价格");
                m_editText.setHint("此处为意向价格，最终价格需要与服务机构洽谈");
                // TYPE_CLASS_NUMBER alone shows a digit keyboard without the decimal or sign
                // flags.
                m_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case SET_EMAIL:
                setTitle("邮箱");
                m_editText.setHint("请输入邮箱");
                break;
            case SET_PHONE:
                setTitle("手机号");
                m_editText.setHint("请输入手机号");
                m_editText.setInputType(InputType.TYPE_CLASS_PHONE);
                m_editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
                break;
            case SET_SERVERPRICE:
                setTitle("服务价格");
                m_editText.setHint("请输入服务价格");
                m_editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
                m_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                TextView m_textTip=(TextView)findViewById(R.id.text_tip);
                m_textTip.setText("此处填写的是服务的最低价格，关于价格的确定还需要供需双方协商确定");
                m_textTip.setVisibility(View.VISIBLE);
                break;
            case SET_NEEDDESCRIBE:
                setTitle("需求详细信息");
                m_editText.setHint("字数限制20~600字");
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                m_editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(600)});
                break;
            case SET_DESCRIBE_SERVER:
                setTitle("服务简述");
                m_editText.setHint("请输入服务简述!");
                break;
            // For a missing or unknown type, finish is requested, but the method still goes on to
            // requestFocus, and the activity ends after the current callbacks.
            case SET_NULL:
            default:
                finish();
                break;
        }
        m_editText.requestFocus();
    }
    private void OnBtnOK(){
        Intent intent = new Intent();
        // The text is trimmed, so leading and trailing spaces are dropped and an all-blank entry
        // comes back as an empty string.
        intent.putExtra("SET_TEXT", m_editText.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }
}
