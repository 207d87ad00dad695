/*
 * Lists the logged-in user's locally stored system messages of kind "notice", one page at a time.
 * The user can delete or copy a single entry, delete a selected set, or clear them all from a
 * bottom popup. m_data is the single list shared with the adapter, and each change to it is
 * followed by notifyDataSetChanged. m_ulStartRow is the paging offset into the database: refresh
 * resets it, each fetch advances it by the rows read, and each database deletion moves it back
 * one. Messages pushed from the IM connection are inserted at the top without touching the offset.
 */
package cn.galvorix.activity.toDo.mysubscribe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.MySubscribeAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.db.DBMgr;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.model.ImsSysMsgItem;
import cn.galvorix.model.ImsSysMsgMark;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MySubscibeActivity extends BaseActivity implements IPacketNotify {
    private PullRefreshListView m_mySubscibeList;
    private List<ImsSysMsgMark> m_data;
    private MyApplication m_application;
    /**
     * Built in InitPopWindow and passed to the adapter through setPopupWindow. It is still null
     * when the adapter is constructed.
     */
    private PopupWindow m_popupWindow;
    private ImsSysMsgItem m_sysMsgItem;
    /**
     * Offset of the next page to read from the database, in rows.
     */
    private long m_ulStartRow = 0;
    /**
     * Page size. A page shorter than this marks the end of the data.
     */
    private long m_ulRowCount = 10;

    private MySubscribeAdapter m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_subscribe;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_mySubscibeList = (PullRefreshListView) findViewById(R.id.list_my_subscribe);
        m_textTitle.setText("我的订阅");
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.title_delete);
        // The delete icon in the title bar opens the bulk-delete popup, then refreshes the list so
        // the rows are redrawn.
        m_right1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitPopWindow();
                m_adapter.notifyDataSetChanged();
            }
        });
        m_mySubscibeList.setAdapter(m_adapter);
        m_mySubscibeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MySubscibeActivity.this);
                builder.setTitle("选择操作");
                builder.setCancelable(true);
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DBMgr.DelSysMsg(((MyApplication) getApplication()).GetLocalUserID(), m_data.get(position).m_imsSysMsg.m_ulMsgID);
                        // The offset moves back because a deleted row no longer sits before it in
                        // the table. For example, after one page the offset is 10; deleting one
                        // row leaves 9 stored rows before the next unread one, so the offset
                        // becomes 9. The guard keeps it from going below 0.
                        if (m_ulStartRow > 0) {
                            m_ulStartRow--;
                        }
                        m_data.remove(position);
                        m_adapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("复制内容", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies the title and the intro joined by a full-width colon, with outer
                        // whitespace trimmed.
                        String szContent = m_data.get(position).m_imsSysMsg.m_szMsgTitle + "：" + m_data.get(position).m_imsSysMsg.m_szMsgIntro;
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(szContent.trim());
                        toast("已复制至剪贴板");
                    }
                });
                builder.create();
                builder.show();
                return true;
            }
        });
        // Pull-to-refresh is turned off, so new data normally comes through onLoad. refresh stays
        // wired to the listener.
        m_mySubscibeList.setPullRefreshEnable(false);
        m_mySubscibeList.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoad() {
                load();
            }
        });
    }

    /**
     * Empties the shared list and rewinds the offset before reading the first page. loadData also
     * starts the screen this way.
     */
    private void refresh() {
        m_data.clear();
        m_ulStartRow = 0;
        FetchSysMsg();
    }

    private void load() {
        FetchSysMsg();
    }

    /**
     * Reads up to m_ulRowCount rows from the offset, appends them and advances the offset last.
     * For example, with the offset at 20 and 7 rows returned, 7 < 10 turns off further loading and
     * the offset becomes 27. Each fetch also posts the string "notice" on the default EventBus.
     */
    private void FetchSysMsg() {
        List<ImsSysMsgMark> list = DBMgr.GetSysMsgRecord(m_application.GetLocalUserID(), "notice", m_ulStartRow, m_ulRowCount);
        m_data.addAll(list);
        if (list.size() < m_ulRowCount) {
            m_mySubscibeList.setHasMoreData(false);
        }
        m_adapter.notifyDataSetChanged();
        EventBus.getDefault().post("notice");
        updateSuccessView();
        m_mySubscibeList.onComplete();
        m_ulStartRow += list.size();
    }

    @Override
    protected void initVariables() {
        m_application = ((MyApplication) getApplication());
        m_data = new ArrayList<ImsSysMsgMark>();
        // The adapter shares m_data itself, so changes made here reach it through
        // notifyDataSetChanged. The popup it receives here is still null.
        m_adapter = new MySubscribeAdapter(this, m_data, R.layout.sys_msg_list, m_application, m_popupWindow);
    }

    @Override
    protected void loadData() {
        refresh();
    }

    //获取新订阅推送
    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only packets in the XNS_IM namespace with the FETCH_NEW_SYSMSG command are handled; all
        // others are ignored.
        if (szXNS.equals("XNS_IM") && szCmd.equals("FETCH_NEW_SYSMSG")) {
            OnFetchNewSysMsg(InCmdPacket);
        }
    }

    /**
     * Zeroes the message count on the application's shared sys-msg item, then converts the packet
     * into a new entry and puts it first in the list.
     */
    private void OnFetchNewSysMsg(CmdPacket inCmdPacket) {
        m_sysMsgItem = m_application.m_IMCImpl.GetSysMsgItem();
        m_sysMsgItem.m_nMsgCount = 0;
        ImsSysMsgMark msg = new ImsSysMsgMark();
        m_application.m_IMCImpl.PopCmdPacketToImsSysMsg(inCmdPacket, msg.m_imsSysMsg);
        m_data.add(0, msg);
        m_adapter.notifyDataSetChanged();
    }

    //初始化PopupWindow
    private void InitPopWindow() {
        // Any open popup is dismissed before a new one is built, so only one is on screen.
        if (m_popupWindow != null) {
            m_popupWindow.dismiss();
        }

        View popView = LayoutInflater.from(this).inflate(R.layout.activity_news_list_del, null);
        final TextView m_btnCancle = (TextView) popView.findViewById(R.id.button_cancle);
        final TextView m_btnDelete = (TextView) popView.findViewById(R.id.button_delete);
        final TextView m_btnAllDelete = (TextView) popView.findViewById(R.id.button_all_delete);
        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing deletes every "notice" row for the user, empties the list and resets
                // the shared sys-msg item to no message and a count of zero.
                if (m_data.size() == 0) {
                    toast("没有要清空的订阅");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MySubscibeActivity.this);
                    builder.setTitle("清空订阅");
                    builder.setMessage("清空全部订阅？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DBMgr.ClearSysMsg(((MyApplication) getApplication()).GetLocalUserID(), "notice");
                            m_data.clear();
                            m_adapter.notifyDataSetChanged();
                            m_popupWindow.dismiss();
                            m_application.m_IMCImpl.GetSysMsgItem().m_imsSysMsg = null;
                            m_application.m_IMCImpl.GetSysMsgItem().m_nMsgCount = 0;
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the checked entries. With none checked the user gets a toast and no
                // dialog.
                int nNumber = 0;
                for (int i = 0; i < m_data.size(); i++) {
                    if (m_data.get(i).m_bSelected) {
                        nNumber++;
                    }
                }
                if (nNumber == 0) {
                    toast("至少选择一条订阅进行删除");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MySubscibeActivity.this);
                    builder.setTitle("删除订阅");
                    builder.setMessage("删除所选订阅？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Two passes: the first deletes each checked row from the database and
                            // moves the offset back once per row. The second removes the checked
                            // entries from the list and steps i back after each removal, so the
                            // element that moved into slot i is also checked. With checked items
                            // at 1 and 2, removing 1 moves the old 2 into slot 1, and i goes back
                            // to 0 and then on to 1, where it is removed.
                            int i;
                            for (i = 0; i < m_data.size(); i++) {
                                if (m_data.get(i).m_bSelected) {
                                    DBMgr.DelSysMsg(((MyApplication) getApplication()).GetLocalUserID(), m_data.get(i).m_imsSysMsg.m_ulMsgID);
                                    if (m_ulStartRow > 0) {
                                        m_ulStartRow--;
                                    }
                                }
                            }
                            for (i = 0; i < m_data.size(); i++) {
                                if (m_data.get(i).m_bSelected) {
                                    m_data.remove(i);
                                    i--;
                                }
                            }
                            m_adapter.notifyDataSetChanged();
                            m_popupWindow.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });
        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_adapter.notifyDataSetChanged();
                m_popupWindow.dismiss();
            }
        });
        // Full width, height wrapping its content, transparent background, with the bottom slide
        // animation.
        m_popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
        m_popupWindow.setAnimationStyle(R.style.AnimBottom);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        // yoff is the screen height minus 125dp converted to pixels.
        int yoff = height - CMTool.dip2px(125);
        // On API level 24 the popup is placed at a y position computed from the list's screen
        // location, the list's height and yoff. On every other level it is shown at the bottom,
        // centred.
        if (Build.VERSION.SDK_INT == 24) {
            int[] location = new int[2];
            findViewById(R.id.msg_list).getLocationOnScreen(location);
            if (Build.VERSION.SDK_INT == 25) {
                WindowManager wm1 = (WindowManager) m_popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = wm1.getDefaultDisplay().getHeight();
                m_popupWindow.setHeight(screenHeight - location[1] - findViewById(R.id.list_my_subscribe).getHeight() - yoff);
            }
            m_popupWindow.showAtLocation((View) findViewById(R.id.list_my_subscribe), Gravity.NO_GRAVITY, 0, location[1] + findViewById(R.id.list_my_subscribe).getHeight() + yoff);
        } else {
            m_popupWindow.showAtLocation((View) findViewById(R.id.list_my_subscribe), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        m_popupWindow.update();
        // Hands the live popup to the adapter, replacing the null it got at construction.
        m_adapter.setPopupWindow(m_popupWindow);
    }

    private class mTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            m_data.addAll(DBMgr.GetSysMsgRecord(m_application.GetLocalUserID(), "notice", m_ulStartRow, m_ulRowCount));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            m_adapter.notifyDataSetChanged();
            EventBus.getDefault().post("notice");
            updateSuccessView();
        }
    }
}
