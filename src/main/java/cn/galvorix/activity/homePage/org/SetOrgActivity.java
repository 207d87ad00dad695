/*
 * Shows a list of MyConcernModel entries passed in by the caller and lets the user toggle any
 * number of them, then returns the chosen ones. The full list comes from the "list" extra and the
 * preselection from "ids". Entries are matched by ID, not by object identity, so preselected
 * copies still show as ticked. Each row click goes through select to add or remove the entry in
 * m_selectList, then redraws the list. The confirm button returns m_selectList under the same
 * "ids" key.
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
import cn.galvorix.model.MyConcernModel;

import java.util.ArrayList;

public class SetOrgActivity extends BaseActivity {
    private MyAdapter m_adapter;
    private ListView m_listview;
    /**
     * Only chooses the title: true, which is also the default when the extra is absent, gives the
     * rank heading, and false gives the office heading.
     */
    private boolean m_bIsRank = true;
    private ArrayList<MyConcernModel> m_list = new ArrayList<MyConcernModel>();
    private ArrayList<MyConcernModel> m_selectList = new ArrayList<MyConcernModel>();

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
        m_bIsRank = this.getIntent().getBooleanExtra("isrank", true);
        m_list = this.getIntent().getParcelableArrayListExtra("list");
        // A missing preselection becomes an empty list, so isHas and select always have a list to
        // iterate.
        m_selectList = this.getIntent().getParcelableArrayListExtra("ids");
        if (m_selectList == null) {
            m_selectList = new ArrayList<MyConcernModel>();
        }
        m_adapter = new MyAdapter();
    }

    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    /**
     * 确定
     */
    private void OnBtnOK() {
        Intent intent = new Intent();
        // Uses the same key the preselection was read from, so the result can be fed back in on
        // the next visit.
        intent.putParcelableArrayListExtra("ids", m_selectList);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        if (m_bIsRank) {
            setTitle("职级(可多选)");
        } else {
            setTitle("分管处室(可多选)");
        }
        setShowRight1(true);
        setTvRight1("确认");

        m_listview = (ListView) findViewById(R.id.list_view);
        m_listview.setAdapter(m_adapter);
    }

    @Override
    protected void loadData() {

        updateSuccessView();
    }
    /**
     * 判断是否已选择
     */
    private boolean isHas(ArrayList<MyConcernModel> list, MyConcernModel concernModel) {
        // Matches by getM_szID with equals, so two different model objects with the same ID count
        // as the same entry.
        for (MyConcernModel model : list) {
            if (model.getM_szID().equals(concernModel.getM_szID())) {
                return true;
            }
        }
        return false;
    }
    /**
     * 点击事件
     */
    private void select(ArrayList<MyConcernModel> list, MyConcernModel concernModel) {
        // Works as a toggle. The first entry with a matching ID is removed and the method returns
        // at once, which also ends the for-each before the removal can disturb its iterator. With
        // no match, the passed model itself is added at the end.
        for (MyConcernModel model : list) {
            if (model.getM_szID().equals(concernModel.getM_szID())) {
                list.remove(model);
                return;
            }
        }
        list.add(concernModel);
    }

    private class MyAdapter extends BaseAdapter {
        public MyAdapter() {
        }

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

        /**
         * Shared by all getView calls and reset at the start of each, so it only refers to the row
         * currently being bound.
         */
        private ViewHolder holder = null;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;
            final MyConcernModel model = m_list.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SetOrgActivity.this).inflate(
                        R.layout.set_org_list_item, null);
                holder.m_setName = (TextView) convertView.findViewById(R.id.text_org_text);
                holder.m_setImage = (ImageView) convertView.findViewById(R.id.set_org_image);
                holder.m_setLayout = (RelativeLayout) convertView.findViewById(R.id.layout_org);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.m_setName.setText(model.getM_szName());
            // The icon is set in both branches on every bind, because a recycled row may still
            // show the previous item's state.
            if (isHas(m_selectList, model)) {
                holder.m_setImage
                        .setImageResource(R.mipmap.accept);
            } else {
                holder.m_setImage.setImageResource(R.mipmap.mine_arrow);

            }

            // The listener is replaced on each bind so a recycled row acts on the model now at
            // this position. notifyDataSetChanged then rebinds the visible rows so each tick
            // follows m_selectList.
            holder.m_setLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(m_selectList, model);
                    m_adapter.notifyDataSetChanged();
                }
            });


            return convertView;
        }

        private class ViewHolder {
            public ImageView m_setImage;
            public RelativeLayout m_setLayout;
            public TextView m_setName;
        }
    }
}
