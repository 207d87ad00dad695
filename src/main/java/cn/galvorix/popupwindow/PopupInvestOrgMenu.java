/*
 * Shows a full-width drop-down list of options for one category key, led by a "全部" entry whose id
 * is empty. Options come from the JSON cached in SetMgr under that key. When nothing is cached, a
 * menu request is started, and its onSuccess refills m_lists by converting each InvestOrgMenu name
 * and id into a KindType, caches them and refreshes the adapter. Tapping a row passes type plus
 * name and the chosen KindType to the IClick listener and closes the popup.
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
import cn.galvorix.model.InvestOrgMenu;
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

public class PopupInvestOrgMenu extends PopupWindow{

	private View m_View;
	private ListView m_listView;
	private List<KindType> m_listAll = new ArrayList<KindType>();   //从缓存获取的数据
	private List<KindType> m_lists = new ArrayList<KindType>();   //处理后的数据
	private PopupTypeAdapter m_adapter;
	private Activity m_Context;
	private IClick m_listenerTemp;
	private String m_type;

	public PopupInvestOrgMenu(Activity context, IClick click, String kind1, final String type, final String name) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace, null);
		m_type = type;
		m_Context = context;
		m_listenerTemp = click;

		// An empty default lets a missing or blank cache entry trigger the fetch; the second read
		// uses "[]" so a missing entry still parses as an empty array, leaving only the leading
		// entry.
		String json = SetMgr.GetString(type, "");
		if(StringUtils.isEmpty(json)) {
			FetchFwtservicekind();
			json = SetMgr.GetString(type, "[]");
		}

		m_listAll = JsonUtil.convertJsonToList(json, new TypeToken<List<KindType>>() { }.getType());
		// A null result from convertJsonToList is skipped, leaving only the leading entry.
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

		// kind1 must be non-null because equals is called on it. Passing "" selects the leading
		// "全部" row at index 0, while an id not in the list leaves no row preselected by this loop.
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
		Call<List<InvestOrgMenu>> call = UtilHttpRequest.getIResource().FetchMenu(m_type);
		UtilModel.FetchList((BaseActivity)m_Context, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList data) {

				m_lists.clear();
				List<InvestOrgMenu> list = data;
				for(int i = 0; i < list.size(); i++){
					KindType kind = new KindType();
					kind.setBase_Name(list.get(i).getName());
					kind.setBase_Id(list.get(i).getId());
					m_lists.add(kind);
				}

				// Caching happens before the "全部" entry is inserted, so the stored JSON holds only
				// server items; otherwise the constructor would prepend a second leading entry the
				// next time the popup opens.
				if(!StringUtils.isEmpty(list)) SetMgr.PutString(m_type, JsonUtil.getJson((Object) m_lists));

				KindType entity = new KindType();
				entity.setBase_Name("全部");
				entity.setBase_Id("");
				m_lists.add(0, entity);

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
