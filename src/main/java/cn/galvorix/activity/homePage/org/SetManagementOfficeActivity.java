/*
 * Lets the user tick any of six offices and returns the choice as one comma-joined string. The
 * string arrives in the SET_MANAGEMENT_OFFICE extra and sets the starting tick icons in initViews.
 * Each row's click listener then rewrites that same field in place. OnBtnOK hands the field back
 * under the same key. Each row toggles its own token, 分管处1 to 分管处6: OnRemoveType cuts a token out,
 * and TypeCount decides whether a comma is needed before a token is appended.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

public class SetManagementOfficeActivity extends BaseActivity {

    private RelativeLayout m_layoutCooperationDevelopment;//合作外综
    private ImageView m_setCooperationDevelopment;
    private RelativeLayout m_layoutExclusiveLicence;//独家授权
    private ImageView m_setExclusiveLicence;
    private RelativeLayout m_layoutResultsTransfer;//成果转让
    private ImageView m_setResultsTransfer;
    private RelativeLayout m_layoutTakeShares;//技术入股
    private ImageView m_setTakeShares;
    private RelativeLayout m_layoutVentureInvestment;//风险投资
    private ImageView m_setVentureInvestment;
    private RelativeLayout m_layoutVentureCapital;//风险融资
    private ImageView m_setVentureCapital;

    /**
     * Comma-joined list of selected tokens with no spaces, e.g. "分管处1,分管处3", where the empty
     * string means nothing is selected. The listeners change this string and the matching icon
     * together, so a change to one must be mirrored in the other.
     */
    private String m_szSetManagementOffice ="";


    @Override
    public int getMainLayout() {
        return R.layout.activity_set_management_office;
    }
    @Override
    protected void initVariables() {
        // Replaces the empty default with the caller's value. initViews calls contains on it, so
        // the caller is expected to pass this extra.
        m_szSetManagementOffice = this.getIntent().getStringExtra("SET_MANAGEMENT_OFFICE");
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("分管处室");
        setShowRight1(true);
        setTvRight1("确认");

        m_layoutCooperationDevelopment =(RelativeLayout)findViewById(R.id.layout_cooperation_development);
        m_setCooperationDevelopment =(ImageView) findViewById(R.id.set_cooperation_development);
        m_layoutExclusiveLicence =(RelativeLayout)findViewById(R.id.layout_exclusive_licence);
        m_setExclusiveLicence =(ImageView) findViewById(R.id.set_exclusive_licence);
        m_layoutResultsTransfer =(RelativeLayout)findViewById(R.id.layout_results_transferring);
        m_setResultsTransfer =(ImageView) findViewById(R.id.set_results_transferring);
        m_layoutTakeShares =(RelativeLayout)findViewById(R.id.layout_take_shares);
        m_setTakeShares =(ImageView) findViewById(R.id.set_take_shares);
        m_layoutVentureInvestment =(RelativeLayout)findViewById(R.id.layout_venture_investment);
        m_setVentureInvestment =(ImageView) findViewById(R.id.set_venture_investment);
        m_layoutVentureCapital =(RelativeLayout)findViewById(R.id.layout_venture_capital);
        m_setVentureCapital =(ImageView) findViewById(R.id.set_venture_capital);



        // Sets each row's starting tick from the incoming string; rows not mentioned keep the
        // layout's default icon. contains is enough here because the six tokens differ only in one
        // trailing digit, so none is a substring of another.
        if (m_szSetManagementOffice.contains("分管处1")){
            m_setCooperationDevelopment.setImageResource(R.mipmap.accept);
        }
        if (m_szSetManagementOffice.contains("分管处2")){
            m_setExclusiveLicence.setImageResource(R.mipmap.accept);
        }
        if (m_szSetManagementOffice.contains("分管处3")){
            m_setResultsTransfer.setImageResource(R.mipmap.accept);
        }
        if (m_szSetManagementOffice.contains("分管处4")){
            m_setTakeShares.setImageResource(R.mipmap.accept);
        }
        if (m_szSetManagementOffice.contains("分管处5")){
            m_setVentureInvestment.setImageResource(R.mipmap.accept);
        }
        if (m_szSetManagementOffice.contains("分管处6")){
            m_setVentureCapital.setImageResource(R.mipmap.accept);
        }

        // Each of the six listeners below is the same toggle for its own token and icon. If the
        // token is present it is removed and the icon becomes mine_arrow; if absent it is added
        // and the icon becomes accept.
        m_layoutCooperationDevelopment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (m_szSetManagementOffice.contains("分管处1")){

                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice,"分管处1");
                    m_setCooperationDevelopment.setImageResource(R.mipmap.mine_arrow);
                }else {
                    // Only zero versus non-zero matters here. Zero means the string is empty, so
                    // the token is stored alone. Otherwise it is appended after a comma, e.g.
                    // "分管处2" becomes "分管处2,分管处1".
                    int nCount = TypeCount(m_szSetManagementOffice);
                    if (nCount == 0){
                        m_szSetManagementOffice = "分管处1";
                        m_setCooperationDevelopment.setImageResource(R.mipmap.accept);
                    }else {
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处1";
                        m_setCooperationDevelopment.setImageResource(R.mipmap.accept);
                    }
                }
            }
        });
        m_layoutExclusiveLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_szSetManagementOffice.contains("分管处2")){

                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice,"分管处2");
                    m_setExclusiveLicence.setImageResource(R.mipmap.mine_arrow);
                }else {
                    int nCount = TypeCount(m_szSetManagementOffice);
                    if (nCount == 0){
                        m_szSetManagementOffice = "分管处2";
                        m_setExclusiveLicence.setImageResource(R.mipmap.accept);
                    }else {
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处2";
                        m_setExclusiveLicence.setImageResource(R.mipmap.accept);
                    }
                }
            }
        });
        m_layoutResultsTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_szSetManagementOffice.contains("分管处3")){

                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice,"分管处3");
                    m_setResultsTransfer.setImageResource(R.mipmap.mine_arrow);
                }else {
                    int nCount = TypeCount(m_szSetManagementOffice);
                    if (nCount == 0){
                        m_szSetManagementOffice = "分管处3";
                        m_setResultsTransfer.setImageResource(R.mipmap.accept);
                    }else {
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处3";
                        m_setResultsTransfer.setImageResource(R.mipmap.accept);
                    }
                }
            }
        });
        m_layoutTakeShares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_szSetManagementOffice.contains("分管处4")){

                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice,"分管处4");
                    m_setTakeShares.setImageResource(R.mipmap.mine_arrow);
                }else {
                    int nCount = TypeCount(m_szSetManagementOffice);
                    if (nCount == 0){
                        m_szSetManagementOffice = "分管处4";
                        m_setTakeShares.setImageResource(R.mipmap.accept);
                    }else {
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处4";
                        m_setTakeShares.setImageResource(R.mipmap.accept);
                    }
                }
            }
        });
        m_layoutVentureInvestment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_szSetManagementOffice.contains("分管处5")){

                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice,"分管处5");
                    m_setVentureInvestment.setImageResource(R.mipmap.mine_arrow);
                }else {
                    int nCount = TypeCount(m_szSetManagementOffice);
                    if (nCount == 0){
                        m_szSetManagementOffice = "分管处5";
                        m_setVentureInvestment.setImageResource(R.mipmap.accept);
                    }else {
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处5";
                        m_setVentureInvestment.setImageResource(R.mipmap.accept);
                    }
                }
            }
        });
        m_layoutVentureCapital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_szSetManagementOffice.contains("分管处6")){

                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice,"分管处6");
                    m_setVentureCapital.setImageResource(R.mipmap.mine_arrow);
                }else {
                    int nCount = TypeCount(m_szSetManagementOffice);
                    if (nCount == 0){
                        m_szSetManagementOffice = "分管处6";
                        m_setVentureCapital.setImageResource(R.mipmap.accept);
                    }else {
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处6";
                        m_setVentureCapital.setImageResource(R.mipmap.accept);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is fetched for this screen; it goes straight to updateSuccessView, and all
        // content comes from the intent extra.
        updateSuccessView();
    }


    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    /**
     * Returns the edited string under the same key it was read from, so the caller can pass it
     * back in unchanged next time. The screen then closes with a left-to-right slide.
     */
    private void OnBtnOK(){
        Intent intent = new Intent();

        intent.putExtra("SET_MANAGEMENT_OFFICE",m_szSetManagementOffice);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Removes szType from a comma-joined list and repairs the commas left behind. Traced on
     * "分管处1,分管处2,分管处3": removing 分管处2 leaves "分管处1,,分管处3", which the doubled-comma rule collapses.
     * Removing 分管处1 leaves a leading comma, which is cut. Removing 分管处3 leaves a trailing comma,
     * which is cut.
     */
    private String OnRemoveType(String szOldWay,String szType){
        String szWay = szOldWay.replace(szType,"");
        // The token was the only entry, so nothing is left.
        if (szWay.equals("")){
            szWay = "";
        }else {
            // The token sat in the middle, so its neighbouring commas now meet; replace collapses
            // every doubled comma to one.
            if (szWay.contains(",,")){
                szWay = szWay.replace(",,",",");
            }else {
                // The token was first, so the leftover comma is at index 0.
                if (szWay.indexOf(",") == 0){
                    szWay = szWay.substring(1,szWay.length());
                }else if (szWay.contains(",")){
                    szWay = szWay.substring(0,szWay.length()-1);
                }else {szWay="";}
            }
        }
        return szWay;
    }

    /**
     * Counts entries by their commas but stops at three. "" gives 0, "a" gives 1, "a,b" gives 2,
     * and "a,b,c" or anything longer gives 3. A comma at index 0 is not counted, so ",a" reports
     * 1.
     */
    private int TypeCount(String szOldWay){
        int nCount = 0;
        if (szOldWay.equals("")){
            nCount = 0;
        }else {
            if (szOldWay.indexOf(",") > 0){
                // Looks only at the text after the first comma to tell two entries from more than
                // two.
                String szCount = szOldWay.substring(szOldWay.indexOf(",")+1,szOldWay.length());
                if (szCount.indexOf(",") >0){
                    nCount =3;
                }else {
                    nCount = 2;
                }
            }else {
                nCount = 1;
            }
        }

        return nCount;
    }
}
