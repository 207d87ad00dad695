/*
 * Shows a drop-down list of kind types for one key, led by a "全部" entry with an empty id. The list
 * comes from JSON cached in SetMgr under that key. When the cache is empty, FetchKindType is
 * requested, and its onSuccess refills m_lists, re-adds the leading entry, caches the raw server
 * list and refreshes the adapter. A tap reports type concatenated with name and the chosen
 * KindType to the IClick listener, then dismisses the popup.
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
import cn.galvorix.adapter.PopupTypeAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IClick;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.KindType;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.viewModel.UtilModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PopupType extends PopupWindow{

	private View m_View;
	private ListView m_listView;
	private List<KindType> m_listAll = new ArrayList<KindType>();
	private List<KindType> m_lists = new ArrayList<KindType>();
	private PopupTypeAdapter m_adapter;
	private Activity m_Context;
	private IClick m_listenerTemp;
	private String m_type;

	public PopupType(Activity context, IClick click, String kind1, final String type, final String name) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace, null);

		m_type = type;
		m_Context = context;
		m_listenerTemp = click;
		// A blank cached value triggers the fetch; the re-read with a "[]" default lets a missing
		// entry parse as an empty array, so the list starts with just the leading entry.
		String json = SetMgr.GetString(type, "");
		if(StringUtils.isEmpty(json)) {
			FetchFwtservicekind();
			json = SetMgr.GetString(type, "[]");
		}

		m_listAll = JsonUtil.convertJsonToList(json, new TypeToken<List<KindType>>() { }.getType());
		// A null parse result is skipped.
		if(m_listAll != null){
			m_lists.addAll(m_listAll);
		}

		KindType entityTemp = new KindType();
		entityTemp.setBase_Name("全部");
		entityTemp.setBase_Id("");
		
		m_lists.add(0, entityTemp);

		m_listView = (ListView) m_View.findViewById(R.id.list_view);
		m_adapter = new PopupTypeAdapter(context,  m_lists, R.layout.list_item_popupwind_palace);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				m_listenerTemp.onClick(type + name, m_lists.get(position));
				dismiss();
			}
		});

		// kind1 must be non-null. Passing "" matches the leading entry at index 0, while an
		// unknown id leaves nothing preselected by this loop.
		for(int i = 0; i < m_lists.size(); i++){
			if(kind1.equals(m_lists.get(i).getBase_Id())){
				m_adapter.setSelectItem(i);
				break;
			}
		}

		m_adapter.notifyDataSetChanged();

		setData();
	}

	private void setData() {
		setContentView(m_View);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0XFFF5F5F5);
		setBackgroundDrawable(dw);
	}

	public void FetchFwtservicekind()
	{
		Call<List<KindType>> call = UtilHttpRequest.getIEntrepreneurResource().FetchKindType(m_type, "", "");
		UtilModel.FetchList((BaseActivity)m_Context, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList data) {

				// m_lists is cleared and refilled in place rather than reassigned, because the
				// adapter was constructed with this list object and notifyDataSetChanged follows.
				m_lists.clear();
				List<KindType> list = data;
				m_lists.addAll(list);

				KindType entity = new KindType();
				entity.setBase_Name("全部");
				entity.setBase_Id("");
				m_lists.add(0, entity);

				// Caches list, which holds the server items without the leading entry, so
				// reopening the popup adds "全部" only once even though m_lists already holds it.
				if(!StringUtils.isEmpty(list)) SetMgr.PutString(m_type, JsonUtil.getJson((Object) list));
				m_adapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(String errorEvent) {
				if (errorEvent != null && errorEvent.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					// an empty result needs no handling
				}
			}
		});
	}
}
