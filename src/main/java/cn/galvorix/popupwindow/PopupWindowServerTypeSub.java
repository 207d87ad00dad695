/*
 * Shows a two-level service-type picker in a popup. The left list holds entries whose
 * base_ParentId is empty. The right list holds the entries whose base_ParentId equals the chosen
 * parent's base_Id. All entries are parsed from the JSON cached under "serverType", and
 * FetchFwtservicekind requests them when that cache is empty. The three lists and m_parentEntity
 * are shared by the constructor's preselection and both click handlers. Picking a child closes the
 * popup and reports the parent and child through ICustomPairListener.
 */
package cn.galvorix.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.galvorix.R;
import cn.galvorix.adapter.PopupwindowServerTypeParentListAdapter;
import cn.galvorix.adapter.PopupwindowServerTypeSubListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomPairListener;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ServerTypeListEntity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.viewModel.UtilModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 服务类型选择(一级/二级)
 *
 */

public class PopupWindowServerTypeSub extends PopupWindow {

	private List<ServerTypeListEntity> m_listsAll = new ArrayList<ServerTypeListEntity>(); // 全部
	private List<ServerTypeListEntity> m_lists = new ArrayList<ServerTypeListEntity>(); // 一级
	/**
	 * Cleared and refilled in place, never reassigned, because this list object is the one given
	 * to m_adapterSub.
	 */
	private List<ServerTypeListEntity> m_listSub = new ArrayList<ServerTypeListEntity>(); // 二级

	/**
	 * Parent of the rows now in m_listSub, handed to the listener with the chosen child. It is set
	 * by a kind1 match or by a parent click, including the first-row click the constructor
	 * triggers.
	 */
	private ServerTypeListEntity m_parentEntity = null;

	private ListView m_listView;
	private ListView m_listViewSub;
	private View m_View;
	private Activity m_Context;
	private ICustomPairListener  m_listenerTemp;

	private PopupwindowServerTypeParentListAdapter m_adapter;
	private PopupwindowServerTypeSubListAdapter m_adapterSub;

