/*
 * Shows an industry list read from a bundled asset and lets the user pick up to three entries.
 * Names passed in the "GET_INDUSTRY" extra as a comma-joined string are preselected. The confirm
 * action returns the picks, joined the same way, under "SET_INDUSTRY_TOP" with RESULT_OK.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galvorix.R;
import cn.galvorix.adapter.SetIndustryTopListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.RegionListEntity;
import cn.galvorix.model.SetIndustryListEntity;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SetIndustryTopActivity extends BaseActivity {

    private ListView m_listView;
    private SetIndustryTopListAdapter m_adapter;
    private List<SetIndustryListEntity> m_list = new ArrayList<>();
    private String m_szIndustry = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_industry_top;
    }

    @Override
    protected void initVariables() {
        // Each RegionListEntity title becomes one unselected row; if the asset cannot be read the
        // JSON is "[]" and the list stays empty.
        String json = getString(this);
        List<RegionListEntity> listTemp = JsonUtil.convertJsonToList(json, new TypeToken<List<RegionListEntity>>() {
        }.getType());
        for (int i = 0; i < listTemp.size(); i++) {
            SetIndustryListEntity entityTemp = new SetIndustryListEntity();
            entityTemp.setSelect(false);
            entityTemp.setM_szName(listTemp.get(i).getTitle());
            m_list.add(entityTemp);
        }

        m_szIndustry = getIntent().getStringExtra("GET_INDUSTRY");


    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("行业领域");
        setShowRight1(true);
        setTvRight1("确认");

        // Marks every row whose name exactly matches one of the comma-separated names, so "A,C"
        // selects rows A and C.
        if (!StringUtils.isEmpty(m_szIndustry)) {
            String[] arr = m_szIndustry.split(",");
            for (int i = 0; i < m_list.size(); i++) {
                for (int j = 0; j < arr.length; j++) {
                    if (m_list.get(i).getM_szName().equals(arr[j])) {
                        m_list.get(i).setSelect(true);
                    }
                }
            }
        }


        m_listView = (ListView) findViewById(R.id.list_view);
        m_adapter = new SetIndustryTopListAdapter(this, m_list, R.layout.list_item_setindustrytop);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //最多只能选择3个
                if (!m_list.get(position).isSelect()) {
                    // The three-item cap is checked only when tapping an unselected row, so
                    // deselecting is always allowed; with three already selected, the tap is
                    // refused with a message.
                    int iSelect = 0;
                    for (int i = 0; i < m_list.size(); i++) {
                        if (m_list.get(i).isSelect()) {
                            iSelect++;
                        }
                    }
                    if (iSelect >= 3) {
                        toast("行业领域最多只能选择3个");
                        return;
                    }
                }
                m_adapter.changeState(m_list.get(position));
            }
        });


    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    /**
     * Joins the selected names in list order and trims the trailing comma: picking A and C builds
     * "A,C," and returns "A,C", while no selection returns an empty string.
     */
    private void OnBtnOK() {
        m_szIndustry = "";
        for (int i = 0; i < m_list.size(); i++) {
            if (m_list.get(i).isSelect()) {
                m_szIndustry += m_list.get(i).getM_szName() + ",";
            }
        }
        if (m_szIndustry.length() > 0) {
            m_szIndustry = m_szIndustry.substring(0, m_szIndustry.length() - 1);
        }
        Intent intent = new Intent();
        intent.putExtra("SET_INDUSTRY_TOP", m_szIndustry);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; any
     * exception is swallowed and the default "[]" is returned.
     */
    private String getString(Context context) {
        String result = "[]";
        try {
            InputStream is;
            is = context.getAssets().open("tlg_region.txt");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

}
