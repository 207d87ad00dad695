/*
 * Opens a search results screen from two intent extras, "type" (default 1) and "key".
 * initVariables adds one of four list fragments to R.id.layout_entrepreneur, with the key and
 * "issearch" set to true as its arguments. initViews sets a title that matches the same type. A
 * type outside 1 to 4 adds no fragment and sets no title.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.galvorix.R;
import cn.galvorix.activity.mine.myentrepreneurship.MyEntreSpaceListFragment;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.StringUtils;

public class EntrepreneurSearchActivity extends BaseActivity{
    private int m_ntype;
    private String m_szKey;

    @Override
    public int getMainLayout() {
        return R.layout.activity_entrepreneur_search;
    }

    @Override
    protected void initVariables() {
        m_ntype = getIntent().getIntExtra("type",1);
        m_szKey = getIntent().getStringExtra("key");
        // finish() does not end this method, so the switch below still runs and adds a fragment
        // even when the key is empty.
        if(StringUtils.isEmpty(m_szKey)){
            toast("系统异常，请重试！");
            finish();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every case builds its own Bundle with the same two arguments. Only the fragment class
        // differs: space list, financing, investment organization or MOOC.
        switch (m_ntype){
            case 1:
                MyEntreSpaceListFragment spaceListFragment = new MyEntreSpaceListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key",m_szKey);
                bundle.putBoolean("issearch",true);
                spaceListFragment.setArguments(bundle);
                transaction.add(R.id.layout_entrepreneur,spaceListFragment);
                transaction.commit();
                break;
            case 2:
                FinancingFragment financingFragment = new FinancingFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("key",m_szKey);
                bundle2.putBoolean("issearch",true);
                financingFragment.setArguments(bundle2);
                transaction.add(R.id.layout_entrepreneur,financingFragment);
                transaction.commit();
                break;
            case 3:
                InvestOrgFragment investOrgFragment = new InvestOrgFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putString("key",m_szKey);
                bundle3.putBoolean("issearch",true);
                investOrgFragment.setArguments(bundle3);
                transaction.add(R.id.layout_entrepreneur,investOrgFragment);
                transaction.commit();
                break;
            case 4:
                MoocFragment moocFragment = new MoocFragment();
                Bundle bundl4 = new Bundle();
                bundl4.putString("key",m_szKey);
                bundl4.putBoolean("issearch",true);
                moocFragment.setArguments(bundl4);
                transaction.add(R.id.layout_entrepreneur,moocFragment);
                transaction.commit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Uses the same type values as the fragment switch, so each title matches the fragment
        // that was added.
        switch (m_ntype){
            case 1:
                setTitle("空间");
                break;
            case 2:
                setTitle("融资项目");
                break;
            case 3:
                setTitle("投资机构(人)");
                break;
            case 4:
                setTitle("慕课");
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        // No request is made here; the screen switches straight to its success view and the
        // results come from the added fragment.
        updateSuccessView();
    }
}
