/*
 * Lets the user switch their gender between two rows, each showing a check icon when selected. The
 * current value comes from the locally stored user info. Tapping the other option updates that
 * local object, swaps the icons and sends the change to the server through SetUserInfo. Tapping
 * the option already selected sends nothing. Either tap closes the screen right away with a slide
 * animation.
 */
package cn.galvorix.activity.mine.info;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IUserResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

public class SetGenderActivity extends BaseActivity {
	private RelativeLayout m_maleLayout;	// 男选择
	private RelativeLayout m_femaleLayout;	// 女选择
	private ImageView m_maleImage;	// 男图片
	private ImageView m_femaleImage;	// 女图片
	private MyApplication m_application;
	private ImsUserInfo m_userInfo;

	@Override
	public int getMainLayout() {
		return R.layout.activity_set_gender;
	}
	
	@Override
	protected void initVariables() {
		m_application = (MyApplication)getApplication();
		m_userInfo = m_application.GetLocalUserInfo();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("性别");
		m_maleLayout = (RelativeLayout)findViewById(R.id.userset_male_layout);
		m_femaleLayout = (RelativeLayout)findViewById(R.id.userset_female_layout);
		
		m_maleImage = (ImageView)findViewById(R.id.set_male_image);
		m_femaleImage = (ImageView)findViewById(R.id.set_female_image);
		// Any value other than the man constant shows the female row as selected.
		if ( m_userInfo.m_usGender == Cmd.IMS_USER_GENDER_MAN )
		{
			m_maleImage.setImageResource(R.mipmap.accept);
			m_femaleImage.setImageResource(R.mipmap.mine_arrow);
		}
		else
		{
			m_maleImage.setImageResource(R.mipmap.mine_arrow);
			m_femaleImage.setImageResource(R.mipmap.accept);
		}
		
		// 选择男性
		m_maleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only a change from woman to man is sent; if the stored value is neither
				// constant, the tap just closes the screen.
				if ( m_userInfo.m_usGender == Cmd.IMS_USER_GENDER_WOMAN )
				{
					// The local copy changes before the request is made, so it keeps the new value
					// even if the server call fails.
					m_userInfo.m_usGender = Cmd.IMS_USER_GENDER_MAN;
					m_maleImage.setImageResource(R.mipmap.accept);
					m_femaleImage.setImageResource(R.mipmap.mine_arrow);
					// The server receives "0" for man here and "1" for woman in the other handler.
					SetUserInfo("gender","0");
				}
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		// 选择女性
		m_femaleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ( m_userInfo.m_usGender == Cmd.IMS_USER_GENDER_MAN )
				{
					m_userInfo.m_usGender = Cmd.IMS_USER_GENDER_WOMAN;
					m_maleImage.setImageResource(R.mipmap.mine_arrow);
					m_femaleImage.setImageResource(R.mipmap.accept);
					SetUserInfo("gender","1");
				}
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
	
	private void SetUserInfo(String szType,String szValue)
	{
		IUserResource iUser = UtilHttpRequest.getIUserResource();
		// Sends the field name and value together with the session id held by the application
		// object.
		Call<Object> call = iUser.SetUserInfo(szType,szValue,m_application.m_szSessionId);

		UtilModel.FetchMap(SetGenderActivity.this,call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				try
				{
					// A missing "ret" key makes this line throw a NullPointerException, which the
					// catch below turns into the same error toast.
					if ( map.get("ret").equals("ok"))
					{
						finish();
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}
					else
					{
						CMTool.toast("系统异常，请重试！");
					}
				}
				catch(Exception e)
				{
					CMTool.toast("系统异常，请重试！");
				}
			}

			@Override
			public void onFailure(String szErrMsg) {
				CMTool.toast("系统异常，请重试！");
			}
		});
	}
}
