/*
 * Fetches four participation counts for the meeting whose id arrives in the "meetingid" extra and
 * draws them as a four-slice pie chart with one caption per slice. The request is sent from
 * initViews. The success callback turns the counts into angles and then reveals the chart through
 * m_textVis's click handler. When all counts are zero, a message is shown instead and the chart
 * layout stays hidden.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.view.PinChart;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

public class MyMeetingPinChartActivity extends BaseActivity {
	private String m_ulMeetingid; //会议ID
	private TextView m_textVis;
	private TextView  m_textChart1;
	private PinChart m_viewChart1;
	private LinearLayout m_layoutChart1;
	private TextView m_text1;
	private TextView m_text2;
	private TextView m_text3;
	private TextView m_text4;
	/**
	 * Cleared when there is nothing to draw; the m_textVis handler checks it before showing the
	 * chart.
	 */
	private boolean m_bvis1 = true;

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_meeting_pinchart;
	}

	@Override
	protected void initVariables() {
		m_ulMeetingid = getIntent().getStringExtra("meetingid");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("统计图表");
		m_textVis = (TextView) findViewById(R.id.text_vis);
		m_textChart1 = (TextView) findViewById(R.id.text_chart1);
		m_viewChart1 = (PinChart) findViewById(R.id.view_chart1);
		m_layoutChart1 = (LinearLayout) findViewById(R.id.layout_chart1);
		m_text1 = (TextView) findViewById(R.id.text_1);
		m_text2 = (TextView) findViewById(R.id.text_2);
		m_text3 = (TextView) findViewById(R.id.text_3);
		m_text4 = (TextView) findViewById(R.id.text_4);
		m_textVis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only ever shows the chart, and only when it is hidden and there is data; nothing
				// here hides it.
				if (m_layoutChart1.getVisibility() != View.VISIBLE) {
					if (m_bvis1)
						m_layoutChart1.setVisibility(View.VISIBLE);
				}
			}
		});
		Call<Object> call = UtilHttpRequest.getIMeetingResources().FetchMeetingStatistical(m_ulMeetingid + "");
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				int invitationCount = Integer.parseInt(map.get("invitationCount") + "");
				int totalSigninCount = Integer.parseInt(map.get("totalSigninCount") + "");
				int signupcount = Integer.parseInt(map.get("signupcount") + "");
				int helpsignupcount = Integer.parseInt(map.get("helpsignupcount") + "");

				int all = invitationCount + totalSigninCount + signupcount + helpsignupcount;
				// With a zero total, the angle division below would divide by zero, so this branch
				// skips it.
				if (all == 0) {
					m_textChart1.setText("暂无报名人数");
					m_bvis1 = false;
					m_textVis.performClick();
					updateSuccessView();
				} else {
					// Integer division truncates, so the fourth slice takes whatever is left and
					// the angles sum to 360. E.g. counts 1, 1, 1, 4 (total 7) give 51, 51, 51 and
					// 207.
					int c1 = invitationCount * 360 / all;
					int c2 = totalSigninCount * 360 / all;
					int c3 = signupcount * 360 / all;
					int c4 = 360 - c1 - c2 - c3;
					m_viewChart1.humidity = new float[]{c1, c2, c3, c4};
					m_text1.setText("应报" + "(" + invitationCount + "" + ")人【邀请参会人数】");
					m_text2.setText("应到" + "(" + totalSigninCount + "" + ")人【审核通过人数】");
					m_text3.setText("实到" + "(" + signupcount + "" + ")人【实际签到人数】");
					m_text4.setText("现到" + "(" + helpsignupcount + "" + ")人【现场报名人数】");
					// The simulated click reveals the chart layout, since m_bvis1 is still true in
					// this branch.
					m_textVis.performClick();
					updateSuccessView();
				}
			}

			@Override
			public void onFailure(String string) {
				toast("网络请求异常，请稍后重试！");
			}
		});
	}

	@Override
	protected void loadData() {

	}
}
