package cn.galvorix.activity.homePage.entrepreneurship;

/**
 * Search results for spaces (the search screen's "空间" row, key in "key"): the spaces whose text
 * holds the key, key marked in red; a row opens the space.
 */
public class SpaceSearchActivity extends InvestOrgSearchActivity {

    public SpaceSearchActivity() {
        m_szTitle = "空间";
        m_szType = "CdSpace";
        m_openClass = SpaceActivity.class;
        // Must match the extra key SpaceActivity reads in initVariables, or the opened space gets
        // a null id.
        m_szIdExtra = "spaceid";
    }
}
