/*
 * Shows the user's cash balance, read from the "mymoney" extra, formatted to two decimals. The
 * main button opens the withdrawal screen only when the balance is above zero, and the title's
 * right-hand action opens the withdrawal record list. A MyWealth event delivered to the subscriber
 * method replaces the balance, so both the displayed amount and the amount passed to the
 * withdrawal screen follow the latest value.
 */
package cn.galvorix.activity.mine.wealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.MyWealth;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;

/**
 * 我的余额
 */


public class MyWealthActivity extends BaseActivity {
    private Button m_enchashmentBtn;
    private TextView m_textMyWealth;
    /**
     * Starts from the intent extra and is later updated by MyWealth events.
     */
    private double m_dMyMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // If the extra is missing the balance is 0.0, which blocks withdrawal.
        m_dMyMoney = getIntent().getDoubleExtra("mymoney",0.0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的余额");
        setShowRight1(true);
        setTvRight1("提现记录");
        m_enchashmentBtn = (Button) findViewById(R.id.enchashment_btn);
        m_textMyWealth = (TextView) findViewById(R.id.text_my_wealth);
        DecimalFormat df = new DecimalFormat("######0.00");
        m_textMyWealth.setText("￥"+df.format(m_dMyMoney));
        m_enchashmentBtn.setOnClickListener(new View.OnClickListener() {//现金提现
            @Override
            public void onClick(View v) {
                // Only a balance strictly above zero continues; 0 or a negative value shows the
                // toast instead.
                if (m_dMyMoney > 0){
                    Intent intent = new Intent(MyWealthActivity.this, EncashmentActivity.class);
                    intent.putExtra("mymoney",m_dMyMoney);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else {
                    toast("您的余额为0.00元，不能提现。");
                }
            }
        });
    }

    /**
     * No thread mode is given, so EventBus calls this on the thread that posted the event; the
     * text update therefore needs the event to be posted from the main thread.
     */
    @Subscribe
    public void onEventMainThread(MyWealth model){
        m_dMyMoney = model.wealth;
        DecimalFormat df = new DecimalFormat("######0.00");
        m_textMyWealth.setText("￥" + df.format(m_dMyMoney));
    }
    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_wealth;
    }
    @Override
    public void action_Right1(View v) {
        Intent intent = new Intent(this, EncashmentRecordListActivity.class);
        jumpActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
