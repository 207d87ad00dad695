package cn.galvorix.activity.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.MyGroupAdapter;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ContactGroupFragment extends BaseFragment implements IPacketNotify {
    private MyApplication m_application;
    private BroadcastReceiver m_broadcastReceiver;
    private ListView m_listviewMyGrop;
    private List<ImsGroupInfo> m_listMyGroup;
    private MyGroupAdapter m_adapterMyGroup;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        // Registering here pairs with the removal in onDestroy, so the application stops calling
        // this fragment once it is destroyed.
        m_application.AddPacketNotifyListener(this);

        m_listMyGroup = new ArrayList<ImsGroupInfo>();
        GetGroupList();
        // The adapter gets the list reference as it is now; a later GetGroupList swaps in a new
        // list that this adapter never sees.
        m_adapterMyGroup = new MyGroupAdapter((MyApplication) getActivity().getApplication(), m_listMyGroup, (ContactsActivity) getActivity());
        receiver();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listviewMyGrop = (ListView) getViewById(R.id.list_my_group);
        m_listviewMyGrop.setAdapter(m_adapterMyGroup);
        // The empty-state check uses the list loaded in initVariables, so it reflects the data at
        // creation time only.
        if(m_listMyGroup.size()==0) {
            getViewById(R.id.layout_group_no_data).setVisibility(View.VISIBLE);
        } else {
            getViewById(R.id.layout_group_no_data).setVisibility(View.GONE);
        }
        m_listviewMyGrop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                ImsGroupInfo imsGroupInfo = (ImsGroupInfo) arg0.getItemAtPosition(arg2);
                Context context = ContactGroupFragment.this.getActivity();
                // Open the group conversation through the conversation URI
                Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                        .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                        .appendQueryParameter("targetId", "" + imsGroupInfo.m_ulGroupID)
                        .appendQueryParameter("title", imsGroupInfo.m_szGroupName)
                        .build();

                // The URI carries the group ID and name as the targetId and title query
                // parameters; for group 7 named "A" the query is targetId=7&title=A.
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.putExtra("isGroup", true);
                jumpActivity(intent);
            }
        });

    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_group_list;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this removal the application would keep a reference to the destroyed fragment
        // and keep sending it packets.
        m_application.RemovePacketNotifyListener(this);

    }

    private void receiver() {

    }

    @Subscribe
    public void onEventMainThread(EventBaseModel data) {
        // "UpdateGroup" reloads the list and attaches a fresh adapter; "UpdateGroupList" only
        // refreshes the current adapter, so it shows changes made inside the list object that
        // adapter already holds.
        if(data.getMsg().equals("UpdateGroup")) {
            GetGroupList();
            if(m_listMyGroup.size()==0) {
                getViewById(R.id.layout_group_no_data).setVisibility(View.VISIBLE);
            } else {
                getViewById(R.id.layout_group_no_data).setVisibility(View.GONE);
            }
            m_adapterMyGroup = new MyGroupAdapter((MyApplication) getActivity().getApplication(), m_listMyGroup, (ContactsActivity) getActivity());
            m_listviewMyGrop.setAdapter(m_adapterMyGroup);
        } else if(data.getMsg().equals("UpdateGroupList")) {
            m_adapterMyGroup.notifyDataSetChanged();
        }
    }

    private void GetGroupList() {
        // Replaces the field with the list returned by the application rather than filling the
        // existing one, so any adapter built earlier keeps the old list.
        m_listMyGroup = m_application.GetGroupItem();
    }

    private void OnGroupMessage() {
        GetGroupList();
        m_adapterMyGroup = new MyGroupAdapter(m_application, m_listMyGroup, (ContactsActivity) getActivity());
        // A packet can arrive before initViews has found the list view, in which case only the
        // list and adapter are prepared.
        if (m_listviewMyGrop != null) {
            m_listviewMyGrop.setAdapter(m_adapterMyGroup);
        }
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only packets in the XNS_GROUP namespace are handled; group messages are ignored, five
        // group-change commands rebuild the list, and any other command is dropped.
        if (szXNS.equals("XNS_GROUP")) {
            if (szCmd.equals("GROUP_MSG")) {
                // Group messages do not change the group list
            } else if (szCmd.equals("GROUP_ITEM")) {
                OnGroupMessage();
            } else if (szCmd.equals("GROUP_MEMBER_ITEM")) {
                OnGroupMessage();
            } else if (szCmd.equals("DELETE_GROUP_MEMBER")) {
                OnGroupMessage();
            } else if (szCmd.equals("EXIT_GROUP")) {
                OnGroupMessage();
            } else if (szCmd.equals("DELETE_GROUP")) {
                OnGroupMessage();
            }
        }
    }
}