	/**
	 * Create a new instance.
	 */
	public PopupWindowServerTypeSub(Activity context, View view, float width, ICustomPairListener  listener,String kind1,String kind2) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace_sub, null);
		m_Context = context;

		m_listenerTemp = listener;


		// An empty cache starts a network fetch, and the key is read again. This time it defaults
		// to "[]", so while nothing is stored the parser gets an empty array, not an empty string.
		String szJson = SetMgr.GetString("serverType", "");
		if (StringUtils.isEmpty(szJson)){
			FetchFwtservicekind();
			
			szJson = SetMgr.GetString("serverType", "[]");
		}
		m_listsAll = JsonUtil.convertJsonToList(szJson, new TypeToken<List<ServerTypeListEntity>>() {
		}.getType());

		// Top-level entries are exactly those whose base_ParentId is the empty string.
		for (int i = 0; i < m_listsAll.size(); i++) {
			if ("".equals(m_listsAll.get(i).base_ParentId)) {
				m_lists.add(m_listsAll.get(i));
			}
		}

		
		m_listView = (ListView) m_View.findViewById(R.id.list_view);
		m_listViewSub = (ListView) m_View.findViewById(R.id.list_view_sub);

		m_adapter = new PopupwindowServerTypeParentListAdapter(context, m_lists,
				R.layout.list_item_popupwind_palace);
		m_listView.setAdapter(m_adapter);
		// With kind1, the matching parent is highlighted and its children are copied into
		// m_listSub. For example, kind1 "A" with A1 and A2 under it gives [A1, A2]. If kind1
		// matches nothing, m_parentEntity stays null.
		if (!StringUtils.isEmpty(kind1)) {
			for (int i = 0; i < m_lists.size(); i++) {
				if (kind1.equals(m_lists.get(i).base_Id)) {
					m_adapter.setSelectItem(i);
					m_parentEntity = m_lists.get(i);
					m_listSub.clear();
					for (int j = 0; j < m_listsAll.size(); j++) {
						if (m_lists.get(i).base_Id.equals(m_listsAll.get(j).base_ParentId))
							m_listSub.add(m_listsAll.get(j));
					}
					break;
				}
			}
		} else {
			// Row 0 is only highlighted here and m_parentEntity stays null, so the first-row click
			// at the end of the constructor loads its children.
			m_adapter.setSelectItem(0);
		}

		m_adapterSub = new PopupwindowServerTypeSubListAdapter(context, m_listSub,
				R.layout.list_item_popupwind_palace_sub);
		m_listViewSub.setAdapter(m_adapterSub);

		m_listViewSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The popup closes before the listener runs. The listener gets code 0, the current
				// parent, the clicked child and the child's index in m_listSub.
				dismiss();

				m_listenerTemp.onCustomListener(0,m_parentEntity,m_listSub.get(position),position);

			}
		});
		// kind2 is looked up among the children just loaded, so "A2" in [A1, A2] highlights index
		// 1. With a kind1 but no kind2, the first child is highlighted. With neither, no child is
		// highlighted here.
		if (!StringUtils.isEmpty(kind2)) {
			for (int i = 0; i < m_listSub.size(); i++) {
				if (kind2.equals(m_listSub.get(i).base_Id)) {
					m_adapterSub.setSelectItem(i);
					break;
				}				
			}
		} else {
			if(!StringUtils.isEmpty(kind1)){
				m_adapterSub.setSelectItem(0);				
			}
		}
		m_adapterSub.notifyDataSetChanged();
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Choosing a parent replaces the child list with that parent's entries and resets
				// the child highlight to row 0, even when the new list is empty.
				m_parentEntity = m_lists.get(position);
				m_adapter.setSelectItem(position);
				m_adapter.notifyDataSetChanged();

				m_listSub.clear();
				for (int i = 0; i < m_listsAll.size(); i++) {
					if (m_listsAll.get(i).base_ParentId.equals(m_lists.get(position).base_Id)) {
						m_listSub.add(m_listsAll.get(i));
					}
				}
				m_adapterSub.setSelectItem(0);
				m_adapterSub.notifyDataSetChanged();

			}
		});
		setData(); 

		// Runs the parent click handler for row 0 after setup when no parent was preselected, so
		// the first parent and its children end up selected; a kind1/kind2 preselection stays.
		if (!m_lists.isEmpty() && m_parentEntity == null) m_listView.performItemClick(m_listView.getChildAt(0), // 不论哪个子View都可以
				0, m_listView.getItemIdAtPosition(0)); // 第一行

	}

	private void setData() {

		// 设置弹出窗体的View
		this.setContentView(m_View);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);

		// 实例化一个浅灰色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

	// 获取所有server类型
	public void FetchFwtservicekind() {
		// The reply arrives later through the callback, not as a return value.
		Call<List<ServerTypeListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtservicekind("FWJGLX");
		// The cast requires the Activity given to the constructor to be a BaseActivity.
		UtilModel.FetchList((BaseActivity) m_Context, call, new ResultArrayCallBackNew() {
			
			@Override
			public void onSuccess(ArrayList jsonArray) {
				// m_listsAll takes the response and the first-level list is rebuilt from it; the
				// child list is filled when a parent is clicked.
				m_lists.clear();
				List<ServerTypeListEntity> list = jsonArray;
				m_listsAll = list;
				for (int i = 0; i < list.size(); i++) {
					if ("".equals(list.get(i).base_ParentId)) {
						m_lists.add(list.get(i));
					}
				}
				// The cache is rewritten only when StringUtils.isEmpty reports the reply
				// non-empty, so an empty reply leaves the stored value as it was.
				if (!StringUtils.isEmpty(list))	
					SetMgr.PutString("serverType", cn.galvorix.utils.JsonUtil.getJson(list));
				m_adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String szErrorMsg) {
				if (null != szErrorMsg && szErrorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
				}
			}
		});
	}
}
