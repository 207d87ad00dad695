/*
 * Shows one withdrawal record, looked up by the id passed from the record list. initVariables
 * creates a placeholder record holding only that id, loadData asks the wealth service for the
 * details, and the callback replaces the placeholder with the first record returned. It then fills
 * in the status and its colour, the amount, the time, the mobile number and the bank details.
 */
package cn.galvorix.activity.mine.wealth;

import android.os.Bundle;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IMyWealth;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.RedEnvelopeGetMoney;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.MyWealthViewModel;

import java.text.DecimalFormat;
import java.util.List;

import retrofit2.Call;

/**
 * 提现记录查看
 */

public class EncashmentRecordViewActivity extends BaseActivity {

    /**
     * Holds the id from the intent until the response replaces it with the full record.
     */
    private RedEnvelopeGetMoney m_redEnvelopeGetMoney;
    private MyApplication m_application;
    private TextView m_textState, m_textEnchashment,m_textTime,m_textEncashmentInfo,m_textMoblie;

    @Override
    public int getMainLayout() {
        return R.layout.activity_encashment_record_view;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_redEnvelopeGetMoney = new RedEnvelopeGetMoney();
        // If the extra is missing, the id is 0 and that id is still requested.
        m_redEnvelopeGetMoney.m_ulGetMoneyID = getIntent().getLongExtra("getmoneyid",0L);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("提现记录");
        m_textState = (TextView) findViewById(R.id.text_state);
        m_textEnchashment = (TextView) findViewById(R.id.text_enchashment);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textEncashmentInfo = (TextView) findViewById(R.id.text_encashment_info);
        m_textMoblie = (TextView) findViewById(R.id.text_moblie);
    }

    @Override
    protected void loadData() {
        FetchNews();
        // Called right after the request starts, not in the callback, so the page appears before
        // the details arrive.
        updateSuccessView();
    }

    private void FetchNews(){
        IMyWealth iMyWealth = UtilHttpRequest.getIMyWealth();
        String getMoneyId = m_redEnvelopeGetMoney.m_ulGetMoneyID + "";
        Call<Object> call = iMyWealth.FetchEncashmentInfoView(getMoneyId);
        MyWealthViewModel.FetchEncashmentInfoView(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // With an empty result the placeholder is kept, and it is what gets drawn below.
                if (!StringUtils.isEmpty(list)){
                    m_redEnvelopeGetMoney = (RedEnvelopeGetMoney) list.get(0);
                }
                // Skips updating the views if the activity is already closing when the response
                // arrives.
                if (!isFinishing()){
                    long ulState = m_redEnvelopeGetMoney.m_ulState;
                    if (ulState == 0) {//正在提现中
                        m_textState.setText("正在提现中");
                        m_textState.setTextColor(getResources().getColor(R.color.selector_gray_text_color));
                    } else if (ulState == 1) {
                        m_textState.setText("提现成功");
                        m_textState.setTextColor(getResources().getColor(R.color.green));
                    } else { //提现失败
                        // Any state other than 0 or 1 is shown as failed, with a note that the
                        // money went back to the cash balance.
                        m_textState.setText("提现失败(银行账户信息错误,提现金额已退回我的现金)");
                        m_textState.setTextColor(getResources().getColor(R.color.red));
                    }
                    DecimalFormat df = new DecimalFormat("######0.00");
                    double money = Double.parseDouble(m_redEnvelopeGetMoney.m_szGetMoney);
                    // Shown as an outflow, so "100" becomes "-100.00".
                    m_textEnchashment.setText("-"+df.format(money));
                    m_textTime.setText(String.format("提现时间: %s", CMTool.getNewsFormatedTime(m_redEnvelopeGetMoney.m_ulEnchashmentDate)));
                    m_textMoblie.setText(m_redEnvelopeGetMoney.m_szMobile);
                    String bankNumber = m_redEnvelopeGetMoney.m_szBankNumber;
                    // Keeps only the last five characters, so "6222021234567890" becomes "67890";
                    // the number must be at least five characters long or substring throws.
                    bankNumber = bankNumber.substring(bankNumber.length()-5);
                    String encashmentInfo = m_redEnvelopeGetMoney.m_szBankName +"("+
                            bankNumber +") "+ m_redEnvelopeGetMoney.m_szBankAccountHolder;
                    m_textEncashmentInfo.setText(encashmentInfo);
                }
            }
            @Override
            public void onFailure(String message) {
                // On failure the views keep their layout defaults.
                if (message != null && message.equals(Cmd.HttpResultEmpty)){

                }
            }
        });
    }
}
