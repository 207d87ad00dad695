/*
 * Lets the user choose a cooperation method from six fixed rows and returns it as text when the
 * user confirms. The incoming string extra "SET_TYPE" is searched for each row's Chinese label,
 * and every label found gets the accept icon. position records the row whose icon the next tap
 * must clear. Each click handler resets that row to the arrow through setImage, stores its own
 * index, replaces m_szWay with its own single label and shows its accept icon. Nothing is returned
 * until the right-hand "确认" action calls OnBtnOK, which sends m_szWay under "SET_WAY_TYPE" with
 * RESULT_OK.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

/**
 * 设置愿意合作方式
 */
public class SetWayActivity extends BaseActivity{

    private RelativeLayout m_layoutCooperationDevelopment; //合作开发
    private ImageView m_setCooperationDevelopment;

    private RelativeLayout m_layoutExclusiveLicence; //独占许可
    private ImageView m_setExclusiveLicence;

    private RelativeLayout m_layoutResultsTransfer; //成果转让
    private ImageView m_setResultsTransfer;

    private RelativeLayout m_layoutTakeShares; //投资入股
    private ImageView m_setTakeShares;

    private RelativeLayout m_layoutVentureInvestment; //风险投资
    private ImageView m_setVentureInvestment;

    private RelativeLayout m_layoutVentureCapital; //创业投资
    private ImageView m_setVentureCapital;

