/*
 * Shows the user's contacts as a deck of swipe cards, loaded page by page from the meeting
 * resource, where a right swipe sends an exchange-card friend request. loadData first asks the
 * server whether the local user has a card: only a "CardHave" reply fetches the first page, and
 * any other reply opens the personal info screen. Swiped cards move from m_data to m_oldData and
 * are put back when fewer than three remain, so the deck keeps cycling. m_isCanLoad and m_isHas
 * together decide whether a nearly empty deck loads another page, and an EventBus "ok" message
 * also fetches a page.
 */
package cn.galvorix.activity.homePage.meeting.swipecards;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.user.UserInfosActivity;
import cn.galvorix.activity.mine.PersonalInfoaActivity;
import cn.galvorix.adapter.CardAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IMeetingResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ImsUserInfoCard;
import cn.galvorix.view.flingswipe.SwipeFlingAdapterView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 我的人脉
 */
public class MyContactsActivity extends BaseActivity {
    //会议id
    private long m_ulMeetingID = 0;
    //会议标示id
    private String m_baseId;
    /**
     * Swipe view bound to the adapter over m_data; the buttons, the fling callbacks and the info
     * button all act on its top card, m_data index 0.
     */
    private SwipeFlingAdapterView flingContainer;

    /**
     * Buttons that fling the top card the same way a swipe would.
     */
    private ImageView left, right;

    private MyApplication m_application;
    //数据适配器
    private CardAdapter adapter;
    //分页的参数
    private int m_nStartRow = 0;   //涉及到的加载数据的偏移量
    /**
     * Page size sent with each request; a reply shorter than this marks the last page.
     */
    private int m_nRowCount = 10;    //记录每一页显示的数量
    /**
     * Cards currently in the deck, top card first; FetchContacts appends each new page here.
     */
    private List<ImsUserInfo> m_data;
    /**
     * Cards already swiped away, held until the deck runs low and they are appended back to
     * m_data.
     */
    private List<ImsUserInfo> m_oldData;
    /**
     * Turns false once a page shorter than m_nRowCount arrives, which stops further page requests.
     */
    private boolean m_isHas = true;
    /**
     * Set true by each successful fetch and cleared when onAdapterAboutToEmpty starts the next
     * one, so the next page is requested only after the last one succeeded.
     */
    private boolean m_isCanLoad = false;
    private LinearLayout m_layoutEmpty;
    private RelativeLayout m_layoutButton;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_contacts;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_data = new ArrayList<>();
        m_oldData = new ArrayList<>();

        m_ulMeetingID = getIntent().getLongExtra("meetingid", 0);
        // A null or empty base id makes FetchContacts query all contacts instead of those of one
        // meeting.
        m_baseId = getIntent().getStringExtra("meetingbaseid");
        adapter = new CardAdapter(this, m_data);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的人脉");

