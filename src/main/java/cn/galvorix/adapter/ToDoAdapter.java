package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseTabActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.db.DBMgr;
import cn.galvorix.interfaces.IToDoResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ToDoCountModel;
import cn.galvorix.model.ToDoModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 类描述：待办事项
 */
public class ToDoAdapter extends BaseAdapter {
    /**
     * Application object taken from the hosting activity. It supplies the local user's nickname,
     * the session id and the packet handler used by the accept callbacks.
     */
    private MyApplication m_application;
    private Context m_context;
    private LayoutInflater m_listContainer;
    /**
     * Shared with the caller, not copied. getCount, getItem and getView read it directly, and the
     * accept callbacks change the status of its elements in place, so the caller's edits appear
     * after notifyDataSetChanged().
     */
    private List<ToDoModel> m_listItems;

    //子Item的布局资源
    private int m_itemViewResource;

    /**
     * resource is the row layout inflated for every position. It must contain every view that
     * getView looks up by id (image_icon, text_title, text_content, text_time, text_state,
     * text_forward, text_more).
     */
    public ToDoAdapter(Context mContext, List<ToDoModel> data, int resource) {
        m_context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
        m_listItems = data;
        // The context must be a BaseTabActivity instance; any other Context throws
        // ClassCastException here, before the adapter is usable.
        m_application = (MyApplication) ((BaseTabActivity) mContext).getApplication();
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes whenever the list is reordered or an
        // item is removed.
        return position;
    }

