/*
 * Lists sign records in pages and filters them by the text in the search box. Every text change
 * and every pull-to-refresh resets to the first page and fetches with the current keyword. Pulling
 * to load more fetches the next page with the same keyword. Each fetch takes a new sequence
 * number, and its callbacks drop any reply that is not from the latest fetch, so a late reply for
 * an older keyword cannot overwrite newer results. Tapping a row opens its location map, and
 * tapping an image opens it full screen.
 */
package cn.galvorix.activity.mine.sign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.SignRecordListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.SignModel;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.EditTextWithDel;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SignListActivity extends BaseActivity {
    private PullRefreshListView m_listview;
    private EditTextWithDel m_editSearch;
    private ArrayList<SignModel> m_lists;
    private SignRecordListAdapter m_adapter;
    private int m_nStartRow = 0;
    private int m_nRowCount = 10;
    /**
     * Incremented by every fetch; only a callback whose captured number still equals it applies
     * its reply.
     */
    private int m_nRequestSeq = 0;
    private MyApplication m_application;
    /**
     * Current search keyword; it is empty when there is no filter.
     */
    public String m_Key="";

    @Override
    public int getMainLayout() {
        return R.layout.activity_sign_listview;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("签到列表");
        m_listview = getViewById(R.id.list_view);
        m_listview.setDividerHeight(0);
        m_editSearch = (EditTextWithDel)findViewById(R.id.edit_search);
        m_adapter = new SignRecordListAdapter(this, m_lists, R.layout.item_sigin_list, listener);
        m_listview.setAdapter(m_adapter);
        // The clear button hides the soft keyboard. Posting to the main looper queues that work on
        // the UI thread after the current event.
        m_editSearch.setOnClear(new EditTextWithDel.onClear() {
            @Override
            public void onChanged() {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run()   {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        // 隐藏键盘
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
            }
        });
        m_editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text that StringUtils.isEmpty reports as empty becomes an empty keyword, so the
                // fetch is unfiltered.
                if (!StringUtils.isEmpty(editable.toString())){
                    m_Key = editable.toString();
                    // 更新内容
                }else {
                    m_Key = "";
                }
                // Each keystroke starts a new first-page fetch, and earlier fetches still in
                // flight are dropped by the sequence check when they return.
                refreshList();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SignModel model = m_lists.get(position);
                Intent intent = new Intent(SignListActivity.this, SignLocationMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("signmodel",model);
                intent.putExtras(bundle);
                jumpActivity(intent);
            }
        });
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoad() {
                // Load more keeps both the current keyword and the current start row.
                FetchList(m_Key);
            }
        });
    }

    @Override
    protected void loadData() {
        refreshList();
    }

    private void refreshList() {
        m_nStartRow = 0;
        FetchList(m_Key);
    }
    public ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int nType, Object object, int position) {
            switch (nType) {
                case 0:
                    Intent intent = new Intent(SignListActivity.this, SignBigImageViewActivity.class);
                    intent.putExtra("image",m_lists.get(position).m_szImage);
                    jumpActivity(intent);
                    break;

                default:
                    break;
            }

        }
    };
    private void FetchList(String name) {
        // Arguments are an empty first value, the start row, the page size, a fixed 0 and the
        // keyword.
        Call<List<SignModel>> call = UtilHttpRequest.getISignResource().FetchSignList("",
                m_nStartRow, m_nRowCount, 0,name);
        // Example: typing a and then ab starts fetches 1 and 2. If the reply to fetch 1 arrives
        // last, its nSeq of 1 no longer equals m_nRequestSeq of 2, so it is dropped.
        final int nSeq = ++m_nRequestSeq;
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                // A stale reply leaves the list and the indicators alone; the latest fetch
                // finishes them.
                if (nSeq != m_nRequestSeq) {
                    return;
                }
                List<SignModel> list = jsonArray;
                RefreshComplete();
                // A first-page reply replaces the list, so results for a new keyword are never
                // mixed with the old ones.
                if (m_nStartRow == 0) {
                    m_lists.clear();
                }

                // A reply with fewer than 10 rows means there are no more pages; the start row
                // still advances by that count.
                if (list.size() >= m_nRowCount) {
                    m_listview.setHasMoreData(true);
                } else {
                    m_listview.setHasMoreData(false);
                }
                m_lists.addAll(list);
                m_nStartRow = m_nStartRow + list.size();

                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorString) {
                if (nSeq != m_nRequestSeq) {
                    return;
                }
                updateSuccessView();
                RefreshComplete();
                // An empty-result reply on the first page clears the list, so a keyword with no
                // matches shows an empty list.
                if (errorString != null
                        && errorString.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_nStartRow == 0) {
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Stops both indicators, because the reply may answer either a refresh or a load-more.
     */
    private void RefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }
}
