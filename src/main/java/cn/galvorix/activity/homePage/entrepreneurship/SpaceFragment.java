/*
 * Renders one page of rich text in a WebView. loadData takes the "brief" argument, or a no-data
 * note when it is empty, and trims it. It then gives every image tag a width limit, wraps the
 * whole text in a span with 180% line height and turns newlines into <br/> before loading it as
 * UTF-8 HTML.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

import android.os.Bundle;
import android.webkit.WebView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.utils.StringUtils;

/**
 * One text page of the entrepreneurship detail screens: shows the HTML text passed in the "brief"
 * argument, or a no-data note when it is empty.
 */
public class SpaceFragment extends BaseFragment
{
    private WebView m_webBrief;
    private String m_szBrief;

    @Override
    public int getMainLayout()
    {
        return R.layout.fragment_space;
    }

    @Override
    protected void initVariables()
    {
        // Missing arguments leave the text null, which loadData shows as the no-data note.
        m_szBrief = getArguments() == null ? null : getArguments().getString("brief");
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_webBrief = (WebView) getViewById(R.id.web_brief);
    }

    @Override
    protected void loadData()
    {
        String szContent = StringUtils.isEmpty(m_szBrief) ? "暂无相关数据！" : m_szBrief.trim();
        // Only the lowercase "<img" is matched; each matched image gets a max-width of 100% and an
        // automatic height.
        szContent = szContent.replace("<img", "<img style=\"max-width:100%;height:auto;\"");
        // Newlines are replaced after wrapping, so "a\nb" becomes "<span ...>a<br/>b</span>".
        szContent = ("<span style=\"line-height:180%;word-break:break-all;\">" + szContent + "</span>").replace("\n", "<br/>");
        m_webBrief.loadDataWithBaseURL(null, szContent, "text/html", "UTF-8", null);
        m_webBrief.getSettings().setDefaultFontSize(14);
        updateSuccessView();
    }
}
