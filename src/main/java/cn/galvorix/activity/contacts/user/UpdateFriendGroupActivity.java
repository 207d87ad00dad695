/*
 * Lists the local user's friend groups and moves one friend into the group the user taps.
 * initVariables must run before initViews, because initViews attaches the adapter that
 * initVariables builds. A tap sends UpdateFriendGroup to the server. On an "ok" reply the screen
 * builds an UPDATE_FRIEND_GROUP packet, hands it to the application's receive handler, and closes.
 * loadData fills the shared m_data list that both the adapter and the click handler read.
 */
package cn.galvorix.activity.contacts.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UpdateFriendGroupActivity extends BaseActivity {

    private ListView m_listUserGroup;
    private MyApplication m_application;
    private MyAdapter m_adapter;
    private List<ImsGroupItem> m_data;
    private Long m_ulUserID;

    @Override
    public int getMainLayout() {
        return R.layout.activity_update_friend_group;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_data = new ArrayList<ImsGroupItem>();
        // A missing "userid" extra yields 0, and 0 is then sent as the friend ID in the update
        // request.
        m_ulUserID = getIntent().getLongExtra("userid", 0);
        m_adapter = new MyAdapter(UpdateFriendGroupActivity.this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("选择分组");
        m_listUserGroup = (ListView) findViewById(R.id.list_user_group);
        m_listUserGroup.setAdapter(m_adapter);
        m_listUserGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, final long id) {
                // The position indexes m_data directly because the adapter's getItem returns null
                // and getItemId returns 0, so the click's id argument is always 0.
                final ImsGroupItem imsGroupItem = m_data.get(position);
                if (imsGroupItem != null) {
                    m_application.m_IMCImpl.UpdateFriendGroup(m_ulUserID, imsGroupItem.m_ulGroupID, MyApplication.m_szSessionId, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> listJsonArray) {
                            try {
                                // A reply without "ret" makes get return null, so equals throws,
                                // and the catch below shows the error toast.
                                if (listJsonArray.get("ret").equals("ok")) {
                                    toast("移动好友成功");
                                    // The local user ID is passed for both of the packet's ID
                                    // arguments.
                                    CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "UPDATE_FRIEND_GROUP",
                                            m_application.GetLocalUserID(),
                                            m_application.GetLocalUserID());
                                    OutCmdPacket.PutAttribUL("userid", m_ulUserID);
                                    OutCmdPacket.PutAttribUL("groupid", imsGroupItem.m_ulGroupID);
                                    // Delivers the accepted move through the application's own
                                    // packet-receive path, so local state can apply the same
                                    // change the server confirmed.
                                    m_application.OnC2SReceivedPacket(OutCmdPacket);
                                    // The screen closes only on success, so after any failure the
                                    // user stays here and can retry.
                                    UpdateFriendGroupActivity.this.finish();
                                } else {
                                    toast("系统异常，请重试！");
                                }
                            } catch (Exception ex) {
                                toast("系统异常，请重试！");
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            toast("系统异常，请重试！");
                        }
                    });
                } else {
                    toast("您要移动的分组不存在");
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        List<ImsGroupItem> imsGroupItemList = m_application.GetUserGroupItem();
        // Groups with ID -1 or 1 are never offered as targets. For example, from groups -1, 1, 5
        // and 7, only 5 and 7 become rows.
        for (ImsGroupItem imsGroupItem : imsGroupItemList) {
            // 跳过分组ID为-1和1的分组,其余添加进列表中
            if (imsGroupItem.m_ulGroupID == -1 || imsGroupItem.m_ulGroupID == 1) {
            } else {
                m_data.add(imsGroupItem);
            }
        }
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * A scratch slot that is overwritten on every getView call and holds no state between
         * rows.
         */
        private ViewHolder holder = null;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_data.size();

        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;
            // A view is inflated only when none is recycled. Its child views are cached in the tag
            // so later binds can skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.view_update_friend_group, null);
                holder.m_textUserGroupName = (TextView) convertView
                        .findViewById(R.id.text_user_group_name);
                holder.m_imageStatus = (ImageView) convertView
                        .findViewById(R.id.image_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImsGroupItem imsGroupItem = m_data.get(position);
            holder.m_textUserGroupName.setText(imsGroupItem.m_szGroupName);
            // The arrow is set on every bind before the check test, so a recycled row never keeps
            // a checkmark from another group.
            holder.m_imageStatus.setImageResource(R.mipmap.mine_arrow);
            // If the friend is not known locally, no row gets the checkmark.
            if (m_application.m_IMCImpl.GetUserItem(m_ulUserID) != null) {
                long ulGroupID = m_application.m_IMCImpl.GetUserItem(m_ulUserID).m_ulGroupID;
                if (ulGroupID == imsGroupItem.m_ulGroupID) {
                    holder.m_imageStatus.setImageResource(R.mipmap.chx_click);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView m_textUserGroupName;
            public ImageView m_imageStatus;
        }
    }

}
