/*
 * Menu screen for the user's technology section: it links to the user's supplies, requirements and
 * collections. For users whose auth value is 1, it also adds a title action that opens a six-entry
 * popup. initViews reads the local user info only once, so a later change of auth state is not
 * reflected until the screen is created again. Each row or popup entry just starts the matching
 * activity through jumpActivity.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

public class MyTechnologyActivity extends BaseActivity {
    private RelativeLayout layoutSupply;
    private RelativeLayout layoutRequire;
    private RelativeLayout layoutCollect;

    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的技术通");

        layoutSupply = (RelativeLayout)findViewById(R.id.layout_supply);
        layoutRequire = (RelativeLayout)findViewById(R.id.layout_require);
        layoutCollect = (RelativeLayout)findViewById(R.id.layout_collect);

        // Only an auth value of exactly 1 shows the publish action and the supply and requirement
        // rows; any other value hides them. The collection row's visibility is never touched here.
        if(m_application.GetLocalUserInfo().m_usAuth == 1){
            setShowRight1(true);
            setTvRight1("发布");
            layoutSupply.setVisibility(View.VISIBLE);
            layoutRequire.setVisibility(View.VISIBLE);
        }
        else{
            setShowRight1(false);
            layoutSupply.setVisibility(View.GONE);
            layoutRequire.setVisibility(View.GONE);
        }

        layoutSupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyTechnologyActivity.this, MySupplyActivity.class);
                jumpActivity(intent);
            }
        });
        layoutRequire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyTechnologyActivity.this, MyRequireActivity.class);
                jumpActivity(intent);
            }
        });
        layoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyTechnologyActivity.this, MyTechnologyCollectActivity.class);
                jumpActivity(intent);
            }
        });
    }

    @Override
    public void action_Right1(View v) {
        ShowPopupWindow(v);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }


    /**
     * Builds the six popup entries in a fixed order and hands them to the inherited
     * ShowPopupWindow overload. The order of the list.add calls must match the case numbers in the
     * click switch, since an entry is identified only by its position.
     */
    private void ShowPopupWindow(View v){
        List<BasePopUpWindowModel> list = new ArrayList<>();
        BasePopUpWindowModel model0 = new BasePopUpWindowModel();
        // m_nId carries the entry's icon as a mipmap resource ID, and m_szName carries its label.
        model0.m_nId = R.mipmap.icon__have_patent;
        model0.m_szName = "我有专利";
        list.add(model0);

        BasePopUpWindowModel model1 = new BasePopUpWindowModel();
        model1.m_nId = R.mipmap.icon__have_technology;
        model1.m_szName = "我有技术";
        list.add(model1);

        BasePopUpWindowModel model2 = new BasePopUpWindowModel();
        model2.m_nId = R.mipmap.icon__have_service;
        model2.m_szName = "我有服务";
        list.add(model2);


        BasePopUpWindowModel model3 = new BasePopUpWindowModel();
        model3.m_nId = R.mipmap.icon__find_patent;
        model3.m_szName = "我找专利";
        list.add(model3);

        BasePopUpWindowModel model4 = new BasePopUpWindowModel();
        model4.m_nId = R.mipmap.icon__find_technology;
        model4.m_szName = "我找技术";
        list.add(model4);

        BasePopUpWindowModel model5 = new BasePopUpWindowModel();
        model5.m_nId = R.mipmap.icon__find_service;
        model5.m_szName = "我找服务";
        list.add(model5);

        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions 0 to 2 open the posting screens for patents, technology and services,
                // and positions 3 to 5 open the matching search screens; any other position does
                // nothing.
                switch (position) {
                    case 0:
                        Intent intent0 = new Intent(MyTechnologyActivity.this, PostPatentActivity.class);
                        jumpActivity(intent0);
                        break;
                    case 1:
                        Intent intent1 = new Intent(MyTechnologyActivity.this, PostTechnologyActivity.class);
                        jumpActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(MyTechnologyActivity.this, PostServiceActivity.class);
                        jumpActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(MyTechnologyActivity.this, FindPatentActivity.class);
                        jumpActivity(intent3);
                        break;
                    case 4:
                        Intent intent4 = new Intent(MyTechnologyActivity.this, FindTechnologyActivity.class);
                        jumpActivity(intent4);
                        break;
                    case 5:
                        Intent intent5 = new Intent(MyTechnologyActivity.this, FindServiceActivity.class);
                        jumpActivity(intent5);
                        break;
                }

            }
        });
    }

}
