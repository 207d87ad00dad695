/*
 * Shows a single-choice list of regions taken from the "list" intent extra and marks the row whose
 * ID matches the "ids" extra with a check icon. Tapping a row returns that model under "ids" with
 * RESULT_OK and closes the screen at once, with no confirm step.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.BenchmarkingTypeModel;

import java.util.ArrayList;

public class SetBenchmarkingAreaActivity extends BaseActivity {
	/**
	 * initVariables replaces this with the intent extra, and the adapter reads the field on every
	 * call, so it always sees the replacement.
	 */
	private ArrayList<BenchmarkingTypeModel> m_list = new ArrayList<BenchmarkingTypeModel>();
    /**
     * Current selection, matched to rows by ID; when it is null no row is marked.
     */
    private BenchmarkingTypeModel m_select = null;

    private ListView m_listview = null;
    private MyAdapter m_adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_set_benchmarking;
	}

	@Override
	protected void initVariables() {
		m_list = getIntent().getParcelableArrayListExtra("list");
        m_select = getIntent().getParcelableExtra("ids");
		
		// Created here so that initViews can attach it to the list.
		m_adapter = new MyAdapter();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("当前区域");
		
		m_listview = (ListView) findViewById(R.id.list_view);
		m_listview.setAdapter(m_adapter);
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped model goes straight back to the caller under the same "ids" key that
				// was used to pass the previous selection in.
				m_select = m_list.get(position);
				Intent i = new Intent();
				i.putExtra("ids", m_select);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	private class MyAdapter extends BaseAdapter{
        /**
         * Reassigned on every getView call and only used within that call.
         */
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
            // Every row reports id 0; the click handler works from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;

            final BenchmarkingTypeModel model = m_list.get(position);

            // A recycled view already carries its holder in the tag, so every field must be set
            // again on each call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SetBenchmarkingAreaActivity.this).inflate(R.layout.set_benchmarking_list_item, null);
                holder.m_setName = (TextView) convertView.findViewById(R.id.text_org_text);
                holder.m_setImage = (ImageView) convertView.findViewById(R.id.set_org_image);
                holder.m_setLayout = (RelativeLayout) convertView.findViewById(R.id.layout_org);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.m_setName.setText(model.getM_szName());

            // Both branches set an icon so a recycled row never keeps a stale check. For example,
            // if the selected ID is "3", the row with ID "3" shows accept and every other row
            // shows the arrow.
            if(m_select == null){
                holder.m_setImage.setImageResource(R.mipmap.mine_arrow);
            }else{
                if(model.getM_szID().equals(m_select.getM_szID())){
                    holder.m_setImage.setImageResource(R.mipmap.accept);
                }else{
                    holder.m_setImage.setImageResource(R.mipmap.mine_arrow);
                }
            }
            return convertView;
        }
        private class ViewHolder {
            public RelativeLayout m_setLayout;
            public TextView m_setName;
            public ImageView m_setImage;
        }
    }
	

}
