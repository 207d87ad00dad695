/*
 * Shows all-time and today's received and transmitted byte counts as reported by CMTool, each on
 * its own line, plus a combined total for each period. The values are read and formatted once in
 * initViews, so they stay fixed while the screen is open.
 */
package cn.galvorix.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;

public class SetTrafficStatsActivity extends BaseActivity {
    private TextView m_textAll, m_textToday, m_textAllTx, m_textTodayTx, m_textAllRx, m_textTodayRx;

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_traffic_stats;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("流量统计");

        // 控件初始化
        m_textAll = (TextView) findViewById(R.id.text_all);
        m_textToday = (TextView) findViewById(R.id.text_today);
        m_textAllTx = (TextView) findViewById(R.id.text_all_tx);
        m_textTodayTx = (TextView) findViewById(R.id.text_today_tx);
        m_textAllRx = (TextView) findViewById(R.id.text_all_rx);
        m_textTodayRx = (TextView) findViewById(R.id.text_today_rx);

        // 获取流量信息，并赋值
        long ulAllRx = CMTool.GetAllTrafficRxBytes(this);
        long ulAllTx = CMTool.GetAllTrafficTxBytes(this);
        long ulTodayRx = CMTool.GetTodayTrafficRxBytes(this);
        long ulTodayTx = CMTool.GetTodayTrafficTxBytes(this);
        // Each total is the sum of its received and sent parts, e.g. 3000 received plus 1000 sent
        // gives 4000 bytes before GetFormatTraffic turns it into display text.
        m_textAll.setText(CMTool.GetFormatTraffic(ulAllRx + ulAllTx));
        m_textAllRx.setText(CMTool.GetFormatTraffic(ulAllRx));
        m_textAllTx.setText(CMTool.GetFormatTraffic(ulAllTx));
        m_textToday.setText(CMTool.GetFormatTraffic(ulTodayRx + ulTodayTx));
        m_textTodayRx.setText(CMTool.GetFormatTraffic(ulTodayRx));
        m_textTodayTx.setText(CMTool.GetFormatTraffic(ulTodayTx));
    }

    @Override
    protected void loadData() {
        // Nothing loads asynchronously, so the content view is shown at once.
        updateSuccessView();
    }
}
