/*
 * Shows why a meeting was sent back, using the review time and opinion passed in as intent extras.
 * No request is made, so the success view is shown at once. The time row is hidden when there is
 * no meeting ID, and each missing value shows an "unknown" placeholder.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;

public class MeetingReturnReasonActivity extends BaseActivity {
	private String m_szMeetingId;
	private String m_szVerifyTime;
	private String m_szVerifyOpinion;
	private TextView m_textReturnTime;
	private TextView m_textReason;

	@Override
	public int getMainLayout() {
		return R.layout.activity_meeting_return_reason;
	}

	@Override
	protected void initVariables() {
		m_szMeetingId = getIntent().getStringExtra("meetingid");
		m_szVerifyTime = getIntent().getStringExtra("verifytime");
		m_szVerifyOpinion = getIntent().getStringExtra("verifyopinion");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("退回意见");
		m_textReturnTime = (TextView) getViewById(R.id.text_return_time);
		m_textReason = (TextView) getViewById(R.id.text_reason);
	}

	@Override
	protected void loadData() {
		DesplayReason();
	}

	private void DesplayReason() {
		updateSuccessView();
		// A missing meeting ID hides the time row. A missing time shows "unknown", and otherwise
		// the time string is parsed and reformatted.
		if (StringUtils.isEmpty(m_szMeetingId))
			m_textReturnTime.setVisibility(View.GONE);
		else if (StringUtils.isEmpty(m_szVerifyTime))
			m_textReturnTime.setText("审核时间：未知");
		else
			m_textReturnTime.setText("审核时间："
					+ CMTool.getAllTime(CMTool
							.getFormatedTimes(m_szVerifyTime) / 1000));
		// Filled whether or not a meeting ID was given. It falls back to the unknown-reason text.
		m_textReason.setText(StringUtils.isEmpty(m_szVerifyOpinion) ? "未知原因"
				: m_szVerifyOpinion);
	}
}
