/*
 * Builds the search-category entries for a given search type as SearchModel objects appended to a
 * caller-supplied list. GetSearchModel maps an integer type constant to one private builder. The
 * SearchAll builder walks three parallel static arrays by index, while the other builders create
 * fixed entries inline. Every entry pairs a search icon (m_nImage) and a type label (m_szType)
 * with a reminder text (m_szRemindContent) and its key icon (m_nRemindImage). Nothing is cleared
 * or cached: each call only appends, so reusing a list without clearing it duplicates entries.
 */
package cn.galvorix.viewModel;

import cn.galvorix.R;
import cn.galvorix.model.SearchModel;

import java.util.List;

public class SearchViewModel{
    /**
     * Type codes accepted by GetSearchModel, with distinct values 0 to 11. Only 0, 1, 2, 3, 4, 6
     * and 11 have a branch there, so SearchMeeting, SearchDaylisten, SearchServerOrg,
     * SearchOrgManager and SearchOrgNotice leave the list unchanged.
     */
    public static final int SearchAll = 0;


    public static final int SearchPolicy = 1;
    public static final int SearchTechnology = 2;
    public static final int SearchContacts = 3;
    public static final int AddContacts = 4;
    public static final int SearchMeeting = 5;
    public static final int SearchServer = 6;
    public static final int SearchDaylisten = 7;
    public static final int SearchServerOrg = 8;
    public static final int SearchOrgManager = 9;
    public static final int SearchOrgNotice = 10;
    public static final int SearchCYT = 11;

    /**
     * Category names for SearchAll, 15 entries. Index i here must line up with index i in
     * m_allKeyImage and m_allImage. GetAllSearch bounds its loop by this array's length, so a
     * shorter image array throws ArrayIndexOutOfBoundsException, and extra icons in a longer one
     * are ignored.
     */
    private static String [] m_allName = {"好友","群组","专家","企业","服务机构","政策资讯","政策解读","每日一听",
            "科技成果","技术需求","会议","空间","慕课","融资项目","投资机构(人)"};

    /**
     * Reminder (key) icons, one per m_allName entry in the same order; copied into m_nRemindImage.
     */
    private static int [] m_allKeyImage = {R.mipmap.icon_searches_friend,
                                           R.mipmap.icon_searches_group,
                                           R.mipmap.icon_searches_expert,
                                           R.mipmap.icon_searches_company,
                                           R.mipmap.icon_searches_organization,
                                           R.mipmap.icon_searches_ask,
                                           R.mipmap.icon_searches_interpretation,
                                           R.mipmap.icon_searches_listen,
                                           R.mipmap.icon_searches_supply,
                                           R.mipmap.icon_searches_require,
                                           R.mipmap.icon_searches_meeting,
                                           R.mipmap.icon_searches_space,
                                           R.mipmap.icon_searches_mooc,
                                           R.mipmap.icon_searches_financing,
                                           R.mipmap.icon_searches_invest};

    /**
     * Search icons, one per m_allName entry in the same order; copied into m_nImage.
     */
    private static int [] m_allImage = {R.mipmap.icon_search_friend,
                                            R.mipmap.icon_search_group,
                                            R.mipmap.icon_search_expert,
                                            R.mipmap.icon_search_company,
                                            R.mipmap.icon_search_organization,
                                            R.mipmap.icon_search_ask,
                                            R.mipmap.icon_search_interpretation,
                                            R.mipmap.icon_search_listen,
                                            R.mipmap.icon_search_supply,
                                            R.mipmap.icon_search_require,
                                            R.mipmap.icon_search_meeting,
                                            R.mipmap.icon_search_space,
                                            R.mipmap.icon_search_mooc,
                                            R.mipmap.icon_search_financing,
                                            R.mipmap.icon_search_invest};

    /**
     * Dispatches on nType and appends that type's entries to searchModels. The list must be
     * non-null, since each builder calls add on it. A type with no case falls out of the switch
     * without touching the list, so the caller sees zero entries added.
     */
    public static void GetSearchModel(int nType,List<SearchModel> searchModels ){
        switch (nType){
            case SearchAll:GetAllSearch(searchModels);break;

            case SearchPolicy: GetPolicySearch(searchModels);break;

            case SearchTechnology:GetTechnologySearch(searchModels);break;

            case SearchContacts: GetContactsSearch(searchModels); break;

            // AddContacts yields the same two entries as SearchContacts: friend first, then group.
            case AddContacts:GetAddContactsSearch(searchModels);break;

            case SearchServer: GetServerSearch(searchModels);break;

            // SearchCYT has its own builder of seven entries, in an order that differs from
            // SearchAll's.
            case SearchCYT: GetServerCyt(searchModels); break;
        }
    }

