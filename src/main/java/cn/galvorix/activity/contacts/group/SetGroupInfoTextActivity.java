/*
 * Edits one text field of a group (its intro/theme, bulletin or name), chosen by the short
 * "SET_TYPE" intent extra, and submits the change to the server. initVariables reads the type and
 * the parcelable group, and loadData then calls PrepareUI. PrepareUI sets the title, pre-fills the
 * editor and sets the length limit, or finishes at once for any other type. The right-hand "修改"
 * button calls OnBtnOK, which writes the text into the group object and sends it as a key/value
 * pair through SetGroupInfo. On an "ok" reply the updated group is posted on the EventBus and the
 * screen closes; any other reply, an exception or a failure shows a retry toast.
 */
package cn.galvorix.activity.contacts.group;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IGroupResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 设置群文字信息的界面（群主题、群名字、群公告）
 */
public class SetGroupInfoTextActivity extends BaseActivity {
	public static final short SET_NULL=-1;
	public static final short SET_GROUPINFO_THEME=0;//设置群主题
	public static final short SET_GROUPINFO_NAME=3;//设置群名字
	/**
	 * SET_GROUPINFO_TYPE has no branch in PrepareUI, so a screen opened with it finishes just as
	 * it would with SET_NULL.
	 */
	public static final short SET_GROUPINFO_TYPE=1;//设置群类型
	public static final short SET_GROUPINFO_BULLETIN=2;//设置群公告
	private short m_sSetType;
	private MyApplication m_application;
	private ImsUserInfo m_userInfo;
	private ImsGroupInfo m_imsGroupInfo;
	private EditText m_editText;

	@Override
	public void action_Right1(View v) {
		OnBtnOK();//修改按钮
	}

	/**
	 * 在资源文件中,定义好布局文件的资源id并实现此抽象类
	 *
	 * @return 资源id
	 */
	@Override
	public int getMainLayout() {
		return R.layout.activity_set_text;
	}

	@Override
	protected void initVariables() {
		m_application=(MyApplication)getApplication();
		m_userInfo=m_application.GetLocalUserInfo();
		// Defaults to SET_NULL when the extra is absent, which makes PrepareUI close the screen.
		m_sSetType=getIntent().getShortExtra("SET_TYPE",SET_NULL);
		// This group object is the one the On* methods change and SetGroupInfo later posts on
		// success.
		m_imsGroupInfo=getIntent().getParcelableExtra("cn.zhenghe.ImsGroupInfo");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setShowRight1(true);
		setTvRight1("修改");
		m_editText=(EditText)findViewById(R.id.set_editText);
	}

	@Override
	protected void loadData() {
		// The view is marked loaded before PrepareUI, which may call finish for an unknown type.
		updateSuccessView();
		PrepareUI();
	}
	/**
	 * 根据设置的类型，UI显示修改数据内容
	 */
	private void PrepareUI(){
		switch (m_sSetType){
			case SET_GROUPINFO_THEME://设置群主题
			{
				setTitle("群简介");
				m_editText.setText(m_imsGroupInfo.m_szTheme);
				m_editText.setMinLines(3);
				// The intro allows up to 50 characters with at least three visible lines; the
				// bulletin and the name are both capped at 10.
				m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
				break;
			}
			case SET_GROUPINFO_BULLETIN://设置群公告
			{
				setTitle("群公告");
				m_editText.setText(m_imsGroupInfo.m_szBulletin);
				m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
				break;
			}
			case SET_GROUPINFO_NAME://设置群名字
			{
				setTitle("群名");
				m_editText.setText(m_imsGroupInfo.m_szGroupName);
				m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
				break;
			}
			default:
				// finish only schedules the close, so the requestFocus below still runs.
				finish();
		}
		m_editText.requestFocus();
	}

	/**
	 * 点击修改提交修改资料
	 */
	private void OnBtnOK(){
		// Types without a case here make the button do nothing.
		switch (m_sSetType){
			case SET_GROUPINFO_THEME:{//修改群主题
				OnSetTheme();
				break;
			}
			case SET_GROUPINFO_BULLETIN://修改群公告
			{
				OnSetBulletin();
				break;
			}
			case SET_GROUPINFO_NAME:{
				OnSetName();
				break;
			}
		}
	}
	/**
	 * 修改群主题
	 */
	private void OnSetTheme(){
		// The group object is changed before the server replies, but it is posted to other screens
		// only after an "ok".
		m_imsGroupInfo.m_szTheme=m_editText.getText().toString();
		SetGroupInfo("grouptheme",m_imsGroupInfo.m_szTheme);
	}
	/**
	 * 修改群名称
	 */
	private void OnSetName(){
		String groupName=m_editText.getText().toString();
		// Only the name rejects empty input; the intro and the bulletin can be submitted empty.
		if (StringUtils.isEmpty(groupName)){
			toast("群名称不能为空！");
		}else{
			m_imsGroupInfo.m_szGroupName=groupName;
			SetGroupInfo("groupname",m_imsGroupInfo.m_szGroupName);
		}
	}
	/**
	 * 修改群公告
	 */
	private void OnSetBulletin(){
		m_imsGroupInfo.m_szBulletin=m_editText.getText().toString();
		SetGroupInfo("groupbulletin",m_imsGroupInfo.m_szBulletin);
	}
	/**
	 * 向服务器提交群文字信息的修改
	 */
	private void SetGroupInfo(String key,String value){
		IGroupResource iGroupResource= UtilHttpRequest.getIGroupResource();
		// The group id is sent as a decimal string along with the app-wide session id.
		Call<Object> call=iGroupResource.SetGroupInfo(key,value,""+m_imsGroupInfo.m_ulGroupID,MyApplication.m_szSessionId);
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				try {
					// A reply without "ret" makes map.get return null, so equals throws, and the
					// catch below shows the same retry toast.
					if (map.get("ret").equals("ok")) {
						// Subscribers receive the already updated group object rather than a
						// reloaded copy.
						EventBus.getDefault().post(m_imsGroupInfo);
						SetGroupInfoTextActivity.this.finish();
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					} else {
						CMTool.toast("系统异常，请重试！");
					}
				}catch(Exception e){
					CMTool.toast("系统异常，请重试！");
				}
			}

			@Override
			public void onFailure(String msg) {
				CMTool.toast("系统异常，请重试！");
			}
		});
	}
}
