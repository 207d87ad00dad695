/*
 * Lists subscribed system messages, each with title, formatted time, sender and a details link
 * shown only when the message URL matches the news detail pattern. A delete checkbox appears on
 * every row while the PopupWindow supplied by the owner is showing, and its state is written into
 * each item's m_bSelected flag, so selections survive scrolling. Since this visibility is decided
 * only in getView, the owner has to refresh the list after showing or dismissing the popup, or
 * after swapping it through setPopupWindow. Tapping the details link opens NewsViewActivity with
 * the id taken from the URL.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.activity.toDo.SelectMemberActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsSysMsgMark;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySubscribeAdapter extends BaseAdapter {
    private Context m_context;

    private LayoutInflater m_listContainer;

    // 显示的方式（有图）
    private int m_itemViewResource;

    private List<ImsSysMsgMark> m_listItems;

    private MyApplication m_application;

    private PopupWindow m_popupWindow;

    // 新闻详情链接，第2组为新闻id
    private static final String m_szReg = "^(?:http://)?(www\\.newsportal\\.example/xwzx/zxDetail\\.aspx\\?id=)(\\d+)$";


    public MySubscribeAdapter(Context mContext, List<ImsSysMsgMark> datas,
                              int resource, MyApplication application, PopupWindow popupWindow) {
        this.m_context = mContext;
        this.m_listContainer = LayoutInflater.from(mContext);// 创建视图容器
        this.m_itemViewResource = resource;
        this.m_listItems = datas;
        m_application = application;
        this.m_popupWindow = popupWindow;
    }


    /**
     * Only changes which popup getView checks; rows already on screen keep their checkbox state
     * until rebound.
     */
    public void setPopupWindow(PopupWindow popupWindow) {
        this.m_popupWindow = popupWindow;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns the message model itself, and getItemId below uses the position as the id.
        return m_listItems.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        TextView m_textTitle = (TextView) ViewHolder.get(convertView, R.id.text_title);
        TextView m_textIntro = (TextView) ViewHolder.get(convertView, R.id.text_intro);
        TextView m_textTime = (TextView) ViewHolder.get(convertView, R.id.text_time);
        TextView m_textSender = (TextView) ViewHolder.get(convertView, R.id.text_sender);
        TextView m_textForward = (TextView) ViewHolder.get(convertView, R.id.text_forward);
        TextView m_textMore = (TextView) ViewHolder.get(convertView, R.id.text_more);
        CheckBox m_cbDelete = (CheckBox) ViewHolder.get(convertView, R.id.cb_delete);
        // The listener is replaced before the setChecked calls below, so any change they fire is
        // written to the current item rather than the position this row showed before.
        m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    m_listItems.get(index).m_bSelected = true;
                } else {
                    m_listItems.get(index).m_bSelected = false;
                }
            }
        });
        if (m_popupWindow != null && m_popupWindow.isShowing()) {
            m_cbDelete.setVisibility(View.VISIBLE);
            m_cbDelete.setChecked(m_listItems.get(index).m_bSelected);
        } else {
            // A checked-change listener fires only when the state changes, so this clears the
            // item's m_bSelected only if the recycled box was still checked.
            m_cbDelete.setChecked(false);
            m_cbDelete.setVisibility(View.GONE);
        }

        ImsSysMsgMark msg = m_listItems.get(index);

        m_textTitle.setText(msg.m_imsSysMsg.m_szMsgTitle);
        m_textIntro.setVisibility(View.GONE);
        m_textTime.setText(CMTool.getFormatedTime(msg.m_imsSysMsg.m_ulMsgTime));
        m_textSender.setText("来源：" + msg.m_imsSysMsg.m_szSendUser);
        m_textMore.setVisibility(View.VISIBLE);
        m_textForward.setVisibility(View.GONE);

        Pattern p = Pattern.compile(m_szReg);
        Matcher m = p.matcher(msg.m_imsSysMsg.m_szMsgURL);
        if (m.matches()) {
            m_textMore.setText("  查看详情  ");
        } else {
            m_textMore.setVisibility(View.GONE);
        }
        m_textForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_context, SelectMemberActivity.class);
                ImsSysMsgMark msg = m_listItems.get(index);
                String szUrl = msg.m_imsSysMsg.m_szMsgURL;
                Pattern p = Pattern.compile(m_szReg);
                Matcher m = p.matcher(szUrl);
                if (m.matches()) {
                    intent.putExtra("url", szUrl);
                }
                intent.putExtra("msgtitle", m_listItems.get(index).m_imsSysMsg.m_szMsgTitle);
                intent.putExtra("msgintro", m_listItems.get(index).m_imsSysMsg.m_szMsgIntro);
                m_context.startActivity(intent);
                ((BaseActivity) m_context).overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_textMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImsSysMsgMark msg = m_listItems.get(index);
                Pattern p = Pattern.compile(m_szReg);
                Matcher m = p.matcher(msg.m_imsSysMsg.m_szMsgURL);
                if (m.matches()) {
                    // 新闻id
                    long ulWebNewsID = Long.parseLong(m.group(2));
                    // m_context must be a BaseActivity here, since the intent is launched through
                    // jumpActivity.
                    Intent intent = new Intent(m_context, NewsViewActivity.class);
                    // The id passes through Long.parseLong before being sent back as a string, so
                    // leading zeros are dropped: "007" is sent as "7".
                    intent.putExtra("web_newsid", "" + ulWebNewsID);
                    ((BaseActivity) m_context).jumpActivity(intent);
                } else {
                    // 私信
                    if (msg.m_imsSysMsg.m_ulSendUserID == m_application.GetLocalUserID()) {
                        CMTool.toast("不能与自己聊天");
                    } else {
                        CMTool.jumpContact((Activity) m_context, msg.m_imsSysMsg.m_ulSendUserID);
                    }
                }
            }
        });
        return convertView;
    }
}