    /**
     * Builds one entry per category name by index, in array order. For i = 0 the name 好友 gives
     * type label "找好友:", reminder text "好友", search icon icon_search_friend and key icon
     * icon_searches_friend.
     */
    private static void GetAllSearch(List<SearchModel> searchModels){
        for(int i = 0; i < m_allName.length ;++i){
            SearchModel model = new SearchModel();
            model.m_nImage = m_allImage[i];
            // The type label wraps the name with the 找 prefix and a trailing colon, while the
            // reminder text keeps the bare name.
            model.m_szType = "找" + m_allName[i] + ":";
            model.m_szRemindContent = m_allName[i];
            model.m_nRemindImage = m_allKeyImage[i];
            searchModels.add(model);
        }
    }

    /**
     * Appends three entries in fixed order. The first two use declare and policy icons that do not
     * appear in the SearchAll arrays; the third reuses the interpretation icons of SearchAll index
     * 6.
     */
    private static void GetPolicySearch(List<SearchModel> searchModels){
        SearchModel model = new SearchModel();
        model.m_nImage = R.mipmap.icon_search_declare;
        model.m_szType = "找申报快讯:";
        model.m_szRemindContent = "申报快讯";
        model.m_nRemindImage = R.mipmap.icon_searches_declare;
        searchModels.add(model);

        SearchModel model1 = new SearchModel();
        model1.m_nImage = R.mipmap.icon_search_policy;
        model1.m_szType = "找最新政策:";
        model1.m_szRemindContent = "最新政策";
        model1.m_nRemindImage = R.mipmap.icon_searches_policy;
        searchModels.add(model1);

        SearchModel model2 = new SearchModel();
        model2.m_nImage = R.mipmap.icon_search_interpretation;
        model2.m_szType = "找政策解读:";
        model2.m_szRemindContent = "政策解读";
        model2.m_nRemindImage = R.mipmap.icon_searches_interpretation;
        searchModels.add(model2);
    }

    /**
     * Appends three entries equal in label and icons to SearchAll indexes 2, 8 and 9, in that
     * order.
     */
    private static void GetTechnologySearch(List<SearchModel> searchModels){
        SearchModel model = new SearchModel();
        model.m_nImage = R.mipmap.icon_search_expert;
        model.m_szType = "找专家:";
        model.m_szRemindContent = "专家";
        model.m_nRemindImage = R.mipmap.icon_searches_expert;
        searchModels.add(model);

        SearchModel model1 = new SearchModel();
        model1.m_nImage = R.mipmap.icon_search_supply;
        model1.m_szType = "找科技成果:";
        model1.m_szRemindContent = "科技成果";
        model1.m_nRemindImage = R.mipmap.icon_searches_supply;
        searchModels.add(model1);

        SearchModel model2 = new SearchModel();
        model2.m_nImage = R.mipmap.icon_search_require;
        model2.m_szType = "找技术需求:";
        model2.m_szRemindContent = "技术需求";
        model2.m_nRemindImage = R.mipmap.icon_searches_require;
        searchModels.add(model2);
    }

    /**
     * Appends entries equal to SearchAll's first two, indexes 0 and 1.
     */
    private static void GetContactsSearch(List<SearchModel> searchModels){
        SearchModel model = new SearchModel();
        model.m_nImage = R.mipmap.icon_search_friend;
        model.m_szType = "找好友:";
        model.m_szRemindContent = "好友";
        model.m_nRemindImage = R.mipmap.icon_searches_friend;
        searchModels.add(model);

        SearchModel model1 = new SearchModel();
        model1.m_nImage = R.mipmap.icon_search_group;
        model1.m_szType = "找群组:";
        model1.m_szRemindContent = "群组";
        model1.m_nRemindImage = R.mipmap.icon_searches_group;
        searchModels.add(model1);
    }

