/*
 * Lets the user pick a service category and returns it to the caller. The caller passes a
 * comma-separated preset of up to three values ("GET_INDUSTRY") and a flag ("isOnlyOne").
 * initViews copies the preset into the three rows and the m_szIndustry fields, then setVis decides
 * which rows stay visible. Tapping the first row opens a two-level type popup whose listener
 * stores both chosen ids in m_kind1 and m_kind2 and a joined label in m_szIndustry1. The confirm
 * button sends that label and both ids back with RESULT_OK.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomPairListener;
import cn.galvorix.model.ServerTypeListEntity;
import cn.galvorix.popupwindow.PopupWindowServerTypeSub;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;

public class MyServerSelectTypeActivity  extends BaseActivity{
    private RelativeLayout m_layoutIndustry1,m_layoutIndustry2,m_layoutIndustry3;
    private TextView m_textIndustry1,m_textIndustry2,m_textIndustry3;
    /**
     * Row labels. An empty string marks a free slot, which setVis counts and then hides or
     * reveals.
     */
    private String m_szIndustry1="",m_szIndustry2="",m_szIndustry3="";
    /**
     * Raw comma-separated preset from the caller. When it is null or empty, the parsing block and
     * setVis are both skipped, so the rows keep their layout visibility.
     */
    private String m_nSetIndustry;
    /**
     * Ids of the two popup levels. They start empty, are handed to each new popup as the current
     * selection, and are returned as "kind1" and "kind2".
     */
    private String m_kind1="",m_kind2="";
    /**
     * When true, setVis does nothing, so only the visibility set while parsing the preset applies.
     */
    private boolean m_isOnlyOne=false;
    /**
     * Handler for the right title-bar button that initViews enables; it returns the current
     * selection.
     */
    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_tech_set_industry;
    }

    @Override
    protected void initVariables() {
        m_isOnlyOne=getIntent().getBooleanExtra("isOnlyOne",false);
        m_nSetIndustry = getIntent().getStringExtra("GET_INDUSTRY");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("选择分类");
        setShowRight1(true);
        setTvRight1("确认");
        m_layoutIndustry1 = (RelativeLayout) findViewById(R.id.layout_industry1);
        m_textIndustry1 = (TextView) findViewById(R.id.text_industry1);
        m_layoutIndustry2 = (RelativeLayout) findViewById(R.id.layout_industry2);
        m_textIndustry2 = (TextView) findViewById(R.id.text_industry2);
        m_layoutIndustry3 = (RelativeLayout) findViewById(R.id.layout_industry3);
        m_textIndustry3 = (TextView) findViewById(R.id.text_industry3);
        // Placeholder label, overwritten below when a preset exists.
        m_textIndustry1.setText("分类");
        if(!StringUtils.isEmpty(m_nSetIndustry)){
            // split drops trailing empty parts, so "A," gives one element. Four or more parts
            // match no branch and fill nothing; setVis then finds a count of 0 and shows only row
            // 1.
            String[] arr = m_nSetIndustry.split(",");
            if (arr.length==1){
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(arr[0]);
                m_szIndustry1=arr[0];
            }else if(arr.length==2){
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_layoutIndustry2.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(arr[0]);
                m_textIndustry2.setText(arr[1]);
                m_szIndustry1=arr[0];
                m_szIndustry2=arr[1];
            }else if (arr.length==3){
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_layoutIndustry2.setVisibility(View.VISIBLE);
                m_layoutIndustry3.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(arr[0]);
                m_textIndustry2.setText(arr[1]);
                m_textIndustry3.setText(arr[2]);
                m_szIndustry1=arr[0];
                m_szIndustry2=arr[1];
                m_szIndustry3=arr[2];
            }
            setVis();

        }
        // Only row 1 opens the picker; rows 2 and 3 get no click handler here. A fresh popup is
        // built on every tap, sized to the row width and seeded with the current ids.
        m_layoutIndustry1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    PopupWindowServerTypeSub popupWindowServerType = new PopupWindowServerTypeSub(MyServerSelectTypeActivity.this, v, v.getWidth(),listener,m_kind1,m_kind2);
                    popupWindowServerType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                    popupWindowServerType.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    CMTool.showPopupdown(popupWindowServerType, m_layoutIndustry1);

            }
        });
    }
    /**
     * Receives the popup's choice. Type 0 carries the first-level and second-level entities, and
     * other types are ignored. For example, names "A" and "B" give the label "A-B", which replaces
     * row 1's text and m_szIndustry1 instead of filling another row.
     */
    private ICustomPairListener listener=new ICustomPairListener() {
        @Override
        public void onCustomListener(int type, Object obj1, Object obj2, int position) {
            switch (type){
                case 0:
                    ServerTypeListEntity result=(ServerTypeListEntity)obj1;
                    ServerTypeListEntity result2=(ServerTypeListEntity)obj2;
                    m_kind1=result.base_Id;
                    m_kind2=result2.base_Id;
                    m_szIndustry1=result.base_Name+"-"+result2.base_Name;
                    m_textIndustry1.setText(m_szIndustry1);
                    setVis();
                    break;
            }
        }
    };

    @Override
    protected void loadData() {
        updateSuccessView();
    }
    /**
     * Only m_szIndustry1 is returned, so rows 2 and 3 are not sent back. The exit animation is
     * applied after finish so the screen slides out to the right.
     */
    private void OnBtnOK(){
        Intent intent=new Intent();
        intent.putExtra("SET_INDUSTRY", m_szIndustry1);
        intent.putExtra("kind1",m_kind1);
        intent.putExtra("kind2",m_kind2);

        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Without isOnlyOne, this hides every empty row and then shows the first empty one again as a
     * slot for the next entry. With all three rows filled, nothing extra is shown. Example: preset
     * "A,B" fills rows 1 and 2, so the count is 2 and row 3 becomes visible.
     */
    private void setVis() {
        if(!m_isOnlyOne){
            if (StringUtils.isEmpty(m_szIndustry1)){
                m_layoutIndustry1.setVisibility(View.GONE);
            }
            if (StringUtils.isEmpty(m_szIndustry2)){
                m_layoutIndustry2.setVisibility(View.GONE);
            }
            if (StringUtils.isEmpty(m_szIndustry3)){
                m_layoutIndustry3.setVisibility(View.GONE);
            }
            int count=0;
            if (!StringUtils.isEmpty(m_szIndustry1)){
                count++;
            }
            if (!StringUtils.isEmpty(m_szIndustry2)){
                count++;
            }
            if (!StringUtils.isEmpty(m_szIndustry3)){
                count++;
            }
            // Nothing is chosen yet, so row 1 stays visible as the entry point even though its
            // label is empty.
            if (count==0){
                m_layoutIndustry1.setVisibility(View.VISIBLE);
            }else if (count==1){
                // The count 1 and count 2 branches follow the same rule: the first empty row, in
                // the order 1, 2, 3, is made visible.
                if (StringUtils.isEmpty(m_szIndustry1)){
                    m_layoutIndustry1.setVisibility(View.VISIBLE);
                }else if (StringUtils.isEmpty(m_szIndustry2)){
                    m_layoutIndustry2.setVisibility(View.VISIBLE);
                }else {
                    m_layoutIndustry3.setVisibility(View.VISIBLE);
                }
            }else if (count==2){
                if (StringUtils.isEmpty(m_szIndustry1)){
                    m_layoutIndustry1.setVisibility(View.VISIBLE);
                }else if (StringUtils.isEmpty(m_szIndustry2)){
                    m_layoutIndustry2.setVisibility(View.VISIBLE);
                }else {
                    m_layoutIndustry3.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
