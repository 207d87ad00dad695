/*
 * Shows the current user's system push messages from the local database, ten rows per page, and
 * keeps the list, the database and the app-wide unread counter in step. Paging runs through
 * refresh or load into FetchSysMsg, which reads from the m_ulStartRow offset and then advances it;
 * each delete path lowers that offset so later pages neither skip nor repeat rows. Messages that
 * arrive as FETCH_NEW_SYSMSG packets are decoded and put at the top. The title-bar delete icon
 * opens a bottom popup, and while it is showing the adapter draws checkboxes for bulk delete or
 * clear-all; a long press offers single delete or copying the text.
 */
package cn.galvorix.activity.toDo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class SysMsgListActivity extends BaseActivity implements IPacketNotify
{
	/**
	 * Pull-to-refresh is turned off in initViews, so only pull-to-load reaches FetchSysMsg from
	 * the list.
	 */
	private PullRefreshListView m_listIndex;
	/**
	 * Rows in display order; positions here are the adapter positions used by every click and
	 * dialog handler.
	 */
	private List<ImsSysMsgMark> m_data;
	private MyAdapter m_adapter;

	/**
	 * Page size: each FetchSysMsg asks for at most this many rows and treats a shorter result as
	 * the last page.
	 */
	private long m_ulRowCount = 10;
	/**
	 * Database offset of the next page: rows fetched so far minus rows deleted since.
	 */
	private long m_ulStartRow = 0;

	/**
	 * Besides holding the bulk-delete popup, its showing state is what tells getView whether to
	 * draw row checkboxes.
	 */
	private PopupWindow m_popupWindow;

	private MyApplication m_app;

	private ImsSysMsgItem m_sysMsgItem;// 系统推送条目

	private static String m_szReg = "^(?:http://)?(www\\.newsportal\\.example/xwzx/zxDetail\\.aspx\\?id=)(\\d+)$";

	/**
	 * Set only when the forward action is clicked, just before member selection starts.
	 */
	public static SysMsgListActivity m_instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public int getMainLayout()
	{
		return R.layout.sys_msg;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters the packet listener added in initVariables, so no packets reach this
		// activity after it is destroyed.
		m_app.RemovePacketNotifyListener(this);
	}

	@Override
	protected void initVariables()
	{
		m_app = (MyApplication) getApplication();
		m_app.AddPacketNotifyListener(this);
		// Opening the list counts as reading the messages, so the shared unread count is zeroed
		// here.
		m_sysMsgItem = m_app.m_IMCImpl.GetSysMsgItem();
		m_sysMsgItem.m_nMsgCount = 0;

		m_data = new ArrayList<ImsSysMsgMark>();
		m_adapter = new MyAdapter(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		m_listIndex = (PullRefreshListView) getViewById(R.id.msg_list);
		m_listIndex.setAdapter(m_adapter);
		setTitle("系统推送");
		setShowRight1Image(true);
		setResourceRight1Image(R.mipmap.title_delete);
		m_right1Image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The popup must be showing before the redraw, because getView checks isShowing to
				// decide whether checkboxes appear.
				InitPopWindow();
				m_adapter.notifyDataSetChanged();
			}
		});

		m_listIndex.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// dialog提示
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SysMsgListActivity.this);
				builder.setTitle("选择操作");
				builder.setCancelable(true);
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Deletes by message id, so the database row goes away even if the list
						// order differs from the database order.
						DBMgr.DelSysMsg(((MyApplication) getApplication())
										.GetLocalUserID(),
								m_data.get(position).m_imsSysMsg.m_ulMsgID);
						// One database row fewer means later rows move up by one; without this the
						// next page would skip a row. Example: ten loaded (offset 10), one
						// deleted, offset 9, so the next page starts at the former eleventh row.
						if (m_ulStartRow > 0)
						{
							m_ulStartRow--;
						}
						
						m_data.remove(position);
						m_adapter.notifyDataSetChanged();
					}
				});

				builder.setNegativeButton("复制内容", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Copies title and intro joined by a full-width colon, trimmed at both
						// ends.
						String szContent = m_data.get(position).m_imsSysMsg.m_szMsgTitle + "：" +
										   m_data.get(position).m_imsSysMsg.m_szMsgIntro;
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

		m_listIndex.setPullRefreshEnable(false);
		m_listIndex.setOnPullListener(new PullRefreshListView.OnPullListener()
		{
			@Override
			public void onRefresh()
			{
				refresh();
			}

			@Override
			public void onLoad()
			{
				load();
			}
		});
	}

	private void refresh()
	{
		// Clearing and zeroing together restarts paging from the first row without duplicating
		// rows already shown.
		m_data.clear();
		m_ulStartRow = 0;
		FetchSysMsg();
	}

	private void load()
	{
		FetchSysMsg();
	}

	private void FetchSysMsg()
	{
		List<ImsSysMsgMark> list = DBMgr.GetSysMsgRecord(
				m_app.GetLocalUserID(), "msg", m_ulStartRow, m_ulRowCount);

		m_data.addAll(list);

		// A short page marks the end. Example: seven rows back against a page size of 10 turns off
		// further loading.
		if (list.size() < m_ulRowCount)
		{
			m_listIndex.setHasMoreData(false);
		}

		m_adapter.notifyDataSetChanged();

		// 更新通知页
		EventBus.getDefault().post("msg");

		updateSuccessView();

		m_listIndex.onComplete();

		// 记录数据行
		m_ulStartRow = m_ulStartRow + list.size();
	}

	@Override
	protected void loadData()
	{
		refresh();
	}

	private void OnFetchNewSysMsg(CmdPacket inCmdPacket)
	{
		// Zeroes the unread count again because the new message is seen right away in this open
		// list.
		m_sysMsgItem = m_app.m_IMCImpl.GetSysMsgItem();
		m_sysMsgItem.m_nMsgCount = 0;
		ImsSysMsgMark msg = new ImsSysMsgMark();
		m_app.m_IMCImpl.PopCmdPacketToImsSysMsg(inCmdPacket, msg.m_imsSysMsg);
		// Inserted at the top so the newest message appears first, without touching m_ulStartRow.
		m_data.add(0, msg);
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket)
	{
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();

		// Only the XNS_IM namespace with the FETCH_NEW_SYSMSG command is handled; all other
		// packets are ignored.
		if (szXNS.equals("XNS_IM"))
		{
			if (szCmd.equals("FETCH_NEW_SYSMSG"))
			{
				OnFetchNewSysMsg(InCmdPacket);
			}
		}
	}

	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return m_data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final int index = position;
			ViewHolder holder = null;

			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sys_msg_list, null);
				holder.m_textTitle = (TextView) convertView.findViewById(R.id.text_title);
				holder.m_textIntro = (TextView) convertView.findViewById(R.id.text_intro);
				holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
				holder.m_textSender = (TextView) convertView.findViewById(R.id.text_sender);
				holder.m_textForward = (TextView) convertView.findViewById(R.id.text_forward);
				holder.m_textMore = (TextView) convertView.findViewById(R.id.text_more);
				holder.m_cbDelete = (CheckBox) convertView.findViewById(R.id.cb_delete);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is replaced before setChecked so a recycled row's old listener, bound
			// to another index, cannot write to the wrong message. Note that setChecked also fires
			// this listener, so it writes the shown state back into m_bSelected.
			holder.m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
				{
					if (isChecked)
					{
						m_data.get(index).m_bSelected = true;
					}
					else
					{
						m_data.get(index).m_bSelected = false;
					}
				}
			});

			if (m_popupWindow != null && m_popupWindow.isShowing())
			{
				holder.m_cbDelete.setVisibility(View.VISIBLE);
				holder.m_cbDelete.setChecked(m_data.get(position).m_bSelected);
			}
			else
			{
				// Outside delete mode this fires the listener above with false, clearing the
				// selection of every row as it is redrawn.
				holder.m_cbDelete.setChecked(false);
				holder.m_cbDelete.setVisibility(View.GONE);
			}

			ImsSysMsgMark msg = m_data.get(position);
			holder.m_textTitle.setText(msg.m_imsSysMsg.m_szMsgTitle);
			holder.m_textIntro.setText(msg.m_imsSysMsg.m_szMsgIntro);
			holder.m_textSender.setText("来源：" + msg.m_imsSysMsg.m_szSendUser);
			holder.m_textTime.setText(CMTool.getFormatedTime(msg.m_imsSysMsg.m_ulMsgTime));

			holder.m_textMore.setVisibility(View.VISIBLE);
			holder.m_textForward.setVisibility(View.GONE);

			// The same pattern decides both the label here and the action in the click handler
			// below.
			Pattern p = Pattern.compile(m_szReg);
			Matcher m = p.matcher(msg.m_imsSysMsg.m_szMsgURL);
			if (m.matches())
			{
				holder.m_textMore.setText("查看详情");
			}
			else
			{
				holder.m_textMore.setVisibility(View.VISIBLE);
			}
			
			holder.m_textForward.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Publishes this activity in the static field before leaving for member
					// selection.
					m_instance = SysMsgListActivity.this;
					Intent intent = new Intent(SysMsgListActivity.this, SelectMemberActivity.class);

					// The URL is passed on only when it is a news link; title and intro always go
					// along.
					ImsSysMsgMark msg = m_data.get(index);
					String szUrl = msg.m_imsSysMsg.m_szMsgURL;

					Pattern p = Pattern.compile(m_szReg);
					Matcher m = p.matcher(szUrl);
					if (m.matches())
					{
						intent.putExtra("url", szUrl);
					}
					intent.putExtra("msgtitle", m_data.get(index).m_imsSysMsg.m_szMsgTitle);
					intent.putExtra("msgintro", m_data.get(index).m_imsSysMsg.m_szMsgIntro);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});

			holder.m_textMore.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ImsSysMsgMark msg = m_data.get(index);

					Pattern p = Pattern.compile(m_szReg);
					Matcher m = p.matcher(msg.m_imsSysMsg.m_szMsgURL);
					if (!m.matches())
					{
						// A non-news message opens a chat with its sender, unless the sender is
						// the local user.
						if (msg.m_imsSysMsg.m_ulSendUserID == m_app.GetLocalUserID())
						{
							toast("不能与自己聊天");
						}
						else
						{
							CMTool.jumpContact(SysMsgListActivity.this,msg.m_imsSysMsg.m_ulSendUserID);
						}
					}
					else
					{
						// A news link opens the news; the second group is its id.
						Intent intent = new Intent(SysMsgListActivity.this, NewsViewActivity.class);
						intent.putExtra("web_newsid", m.group(2));
						jumpActivity(intent);
					}
				}
			});

			return convertView;
		}

		public final class ViewHolder
		{
			public TextView m_textTitle;
			public TextView m_textIntro;
			public TextView m_textTime;
			public TextView m_textSender;
			public TextView m_textForward;
			public TextView m_textMore;
			public CheckBox m_cbDelete;
		}
	}

	private void InitPopWindow()
	{
		// Dismisses any earlier popup so that only the new one stays open.
		if (m_popupWindow != null)
		{
			m_popupWindow.dismiss();
		}
		View popView = LayoutInflater.from(this).inflate(R.layout.activity_news_list_del, null);
		TextView m_btnCancle = (TextView) popView.findViewById(R.id.button_cancle);
		TextView m_btnDelete = (TextView) popView.findViewById(R.id.button_delete);
		TextView m_btnAllDelete = (TextView) popView.findViewById(R.id.button_all_delete);

		m_btnAllDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_data.size() == 0)
				{
					toast("没有要清空的系统推送");
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SysMsgListActivity.this);
					builder.setTitle("清空系统推送");
					builder.setMessage("清空全部系统推送？");
					builder.setPositiveButton("确认",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							// Clears all of this user's rows under the "msg" type from the
							// database, then the list.
							DBMgr.ClearSysMsg(((MyApplication) getApplication()).GetLocalUserID(),"msg");
							m_data.clear();
							m_adapter.notifyDataSetChanged();
							m_popupWindow.dismiss();
							// 清空系统通知
							m_app.m_IMCImpl.GetSysMsgItem().m_imsSysMsg = null;
							m_app.m_IMCImpl.GetSysMsgItem().m_nMsgCount = 0;
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create();
					builder.show();
				}
			}
		});

		m_btnDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int nNumber = 0;

				// Counts selected rows first so an empty selection gets a toast instead of a
				// confirm dialog.
				for (int i = 0; i < m_data.size(); i++)
				{
					if (m_data.get(i).m_bSelected)
					{
						nNumber++;
					}
				}

				if (nNumber == 0)
				{
					toast("至少选择一条系统推送进行删除");
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SysMsgListActivity.this);
					builder.setTitle("删除系统推送");
					builder.setMessage("删除所选系统推送？");
					builder.setPositiveButton("确认",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							int i;
							
							// First pass deletes each selected row from the database and lowers
							// the offset once per row, for the same reason as the single delete.
							for (i = 0; i < m_data.size(); i++)
							{
								if (m_data.get(i).m_bSelected)
								{
									DBMgr.DelSysMsg(((MyApplication) getApplication()).GetLocalUserID(),
													m_data.get(i).m_imsSysMsg.m_ulMsgID);
									if (m_ulStartRow > 0)
									{
										m_ulStartRow--;
									}
								}
							}
							
							// Second pass removes from the list; i-- re-checks the index that the
							// next row slid into. Example: rows 1 and 2 selected, row 1 removed, i
							// returns to 1 and finds the former row 2.
							for (i = 0; i < m_data.size(); i++)
							{
								if (m_data.get(i).m_bSelected)
								{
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

		m_btnCancle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Requests a redraw and closes the popup; rows drawn once it is closed hide their
				// checkboxes and drop their selection.
				m_adapter.notifyDataSetChanged();
				m_popupWindow.dismiss();
			}
		});

		m_popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		m_popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_popupWindow.setAnimationStyle(R.style.AnimBottom);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		// Vertical offset: screen height less 125 dp converted to pixels.
		int yoff = height - CMTool.dip2px(125);

		// Android 7.0 上按列表位置显示
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N)
		{
			// Used to place the popup just below the list when it is shown at absolute
			// coordinates.
			int[] location = new int[2];
			findViewById(R.id.msg_list).getLocationOnScreen(location);

			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
			{
				WindowManager wm1 = (WindowManager) m_popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
				int screenHeight = wm1.getDefaultDisplay().getHeight();// 获取屏幕高度
				m_popupWindow.setHeight(screenHeight - location[1] - findViewById(R.id.msg_list).getHeight() - yoff);
			}

			// With no gravity, the y position is the list's top on screen plus its height plus
			// yoff.
			m_popupWindow.showAtLocation((View) findViewById(R.id.msg_list),Gravity.NO_GRAVITY, 0, location[1] + findViewById(R.id.msg_list).getHeight() + yoff);
		}
		else
		{
			// On every other version the popup sits at the bottom centre of the window.
			m_popupWindow.showAtLocation((View) findViewById(R.id.msg_list),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

		m_popupWindow.update();
	}
}
