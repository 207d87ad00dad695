/*
 * Offers a single-field text editor for one of several technology, patent or service properties.
 * The caller passes the field kind as the short extra "SET_TYPE" and the current value as
 * "SET_TEXT". PrepareUI then adapts the title, hint, length limit and shape of the field to that
 * kind. On confirm, OnBtnOK checks the decimal places for the investment-amount kind and returns
 * the trimmed text under "SET_TEXT".
 */
package cn.galvorix.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

/**
 * 通用设置文字界面
 */
public class TechSetTextActivity extends BaseActivity {
    private EditText m_editText;

    private String m_szText;
    /**
     * One of the SET_ constants below; it picks the UI configuration in PrepareUI and the
     * validation in OnBtnOK.
     */
    private short m_sSetType;

    /**
     * Values a caller passes as "SET_TYPE"; SET_NULL marks a missing or unknown kind.
     */
    public static final short SET_NULL = -1;
    public static final short SET_PATENT_NAME = 0;// 专利名称
    public static final short SET_PATENT_ID = 1;// 专利号
    public static final short SET_PATENT_OVERVIEW = 2;// 技术概况
    public static final short SET_TECH_OVERVIEW = 3;// 技术概况
    public static final short SET_TECHNOLOGY_NAME = 4;// 技术名称
    public static final short SET_SERVICE_NAME = 5;// 服务名称
    public static final short SET_SERVICE_DETAIL = 6;// 服务详细
    public static final short SET_FIND_PATENT_NAME = 7;// 找专利名称
    public static final short SET_FIND_PATENT_OVERVIEW = 8;// 找专利技术概括
    public static final short SET_FIND_TECH_NAME = 9;// 找技术名称
    public static final short SET_FIND_TECH_DETAIL = 10;// 技术详细
    public static final short SET_FIND_TECH_INVESTMENT_AMOUNTS = 11;// 愿意投资金额
    public static final short SET_FIND_SERVICE_NAME = 12;// 找服务名称

    @Override
    public void action_Right1(View view) {
        OnBtnOK();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_text;
    }

    @Override
    protected void initVariables() {
        // A missing extra yields SET_NULL, which PrepareUI's default branch turns into finishing
        // the screen.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", SET_NULL);
        m_szText = getIntent().getStringExtra("SET_TEXT");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setShowRight1(true);
        setTvRight1("确认");
        m_editText = (EditText) findViewById(R.id.set_editText);
        // The incoming value is placed before PrepareUI, which runs later in loadData, adds any
        // length filter.
        m_editText.setText(m_szText);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        // Runs after the content view is made visible, so the title and field setup follow the
        // success state.
        PrepareUI();
    }

    private void PrepareUI() {
        switch (m_sSetType) {
            case SET_PATENT_NAME:
                setTitle("专利名称");
                m_editText.setHint("最多输入25个字!");
                // setFilters replaces the field's filter list; LengthFilter(25) stops typed input
                // beyond 25 characters.
                m_editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(25)
                });
                break;
            case SET_PATENT_ID:
                setTitle("专利号");
                m_editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(50)
                });
                break;
            case SET_PATENT_OVERVIEW:
                setTitle("技术概况");
                m_editText.setHint("技术概况最少输入20个字以上!");
                // Long-description kinds get a tall field of at least 10 lines, with text starting
                // at the top.
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                break;
            case SET_TECH_OVERVIEW:
                setTitle("技术概况");
                m_editText.setHint("技术概况最少输入20个字以上!");
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                break;
            case SET_TECHNOLOGY_NAME:
                setTitle("技术名称");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(25)
                });
                break;
            case SET_SERVICE_NAME:
                setTitle("服务名称");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(25)
                });
                break;
            case SET_SERVICE_DETAIL:
                setTitle("详细描述");
                m_editText.setHint("详细描述最少输入20个字以上!");
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                break;
            case SET_FIND_PATENT_NAME:
                setTitle("需求标题");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(25)
                });
                break;
            case SET_FIND_PATENT_OVERVIEW:
                setTitle("技术概况");
                m_editText.setHint("技术概况最少输入20个字以上!");
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                break;
            case SET_FIND_TECH_NAME:
                setTitle("需求标题");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(25)
                });
                break;
            case SET_FIND_TECH_DETAIL:
                setTitle("详细描述");
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                m_editText.setHint("详细描述最少输入20个字以上!");
                break;
            case SET_FIND_TECH_INVESTMENT_AMOUNTS:
                setTitle("愿意投资额度（元）");
                m_editText.setHint("请填写正确金额格式！如：10000");
                // A numeric keyboard that allows a decimal point and a sign; the two-decimal limit
                // is checked only on confirm.
                m_editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                m_editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(50)
                });
                break;
            case SET_FIND_SERVICE_NAME:
                setTitle("服务标题");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(25)
                });
                break;
            default:
                // Any unlisted kind closes the screen, and the focus request below still runs.
                finish();
        }
        m_editText.requestFocus();
    }

    private void OnBtnOK() {
        // Only the investment-amount kind is validated before returning.
        if (m_sSetType == SET_FIND_TECH_INVESTMENT_AMOUNTS) {
            String szRev = m_editText.getText().toString().trim();
            if (m_editText.getText().toString().trim().contains(".")) {
                int decimalsDigits = szRev.lastIndexOf(".");
                // Counts the characters after the last dot. For example, "12.345" has its last dot
                // at index 2, so 6 - 2 - 1 = 3 > 2 and the input is rejected. "12.5" gives 1 and
                // passes.
                if (m_editText.getText().toString().trim().length() - decimalsDigits - 1 > 2) {
                    // The error is shown on the field, and the method returns without a result, so
                    // the screen stays open.
                    m_editText.setError("小数点后最多只能保留两位小数");
                    return;
                }
            }
        }
        Intent intent = new Intent();
        // The same key as the input extra; the caller reads the trimmed text back from it.
        intent.putExtra("SET_TEXT", m_editText.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