        left = (ImageView) findViewById(R.id.left);
        right = (ImageView) findViewById(R.id.right);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                left();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                right();
            }
        });

        m_layoutEmpty = getViewById(R.id.empty);
        m_layoutButton = getViewById(R.id.layout_button);
        // Start with the card layout showing; FetchContacts swaps to the empty layout only if a
        // successful fetch leaves the deck empty.
        m_layoutEmpty.setVisibility(View.GONE);
        m_layoutButton.setVisibility(View.VISIBLE);

        flingContainer = (SwipeFlingAdapterView) findViewById(R.id.frame);

        flingContainer.setAdapter(adapter);
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                if (m_data.size() > 0) {
                    // Example: deck A,B,C,D; swiping A leaves B,C,D and m_oldData holds A; swiping
                    // B leaves C,D, which is under three, so A,B are appended to give C,D,A,B and
                    // m_oldData is emptied.
                    m_oldData.add(m_data.get(0));
                    m_data.remove(0);

                    if (m_data.size() < 3) {
                        m_data.addAll(m_oldData);
                        m_oldData.clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                final ImsUserInfo userInfo = (ImsUserInfo) dataObject;

                // An existing friend only gets a toast; otherwise a request is sent whose greeting
                // is built from the local user's nickname.
                if (m_application.m_IMCImpl.IsMyFriend(userInfo.m_ulUserID)) {
                    toast("您与对方已交换成功名片");
                } else {
                    String szNickName = m_application.GetLocalUserInfo().m_szNickName;

                    m_application.m_IMCImpl.AddFriend(userInfo.m_ulUserID,
                            String.format("我是%s，想和您交换名片。",szNickName), 0, new ResultStringCallBack() {
                                @Override
                                public void onSuccess(Map<String, String> map) {
                                    // A reply without a "ret" key throws inside the try and ends
                                    // in the same toast as any reply other than "ok".
                                    try {
                                        String ret = map.get("ret");
                                        if (!ret.equals("ok")) {
                                            toast("系统异常，请重试！");
                                        }
                                    } catch (Exception e) {
                                        toast("系统异常，请重试！");
                                    }
                                }

                                @Override
                                public void onFailure(String str) {
                                    toast("系统异常，请重试！");
                                }
                            });
                }

            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                // Requests the next page only if the previous fetch succeeded and the last page
                // has not been seen; the flag is set again in FetchContacts' onSuccess.
                if (m_isCanLoad && m_isHas) {
                    FetchContacts();
                    m_isCanLoad = false;
                }
            }

            @Override
            public void onScroll(float scrollProgressPercent) {
                try {
                    // Any exception, for example when there is no selected view, is caught and
                    // only logged. A negative progress of -0.4 sets the right indicator to 0.4 and
                    // the left to 0; a positive 0.4 does the reverse.
                    View view = flingContainer.getSelectedView();
                    view.findViewById(R.id.item_swipe_right_indicator).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                    view.findViewById(R.id.item_swipe_left_indicator).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                Intent intent = new Intent(MyContactsActivity.this, UserInfosActivity.class);
                Bundle bundle = new Bundle();
                // The clicked position indexes m_data, which matches the deck order the adapter
                // shows.
                bundle.putParcelable("cn.zhenghe.ImsUserInfo", (Parcelable) m_data.get(itemPosition));
                intent.putExtras(bundle);
                jumpActivity(intent);
            }
        });

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyContactsActivity.this, UserInfosActivity.class);
                Bundle bundle = new Bundle();
                // The info button always opens the current top card.
                bundle.putParcelable("cn.zhenghe.ImsUserInfo", (Parcelable) m_data.get(0));
                intent.putExtras(bundle);
                jumpActivity(intent);
            }
        });

    }

    @Override
    protected void loadData() {
        // The card check runs first; contacts are only fetched from its "CardHave" branch.
        FetchCard();
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel model) {

        // "ok" fetches another page at the current offset; "finish" closes this screen.
        if ("ok".equals(model.getMsg())) {
            FetchContacts();
        }
        if("finish".equals(model.getMsg())){
            finish();
        }
    }

    /**
     * 获取人脉列表
     */
    private void FetchContacts() {
        IMeetingResource iMeetingResource = UtilHttpRequest.getIMeetingResources();
        Call<List<ImsUserInfoCard>> call;
        // Both queries use the same offset m_nStartRow and page size m_nRowCount; only the scope
        // differs.
        if (TextUtils.isEmpty(m_baseId)) {
            call = iMeetingResource.GetMyAllContactsList(m_nStartRow, m_nRowCount, m_application.m_szSessionId);
        } else {
            call = iMeetingResource.GetMyContactsList(m_baseId, m_nStartRow, m_nRowCount, m_application.m_szSessionId);
        }

        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                m_isCanLoad = true;
                List<ImsUserInfoCard> list = jsonArray;
                List<ImsUserInfo> userInfos = new ArrayList<>();
                for (ImsUserInfoCard card: list) {
                    // Copies the card's company, position, company address and industry into its
                    // ImsUserInfo, the object that goes into the deck and is passed to the detail
                    // screen.
                    card.imsUserInfo.m_szCompany = card.company;
                    card.imsUserInfo.m_szPosition = card.position;
                    card.imsUserInfo.m_szCompanyAdd = card.companyAddress;
                    card.imsUserInfo.m_szIndustry = card.industry;
                    userInfos.add(card.imsUserInfo);
                }
                m_data.addAll(userInfos);
                // The offset advances by the rows received: a first page of 10 makes the next
                // request start at 10, and a page of 7 also sets m_isHas false.
                m_nStartRow += list.size();
                //如果当前页数据比请求数据小则不请求
                if (list.size() < m_nRowCount) {
                    m_isHas = false;
                }
                // The empty layout appears only if the deck is still empty after adding this page.
                if (m_data.size() == 0) {
                    m_layoutEmpty.setVisibility(View.VISIBLE);
                    m_layoutButton.setVisibility(View.GONE);
                }
                //刷新页面
                adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String str) {
                // The error view appears only when nothing is shown yet; a failed later page
                // leaves the deck as it is, and m_isCanLoad stays false, so no further page loads
                // on its own.
                if (m_data.size() == 0) {
                    updateErrorView();
                }
            }
        });
    }

    private void toInfo() {
        jumpActivity(new Intent(MyContactsActivity.this, PersonalInfoaActivity.class));

    }

    private void FetchCard() {
        // Asks the server whether the local user has already registered a business card.
        Call<Object> call = UtilHttpRequest.getIMeetingResources().FetchCard(m_application.GetLocalUserID());
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                try {
                    String ret = map.get("ret");
                    // Any reply other than "CardHave" sends the user to fill in personal info; a
                    // missing "ret" key throws and shows the server error toast instead.
                    if (ret.equals("CardHave")) {//已注册名片
                        FetchContacts();
                    } else {
                        toInfo();
                    }
                } catch (Exception e) {
                    toast("服务器异常，请重试！");
                }
            }

            @Override
            public void onFailure(String str) {
                // The error view is shown because the contact list is never requested on this
                // path.
                updateErrorView();
            }
        });
    }

    public void right() {
        // Both buttons do nothing on an empty deck, since there is no top card to fling.
        if (m_data.size() > 0) {
            flingContainer.getTopCardListener().selectRight();
        }
    }

    public void left() {
        if (m_data.size() > 0) {
            flingContainer.getTopCardListener().selectLeft();
        }
    }

}
