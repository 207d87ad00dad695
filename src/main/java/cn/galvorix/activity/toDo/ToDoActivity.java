/*
 * Shows the signed-in user's to-do list, which is fetched over HTTP in pages and merged with items
 * pushed in as packets or EventBus events. onResume picks the logged-in or logged-out layout and
 * reloads from the first page only when the local user ID has changed. Pull-to-refresh restarts
 * paging and load-more appends the next page. Tapping an item opens a screen chosen by its type
 * code; screens started for a result report a status that onActivityResult writes back into the
 * matching item, and a long press deletes the item on the server. m_list is shared by the adapter,
 * the click handlers, the fetch and delete callbacks and the packet handler, and each change to it
 * is followed by notifyDataSetChanged.
 */
package cn.galvorix.activity.toDo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.SearchGroupInfoActivity;
import cn.galvorix.activity.contacts.add.SearchUserInfoActivity;
import cn.galvorix.activity.homePage.server.MyServerIssueListActivity;
import cn.galvorix.activity.homePage.server.MyServerOrderActivity;
import cn.galvorix.activity.homePage.server.ServerDetailActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.mymeeting.MeetingTicketDetailActivity;
import cn.galvorix.activity.toDo.mysubscribe.MySubscibeActivity;
import cn.galvorix.adapter.ToDoAdapter;
import cn.galvorix.common.base.BaseTabActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.interfaces.IToDoResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ToDoCountModel;
import cn.galvorix.model.ToDoModel;
import cn.galvorix.model.ToDoModelComparator;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.ToDoViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Implements IPacketNotify so the application can hand it incoming packets through
 * OnC2SReceivedPacket once initVariables has registered it.
 */