    /**
     * Starts as an empty string so that contains() and OnBtnOK never see null when the caller
     * passes no "SET_TYPE".
     */
    private String m_szWay ="";
    /**
     * Holds the index, 0 to 5, of the row last marked. Because it is an int field, it stays 0 when
     * no label matches.
     */
    private int position;

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_way;
    }

    @Override
    protected void initVariables() {
        String szWay = getIntent().getStringExtra("SET_TYPE");
        if (szWay != null){
            m_szWay = szWay;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("愿意合作方式");
        setShowRight1(true);
        setTvRight1("确认");

        m_layoutCooperationDevelopment  = (RelativeLayout) findViewById(R.id.layout_cooperation_development);
        m_setCooperationDevelopment     = (ImageView)      findViewById(R.id.set_cooperation_development);

        m_layoutExclusiveLicence        = (RelativeLayout) findViewById(R.id.layout_exclusive_licence);
        m_setExclusiveLicence           = (ImageView)      findViewById(R.id.set_exclusive_licence);

        m_layoutResultsTransfer  = (RelativeLayout) findViewById(R.id.layout_results_transferring);
        m_setResultsTransfer     = (ImageView)      findViewById(R.id.set_results_transferring);

        m_layoutTakeShares          = (RelativeLayout) findViewById(R.id.layout_take_shares);
        m_setTakeShares             = (ImageView)      findViewById(R.id.set_take_shares);

        m_layoutVentureInvestment   = (RelativeLayout) findViewById(R.id.layout_venture_investment);
        m_setVentureInvestment      = (ImageView)      findViewById(R.id.set_venture_investment);

        m_layoutVentureCapital      = (RelativeLayout) findViewById(R.id.layout_venture_capital);
        m_setVentureCapital         = (ImageView)      findViewById(R.id.set_venture_capital);

        // These are independent ifs, not else-ifs, so every label found in the string gets marked
        // and position ends on the highest matching index. For example, "合作开发,风险投资" marks rows 0
        // and 4 and leaves position at 4.
        if (m_szWay.contains("合作开发")){ //初始合作开发
            position = 0;
            m_setCooperationDevelopment.setImageResource(R.mipmap.accept);

        }
        if (m_szWay.contains("独占许可")){
            position = 1;
            m_setExclusiveLicence.setImageResource(R.mipmap.accept);
        }
        if (m_szWay.contains("成果转让")){
            position = 2;
            m_setResultsTransfer.setImageResource(R.mipmap.accept);
        }
        if (m_szWay.contains("投资入股")){
            position = 3;
            m_setTakeShares.setImageResource(R.mipmap.accept);
        }
        if (m_szWay.contains("风险投资")){
            position = 4;
            m_setVentureInvestment.setImageResource(R.mipmap.accept);
        }
        if (m_szWay.contains("创业投资")){
            position = 5;
            m_setVentureCapital.setImageResource(R.mipmap.accept);
        }

        m_layoutCooperationDevelopment.setOnClickListener(new View.OnClickListener() { //合作开发
            @Override
            public void onClick(View arg0) {
                // setImage has to run before position is overwritten, because it clears the row
                // recorded by the previous selection.
                setImage(position);
                position = 0;
                // A tap replaces the whole string with one label, so the result holds a single
                // method even when the input contained several.
                m_szWay = "合作开发";
                m_setCooperationDevelopment.setImageResource(R.mipmap.accept);
            }
        });

        m_layoutExclusiveLicence.setOnClickListener(new View.OnClickListener() { //独占许可
            @Override
            public void onClick(View arg0) {
                setImage(position);
                position = 1;
                m_szWay = "独占许可";
                m_setExclusiveLicence.setImageResource(R.mipmap.accept);
            }
        });

        m_layoutResultsTransfer.setOnClickListener(new View.OnClickListener() { //成果转让
            @Override
            public void onClick(View arg0) {
                setImage(position);
                position = 2;
                m_szWay = "成果转让";
                m_setResultsTransfer.setImageResource(R.mipmap.accept);
            }
        });

        m_layoutTakeShares.setOnClickListener(new View.OnClickListener() { //投资入股
            @Override
            public void onClick(View arg0) {
                setImage(position);
                position = 3;
                m_szWay = "投资入股";
                m_setTakeShares.setImageResource(R.mipmap.accept);
            }
        });

        m_layoutVentureInvestment.setOnClickListener(new View.OnClickListener() { //风险投资
            @Override
            public void onClick(View arg0) {
                setImage(position);
                position = 4;
                m_szWay = "风险投资";
                m_setVentureInvestment.setImageResource(R.mipmap.accept);
            }
        });

        m_layoutVentureCapital.setOnClickListener(new View.OnClickListener() { //创业投资
            @Override
            public void onClick(View arg0) {
                setImage(position);
                position = 5;
                m_szWay = "创业投资";
                m_setVentureCapital.setImageResource(R.mipmap.accept);
            }
        });
    }

    @Override
    protected void loadData() {
        // Calls updateSuccessView directly, with no data fetched first.
        updateSuccessView();
    }

    /**
     * The parameter shadows the field of the same name. Each index from 0 to 5 maps to one row,
     * whose icon is set back to the arrow; any other value does nothing.
     */
    private void setImage(int position){
        switch (position){
            case 0:
                m_setCooperationDevelopment.setImageResource(R.mipmap.mine_arrow);
                break;
            case 1:
                m_setExclusiveLicence.setImageResource(R.mipmap.mine_arrow);
                break;
            case 2:
                m_setResultsTransfer.setImageResource(R.mipmap.mine_arrow);
                break;
            case 3:
                m_setTakeShares.setImageResource(R.mipmap.mine_arrow);
                break;
            case 4:
                m_setVentureInvestment.setImageResource(R.mipmap.mine_arrow);
                break;
            case 5:
                m_setVentureCapital.setImageResource(R.mipmap.mine_arrow);
                break;
        }
    }


    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    private void OnBtnOK() {
        Intent intent = new Intent();
        // If no row was tapped, this is the original "SET_TYPE" string unchanged, or "" if that
        // extra was absent.
        intent.putExtra("SET_WAY_TYPE", m_szWay);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Removes szType from a comma-separated list and then repairs the separators. For example,
     * removing B from "A,B,C" gives "A,,C", which becomes "A,C". Removing A gives ",B,C", which
     * becomes "B,C". Removing C gives "A,B,", and dropping the last character leaves "A,B".
     */
    private String OnRemoveType(String szOldWay, String szType){
        String szWay = szOldWay.replace(szType, "");

        if (szWay.equals("")){
            szWay = "";
        }else{
            if(szWay.contains(",,")){
                szWay = szWay.replace(",,", ",");
            }else{
                if(szWay.indexOf(",")==0){
                    szWay = szWay.substring(1, szWay.length());
                }
                else{
                    if(szWay.contains(",")){
                        szWay = szWay.substring(0, szWay.length()-1);
                    }else{
                        szWay = "";
                    }
                }
            }
        }
        return szWay;
    }

    /**
     * Counts comma-separated entries, capped at 3. For example, "" gives 0, "A" gives 1, "A,B"
     * gives 2, and "A,B,C" gives 3. For "合作开发,独占许可" the first comma is at index 4 and the rest
     * contains no comma, so the count is 2.
     */
    private int TypeCount(String szOldWay){
        int count = 0;
        if (szOldWay.equals("")){
            count = 0;
        }else{
            if(szOldWay.indexOf(",")>0){
                String szTemp = szOldWay.substring(szOldWay.indexOf(",")+1, szOldWay.length());
                if (szTemp.indexOf(",")>0){
                    count = 3;
                }else{
                    count = 2;
                }
            }else{
                count = 1;
            }
        }
        return count;
    }
}
