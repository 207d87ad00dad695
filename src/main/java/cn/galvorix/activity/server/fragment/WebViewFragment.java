package cn.galvorix.activity.server.fragment;

/**
 * 带标题的网页内容块（企业介绍中的"经营范围"、"企业简介"），写在布局里的 fragment；
 * setWebData(标题, html) 与 WebFragment 相同
 */
public class WebViewFragment extends WebFragment {
}