public class ToDoActivity extends BaseTabActivity implements IPacketNotify{
    private MyApplication m_application;
    private RelativeLayout m_layoutMySubscribe;
    private RelativeLayout m_layoutMyPush;
    private PullRefreshListView m_todoList;
    private ToDoAdapter m_adapterToDo;
    /**
     * The adapter is built on this same list instance, so any change here followed by
     * notifyDataSetChanged redraws the rows, and click positions index straight into it.
     */
    private List<ToDoModel> m_list = new ArrayList<>();
    /**
     * Offset of the next page to request. A value of 0 makes the next successful fetch replace the
     * list instead of appending to it, and each received page advances it by that page's size.
     */
    private long m_ulStartRow = 0;
    /**
     * Page size for FetchToDo; a page shorter than this turns load-more off.
     */
    private long m_ulRowCount = 10;
    /**
     * User whose list is on screen. It starts at 0 and is set to -1 on logout, so the next
     * logged-in onResume always sees a different ID and reloads.
     */
    private long m_ulUserId = 0;
    private TextView m_imageNewDot;
    private TextView m_imageMsgDot;
    private Button m_btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_to_do;
    }

    /**
     * Handles plain string events: "notice" refreshes the notice badge, "msg" refreshes the
     * message badge, and any other string is ignored.
     */
    @Subscribe
    public void onEventMainThread(String msg){
        if(msg.equals("notice")){
            updateNewsDot();
        }else
        if(msg.equals("msg")){
            updateMsgDot();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on every resume, before the login check.
        MyApplication.isServerMsgVis = false;

        if(m_application.IsLogin()){
            // Reloads only when the user has changed, so returning from a child screen keeps the
            // pages already loaded. For example, after login m_ulUserId is 0 (or -1 after a
            // logout) while GetLocalUserID returns the new ID, so the offset resets and page one
            // is fetched.
            if(m_ulUserId!= m_application.GetLocalUserID()) {
                m_ulUserId= m_application.GetLocalUserID();
                m_ulStartRow = 0;
                FetchToDoInfo();
            }
            // Badges are refreshed on every logged-in resume, even when no reload happens.
            updateMsgDot();
            updateNewsDot();

            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_unlogin).setVisibility(View.GONE);
        }else{
            // When logged out, no fetch is made; the method only swaps the two layouts.
            updateSuccessView();
            findViewById(R.id.layout_unlogin).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_login).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the count for "notice" from the application's message store. Any count above zero
     * shows the badge capped at 99, so 150 appears as "99"; zero or less hides it.
     */
    private void updateNewsDot(){
        int num= m_application.m_IMCImpl.GetSysMsgCount("notice");
        if(num>0){
            m_imageNewDot.setVisibility(View.VISIBLE);
            if(num>99) num=99;
            m_imageNewDot.setText(num + "");
        }else{
            m_imageNewDot.setVisibility(View.GONE);
        }
    }
    /**
     * Same rule as updateNewsDot, applied to the "msg" count and the push badge.
     */
    private void updateMsgDot(){
        int num= m_application.m_IMCImpl.GetSysMsgCount("msg");
        if(num>0){
            m_imageMsgDot.setVisibility(View.VISIBLE);
            if(num>99) num=99;
            m_imageMsgDot.setText(num + "");
        }else{
            m_imageMsgDot.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views and wires up their listeners. setAdapter relies on m_adapterToDo having
     * been created earlier in initVariables.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_layoutMySubscribe = (RelativeLayout) findViewById(R.id.layout_my_subscribe);
        m_layoutMyPush = (RelativeLayout) findViewById(R.id.layout_my_push);
        m_imageNewDot = (TextView) findViewById(R.id.image_new_dot);
        m_imageMsgDot = (TextView) findViewById(R.id.image_push_dot);
        m_todoList = (PullRefreshListView) findViewById(R.id.list_todo);
        m_btnLogin = (Button)findViewById(R.id.btn_login);

        m_btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpActivity(new Intent(ToDoActivity.this, LoginActvity.class));
            }
        });
        // m_textTitle is inherited from BaseTabActivity.
        m_textTitle.setText("新朋友");
        m_layoutMySubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToDoActivity.this, MySubscibeActivity.class);
                jumpActivity(intent);
            }
        });
        m_layoutMyPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToDoActivity.this, SysMsgListActivity.class);
                jumpActivity(intent);
            }
        });
        // Pulling down goes through refersh, which resets the offset to 0. Loading more fetches
        // from the current m_ulStartRow.
        m_todoList.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refersh();
            }

            @Override
            public void onLoad() {
                FetchToDoInfo();
            }
        });

        m_todoList.setAdapter(m_adapterToDo);
        m_todoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is used directly as an index into m_list, and items with
                // status 7 ignore taps.
                final ToDoModel model = m_list.get(position);
                if(model.m_nStatus==7) return;
                // Routes by type code. Cases 1, 4 and 5 start for a result with a request code
                // equal to their type, which lets the fallback branch of onActivityResult match
                // items by type; cases 66 and 77 use request code 4.
                switch (model.type){
                    case 1://加好友
                        Intent intent= new Intent(ToDoActivity.this, SearchUserInfoActivity.class);
                        intent.putExtra("userid",model.fromuid);
                        intent.putExtra("uid",model.m_ulUID);
                        intent.putExtra("istodo",true);
                        intent.putExtra("state", model.m_nStatus);
                        // Passes the item's UID and current status so the profile screen can act
                        // on the pending request and return a new status.
                        startActivityForResult(intent,1);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case 6://征求会员
                        Intent intent6= new Intent(ToDoActivity.this, ServerDetailActivity.class);
                        intent6.putExtra("isCollect",true);
                        intent6.putExtra("id",model.data);
                        jumpActivity(intent6);
                        break;
                    case 2://票务审核
                    case 3://票务审核通过
                        Intent intent2= new Intent(ToDoActivity.this, SearchUserInfoActivity.class);
                        intent2.putExtra("userid",model.fromuid);
                        startActivityForResult(intent2,1);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case 4://用户入群申请
                        Intent intent4= new Intent(ToDoActivity.this, SearchUserInfoActivity.class);
                        intent4.putExtra("userid",model.fromuid);
                        intent4.putExtra("uid",model.m_ulUID);
                        intent4.putExtra("groupid",model.m_ulGroupId);
                        intent4.putExtra("istodo",true);
                        intent4.putExtra("type",(short)4);
                        intent4.putExtra("state", model.m_nStatus);
                        startActivityForResult(intent4,4);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case 5://群申请
                        Intent intent5= new Intent(ToDoActivity.this, SearchGroupInfoActivity.class);
                        intent5.putExtra("userid",model.fromuid);
                        intent5.putExtra("uid",model.m_ulUID);
                        intent5.putExtra("groupid",model.m_ulGroupId);
                        intent5.putExtra("istodo",true);
                        intent5.putExtra("state", model.m_nStatus);
                        startActivityForResult(intent5,5);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case 7://票务订单加群申请
                    case 8://票务订单加群审核通过
                        Intent intent8= new Intent(ToDoActivity.this, MeetingTicketDetailActivity.class);
                        // data must hold a numeric ticket ID; a non-numeric value makes
                        // Long.parseLong throw NumberFormatException.
                        intent8.putExtra("meetingticketid", Long.parseLong(model.data));
                        startActivity(intent8);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case 9://会员申请
                        // MyServerOrderActivity and MyServerIssueListActivity both take their tab
                        // choice as the string extras "type" and "index".
                        Intent intent9 = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                        intent9.putExtra("type", "2");//征求会员
                        intent9.putExtra("index", "1");//我发出的
                        jumpActivity(intent9);
                        break;

                    case 66:
                    case 77:
                        // Group details from the application cache are attached only when found;
                        // the group ID is always sent, so the target screen has it either way.
                        ImsGroupInfo groupInfo = m_application.GetGroupInfo(model.m_ulGroupId);
                        Intent intent77= new Intent(ToDoActivity.this, SearchGroupInfoActivity.class);
                        intent77.putExtra("groupid",model.m_ulGroupId);
                        if (groupInfo != null) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("cn.zhenghe.ImsGroupInfo",groupInfo);
                            intent77.putExtras(bundle);
                        };
                        intent77.putExtra("state", model.m_nStatus);
                        startActivityForResult(intent77,4);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case 321://我有商机待抢单
                        Intent intent321 = new Intent(ToDoActivity.this, MyServerIssueListActivity.class);
                        intent321.putExtra("type", "1");//我有商机
                        intent321.putExtra("index", "3");//待抢单
                        jumpActivity(intent321);
                        break;
                    case 322://待收货
                        Intent intent322 = new Intent(ToDoActivity.this, MyServerIssueListActivity.class);
                        intent322.putExtra("type", "1");//我有商机
                        intent322.putExtra("index", "4");//待收货
                        jumpActivity(intent322);
                        break;
                    case 323://待接单（对方未完成）
                        Intent intent323 = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                        intent323.putExtra("type", "4");//会员申请
                        intent323.putExtra("index", "3");//待接单
                        jumpActivity(intent323);
                        break;
                    case 324://我有商机-待抢单
                        Intent intent324 = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                        intent324.putExtra("type", "1");//我有商机
                        intent324.putExtra("index", "1");//我发出的
                        jumpActivity(intent324);
                        break;
                    case 325://我有商机-待收货
                        Intent intent325 = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                        intent325.putExtra("type", "1");//我有商机
                        intent325.putExtra("index", "2");
                        jumpActivity(intent325);
                        break;
                    case 326://我有商机-验收审核（对方已完成）
                        Intent intent326 = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                        intent326.putExtra("type", "1");//我有商机
                        intent326.putExtra("index", "3");
                        jumpActivity(intent326);
                        break;
                    case 327://待接单（对方已完成）
                        Intent intent327 = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                        intent327.putExtra("type", "4");//会员申请
                        intent327.putExtra("index", "1");//待接单
                        jumpActivity(intent327);
                        break;
                    case 313://验收审核(待审核/驳回结单)
                        Intent intent313 = new Intent(ToDoActivity.this, MyServerIssueListActivity.class);
                        intent313.putExtra("type", "2");//征求会员
                        intent313.putExtra("index", "4");//已接单、已结单
                        jumpActivity(intent313);
                        break;
                    case 312://待接单的新征求
                        Intent intent312 = new Intent(ToDoActivity.this, MyServerIssueListActivity.class);
                        intent312.putExtra("type", "2");//征求会员
                        intent312.putExtra("index", "3");//待接单,已接单，已结单
                        jumpActivity(intent312);
                        break;
                    case 311://其他订单
                        Intent intent311 = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                        intent311.putExtra("type", "4");//会员申请
                        intent311.putExtra("index", "3");//待抢单，已抢单
                        jumpActivity(intent311);
                        break;
                    case 314://待抢单
                        Intent intent314 = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                        intent314.putExtra("type", "3");//抢单会员
                        intent314.putExtra("index", "1");//待抢单，已抢单
                        jumpActivity(intent314);
                        break;
                    case 315://验收审核(待审核/驳回结单)
                        Intent intent315 = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                        intent315.putExtra("type", "3");//抢单会员
                        intent315.putExtra("index", "2");//待管理，已结单
                        jumpActivity(intent315);
                        break;
                    case 16://系统消息
                        Intent intent16= new Intent(ToDoActivity.this, SendNoticeServerOrgDetailActivity.class);
                        Bundle bundle16 = new Bundle();
                        bundle16.putParcelable("model", model);
                        intent16.putExtras(bundle16);
                        startActivity(intent16);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    default:
                        Intent intent2default= new Intent(ToDoActivity.this, ToDoDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("model", model);
                        intent2default.putExtras(bundle);
                        startActivity(intent2default);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                }
            }
        });

        // A long press asks for confirmation before deleting. Returning true consumes the press,
        // so no item click follows it.
        m_todoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int positionTemp = position;
                AlertDialog.Builder builder =  new AlertDialog.Builder(ToDoActivity.this);
                builder.setMessage("删除该条记录?");
                builder.setTitle("提示");

                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteUserBulletin(positionTemp);
                        dialog.dismiss();

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The dialog cannot be dismissed by tapping outside it or pressing back, so only
                // its two buttons close it.
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }
        });
    }

    /**
     * Sends the item's m_ulUID as a string, together with the session ID, to the delete endpoint.
     * The list changes only in the success callback, and a failure leaves it as it was.
     */
    private void DeleteUserBulletin(int position){
        final String UId = ""+m_list.get(position).m_ulUID;
        Call<Object> call = UtilHttpRequest.getIToDoResource().DeleteToDoBulletin(UId, MyApplication.m_szSessionId);
        ToDoViewModel.DeleteUserBulletin(ToDoActivity.this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                for (ToDoModel toDoModel : m_list) {

                    if((""+toDoModel.m_ulUID).equals(UId)){
                        if(toDoModel.m_nStatus==0) {
                            switch (toDoModel.type){
                                case 1://加好友
                                case 4://用户入群申请
                                case 5://群申请
                                    EventBus.getDefault().post(new ToDoCountModel(1,false));
                                    break;
                            }
                        }
                        m_list.remove(position);
                        break;
                    }
                }
                // When the last item has been deleted, page one is reloaded so any remaining
                // server items show up.
                if(m_list.size()==0){
                    refersh();
                }
                m_adapterToDo.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * The child's resultCode becomes the new m_nStatus of the matching items. Nothing changes when
     * the child returns no intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
        {
            long uId= data.getLongExtra("uid", 0);
            if(uId>0) {//uid不为空
                for (ToDoModel model : m_list) {
                    if (model.m_ulUID == uId) {//用uid判断确定具体信息
                        model.m_nStatus = resultCode;
                        EventBus.getDefault().post(new ToDoCountModel(1,false));
                    }
                }
            }else{ //uid为空，
                long userId= data.getLongExtra("userid", 0);
                long groupId= data.getLongExtra("groupid", 0);
                // Without a uid, the code updates each pending item whose type equals the request
                // code, whose sender equals the returned nonzero "userid", and whose group equals
                // "groupid". For example, request 4 with userid 55 and groupid 9 updates a pending
                // type-4 item from user 55 in group 9.
                for (ToDoModel model : m_list) {
                    if(model.type== requestCode && model.m_nStatus==0
                            && (model.fromuid== userId && userId!=0 && model.m_ulGroupId==groupId
                                || model.fromuid== userId && userId!=0 && model.m_ulGroupId==groupId && groupId!=0) ) { //用userId和groupId判断确定具体信息
                        model.m_nStatus = resultCode;
                        EventBus.getDefault().post(new ToDoCountModel(1,false));
                    }

                }
            }
            m_adapterToDo.notifyDataSetChanged();
        }

    }

    @Override
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Registers this activity for packets on the application; onDestroy removes it again. The
     * adapter is built on m_list itself.
     */
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
        m_adapterToDo = new ToDoAdapter(
                ToDoActivity.this, m_list, R.layout.list_item_todo);
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel model){
        if(model.getMsg().equals("logout")){
            m_ulUserId=-1; //退出登录
        }
        if(model.getMsg().equals("UpdateToDo")){
            String strJson = model.getData();
            CmdPacket cmdPacket= new CmdPacket();
            cmdPacket.SetString(strJson);
            OnC2SReceivedPacket(cmdPacket);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the application from calling OnC2SReceivedPacket on a destroyed
        // activity.
        if (m_application != null)
        {
            m_application.RemovePacketNotifyListener(this);
        }
    }

    @Override
    protected void loadData() {

    }

    /**
     * Restarts paging: a zero offset makes the next successful fetch replace the whole list.
     */
    private void refersh(){
        m_ulStartRow = 0;
        FetchToDoInfo();
    }

    /**
     * Requests m_ulRowCount rows starting at m_ulStartRow. For example, a first page of 10 clears
     * the list, sets the offset to 10 and keeps load-more on; a second page of 4 appends, sets the
     * offset to 14 and turns load-more off.
     */
    private void FetchToDoInfo(){
        IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
        Call<Object> call = iToDoResource.FetchToDo(m_ulStartRow,m_ulRowCount, MyApplication.m_szSessionId);
        ToDoViewModel.FetchTodo(ToDoActivity.this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List result) {
                if (m_ulStartRow == 0) {
                    m_list.clear();
                }
                // The list is cleared inside the callback, not before the request, so the old rows
                // stay visible while page one loads.
                m_list.addAll(result);
                m_adapterToDo.notifyDataSetChanged();
                m_todoList.onComplete();
                m_ulStartRow += result.size();
                m_todoList.setHasMoreData(result.size() >= m_ulRowCount);
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                // A failure only stops the refresh indicator. The offset stays where it was, so
                // the next pull or load asks for the same page again.
                m_todoList.onComplete();
                updateSuccessView();
            }
        });
    }


    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if(szXNS.equals("XNS_IM")){
            if(szCmd.equals("FETCH_BULLETIN")){
                AddToDoModel(ToDoViewModel.OnC2SReceivedPacket(InCmdPacket));
            }else  if(szCmd.equals("FETCH_NEW_SYSMSG")){//系统消息新朋友界面显示
                updateMsgDot();
                updateNewsDot();
            }
        } else if(szXNS.equals("XNS_GROUP") ){
            if(szCmd.equals("BULLETIN_ITEM")){
                AddToDoModel(ToDoViewModel.OnC2SReceivedPacket(InCmdPacket));
            }
        }
    }

    private void AddToDoModel(ToDoModel model){
        if(model!=null){
            m_list.add(model);
            ToDoModelComparator comparator = new ToDoModelComparator();
            Collections.sort(m_list, comparator);
            m_adapterToDo.notifyDataSetChanged();
        }
    }

}
