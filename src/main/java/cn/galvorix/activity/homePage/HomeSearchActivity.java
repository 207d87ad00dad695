/*
 * Lets the user pick a search category and then either type a keyword or tap a hot keyword, and
 * opens HomeSearchResultActivity with the extras "key" and "type". The category popup turns the
 * chosen display name into a code through the parallel arrays m_typeName and m_typePinYin and
 * stores it in m_strType. Both the keyboard search action and the hot-keyword grid send that
 * shared value. The hot keywords come from a fixed array and are appended in loadData to the same
 * list the grid adapter was built with in initVariables.
 */
package cn.galvorix.activity.homePage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.popupwindow.HomeSearchHotAdapter;
import cn.galvorix.popupwindow.PopupWindowHomeSearchType;
import cn.galvorix.view.EditTextWithDel;
import cn.galvorix.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchActivity extends BaseActivity
{

    private LinearLayout m_layoutSearchType;

    private EditTextWithDel m_editSearch;

    private TextView m_textCancle, m_textSearchType;

    private MyGridView m_gridViewHot;

    // 分类
    private String m_strType = "";

    /**
     * Names shown in the category popup; entry i pairs with m_typePinYin[i], so both arrays must
     * keep the same length and order.
     */
    private String[] m_typeName =
            new String[] { "全部", "政策资讯", "众筹项目", "众包服务", "双创项目", "创新产品", "融资需求", "金融产品", "技术交易",
                    "服务产品", "政策解读" };

    /**
     * Codes sent as the "type" extra; HomeSearchResultActivity compares row types against these
     * same strings, so a change here must be matched there.
     */
    private String[] m_typePinYin = new String[] { "", "zhengce", "zhongchou",
            "zhongbao", "shuangchuangxm", "chuangxincp", "rzxuqiu",
            "rzchanpin", "jishu", "fuwu", "ZcRead" };

    private String[] m_hotName = new String[] { "创新创业", "资讯快递", "融资项目",
            "创业活动" };

    private List<String> m_listHot;

    // 热门关键词适配器
    private HomeSearchHotAdapter m_adapter;

    private PopupWindowHomeSearchType m_popupWindowHomeSearchType;

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_home_search;
    }

    @Override
    protected void initVariables()
    {
        m_listHot = new ArrayList<String>();
        // The adapter is built over m_listHot before it has entries; getHotData later fills that
        // same list object.
        m_adapter = new HomeSearchHotAdapter(this, m_listHot,
                R.layout.activity_guide_gridview_item);
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        getViewById(R.id.view_title).setVisibility(View.GONE);

        m_layoutSearchType = (LinearLayout) getViewById(R.id.layout_search_type);
        m_textSearchType = (TextView) getViewById(R.id.text_search_type);
        m_textCancle = (TextView) getViewById(R.id.text_search_cancel);
        m_editSearch = (EditTextWithDel) getViewById(R.id.edit_search);
        m_gridViewHot = (MyGridView) getViewById(R.id.grid_keyword);

        m_textCancle.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });

        m_layoutSearchType.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // A new popup is built on every tap, given the label's current text as its
                // selection, and its SelectType is overridden to write the choice back into this
                // screen.
                m_popupWindowHomeSearchType = new PopupWindowHomeSearchType(
                        HomeSearchActivity.this, view, view.getWidth(), null,
                        m_textSearchType.getText().toString())
                {
                    @Override
                    public void SelectType(String szType)
                    {
                        super.SelectType(szType);
                        m_textSearchType.setText(szType);
                        // Looks the name up by position, for example "众包服务" matches index 3 and
                        // sets m_strType to "zhongbao"; a name not in the array leaves the earlier
                        // code in place.
                        for (int i = 0; i < m_typeName.length; i++)
                        {
                            if (szType.equals(m_typeName[i]))
                            {
                                m_strType = m_typePinYin[i];
                            }
                        }

                    }
                };
                // 点击外部可关闭
                m_popupWindowHomeSearchType.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.transparent));
                m_popupWindowHomeSearchType.setOnDismissListener(new PopupWindow.OnDismissListener()
                {

                    @Override
                    public void onDismiss()
                    {
                    }
                });

                // Shows the popup under the tapped type label, shifted 30 px left and 1 px down.
                m_popupWindowHomeSearchType.showAsDropDown(view, -30, 1);
            }
        });

        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event)
            {
                // Only the keyboard's search action starts a search; returning false leaves the
                // event to the editor's default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(HomeSearchActivity.this
                            .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    Intent intent = new Intent(HomeSearchActivity.this,
                            HomeSearchResultActivity.class);
                    // The typed text is sent as is, possibly empty; the result screen skips
                    // keyword highlighting when it is empty.
                    intent.putExtra("key", m_editSearch.getText().toString());
                    intent.putExtra("type", m_strType);
                    jumpActivity(intent);
                }
                return false;
            }
        });

        m_gridViewHot.setAdapter(m_adapter);

        m_gridViewHot.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                Intent intent = new Intent(HomeSearchActivity.this,
                        HomeSearchResultActivity.class);
                // The tapped keyword replaces whatever is in the edit box, but the category chosen
                // in the popup still applies.
                intent.putExtra("key", m_listHot.get(position));
                intent.putExtra("type", m_strType);
                jumpActivity(intent);
            }

        });
    }

    @Override
    protected void loadData()
    {
        // The success view is shown at once because the hot keywords are local and nothing is
        // fetched.
        updateSuccessView();

        getHotData();
    }

    private void getHotData()
    {
        // Appends the four keywords without clearing, so each call of loadData adds another copy
        // of them.
        for (int i = 0; i < m_hotName.length; i++)
        {
            m_listHot.add(m_hotName[i]);
        }
    }
}