    /**
     * Copies a status change from an accepted entry to the other entries that are still pending
     * (status 0). Because && binds tighter than ||, a row matches when its fromuid equals the
     * entry's fromuid, that fromuid is non-zero, and the group ids are equal. Example: accepting
     * sender 42 in group 0 also updates other pending rows from 42 with group 0. The accepted
     * entry already has a non-zero status before this call, so the loop skips it.
     */
    private void update(ToDoModel toDoModel) {
        EventBus.getDefault().post(new ToDoCountModel(1, false));
        for (ToDoModel model : m_listItems) {
            if (model.m_nStatus == 0) {
                //同一发送者、同一群的未处理消息同步状态
                if ((model.fromuid == toDoModel.fromuid) &&
                    (toDoModel.fromuid != 0 && model.m_ulGroupId == toDoModel.m_ulGroupId)
                        ||
                        (model.fromuid == toDoModel.fromuid &&
                                (toDoModel.fromuid != 0 && model.m_ulGroupId == toDoModel.m_ulGroupId && toDoModel.m_ulGroupId != 0))) {
                    EventBus.getDefault().post(new ToDoCountModel(1, false));
                    // Copies the new status instead of a fixed value, so one method serves all
                    // three accept flows, where the status becomes 1, 3 or 5.
                    model.m_nStatus = toDoModel.m_nStatus;
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //自定义视图
        if (convertView == null) {
            // Rows are recycled, so a reused convertView keeps the text, colours and visibility
            // set for an earlier position. This is why each branch below sets the visibility of
            // text_state for itself.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        ImageView m_iconImage = (ImageView) ViewHolder.get(convertView, R.id.image_icon);
        TextView m_textTitle = (TextView) ViewHolder.get(convertView, R.id.text_title);
        TextView m_textContent = (TextView) ViewHolder.get(convertView, R.id.text_content);
        TextView m_textTime = (TextView) ViewHolder.get(convertView, R.id.text_time);
        final TextView m_textState = (TextView) ViewHolder.get(convertView, R.id.text_state);
        TextView view = (TextView) ViewHolder.get(convertView, R.id.text_forward);
        TextView m_textMore = (TextView) ViewHolder.get(convertView, R.id.text_more);

        // The model is final because the click listeners and network callbacks below capture it
        // and change its status later, after getView has returned.
        final ToDoModel model = m_listItems.get(position);
        m_textTitle.setText(model.title);
        m_textContent.setText(model.message);
        m_textTime.setText(CMTool.getFormatedTime(model.time));
        // Hidden by default. Only the notice-style types below turn the detail link back on.
        m_textMore.setVisibility(View.GONE);

        // The type code picks the row style. Types 1, 4 and 5 carry an accept action with a status
        // label. Types 2, 3, 66 and 77 show only the sender's avatar. All other codes show a fixed
        // icon and the detail link.
        switch (model.type) {
            case 1:
                ImageLoaderUtil.setHeader(m_iconImage, model.m_ulUserHeader, model.m_ulHeaderPhoto, model.fromuid);
                m_textState.setVisibility(View.VISIBLE);
                // For type 1, status 0 is pending and shows the accept button. Statuses 1, 2 and 7
                // show the agreed, refused and ignored labels, without the button style.
                if (model.m_nStatus == 0) {
                    m_textState.setText("接受");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.white));
                    m_textState.setBackgroundResource(R.drawable.shape_logout_btn);
                    m_textState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                            // Answers the sender's friend request. It passes the sender id as a
                            // string, the fixed value 1, the local user's nickname and the current
                            // session id.
                            Call<Object> call = iToDoResource.friendResult(model.fromuid + "", 1, m_application.GetLocalUserInfo().m_szNickName, m_application.m_szSessionId);
                            // The reply is read as a list of command strings. An empty list counts
                            // as failure and only shows the retry toast.
                            UtilModel.FetchList((BaseActivity) null, call, new ResultArrayCallBackNew() {
                                @SuppressWarnings("rawtypes")
                                @Override
                                public void onSuccess(ArrayList jsonArray) {
                                    //处理返回的命令包
                                    if (jsonArray.size() > 0) {
                                        // Each returned string is wrapped in a CmdPacket and
                                        // handed to m_IMCImpl.OnC2SReceivedPacket, in the order
                                        // the strings were received.
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            String cmd = ((String) jsonArray.get(i));
                                            CmdPacket cmdPacket = new CmdPacket();
                                            cmdPacket.SetString(cmd);
                                            m_application.m_IMCImpl.OnC2SReceivedPacket(cmdPacket);
                                        }
                                        // After all the packets are handed over, an UpdateFriend
                                        // event is posted on the default EventBus for any
                                        // subscriber. Then the entry is marked 1 (agreed), the
                                        // change is copied to matching rows, and the list is
                                        // redrawn.
                                        EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
                                        model.m_nStatus = 1L;
                                        update(model);
                                        notifyDataSetChanged();
                                    } else {
                                        CMTool.toast("系统异常，请重试！");
                                    }
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    CMTool.toast("系统异常，请重试！");
                                }
                            });
                        }
                    });
                } else if (model.m_nStatus == 1) {
                    m_textState.setText("已同意");
                    m_textState.setClickable(false);
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 2) {
                    m_textState.setText("已拒绝");
                    m_textState.setClickable(false);
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 7) {
                    m_textState.setText("已忽略");
                    m_textState.setClickable(false);
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                }
                break;
            case 2:
            case 3:
            case 66:
            case 77:
                ImageLoaderUtil.setHeader(m_iconImage, model.m_ulUserHeader, model.m_ulHeaderPhoto, model.fromuid);
                m_textState.setVisibility(View.GONE);
                break;
            case 4:
                //加群
                if (m_textTitle.getText() == null || m_textTitle.getText().length() == 0) {
                    m_textTitle.setText("申请加入群");
                }
                ImageLoaderUtil.setHeader(m_iconImage, model.m_ulUserHeader, model.m_ulHeaderPhoto, model.fromuid);
                m_textState.setVisibility(View.VISIBLE);
                // Type 4 uses its own status codes: 0 is pending, 3 is agreed, 4 is refused and 7
                // is ignored.
                if (model.m_nStatus == 0) {
                    m_textState.setText("接受");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.white));
                    m_textState.setBackgroundResource(R.drawable.shape_logout_btn);
                    m_textState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                            // Answers the join request with these values: the sender id and
                            // m_ulUID as strings, the group id, the fixed value 1, the local
                            // nickname, an empty string and the session id.
                            Call<Object> call = iToDoResource.joinResult("" +
                                    model.fromuid, model.m_ulGroupId, "" + model.m_ulUID, 1, m_application.GetLocalUserInfo().m_szNickName, "", m_application.m_szSessionId);


                            UtilModel.FetchMap((BaseActivity) null, call, new ResultStringCallBack() {
                                @Override
                                public void onSuccess(Map<String, String> map) {
                                    // If the ret key is missing, map.get returns null and the
                                    // equals call throws. The catch turns that, and any other
                                    // exception in this block, into the retry toast.
                                    try {
                                        String ret = map.get("ret");
                                        // "ok" marks the entry 3 (agreed), copies the change to
                                        // matching pending rows, saves this entry through
                                        // DBMgr.UpdateSysMsg and redraws the list. "not exist"
                                        // shows the group-dissolved toast. Any other value shows
                                        // the retry toast.
                                        if (ret.equals("ok")) {
                                            model.m_nStatus = 3L;
                                            update(model);
                                            DBMgr.UpdateSysMsg(model);
                                            notifyDataSetChanged();
                                        } else if (ret.equals("not exist")) {
                                            CMTool.toast("该群已被解散！");
                                        } else {
                                            CMTool.toast("系统异常，请重试！");
                                        }
                                    } catch (Exception e) {
                                        CMTool.toast("系统异常，请重试！");
                                    }
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    CMTool.toast("系统异常，请重试！");
                                }
                            });
                        }
                    });
                } else if (model.m_nStatus == 3) {
                    m_textState.setText("已同意");
                    m_textState.setClickable(false);
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 4) {
                    m_textState.setText("已拒绝");
                    m_textState.setClickable(false);
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 7) {
                    m_textState.setText("已忽略");
                    m_textState.setClickable(false);
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                }
                break;
            case 5:
                ImageLoaderUtil.setHeader(m_iconImage, model.m_ulUserHeader, model.m_ulHeaderPhoto, model.fromuid);
                m_textState.setVisibility(View.VISIBLE);
                // Type 5 follows the type 4 pattern with its own codes: 0 is pending, 5 is agreed,
                // 6 is refused and 7 is ignored. It answers through invitationResult instead of
                // joinResult.
                if (model.m_nStatus == 0) {
                    m_textState.setText("接受");
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.white));
                    m_textState.setBackgroundResource(R.drawable.shape_logout_btn);
                    m_textState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                            Call<Object> call = iToDoResource.invitationResult("" +
                                    model.fromuid, model.m_ulGroupId, "" + model.m_ulUID, 1, m_application.GetLocalUserInfo().m_szNickName, "", m_application.m_szSessionId);


                            UtilModel.FetchMap((BaseActivity) null, call, new ResultStringCallBack() {
                                @Override
                                public void onSuccess(Map<String, String> map) {
                                    try {
                                        String ret = map.get("ret");
                                        if (ret.equals("ok")) {
                                            // On "ok" the status becomes 5. Here the list is
                                            // redrawn before the database write, while the type 4
                                            // branch writes first.
                                            model.m_nStatus = 5L;
                                            update(model);
                                            notifyDataSetChanged();
                                            DBMgr.UpdateSysMsg(model);
                                        } else if (ret.equals("not exist")) {
                                            CMTool.toast("该群已被解散！");
                                        } else {
                                            CMTool.toast("系统异常，请重试！");
                                        }
                                    } catch (Exception e) {
                                        CMTool.toast("系统异常，请重试！");
                                    }
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    CMTool.toast("系统异常，请重试！");
                                }
                            });
                        }
                    });
                } else if (model.m_nStatus == 5) {
                    m_textState.setText("已同意");
                    m_textState.setClickable(false);
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 6) {
                    m_textState.setText("已拒绝");
                    m_textState.setClickable(false);
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 7) {
                    m_textState.setText("已忽略");
                    m_textState.setClickable(false);
                    m_textState.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    m_textState.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                }
                break;
            // Service and notice types show a fixed contract icon and the detail link, with no
            // action label.
            case 6:
            case 9:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 321:
            case 322:
            case 323:
            case 324:
            case 325:
            case 326:
            case 327:
                ImageLoaderUtil.defaultImage(m_iconImage, "BULLETIN_SERVICE_APPLY", R.mipmap.icon_contract);
                m_textState.setVisibility(View.GONE);
                m_textMore.setVisibility(View.VISIBLE);
                m_textMore.setText("查看详情>>");
                break;
            case 7:
            case 8:
                ImageLoaderUtil.defaultImage(m_iconImage, "BULLETIN_MEETING_THROUGH", R.mipmap.icon_inform_meeting);
                m_textState.setVisibility(View.GONE);
                m_textMore.setVisibility(View.VISIBLE);
                m_textMore.setText("查看详情>>");
                break;
            // Types 16 and 17 replace the title with a fixed heading and move model.title into the
            // content line, so model.message is not shown for them.
            case 16:
                ImageLoaderUtil.defaultImage(m_iconImage, "BULLETIN_SERVICE_MSG", R.mipmap.icon_inform_one_msg);
                m_textState.setVisibility(View.GONE);
                m_textMore.setVisibility(View.VISIBLE);
                m_textMore.setText("查看详情>>");
                m_textTitle.setText("用户咨询");
                m_textContent.setText(model.title);
                break;
            case 17:
                ImageLoaderUtil.defaultImage(m_iconImage, "BULLETIN_ORG_MSG", R.mipmap.icon_inform_org_msg);
                m_textState.setVisibility(View.GONE);
                m_textMore.setVisibility(View.VISIBLE);
                m_textMore.setText("查看详情>>");
                m_textTitle.setText("政府通知");
                m_textContent.setText(model.title);
                break;
            // Any type code not listed above falls here and gets a generic icon and the detail
            // link.
            default:
                ImageLoaderUtil.defaultImage(m_iconImage, "default", R.mipmap.icon_inform);
                m_textState.setVisibility(View.GONE);
                m_textMore.setVisibility(View.VISIBLE);
                m_textMore.setText("查看详情>>");
                break;
        }
        return convertView;
    }
}
