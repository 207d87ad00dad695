/*
 * First step of a cash withdrawal: reads the available balance from the "mymoney" extra, limits
 * the typed amount to two decimals, checks it against the balance and opens EncashmentBankActivity
 * with both values. Before launching, it stores itself in the static m_instance so the bank screen
 * can close it after a successful submission.
 */
package cn.galvorix.activity.mine.wealth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

public class EncashmentActivity extends BaseActivity{
    private EditText m_editEncashment;
    private Button m_enchashmentNextBtn;
    private double m_dMyMoney;

    /**
     * Set only when moving on to the bank screen, which finishes this screen and clears the field
     * on success.
     */
    public static EncashmentActivity m_instance = null;

    @Override
    public int getMainLayout() {
        return R.layout.activity_encashment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        m_dMyMoney=getIntent().getDoubleExtra("mymoney",0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("现金提现");
        m_enchashmentNextBtn = (Button) findViewById(R.id.enchashment_next_btn);
        m_editEncashment = (EditText) findViewById(R.id.edit_encashment);
        m_editEncashment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // 最多保留两位小数，且不允许以小数点开头
                String temp = edt.toString();
                // Position of the decimal point, or -1 if there is none.
                int d = temp.indexOf(".");
                if(d>=0)
                {
                    // More than two digits after the point: "12.345" has d=2 and 6-2-1=3 digits,
                    // so the character at index 5 is removed, giving "12.34"; the edit fires this
                    // watcher again.
                    if(temp.length()-d-1>2)
                    {
                        edt.delete(d+3, d+4);
                    } else if(d==0)
                    {
                        // A leading point is removed, so ".5" becomes "5".
                        edt.delete(d, d+1);
                    }
                }

            }
        });
        m_enchashmentNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input is rejected before parsing.
                if (m_editEncashment.getText().toString().equals("")) {
                    toast("请输入您的提现金额");
                } else {
                    double dEncashment=Double.parseDouble(m_editEncashment.getText().toString());
                    // Checks run in order: over balance, then negative, then zero; with a balance
                    // of 50 and input 80 the toast shows the 50.
                    if (m_dMyMoney < dEncashment) {
                        toast("当前现金为"+m_dMyMoney+"元，提现不能超出可提现金额");
                    } else if(dEncashment<0){
                        toast("您的提现金额不正确，不能提现。");
                    }else if(dEncashment==0){
                        toast("您的提现金额不能为0，请输入您的提现金额。");
                    } else {
                        // Recorded so EncashmentBankActivity can finish this screen once the
                        // withdrawal succeeds.
                        m_instance = EncashmentActivity.this;
                        Intent mintent = new Intent(EncashmentActivity.this, EncashmentBankActivity.class);
                        mintent.putExtra("mymoney", m_dMyMoney);
                        mintent.putExtra("encashmentmoney", dEncashment);
                        startActivity(mintent);
                        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }
}
