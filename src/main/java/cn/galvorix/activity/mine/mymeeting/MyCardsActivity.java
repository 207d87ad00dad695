/*
 * Shows the signed-in user's collected business cards as a paged list with pull-down refresh and
 * pull-up loading. loadData first asks the server through FetchCard whether the user has a card of
 * their own. If the answer is "CardHave", it pages the card list with GetMeetingCardList;
 * otherwise it opens the personal info screen. The paging state is held in m_nStartRow,
 * m_isRefresh and m_data, which the pull listener, GetMeetingCardList and setMore read and update
 * in turn. Each card's company fields are copied onto its ImsUserInfo, which the inner adapter
 * draws and an item click passes on to UserCardActivity.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.mine.PersonalInfoaActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ImsUserInfoCard;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyCardsActivity extends BaseActivity {
    private PullRefreshListView m_listMeetingTicket;
    private MyAdapter m_adapter;
    private MyApplication m_application;
    /**
     * Rows the adapter draws. A refresh clears this list when its next page arrives, and a pull-up
     * load adds to the end of it.
     */
    private List<ImsUserInfo> m_data;
    private long m_ulMeetingId;
    /**
     * Offset sent as the first argument of FechMyCardList; setRefresh sets it back to 0.
     */
    private int m_nStartRow = 0;
    /**
     * Page size requested from the server, and also the threshold setMore uses to decide whether
     * another page may exist.
     */
    private int m_nRowCount = 16;
    /**
     * While true, the next successful page replaces m_data instead of being added to it. It starts
     * true so the first page replaces the empty list, and GetMeetingCardList clears it once it has
     * been used.
     */
    private boolean m_isRefresh = true;
    /**
     * Read from the "meetingbaseid" extra and sent with every card list request. The meeting hub
     * starts this screen with no extras, so from there getStringExtra gives null.
     */
    private String m_MeetingBaseId;
    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_member_more;
    }

    @Override
    protected void initVariables() {
        if (m_data == null) {
            m_data = new ArrayList<>();
        }
        m_ulMeetingId = getIntent().getLongExtra("meetingid", 0);
        m_application = (MyApplication) getApplication();
        m_adapter = new MyAdapter(this);
        m_MeetingBaseId=getIntent().getStringExtra("meetingbaseid");
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMeetingTicket = (PullRefreshListView) getViewById(R.id.list_meeting_ticket);
        setTitle("我的名片夹");
        m_listMeetingTicket.setAdapter(m_adapter);
        m_listMeetingTicket.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Refresh calls the list request directly and skips the FetchCard check that
                // loadData makes.
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Clearing the flag makes the next page add to m_data. Unlike refresh, this goes
                // through loadData, so the card check runs again before the list request.
                m_isRefresh = false;
                // The offset is advanced only on success by the rows returned, so with 16 rows
                // the next offset goes 0, 16, then 32.
                loadData();
            }
        });
        m_listMeetingTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes m_data directly, so it has to match the adapter's row
                // order.
                ImsUserInfo m_imsUserInfo = m_data.get(position);
                Intent intent = new Intent(MyCardsActivity.this, UserCardActivity.class);
                Bundle bundle = new Bundle();
                // The parcelable already carries company, position, address and industry, which
                // GetMeetingCardList copied from the card; the user id is also sent on its own
                // under "userid".
                bundle.putParcelable("cn.zhenghe.ImsUserInfo", m_imsUserInfo);
                intent.putExtras(bundle);
                intent.putExtra("stranger","stranger");
                intent.putExtra("userid",m_imsUserInfo.m_ulUserID);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);

            }
        });
    }

    @Override
    protected void loadData() {
        FetchCard();
    }

    /**
     * Opened when the server reports that the user has no card of their own.
     */
    private void toInfo() {
        Intent intent1 = new Intent(this, PersonalInfoaActivity.class);
        jumpActivity(intent1);
    }

    /**
     * EventBus subscriber: an "ok" message reloads the card list and a "finish" message closes the
     * screen; any other message is ignored.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel model) {
        if ("ok".equals(model.getMsg())) {
            // This reuses m_nStartRow and m_isRefresh as they stand. Once a page has loaded, the
            // flag is false, so the reloaded rows are fetched from the current offset and added to
            // the end.
            GetMeetingCardList();
        }
        if ("finish".equals(model.getMsg())) {
            finish();
        }
    }

    private void FetchCard() {
        // Asks the server, using the local user id, whether that user already has a card.
        Call<Object> call = UtilHttpRequest.getIMeetingResources().FetchCard(m_application.GetLocalUserID());
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                try {
                    // Any "ret" other than "CardHave" sends the user to fill in their info. A
                    // missing "ret" makes equals run on null, and the catch turns that into the
                    // retry toast.
                    if (map.get("ret").equals("CardHave")) {
                        GetMeetingCardList();
                    } else {
                        toInfo();
                    }
                } catch (Exception e) {
                    toast("服务器异常，请重试！");
                }

            }

            @Override
            public void onFailure(String msg) {
                // A failed card check shows the error view, and no list request is made.
                updateErrorView();
            }
        });
    }

    private void setRefresh() {
        // The offset goes back to 0 and the flag is set, so the first page replaces every row now
        // shown.
        m_nStartRow = 0;
        m_isRefresh = true;
        GetMeetingCardList();
    }

    /**
     * Stops the refresh spinner and both the pull-down and pull-up indicators, whichever one
     * started the request.
     */
    private void onRefreshComplete() {
        m_listMeetingTicket.setRefreshing(false);
        m_listMeetingTicket.onRefreshComplete();
        m_listMeetingTicket.onLoadComplete();
    }

    private void GetMeetingCardList() {
        // Requests m_nRowCount rows starting at m_nStartRow for the current session and meeting
        // base id; both paging fields are read at the moment of the call.
        Call<List<ImsUserInfoCard>> call = UtilHttpRequest.getIMeetingResources().FechMyCardList(m_nStartRow, m_nRowCount, MyApplication.m_szSessionId,m_MeetingBaseId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // The callback hands back a raw ArrayList, which is assigned here without a check
                // as a list of card objects.
                List<ImsUserInfoCard> list = jsonArray;
                List<ImsUserInfo> li=new ArrayList<>();
                // Copies each card's company, position, address and industry onto its nested
                // ImsUserInfo, because the adapter and the detail screen read only ImsUserInfo.
                for (ImsUserInfoCard card:list){
                    card.imsUserInfo.m_szCompany=card.company;
                    card.imsUserInfo.m_szPosition=card.position;
                    card.imsUserInfo.m_szCompanyAdd=card.companyAddress;
                    card.imsUserInfo.m_szIndustry=card.industry;
                    li.add(card.imsUserInfo);
                }
                // The list is cleared before the new rows are added, so a refresh shows only this
                // page. The flag is then reset so later pages are added to the end.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_data.clear();
                }
                onRefreshComplete();
                // setMore decides from this page alone whether pull-up loading stays enabled.
                setMore(list);
                // An empty page adds nothing and leaves the offset where it was.
                if (!StringUtils.isEmpty(list)) {
                    m_data.addAll(li);
                    m_nStartRow += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                // Any failure other than the empty-result code only stops the indicators and keeps
                // the rows already shown.
                onRefreshComplete();
                updateSuccessView();
                // The server's empty-result code means there are no rows from this offset. A
                // refresh then empties the list, and in every case further pull-up loading is
                // switched off.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_isRefresh) {
                        m_data.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_listMeetingTicket.setHasMoreData(false);
                    m_listMeetingTicket.setPullLoadEnabled(false);
                }
            }
        });
    }

    private void setMore(List mResult) {
        // A null page keeps more data on and leaves the pull-load setting as it was.
        if (mResult == null) {
            m_listMeetingTicket.setHasMoreData(true);
        } else {
            int pageTotal = mResult.size();
            // Example: with the page size of 16, a full page of 16 keeps loading on, while a page
            // of 10 marks the end and turns loading off.
            if (pageTotal >= m_nRowCount) {
                m_listMeetingTicket.setHasMoreData(true);
                m_listMeetingTicket.setPullLoadEnabled(true);
            } else {
                m_listMeetingTicket.setHasMoreData(false);
                m_listMeetingTicket.setPullLoadEnabled(false);
            }
        }
    }

    /**
     * Adapter over m_data; each row shows the name, mobile, company, position and address of one
     * ImsUserInfo.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // Only a new row is inflated and has its text views looked up; a recycled row gets its
            // holder back from the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.my_card_item, null);
                holder.m_textCardName=convertView.findViewById(R.id.card_name);
                holder.m_textCardMobile=convertView.findViewById(R.id.card_mobile);
                holder.m_textCardCompany=convertView.findViewById(R.id.card_company);
                holder.m_textCardPosition=convertView.findViewById(R.id.card_position);
                holder.m_textCardCompanyAddress=convertView.findViewById(R.id.card_address);
                holder.m_textName=convertView.findViewById(R.id.text_name);
                holder.m_textCompany=convertView.findViewById(R.id.text_company);
                holder.m_textPosition=convertView.findViewById(R.id.text_position);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImsUserInfo m_imsUserInfo=m_data.get(position);
            holder.m_textCardName.setText(m_imsUserInfo.m_szRealName);
            holder.m_textCardMobile.setText(m_imsUserInfo.m_szMobile);
            // The name, company and position each fill two separate views in the row layout.
            holder.m_textName.setText(m_imsUserInfo.m_szRealName);
            holder.m_textCardCompany.setText(m_imsUserInfo.m_szCompany);
            holder.m_textCardPosition.setText(m_imsUserInfo.m_szPosition);
            holder.m_textCardCompanyAddress.setText(m_imsUserInfo.m_szCompanyAdd);
            holder.m_textCompany.setText(m_imsUserInfo.m_szCompany);
            holder.m_textPosition.setText(m_imsUserInfo.m_szPosition);
            return convertView;
        }

        private final class ViewHolder {
            public TextView m_textCardName;
            public TextView m_textCardMobile;
            public TextView m_textCardCompany;
            public TextView m_textCardPosition;
            public TextView m_textCardCompanyAddress;
            public TextView m_textName;
            public TextView m_textCompany;
            public TextView m_textPosition;
        }
    }
}
