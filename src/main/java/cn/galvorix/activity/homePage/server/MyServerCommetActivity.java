/*
 * Lets the user post a review for one service order, passed in as the "item" Parcelable extra.
 * Three grade views that exclude each other and two rating bars are read at submit time, after
 * viladate checks that a grade is chosen and the text box is filled. AddFwtEvaluation sends them
 * with the session id. On an "ok" reply it returns RESULT_OK to the caller and closes, and an
 * "exist" reply reports that a review was already posted.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

/**
 * 评论服务
 */
public class MyServerCommetActivity extends BaseActivity {
	private RatingBar m_mRetingbar1;
	private RatingBar m_mRetingbar2;
	private TextView m_mS1;
	private TextView m_mS2;
	private TextView m_mS3;
	private TextView m_textSubmit;
	private EditText m_editContent;
	private ServerListEntity m_Entity;
	private TextView m_textName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_server_comment;
	}

	@Override
	protected void initVariables() {
		Intent intent = getIntent();
		// m_Entity supplies the order id, the service id and the product name; initViews
		// dereferences it, so the caller must pass "item".
		m_Entity = intent.getParcelableExtra("item");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("发表评论");
		updateSuccessView();
		m_textName = (TextView) findViewById(R.id.text_name);
		m_mS1 = (TextView) findViewById(R.id.m_s1);
		m_mS2 = (TextView) findViewById(R.id.m_s2);
		m_mS3 = (TextView) findViewById(R.id.m_s3);
		m_mRetingbar1 = (RatingBar) findViewById(R.id.m_retingbar1);
		m_mRetingbar2 = (RatingBar) findViewById(R.id.m_retingbar2);
		m_editContent = (EditText) findViewById(R.id.edit_content);
		m_textSubmit = (TextView) findViewById(R.id.text_submit);
		m_mS1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting one grade view clears the other two, so at most one is selected;
				// tapping the one already selected does nothing.
				if (!m_mS1.isSelected()) {
					m_mS1.setSelected(true);
					m_mS2.setSelected(false);
					m_mS3.setSelected(false);
				}
			}
		});
		m_mS2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_mS2.isSelected()) {
					m_mS1.setSelected(false);
					m_mS2.setSelected(true);
					m_mS3.setSelected(false);
				}
			}
		});
		m_mS3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_mS3.isSelected()) {
					m_mS1.setSelected(false);
					m_mS2.setSelected(false);
					m_mS3.setSelected(true);
				}
			}
		});
		m_textSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viladate()) {
					AddFwtEvaluation();
				}
			}
		});
		m_textName.setText("标题：" + m_Entity.product_Name);
	}

	private boolean viladate() {
		// Returns false with a toast when no grade is chosen or the content box is empty; the
		// rating bars are not checked, so zero stars can be sent.
		if (!m_mS1.isSelected() && !m_mS2.isSelected() && !m_mS3.isSelected()) {
			toast("请选择评价等级");
			return false;
		} else if (StringUtils.isEmpty(m_editContent)) {
			toast("请输入评价内容");
			return false;
		}
		return true;
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	/**
	 * 评论服务
	 */
	private void AddFwtEvaluation() {
		String merit = "";
		String orderid = m_Entity.base_Id;
		String serviceid = m_Entity.m_szServiceid;
		// The grade views map to merit "1", "2" and "3" in order; viladate has already made sure
		// one is selected.
		if (m_mS1.isSelected()) {
			merit = "1";
		} else if (m_mS2.isSelected()) {
			merit = "2";
		} else if (m_mS3.isSelected()) {
			merit = "3";
		}
		// Ratings are cut down to whole numbers, so 3.5 stars is sent as "3"; attitude comes from
		// the second bar and quality from the first.
		String attitude = (int) m_mRetingbar2.getRating() + "";
		String quality = (int) m_mRetingbar1.getRating() + "";
		IServerResource iServerResource = UtilHttpRequest.getIServerResource();
		MyApplication myApplication = (MyApplication) getApplication();
		Call<Object> call = iServerResource.AddFwtEvaluation(MyApplication.m_szSessionId, orderid, serviceid, merit, attitude, quality, StringUtils.getEditText(m_editContent));
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> a_Hash) {
				if (a_Hash != null) {
					String result = a_Hash.get("ret");
					if (result.equals("ok")) {
						toast("评论成功");
						Intent intent = new Intent();
						// RESULT_OK tells the opening screen that a review was posted.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						if (result.equals("exist")) {
							toast("您已评论，不能再次评论");
						} else {
							toast("提交失败");
						}
					}
				}
			}

			// No action on failure; the form stays open with its input.
			@Override
			public void onFailure(String string) {

			}
		});
	}
}
