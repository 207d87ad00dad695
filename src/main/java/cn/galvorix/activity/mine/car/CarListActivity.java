/*
 * Shows a list of cars fetched with CarMgr.GetCarList, reloading it each time the screen resumes.
 * Tapping a row opens CarSingleListActivity for that car, and the right title button opens
 * CarAllListActivity. initVariables creates the backing list and adapter that initViews attaches.
 * GetCarListTask refills that list on the UI thread before notifying the adapter.
 */
package cn.galvorix.activity.mine.car;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galvorix.R;
import cn.galvorix.adapter.MyCarListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsCar;
import cn.galvorix.utils.impl.CarMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CarListActivity extends BaseActivity {

	private ListView m_carList;
	private List<ImsCar> m_listData;
	private MyCarListAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_car_list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Fetching on every resume means returning from a detail or full-list screen shows fresh
		// data.
		FetchCarList();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("车辆管理");
		
		setShowRight1(true);
		setTvRight1("全部");
		
		m_carList = (ListView) findViewById(R.id.list_car);
		
		// Relies on initVariables having already created m_adapter over m_listData, so a row
		// position indexes that same list.
		m_carList.setAdapter(m_adapter);
		m_carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row data is passed on as intent extras under these keys; the title is the car
				// type followed by the number in parentheses.
				String carId = m_listData.get(position).m_szCarID;
				long carpersons = m_listData.get(position).m_ulCarPersons;
				String title = m_listData.get(position).m_szCarType + "(" + m_listData.get(position).m_szCarNumber + ")";
				
				Intent intent = new Intent(CarListActivity.this,CarSingleListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("carId", carId);
				intent.putExtra("carpersons", carpersons);
				intent.putExtra("carplace", m_listData.get(position).m_szCarStartPlace);
				intent.putExtra("cardriver", m_listData.get(position).m_szCarDriverName);
				jumpActivity(intent);
			}
		});
	}

	@Override
	public void action_Right1(View v) {
		Intent intent = new Intent(this,CarAllListActivity.class);
		jumpActivity(intent);
	}

	@Override
	protected void initVariables() {
		m_listData = new ArrayList<ImsCar>();
		m_adapter = new MyCarListAdapter(this, m_listData, R.layout.car_list_item);
		
	}

	@Override
	protected void loadData() {

	}

	private void FetchCarList() {
		m_adapter.notifyDataSetChanged();
		new GetCarListTask().execute();
	}
	
	private class GetCarListTask extends AsyncTask<String, String, String>{
		protected boolean bError = false;
		private List<ImsCar> m_result;
		
		@Override
		protected String doInBackground(String... params) {
			List<ImsCar> result = CarMgr.GetCarList(CarListActivity.this);
			// A null result marks failure; the earlier list contents are then left untouched and a
			// toast is shown.
			if (result == null) {
				bError = true;
			} else {
				bError = false;
				
				// The fetched list is kept here; the shared list is rebuilt on the UI thread in
				// onPostExecute, together with notifyDataSetChanged.
				m_result = result;
			}
			
			return "0";
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (bError) {
				toast("获取计划失败");
			} else {
				// Refilled in place rather than replaced, so m_listData stays the object the
				// adapter was constructed with; an empty result empties the list.
				m_listData.clear();
				Iterator<ImsCar> iterator = m_result.iterator();
				while (iterator.hasNext()) {
					ImsCar imsCar = (ImsCar) iterator.next();
					m_listData.add(imsCar);
				}
			}
			
			// Called on both the success and failure paths.
			updateSuccessView();
			m_adapter.notifyDataSetChanged();
			
			super.onPostExecute(result);
		}
	}
}
