/*
 * Shows a multi-select list of comparison regions: the "list" extra gives the rows and the "ids"
 * extra gives the initially selected ones. Tapping a row toggles its model in m_selectList and
 * redraws the list, and the right title button returns the selection under "ids" with RESULT_OK.
 * isHas and select compare models by getM_szID, so separate instances with the same ID count as
 * the same region.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.BenchmarkingTypeModel;

import java.util.ArrayList;

public class SetContrastAreaActivity extends BaseActivity {
	private ArrayList<BenchmarkingTypeModel> m_list = new ArrayList<BenchmarkingTypeModel>();
    /**
     * Selected models, kept apart from m_list; membership is decided by ID rather than by object
     * identity.
     */
    private ArrayList<BenchmarkingTypeModel> m_selectList = new ArrayList<BenchmarkingTypeModel>();

    private ListView m_listview = null;
    private MyAdapter m_adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_set_org;
	}

	@Override
	protected void initVariables() {
		m_list = getIntent().getParcelableArrayListExtra("list");
        m_selectList = getIntent().getParcelableArrayListExtra("ids");
        // With no "ids" extra the selection starts empty, so isHas and select can iterate it
        // without null checks.
        if (m_selectList == null) {
            m_selectList = new ArrayList<BenchmarkingTypeModel>();
        }
		m_adapter = new MyAdapter();
	}
	
	@Override
	public void action_Right1(View v) {
		// In this class, a result is only set through this confirm button.
		OnBtnOK();
	}

    private void OnBtnOK() {
        Intent i = new Intent();
        i.putParcelableArrayListExtra("ids", m_selectList);
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("对比区域(可多选)");
		setShowRight1(true);
		setTvRight1("确认");
		
		m_listview = (ListView) findViewById(R.id.list_view);
		m_listview.setAdapter(m_adapter);
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

    private boolean isHas(ArrayList<BenchmarkingTypeModel> list, BenchmarkingTypeModel concernModel) {
        for (BenchmarkingTypeModel model : list) {
            // Linear scan, so drawing each row costs one pass over the current selection.
            if (model.getM_szID().equals(concernModel.getM_szID())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Toggles by ID. For example, with selection [A, B], tapping B leaves [A] and tapping C gives
     * [A, C].
     */
    private void select(ArrayList<BenchmarkingTypeModel> list, BenchmarkingTypeModel concernModel) {
        for (BenchmarkingTypeModel model : list) {
            if (model.getM_szID().equals(concernModel.getM_szID())) {
            	list.remove(model);
                // Returning right after the removal ends the for-each loop, so the iterator is
                // never advanced over the modified list, which would throw
                // ConcurrentModificationException.
                return;
            }
        }
        // New picks are appended, so the returned list is in the order the user tapped the rows.
        list.add(concernModel);
    }
	 
	private class MyAdapter extends BaseAdapter{
        private ViewHolder holder = null;
        @Override
        public int getCount() {
            return m_list.size();
        }

        @Override
        public Object getItem(int position) {
            return m_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;

            final BenchmarkingTypeModel model = m_list.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SetContrastAreaActivity.this).inflate(R.layout.set_org_list_item, null);
                holder.m_setName = (TextView) convertView.findViewById(R.id.text_org_text);
                holder.m_setImage = (ImageView) convertView.findViewById(R.id.set_org_image);
                holder.m_setLayout = (RelativeLayout) convertView.findViewById(R.id.layout_org);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.m_setName.setText(model.getM_szName());

            if(isHas(m_selectList, model)){
                holder.m_setImage.setImageResource(R.mipmap.accept);
            }else{
                holder.m_setImage.setImageResource(R.mipmap.mine_arrow);
            }

            // The listener is replaced on each bind, so a recycled row always toggles the model it
            // currently shows.
            holder.m_setLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(m_selectList, model);
                    // Redraws every row so that all icons match the updated selection.
                    m_adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
        private class ViewHolder {
            public RelativeLayout m_setLayout;
            public TextView m_setName;
            public ImageView m_setImage;
        }
    }
	

}
