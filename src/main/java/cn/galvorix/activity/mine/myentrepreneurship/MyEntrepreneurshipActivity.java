/*
 * Shows the entrepreneurship landing screen, with two ways out. A collect row opens
 * MyEntrepreneurshipCollectActivity, and a title-bar action opens a six-entry popup menu.
 * ShowPopupWindow builds the menu entries in a fixed order and hands them, with a click listener,
 * to the two-argument-plus-listener ShowPopupWindow overload. That listener maps each clicked
 * position back to a post or find screen, so the add order of the entries and the switch cases
 * must stay aligned. Loading fetches nothing: loadData only calls updateSuccessView.
 */
package cn.galvorix.activity.mine.myentrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.galvorix.R;
import cn.galvorix.activity.mine.mytechnology.FindPatentActivity;
import cn.galvorix.activity.mine.mytechnology.FindServiceActivity;
import cn.galvorix.activity.mine.mytechnology.FindTechnologyActivity;
import cn.galvorix.activity.mine.mytechnology.PostPatentActivity;
import cn.galvorix.activity.mine.mytechnology.PostServiceActivity;
import cn.galvorix.activity.mine.mytechnology.PostTechnologyActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

public class MyEntrepreneurshipActivity extends BaseActivity {
    /**
     * Looked up in initViews and kept only so its click listener can be attached there.
     */
    private RelativeLayout layoutCollect;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_entrepreneurship;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的创业通");
        layoutCollect = (RelativeLayout) findViewById(R.id.layout_collect);
        // Tapping the collect row builds an intent for the four-tab favourites screen and passes
        // it to jumpActivity.
        layoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyEntrepreneurshipActivity.this,MyEntrepreneurshipCollectActivity.class);
                jumpActivity(intent);
            }
        });
    }

    /**
     * Title-bar right action; the tapped view is passed through ShowPopupWindow to the overload
     * that shows the menu.
     */
    @Override
    public void action_Right1(View rightView1Image) {
        ShowPopupWindow(rightView1Image);
    }

    /**
     * No request is made here; calling updateSuccessView at once is the whole load step.
     */
    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Builds six entries, each an icon resource id in m_nId and a label in m_szName. They are
     * added as post patent, post technology, post service, find patent, find technology, find
     * service. The variable numbering (model1, model4, model5, model2, model3, model6) does not
     * follow that order; only the add order decides positions.
     */
    private void ShowPopupWindow(View v) {
        List<BasePopUpWindowModel> models = new ArrayList<>();
        BasePopUpWindowModel model1 = new BasePopUpWindowModel();
        model1.m_nId = R.mipmap.icon__have_patent;
        model1.m_szName = "我有专利";
        models.add(model1);

        BasePopUpWindowModel model4 = new BasePopUpWindowModel();
        model4.m_nId = R.mipmap.icon__have_technology;
        model4.m_szName = "我有技术";
        models.add(model4);

        BasePopUpWindowModel model5 = new BasePopUpWindowModel();
        model5.m_nId = R.mipmap.icon__have_service;
        model5.m_szName = "我有服务";
        models.add(model5);

        BasePopUpWindowModel model2 = new BasePopUpWindowModel();
        model2.m_nId = R.mipmap.icon__find_patent;
        model2.m_szName = "我找专利";
        models.add(model2);

        BasePopUpWindowModel model3 = new BasePopUpWindowModel();
        model3.m_nId = R.mipmap.icon__find_technology;
        model3.m_szName = "我找技术";
        models.add(model3);

        BasePopUpWindowModel model6 = new BasePopUpWindowModel();
        model6.m_nId = R.mipmap.icon__find_service;
        model6.m_szName = "我找服务";
        models.add(model6);

        // The position passed in equals the entry's index in models. For example, tapping the
        // fourth entry gives position 3 and opens FindPatentActivity. A position above 5 matches
        // no case and does nothing.
        ShowPopupWindow(v, models, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(MyEntrepreneurshipActivity.this,PostPatentActivity.class);
                        jumpActivity(intent);
                        break;
                    case 1:
                        Intent intent1 = new Intent(MyEntrepreneurshipActivity.this,PostTechnologyActivity.class);
                        jumpActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(MyEntrepreneurshipActivity.this,PostServiceActivity.class);
                        jumpActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(MyEntrepreneurshipActivity.this,FindPatentActivity.class);
                        jumpActivity(intent3);
                        break;
                    case 4:
                        Intent intent4 = new Intent(MyEntrepreneurshipActivity.this,FindTechnologyActivity.class);
                        jumpActivity(intent4);
                        break;
                    case 5:
                        Intent intent5 = new Intent(MyEntrepreneurshipActivity.this,FindServiceActivity.class);
                        jumpActivity(intent5);
                        break;
                }
            }
        });
    }

}
