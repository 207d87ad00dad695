/*
 * Lets the user choose keywords grouped under parent items and submit a new keyword for review.
 * Intent extras supply preselected items ("list"), the parent groups ("idlist") and an id string
 * ("ids") for FetchConcernKeyword. The adapter is built in initViews over empty group lists and
 * the shared m_selectList. GetKeys later fills those lists in place and notifies the adapter.
 * Confirm returns m_selectList to the caller.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.OrgKeywordAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.MyConcernModel;
import cn.galvorix.view.EditTextWithDel;
import cn.galvorix.view.PinnedHeaderExpandableListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class OrgKeywordListActivity extends BaseActivity {

	private PinnedHeaderExpandableListView m_listView;
	private Button m_buttonSearch;
	private RelativeLayout m_relativeSearch;
	private EditTextWithDel m_editSearch;
	/**
	 * Parent groups from the "idlist" extra; their order sets the group order.
	 */
	private List<MyConcernModel> m_listId = new ArrayList<MyConcernModel>();
	private OrgKeywordAdapter m_headerAdapter;
	
	/**
	 * The same list object is handed to the adapter and later returned on confirm. Any changes the
	 * adapter makes to it reach the caller.
	 */
	private ArrayList<MyConcernModel> m_selectList = new ArrayList<MyConcernModel>();
	private MyApplication m_application;
	private String m_szIds = "";
	
	private ArrayList<String> m_groupData = new ArrayList<String>();
	private ArrayList<ArrayList<MyConcernModel>> m_childrenData = new ArrayList<ArrayList<MyConcernModel>>();
	
	/**
	 * Passed to the adapter but ignores every action.
	 */
	private ICustomListener m_listener = new ICustomListener() {
		
		@Override
		public void onCustomListener(int arg0, Object arg1, int arg2) {
		}
		
	};
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_set_org;
	}
	
	@Override
	protected void initVariables() {
		m_application = (MyApplication)getApplication();
		
		m_selectList = getIntent().getParcelableArrayListExtra("list");
		m_listId = getIntent().getParcelableArrayListExtra("idlist");
		m_szIds = getIntent().getStringExtra("ids");
		// A missing "list" extra becomes an empty selection.
		if (m_selectList == null) {
			m_selectList = new ArrayList<MyConcernModel>();
		}
	}
	
	@Override
	public void action_Right1(View view) {
		OnBtnOK();
	}

	/**
	 * Returns the selection as a parcelable list under key "ids", the same name as the incoming
	 * string extra. It then closes with a slide-out animation.
	 */
	private void OnBtnOK() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("ids", m_selectList);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("选择关键词(可多选)");
		setShowRight1(true);
		setTvRight1("确认");
		
		// The layout also holds a plain list; it is hidden and the expandable list is shown.
		findViewById(R.id.list_view).setVisibility(View.GONE);
		m_listView = (PinnedHeaderExpandableListView) findViewById(R.id.expandablelistview);
		m_listView.setVisibility(View.VISIBLE);
		
		m_listView.setHeaderView(getLayoutInflater().inflate(R.layout.list_item_org_detail_group_head, m_listView, false));
		// Built over the still-empty m_childrenData and m_groupData. GetKeys fills these same
		// lists later.
		m_headerAdapter = new OrgKeywordAdapter(m_childrenData, m_groupData, OrgKeywordListActivity.this, m_listView, m_listener, m_selectList);
		
		m_listView.setAdapter(m_headerAdapter);
		
		m_listView.setSelectPosition(new ICustomListener() {
			
			@Override
			public void onCustomListener(int arg0, Object arg1, int arg2) {
			}
		}); 
		
		m_relativeSearch = (RelativeLayout) findViewById(R.id.relative_search);
		m_editSearch = (EditTextWithDel) findViewById(R.id.edit_search);
		m_buttonSearch = (Button) findViewById(R.id.btn_search);
		
		m_relativeSearch.setVisibility(View.VISIBLE);
		
		m_buttonSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				addKeyWord();
			}
		});
	}
	
	/**
	 * Trimmed input of length 0 only prompts for a keyword. Otherwise the text and the session id
	 * go to AddKeyWord.
	 */
	private void addKeyWord() {
		String szSearch = m_editSearch.getText().toString().trim();
		if (szSearch.length() == 0) {
			toast("请输入关键词");
		} else {
			Call<Object> call = UtilHttpRequest.getIOrgResource().AddKeyWord(MyApplication.m_szSessionId, szSearch);
			
			UtilModel.FetchMap(null, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> map) {
					// A missing "ret" key throws inside this try, and the catch shows the failure
					// toast, so it is handled like a non-"ok" reply.
					try {
						if (map.get("ret").equals("ok")) {
							// On success the field is cleared, the keyboard hidden, and a dialog
							// says the keyword awaits review.
							m_editSearch.setText("");
							m_editSearch.clearFocus();
							InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(m_editSearch.getWindowToken(), 0);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(OrgKeywordListActivity.this);
							builder.setTitle("提示");
							builder.setMessage("提交成功，客服将在5个工作日内处理，通过后新增关键词将直接显示到默认关键词中！");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							
							// A null listener makes the cancel button only close the dialog.
							builder.setNegativeButton("取消", null);
							builder.create();
							builder.show();
						} else {
							toast("添加失败");
						}
					} catch(Exception e) {
						toast("添加失败");
					}
				}

				@Override
				public void onFailure(String errorMsg) {
					toast("添加失败");
				}
			});
		}
	}

	@Override
	protected void loadData() {
		GetKeys();
	}

	/**
	 * For each parent in m_listId, collects the fetched keywords whose parent id equals the
	 * parent's id. Parents with no match still get an empty group, and keywords with an unknown
	 * parent are dropped. Example: parents A and B, keywords x (parent A) and y (parent C), give
	 * A:[x] and B:[].
	 */
	private void GetKeys() {
		Call<Object> call = UtilHttpRequest.getIOrgResource().FetchConcernKeyword(m_szIds);
		
		UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

			@Override
			public void onSuccess(ArrayList jsonArray) {
				List<MyConcernModel> listData = MyConcernModel.parse(jsonArray);
				for (int i = 0; i < m_listId.size(); i++) {
					MyConcernModel item = m_listId.get(i);
					ArrayList<MyConcernModel> listChild = new ArrayList<MyConcernModel>();
					for (MyConcernModel conModel : listData) {
						if (conModel.getM_szParId().equals(item.getM_szID())) {
							listChild.add(conModel);
						}
					}
					m_groupData.add(item.getM_szName());
					m_childrenData.add(listChild);
				}
				// The adapter already holds references to the lists filled above, so a notify is
				// enough to show them.
				m_headerAdapter.notifyDataSetChanged();
				for (int i = 0; i < m_groupData.size(); i++) {
					m_listView.expandGroup(i);
				}
				
				updateSuccessView();
			}

			@Override
			public void onFailure(String szMessage) {
				// On failure the screen is shown with no groups.
				updateSuccessView();
			}
		});
	}

}
