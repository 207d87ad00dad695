/*
 * Runs a search entry screen whose behavior is chosen by the integer "type" extra: SearchViewModel
 * fills m_list with category rows, which back both a quick-pick icon grid and a result list that
 * appears once text is typed. Each text change writes the current text into every row's
 * m_szContent, so tapping a row opens that category's search screen with the keyword as the "key"
 * extra. For types 5, 7, 8, 9 and 10 the keyboard's editor action goes straight to a search screen
 * or result, and types 3, 9 and 10 keep a recent-search history stored as JSON under a per-type
 * key. loadData then fetches hot-search terms and adds each as a tappable label that fills the
 * search box.
 */
package cn.galvorix.activity.homePage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.AddFriendActivity;
import cn.galvorix.activity.contacts.add.AddGroupActivity;
import cn.galvorix.activity.contacts.group.SearchGroupActivity;
import cn.galvorix.activity.contacts.user.SearchFriendActivity;
import cn.galvorix.activity.homePage.daylisten.SeachDayListenActivity;
import cn.galvorix.activity.homePage.entrepreneurship.FinacingSearchActivity;
import cn.galvorix.activity.homePage.entrepreneurship.InvestOrgSearchActivity;
import cn.galvorix.activity.homePage.entrepreneurship.MoocSearchActivity;
import cn.galvorix.activity.homePage.entrepreneurship.SpaceSearchActivity;
import cn.galvorix.activity.homePage.meeting.MeetingSearchActivity;
import cn.galvorix.activity.homePage.org.OrgManagerListActivity;
import cn.galvorix.activity.homePage.org.OrgNoticeListActivity;
import cn.galvorix.activity.homePage.policy.PolicySearchActivity;
import cn.galvorix.activity.homePage.policy.SearchInterpretationActivity;
import cn.galvorix.activity.homePage.server.ServerSearchActivity;
import cn.galvorix.activity.homePage.server.ServerSearchListActivity;
import cn.galvorix.activity.homePage.technology.ExpertSearchActivity;
import cn.galvorix.activity.homePage.technology.SearchRequrieActivity;
import cn.galvorix.activity.homePage.technology.SearchSupplyActivity;
import cn.galvorix.adapter.SearchListAdapter;
import cn.galvorix.adapter.Search_HistoryAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.HotSearchEntity;
import cn.galvorix.model.SearchModel;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.EditTextWithDel;
import cn.galvorix.view.FlowLayout;
import cn.galvorix.view.MyGridView;
import cn.galvorix.viewModel.PolicyViewModel;
import cn.galvorix.viewModel.SearchViewModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class SearchActivity extends BaseActivity {
    /**
     * Screen mode from the "type" extra, defaulting to 0; it selects the category rows, which
     * panels are hidden, the editor-action target, the history key and the hot-search query type.
     */
    private int m_nType;
    /**
     * Category rows shared by both adapters; afterTextChanged changes them in place so the grid
     * and the list always show the same keyword.
     */
    private List<SearchModel> m_list = new ArrayList<>();
    private ListView m_listSearch;
    private MyGridView m_gridViewSearch;
    private EditTextWithDel m_editSearch;
    private TextView m_textCancel;
    private FlowLayout m_layoutHot;
    /**
     * Assigned only inside the timer task in initViews, once its 500 ms delay has passed.
     */
    private InputMethodManager m_inputMethodManager;
    private ListView m_listSearchHistory;
    private Search_HistoryAdapter m_adapterHistory;
    /**
     * Newest entry first; initHistory replaces this list with the parsed stored JSON, so the
     * history adapter is built after that assignment in order to wrap the same instance that
     * updateListHistory edits.
     */
    private List<String> m_listHistory = new ArrayList<>();
    /**
     * Preference key for the stored history; initViews overwrites it per type before initHistory
     * reads it.
     */
    private String m_historyKey = "contactSearchHistory";//缓存key
    /**
     * Adapter for the icon grid of categories.
     */
    private MyApapter m_adapter;
    /**
     * Adapter for the keyword result list, one row per category.
     */
    private SearchListAdapter m_adpterSearch;

    @Override
    public int getMainLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void initVariables() {
        // Falls back to 0 when the launching intent carries no "type" extra.
        m_nType = getIntent().getIntExtra("type", 0);
        // Must run before the adapters below are built, because both wrap m_list and only show
        // what it holds.
        SearchViewModel.GetSearchModel(m_nType, m_list);
        m_adpterSearch = new SearchListAdapter(this, m_list, R.layout.list_item_search);
        m_adapter = new MyApapter(this, m_list);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        m_editSearch = (EditTextWithDel) findViewById(R.id.edit_search);
        m_textCancel = findViewById(R.id.text_search_cancel);
        m_gridViewSearch = findViewById(R.id.gridview_search);
        m_listSearch = findViewById(R.id.list_search);
        m_listSearch.setAdapter(m_adpterSearch);
        m_layoutHot = findViewById(R.id.gridview_hot);
        m_listSearchHistory = findViewById(R.id.list_search_history);
        // Focus is given to the box now, while the keyboard toggle is deferred 500 ms through a
        // java.util.Timer, so it runs on the timer's own thread rather than during view setup.
        m_editSearch.requestFocus();
        m_editSearch.findFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                m_inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m_inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
        // Contact search: no hot terms, and its history is loaded under the contact key, the same
        // value as the field's default.
        if (m_nType == 3) {
            findViewById(R.id.layout_hot_main).setVisibility(View.GONE);
            m_historyKey = "contactSearchHistory";
            initHistory();
        }
        if (m_nType == 11) {
            findViewById(R.id.layout_hot_main).setVisibility(View.GONE);
        }

        if (m_nType == 4) {
            findViewById(R.id.layout_hot_main).setVisibility(View.GONE);
        }

        // Types 5, 7 and 8 hide the reminder panel but keep hot terms visible.
        if (m_nType == 5) {
            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
        }
        if (m_nType == 7) {
            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
        }
        if (m_nType == 8) {
            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
        }
        // Types 9 and 10 hide both panels and each keep a separate history key, so their recent
        // searches never mix.
        if (m_nType == 9) {//组织管理
            m_historyKey = "orgManagerSearchHistory";
            initHistory();
            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
            findViewById(R.id.layout_hot_main).setVisibility(View.GONE);
        }
        if (m_nType == 10) {//组织通知
            m_historyKey = "orgNoticeSearchHistory";
            initHistory();
            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
            findViewById(R.id.layout_hot_main).setVisibility(View.GONE);
        }
        m_textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A tapped result row opens the search screen for its category, passing the keyword that
        // afterTextChanged copied into the row.
        m_listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchModel model = m_list.get(position);
                Intent intent = new Intent();
                // Dispatch is on the row's display label, so these case strings must match the
                // labels SearchViewModel puts into m_list exactly; a label with no case does
                // nothing.
                switch (model.m_szRemindContent) {
                    case "好友":
                        // In type 4 the friend row opens the add-friend screen and records no
                        // history; other types open friend search and save a non-empty keyword to
                        // history.
                        if (m_nType == 4) {
                            intent.setClass(SearchActivity.this, AddFriendActivity.class);
                            intent.putExtra("key", model.m_szContent);
                            jumpActivity(intent);
                        } else {
                            intent.setClass(SearchActivity.this, SearchFriendActivity.class);
                            intent.putExtra("key", model.m_szContent);
                            jumpActivity(intent);
                            if (!StringUtils.isEmpty(model.m_szContent)) {
                                updateListHistory(model.m_szContent, true);
                            }
                        }
                        break;
                    case "群组":
                        // Same split as the friend row: type 4 adds a group, other types search
                        // groups and record the keyword.
                        if (m_nType == 4) {
                            intent.setClass(SearchActivity.this, AddGroupActivity.class);
                            intent.putExtra("key", model.m_szContent);
                            jumpActivity(intent);
                        } else {
                            intent.setClass(SearchActivity.this, SearchGroupActivity.class);
                            intent.putExtra("key", model.m_szContent);
                            jumpActivity(intent);
                            if (!StringUtils.isEmpty(model.m_szContent)) {
                                updateListHistory(model.m_szContent, true);
                            }
                        }
                        break;
                    case "服务机构":
                        Intent intent1 = new Intent(SearchActivity.this, ServerSearchListActivity.class);
                        intent1.putExtra("key", model.m_szContent);
                        jumpActivity(intent1);
                        break;
                    case "服务":
                        Intent intent3 = new Intent(SearchActivity.this, ServerSearchActivity.class);
                        intent3.putExtra("key", model.m_szContent);
                        jumpActivity(intent3);
                        break;
                    // Three policy labels share one screen, which gets the label itself as its
                    // "type" extra to tell them apart.
                    case "政策资讯":
                    case "申报快讯":
                    case "最新政策":
                        intent.setClass(SearchActivity.this, PolicySearchActivity.class);
                        intent.putExtra("key", model.m_szContent);
                        intent.putExtra("type", model.m_szRemindContent);
                        jumpActivity(intent);
                        break;
                    case "政策解读":
                        intent = new Intent(SearchActivity.this, SearchInterpretationActivity.class);
                        intent.putExtra("key", model.m_szContent);
                        jumpActivity(intent);
                        break;
                    case "科技成果":
                        intent.setClass(SearchActivity.this, SearchSupplyActivity.class);
                        intent.putExtra("key", model.m_szContent);
                        jumpActivity(intent);
                        break;
                    case "技术需求":
                        intent.setClass(SearchActivity.this, SearchRequrieActivity.class);
                        intent.putExtra("key", model.m_szContent);
                        jumpActivity(intent);
                        break;
                    case "专家":
                        intent.setClass(SearchActivity.this, ExpertSearchActivity.class);
                        intent.putExtra("key", model.m_szContent);
                        jumpActivity(intent);
                        break;
                    // Enterprise search reuses the expert search screen, flagged by the "company"
                    // extra set to true.
                    case "企业":
                        intent.setClass(SearchActivity.this, ExpertSearchActivity.class);
                        intent.putExtra("key", model.m_szContent);
                        intent.putExtra("company", true);
                        jumpActivity(intent);
                        break;
                    case "每日一听":
                        Intent intent2 = new Intent(SearchActivity.this, SeachDayListenActivity.class);
                        intent2.putExtra("key", model.m_szContent);
                        jumpActivity(intent2);
                        break;
                    case "会议":
                        Intent intent4 = new Intent(SearchActivity.this, MeetingSearchActivity.class);
                        intent4.putExtra("key", model.m_szContent);
                        jumpActivity(intent4);
                        break;
                    // The four entrepreneurship categories each pass a fixed "type" from 1 to 4
                    // along with the keyword.
                    case "空间":
                        Intent intent5 = new Intent(SearchActivity.this, SpaceSearchActivity.class);
                        intent5.putExtra("key", model.m_szContent);
                        intent5.putExtra("type", 1);
                        jumpActivity(intent5);
                        break;
                    case "融资项目":
                        Intent intent6 = new Intent(SearchActivity.this, FinacingSearchActivity.class);
                        intent6.putExtra("key", model.m_szContent);
                        intent6.putExtra("type", 2);
                        jumpActivity(intent6);
                        break;
                    case "投资机构(人)":
                        Intent intent7 = new Intent(SearchActivity.this, InvestOrgSearchActivity.class);
                        intent7.putExtra("key", model.m_szContent);
                        intent7.putExtra("type", 3);
                        jumpActivity(intent7);
                        break;
                    case "慕课":
                        Intent intent8 = new Intent(SearchActivity.this, MoocSearchActivity.class);
                        intent8.putExtra("key", model.m_szContent);
                        intent8.putExtra("type", 4);
                        jumpActivity(intent8);
                        break;
                }
            }
        });
        // Handles the keyboard's action key; only types 5, 7, 8, 9 and 10 act on it here, using
        // the raw box text as the keyword.
        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (m_nType == 5) {
                    Intent intent = new Intent(SearchActivity.this, MeetingSearchActivity.class);
                    intent.putExtra("key", StringUtils.getEditText(m_editSearch));
                    jumpActivity(intent);
                    findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
                } else if (m_nType == 7) {
                    Intent intent2 = new Intent(SearchActivity.this, SeachDayListenActivity.class);
                    intent2.putExtra("key", StringUtils.getEditText(m_editSearch));
                    jumpActivity(intent2);
                    findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
                } else if (m_nType == 8) {
                    Intent intent = new Intent(SearchActivity.this, ServerSearchListActivity.class);
                    intent.putExtra("key", StringUtils.getEditText(m_editSearch));
                    jumpActivity(intent);
                    findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
                } else if (m_nType == 9) {//组织管理
                    Intent intent = new Intent(SearchActivity.this, OrgManagerListActivity.class);
                    intent.putExtra("key", StringUtils.getEditText(m_editSearch));
                    jumpActivity(intent);
                    findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(StringUtils.getEditText(m_editSearch))) {
                        updateListHistory(StringUtils.getEditText(m_editSearch), true);
                    }
                } else if (m_nType == 10) {//组织通知
                    // Organization notices hand the keyword back to the calling screen through
                    // setResult instead of starting a new one.
                    Intent intent = new Intent(SearchActivity.this, OrgNoticeListActivity.class);
                    intent.putExtra("key", StringUtils.getEditText(m_editSearch));
                    setResult(RESULT_OK, intent);
                    finish();
                    findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(StringUtils.getEditText(m_editSearch))) {
                        updateListHistory(StringUtils.getEditText(m_editSearch), true);
                    }
                } else {
                    // Returning false leaves the action to the default handling for every other
                    // type.
                    return false;
                }
                return true;
            }
        });
        m_editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text shows the result list; in type 3 it also hides the history list so the
                // two never overlap.
                if (s.toString().length() > 0) {
                    m_listSearch.setVisibility(View.VISIBLE);
                    if (m_nType == 3) {
                        m_listSearchHistory.setVisibility(View.GONE);
                    }
                } else {
                    m_listSearch.setVisibility(View.GONE);
                    if (m_nType == 3) {
                        // Empty text in type 3 shows the history list, or the reminder panel when
                        // there is no history.
                        if (m_listHistory.size() <= 0) {
                            m_listSearchHistory.setVisibility(View.GONE);
                            findViewById(R.id.layout_remind_main).setVisibility(View.VISIBLE);
                        } else {
                            m_listSearchHistory.setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
                        }
                    }
                }
                // Every row gets the whole current text, e.g. typing "ab" sets m_szContent to "ab"
                // in each row, which the list adapter shows and the row click forwards.
                for (SearchModel model : m_list) {
                    model.m_szContent = s.toString();
                }
                // The history adapter exists only after initHistory, which runs just for types 3,
                // 9 and 10.
                if (m_adapterHistory != null) {
                    m_adapterHistory.notifyDataSetChanged();
                }
                m_adpterSearch.notifyDataSetChanged();
            }
        });
        m_gridViewSearch.setAdapter(m_adapter);
        // With 1 to 3 categories the grid uses one column per item, e.g. 2 items make 2 columns; 0
        // or 4 and more keep the layout's column count.
        if (m_list.size() > 0 && m_list.size() < 4) {
            m_gridViewSearch.setNumColumns(m_list.size());
        }
        // A transparent selector removes the highlight drawn on grid taps.
        m_gridViewSearch.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void finish() {
        super.finish();
        // Every close of this screen, including the cancel button and the type 10 result path,
        // uses the top-in, bottom-out animation pair.
        overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
    }

    @Override
    protected void loadData() {
        FetchSearchUser();
    }

    /**
     * Maps the screen type to the query string for hot searches: 0 to "0", 1 to "1", 2 to "3", 5
     * to "4", 6 to "2" and 7 to "5"; any other type keeps "". The request below is sent for every
     * type, including 3 and 4.
     */
    private void FetchSearchUser() {
        String type = "";
        switch (m_nType) {
            case 0:
                type = "0";
                break;
            case 1:
                type = "1";
                break;
            case 2:
                type = "3";
                break;
            case 3://通讯录好友
                // Contact search switches to the success view at once, before the request below is
                // sent.
                updateSuccessView();
                break;
            case 4://好友/群组
                break;
            case 5://会议
                type = "4";
                break;
            case 6:
                type = "2";
                break;
            case 7://每日一听
                type = "5";
                break;
        }
        Call<Object> call = UtilHttpRequest.getINewsResource().SearchUser(type);
        PolicyViewModel.FetchSearchUser(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Each returned term becomes a red 14 sp label appended to the hot-term flow
                // layout.
                updateSuccessView();
                // The callback delivers a raw List, so this cast assumes PolicyViewModel fills it
                // with HotSearchEntity items.
                ArrayList<HotSearchEntity> listTemp = (ArrayList<HotSearchEntity>) list;
                for (int i = 0; i < listTemp.size(); i++) {
                    TextView text = new TextView(SearchActivity.this);
                    text.setTextSize(14);
                    text.setTextColor(Color.RED);
                    text.setText(listTemp.get(i).m_szSearchtext);
                    // The term is kept in the tag so the click handler can read it back from the
                    // tapped view.
                    text.setTag(listTemp.get(i).m_szSearchtext);
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the keyboard, then setting the text runs afterTextChanged,
                            // which shows the result list with the term; the cursor is moved to
                            // the end of the text.
                            m_inputMethodManager.hideSoftInputFromWindow(m_editSearch.getWindowToken(), 0);
                            String search = v.getTag().toString();
                            m_editSearch.setText(search);
                            Editable etext = m_editSearch.getText();
                            Selection.setSelection(etext, etext.length());
                        }
                    });
                    m_layoutHot.addView(text);
                }
            }

            @Override
            public void onFailure(String message) {
                // Failure also calls updateSuccessView, so both outcomes end with the same view
                // switch; the empty-result check leaves the hot area unchanged.
                updateSuccessView();
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {

                }
            }
        });
    }

    /**
     * Loads the stored history for the current key, shows the list or the reminder panel
     * accordingly, and binds the adapter, footer and click handler; the key must be set before
     * this call.
     */
    private void initHistory() {
        //1.获取保存历史记录的数据
        String listHistoryStr = SetMgr.GetString(m_historyKey, "[]");
        // A missing key reads as "[]", which parses to an empty list.
        m_listHistory = json2List(listHistoryStr);

        if (m_listHistory.size() <= 0) {
            m_listSearchHistory.setVisibility(View.GONE);
            findViewById(R.id.layout_remind_main).setVisibility(View.VISIBLE);
        } else {
            m_listSearchHistory.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
        }
        //2.构造适配器
        m_adapterHistory = new Search_HistoryAdapter(this, m_listHistory, R.layout.listitem_search_history, listener);
        //3.装载到容器中
        m_listSearchHistory.addFooterView(createView());
        // The footer is added before setAdapter, so the list includes it when the adapter is
        // bound.
        m_listSearchHistory.setAdapter(m_adapterHistory);
        m_listSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an entry refills the search box, which also runs afterTextChanged and
                // shows the result list.
                m_editSearch.setText(m_listHistory.get(position));
                Editable etext = m_editSearch.getText();
                Selection.setSelection(etext, etext.length());
                //更新历史记录
                updateListHistory(m_listHistory.get(position), true);
                m_listSearchHistory.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED brings the keyboard up so the refilled search can be edited or
                // submitted.
                imm.showSoftInput(m_editSearch, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    /**
     * 更新集合和缓存中的字符串
     */
    protected void updateListHistory(String keyword, boolean add) {
        //先删除
        for (String item : m_listHistory) {
            // Only the first match is removed, and the break ends the loop at once, so the list is
            // never iterated again after being changed.
            if (item.equals(keyword)) {
                m_listHistory.remove(item);
                break;
            }
        }
        // On the add path the adapter is notified only when a history list is bound.
        if (add) {
            //添加进去
            m_listHistory.add(0, keyword);
            if (m_adapterHistory != null) {
                m_adapterHistory.notifyDataSetChanged();
            }
        } else {
            //更新适配器
            m_adapterHistory.notifyDataSetChanged();
            // After a delete, an empty history swaps the list for the reminder panel; e.g.
            // deleting the last of one entry hides the list.
            if (m_listHistory.size() <= 0) {
                m_listSearchHistory.setVisibility(View.GONE);
                findViewById(R.id.layout_remind_main).setVisibility(View.VISIBLE);
            } else {
                m_listSearchHistory.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
            }
        }
        // Both paths save the whole list; e.g. history ["a","b"] with add "b" becomes ["b","a"]
        // and is stored as that JSON array.
        SetMgr.PutString(m_historyKey, list2Json(m_listHistory));
    }

    /**
     * 把json 转换成 集合
     */
    private List<String> json2List(String json) {
        // The TypeToken gives Gson-based parsing the generic type List<String>, which a plain
        // class literal cannot carry.
        List<String> list = JsonUtil.convertJsonToList(json, new TypeToken<List<String>>() {
        }.getType());
        return list;
    }

    /**
     * 把集合 转换成 json格式
     */
    private String list2Json(List<String> list) {
        // Serializes the history as a JSON array string, the format json2List reads back.
        String json = JsonUtil.convertListToJson(list);
        return json;
    }

    //搜索历史记录列表的底部view
    private View createView() {
        // The footer is inflated with no parent, so it takes no layout parameters from the list.
        View mContainer = LayoutInflater.from(this).inflate(R.layout.listitem_search_history_footer, null);
        RelativeLayout m_layout = mContainer.findViewById(R.id.m_layout);
        m_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the shared list in place and saves the empty list, so the
                // adapter and the stored value stay in step.
                m_listHistory.clear();
                SetMgr.PutString(m_historyKey, list2Json(m_listHistory));
                m_adapterHistory.notifyDataSetChanged();
                if (m_listHistory.size() <= 0) {
                    m_listSearchHistory.setVisibility(View.GONE);
                    findViewById(R.id.layout_remind_main).setVisibility(View.VISIBLE);
                }
            }
        });
        return mContainer;
    }

    /**
     * Callback given to the history adapter; type 0 means delete the entry passed in arg1 through
     * the non-add path of updateListHistory.
     */
    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int type, Object arg1, int arg2) {
            // The entry arrives as an Object and is compared by its string form against stored
            // history entries.
            String result = arg1.toString();
            switch (type) {
                case 0:
                    updateListHistory(result, false);
                    break;
            }
        }
    };

    /**
     * Grid adapter showing each category's label and icon; it reads the list passed in, which is
     * the shared m_list.
     */
    public class MyApapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<SearchModel> list;

        public MyApapter(Context context, List<SearchModel> list) {
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates an item only when no recycled view is given and caches its two child views
            // in a ViewHolder kept in the tag, so recycled views skip the findViewById lookups.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_gridview_search, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_easy_search);
                holder.name = (TextView) convertView.findViewById(R.id.text_easy_search);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SearchModel model = list.get(position);
            holder.name.setText(model.m_szRemindContent);
            // m_nRemindImage is used as a drawable resource id.
            holder.imageView.setImageResource(model.m_nRemindImage);
            return convertView;
        }

        /**
         * Holds the looked-up child views of one grid item.
         */
        public class ViewHolder {
            private TextView name;
            private ImageView imageView;
        }
    }
}