    /**
     * Builds exactly the same two entries as GetContactsSearch. Changing one builder without the
     * other makes the SearchContacts and AddContacts lists differ.
     */
    private static void GetAddContactsSearch(List<SearchModel> searchModels){
        SearchModel model = new SearchModel();
        model.m_nImage = R.mipmap.icon_search_friend;
        model.m_szType = "找好友:";
        model.m_szRemindContent = "好友";
        model.m_nRemindImage = R.mipmap.icon_searches_friend;
        searchModels.add(model);

        SearchModel model1 = new SearchModel();
        model1.m_nImage = R.mipmap.icon_search_group;
        model1.m_szType = "找群组:";
        model1.m_szRemindContent = "群组";
        model1.m_nRemindImage = R.mipmap.icon_searches_group;
        searchModels.add(model1);
    }

    /**
     * The first entry matches SearchAll index 4. The second uses server icons and a label that no
     * other builder produces.
     */
    private static void GetServerSearch(List<SearchModel> searchModels){
        SearchModel model = new SearchModel();
        model.m_nImage = R.mipmap.icon_search_organization;
        model.m_szType = "找服务机构:";
        model.m_szRemindContent = "服务机构";
        model.m_nRemindImage = R.mipmap.icon_searches_organization;
        searchModels.add(model);

        SearchModel model1 = new SearchModel();
        model1.m_nImage = R.mipmap.icon_search_server;
        model1.m_szType = "找服务:";
        model1.m_szRemindContent = "服务";
        model1.m_nRemindImage = R.mipmap.icon_searches_server;
        searchModels.add(model1);
    }

    /**
     * Appends seven entries. The first four match SearchAll indexes 11 to 14, and they are
     * followed by entries matching index 10, then index 5, then index 4.
     */
    private static void GetServerCyt(List<SearchModel> searchModels){
        SearchModel model = new SearchModel();
        model.m_nImage = R.mipmap.icon_search_space;
        model.m_szType = "找空间:";
        model.m_szRemindContent = "空间";
        model.m_nRemindImage = R.mipmap.icon_searches_space;
        searchModels.add(model);

        SearchModel model1 = new SearchModel();
        model1.m_nImage = R.mipmap.icon_search_mooc;
        model1.m_szType = "找慕课:";
        model1.m_szRemindContent = "慕课";
        model1.m_nRemindImage = R.mipmap.icon_searches_mooc;
        searchModels.add(model1);

        SearchModel model2 = new SearchModel();
        model2.m_nImage = R.mipmap.icon_search_financing;
        model2.m_szType = "找融资项目:";
        model2.m_szRemindContent = "融资项目";
        model2.m_nRemindImage = R.mipmap.icon_searches_financing;
        searchModels.add(model2);

        SearchModel model3 = new SearchModel();
        model3.m_nImage = R.mipmap.icon_search_invest;
        model3.m_szType = "找投资机构(人):";
        model3.m_szRemindContent = "投资机构(人)";
        model3.m_nRemindImage = R.mipmap.icon_searches_invest;
        searchModels.add(model3);

        SearchModel model4 = new SearchModel();
        model4.m_nImage = R.mipmap.icon_search_meeting;
        model4.m_szType = "找会议:";
        model4.m_szRemindContent = "会议";
        model4.m_nRemindImage = R.mipmap.icon_searches_meeting;
        searchModels.add(model4);

        SearchModel model5 = new SearchModel();
        model5.m_nImage = R.mipmap.icon_search_ask;
        // In every other entry the type label is 找 plus the reminder text plus a colon. Here the
        // label names 政策 while the reminder text is 政策资讯, so code that derives one from the other
        // does not hold for this entry.
        model5.m_szType = "找政策:";
        model5.m_szRemindContent = "政策资讯";
        model5.m_nRemindImage = R.mipmap.icon_searches_ask;
        searchModels.add(model5);

        // Same values as the first entry of GetServerSearch.
        SearchModel model6 = new SearchModel();
        model6.m_nImage = R.mipmap.icon_search_organization;
        model6.m_szType = "找服务机构:";
        model6.m_szRemindContent = "服务机构";
        model6.m_nRemindImage = R.mipmap.icon_searches_organization;
        searchModels.add(model6);
    }
}
