/*
 * Runs one group's chat screen: it shows stored and server history in a single list, sends text,
 * voice and picture messages, and reacts to packets pushed by the application. Text or voice
 * messages go through SendMessage. Pictures go first through an AsyncTask that scales and saves
 * them, then through one batch upload. Every incoming path adds rows to m_listMessage and
 * refreshes MyChatAdapter. The paging counters m_nStartRow and m_nMessageTotal are shared by the
 * database reader, the server fetch, the scroll listener and every send path. initViews reads
 * m_grouInfo, m_localUserInfo and m_nRowCount, so initVariables must run before it.
 */
package cn.galvorix.activity.contacts.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.BigImageViewActivity;
import cn.galvorix.activity.toDo.SelectMemberActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.db.DBMgr;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImRedMessage;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.model.ImsGroupMessage;
import cn.galvorix.model.ImsMessageItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.UploadFileUtil;
import cn.galvorix.utils.VoiceRecorder;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.ActionSheetDialog;
import cn.galvorix.view.ActionSheetDialog.OnSheetItemClickListener;
import cn.galvorix.view.ActionSheetDialog.SheetItemColor;
import cn.galvorix.view.localalbum.common.LocalImageHelper;
import cn.galvorix.view.localalbum.ui.LocalAlbum;
import cn.galvorix.view.localalbum.widget.LoadingDialog;
import cn.galvorix.viewModel.ContactsViewModel;
import cn.galvorix.viewModel.UtilModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Receives pushed packets through IPacketNotify once initVariables registers it with the
 * application. Holds one ordered message list, oldest first, that backs the chat ListView. Older
 * pages are inserted at index 0 and new messages are appended. A repeating runnable turns pending
 * outgoing messages into failed ones after ten seconds.
 */
public class GroupChatActivity extends BaseActivity implements IPacketNotify
{
	private ImageView m_imageChatMore;
	private EditText m_editMessage;
	private ListView m_listViewChat;
	private Button m_btnSend;
	
	private RelativeLayout m_layoutWord;
	private Button m_btnRecord;
	
	private boolean m_bIsWordInput = true;
	private ImageView m_imageVoice;
	
	private LinearLayout m_layoutChatMoreMain;
	
	/**
	 * Looked up from the application by group id. When it is null, initViews shows a failure toast
	 * and wires none of the list, send, voice or panel listeners.
	 */
	private ImsGroupInfo m_grouInfo;
	private ImsUserInfo m_localUserInfo;
	/**
	 * The local user's entry in this group. Its member name, when not null and not empty, replaces
	 * the nickname as sender name on every outgoing message. It stays null until the member cache
	 * holds the entry.
	 */
	private ImsGroupMemberItem m_memberItem;
	
	private MyApplication m_application;
	
	/**
	 * Taken from the "groupid" intent extra, default 0. Every incoming packet and event is
	 * filtered against it.
	 */
	private long m_ulGroupID;
	/**
	 * Server id of the newest message the caller knew about, or "" when the extra is missing.
	 * initViews compares it with the newest stored UID to decide whether stored history is stale.
	 */
	private String m_szMsgId;
	/**
	 * Ordered oldest first. Picture messages are stored here already split by ProcessBmpMessage,
	 * so one server message can occupy several rows.
	 */
	private List<ImsGroupMessage> m_listMessage;
	private MyChatAdapter m_adapter;
	/**
	 * Adapter position of the row last long-pressed. The forward and delete popup actions read it
	 * later, after the popup closes.
	 */
	private int m_nItem;
	
	/**
	 * Set for the duration of a server history request, so that further scroll-to-top events do
	 * not start overlapping requests.
	 */
	private boolean m_bIsLoading=false;
	private LinearLayout m_layoutMore;
	private GridView m_gridEmotions;
	private GridView m_gridEmotions1;
	private GridView m_gridEmotions2;
	private RelativeLayout m_layoutEmotions;
	private MyEmotionAdapter m_adapterEmotions;
	
	/**
	 * Emotion sprite strip with square icons laid side by side: icon i starts at x = height * i
	 * and is height pixels wide. It is static, so every instance shares the bitmap that
	 * initVariables or ResizeImage last stored.
	 */
	private static Bitmap m_bitmap;
	
	private TextView m_textFoward,m_textCopy,m_textDelete;
	private LinearLayout m_layoutDivider;
	private LinearLayout m_layoutDividertwo;
	private PopupWindow m_PopupWindow;
	/**
	 * Text view of the long-pressed row. The copy action and the popup's dismiss listener use it,
	 * so it must be set before the popup is shown.
	 */
	private TextView   m_popTextView;
	
	private ImageView m_image1;
	private ImageView m_image2;
	private ImageView m_image3;
	
	/**
	 * File path the camera app is told to write to. The camera branch of onActivityResult reads it
	 * back and sends that file.
	 */
	private String    m_szCapturePath=null;
	/**
	 * Number of database rows, before picture splitting, returned by the last FetchChatLog call.
	 */
	private int       m_nLocalHistoryCount;
	
	
	private ViewPager m_ViewPager;
	/**
	 * The three emotion grid pages shown by MyViewPagerAdapter. The list is cleared and refilled
	 * each time the emotion panel is opened.
	 */
	private List<View> m_AllViews = new ArrayList<View>();
	/**
	 * Request codes for the system gallery pick and for the camera capture. The album screen uses
	 * request code 2 and the group info screen uses 10.
	 */
	private static final int RESULT_LOAD_IMAGE = 0x1234;
    private static final int RESULT_CAMERA_IMAGE=0x4321;
    
	@Override
	public void OnC2SReceivedPacket(final CmdPacket InCmdPacket)
	{
		// Dispatches by namespace first and then by command. Commands this screen does not handle
		// are ignored.
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		
		if (szXNS.equals("XNS_GROUP") == true)
		{
			if (szCmd.equals("GROUP_MSG") || szCmd.equals("GET_LEAVE_WORD")
					)
			{
				OnMessage(InCmdPacket);
			}
			else if (szCmd.equals("DELETE_GROUP_MEMBER"))
			{
				OnDeleteGroupMember(InCmdPacket);
			}
			else if (szCmd.equals("DELETE_GROUP"))
			{
				OnDeleteGroup(InCmdPacket);
			}
			else if (szCmd.equals("EXIT_GROUP"))
			{
				OnExitGroup(InCmdPacket);
			}
			else if (szCmd.equals("GROUP_ITEM"))
			{
				OnGroupItem(InCmdPacket);
			}
			else if (szCmd.equals("FETCH_HISTORYWORD"))
			{
				OnFetchHistoryWord(InCmdPacket);
			}
			else if (szCmd.equals("FETCH_HISTORYWORD_END"))
			{
				OnFetchHistoryWordEnd(InCmdPacket);
			}
			else if (szCmd.equals("MESSAGE_ACK"))
			{
				// Scans from the newest row backward for the local user's message whose database
				// row id equals the packet's "ack" attribute. Only the first match is updated.
				for (int i = m_listMessage.size() - 1; i > -1; i--)
				{
					ImsGroupMessage message = m_listMessage.get(i);
					if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID
							&& message.m_ulRowID == InCmdPacket.GetAttribUL("ack"))
					{
						// Stores the server message id and sets status 0. This hides the progress
						// spinner in getView and keeps the timeout runnable from marking the row
						// failed.
						message.m_szUID = InCmdPacket.GetAttrib("msgid");
						message.m_ulMessageStatus = 0L;
						
						m_adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
		else if (szXNS.equals("USER_CHAT_ACTIVITY") == true)
		{
			if (szCmd.equals("BMP_DOWNLOAD_FINISH"))
			{
				// Signals that a picture download has finished; OnInnerPacket redraws the rows
				// without moving the scroll position.
				OnInnerPacket();
			}
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public int getMainLayout()
	{
		return R.layout.group_chat;
	}
	
	@Override
	protected void initVariables()
	{
		// Decodes the emotion sprite before ResizeImage, which may replace the decoded bitmap with
		// a rescaled copy.
		m_bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.emotion);
		
		m_application = (MyApplication) getApplication();
		
		// Registers this screen for pushed packets. onDestroy removes it, so the application does
		// not keep calling a finished activity.
		m_application.AddPacketNotifyListener(this);
		
		m_localUserInfo = m_application.GetLocalUserInfo();
		m_szMsgId=getIntent().getStringExtra("msgid");
		if(m_szMsgId==null){m_szMsgId="";}
		m_ulGroupID = getIntent().getLongExtra("groupid", 0);
		m_grouInfo = m_application.GetGroupInfo(m_ulGroupID);
		
		// Paging starts at row offset 0 with pages of 10 rows. FetchChatLog and FetchHistoryWord
		// both read these two values.
		m_nStartRow =0;
		m_nRowCount=10;
		
		ResizeImage(m_bitmap);
		
		// Clears the unread counter of this group's entry in the recent message list, stopping at
		// the first entry whose group id matches.
		for (ImsMessageItem imsMessageItem : m_application.m_IMCImpl.GetImsRecentMessageItem())
		{
			long ulGroupID = imsMessageItem.m_imsGroupMessageItem.m_ulGroupID;
			if (ulGroupID == m_ulGroupID)
			{
				imsMessageItem.m_nMessageCount = 0;
				break;
			}
		}
	}
	
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		m_listViewChat = (ListView) findViewById(R.id.list_chat);
		m_editMessage = (EditText) findViewById(R.id.edit_message);
		m_btnSend = (Button) findViewById(R.id.button_send);
		m_imageChatMore = (ImageView) findViewById(R.id.image_emotions);
		m_imageVoice = (ImageView) findViewById(R.id.image_voice);
		m_layoutWord = (RelativeLayout) findViewById(R.id.layout_word);
		
		m_btnRecord = (Button) findViewById(R.id.btn_record);
		
		m_layoutMore = (LinearLayout) findViewById(R.id.layout_more);
		m_layoutMore.setVisibility(View.GONE);
		m_gridEmotions = (GridView) findViewById(R.id.grid_emotions);
		m_layoutEmotions = (RelativeLayout) findViewById(R.id.layout_emotions);
		m_image1 = (ImageView) findViewById(R.id.image_1);
		m_image2 = (ImageView) findViewById(R.id.image_2);
		m_image3 = (ImageView) findViewById(R.id.image_3);
		
		setShowRight1Image(true);
		setResourceRight1Image(R.mipmap.ic_group_info);
		
		// The keyboard's send key and the Enter key build a message the same way the send button
		// does. Both copies have to stay in step when a field is added.
		m_editMessage.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
				
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null &&
						event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					// 软键盘的发送键可能不带按键事件
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
					{
						// Sends only when the trimmed text is not empty. The message body keeps
						// the untrimmed text.
						if (!"".equals(m_editMessage.getText().toString().trim()) && m_editMessage.getText().toString().trim() != null)
						{
							ImsGroupMessage message = new ImsGroupMessage();
							message.m_ulGroupID = m_grouInfo.m_ulGroupID;
							message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
							// Uses the member name in this group when one is set, otherwise the
							// account nickname.
							if (m_memberItem != null&& m_memberItem.m_szMemberName!=null&& !m_memberItem.m_szMemberName.equals("")) {
								message.m_szFromUserName = m_memberItem.m_szMemberName;
			
							}else{
							message.m_szFromUserName = m_localUserInfo.m_szNickName;
							}
							message.m_szLinkName = m_localUserInfo.m_szUserName;
							message.m_ulTime = CMTool.getUnixTime();
							// After CMTool.ChinaToEmotionReplace converts the text, any "&&$&" and
							// "&$&&" delimiters that the emotion grid wraps around inserted names
							// are removed. This happens only when both kinds of delimiter occur.
							message.m_szMessage = CMTool.ChinaToEmotionReplace(m_editMessage.getText().toString());
							if (message.m_szMessage.contains("&&$&")&&message.m_szMessage.contains("&$&&")) {
								message.m_szMessage=message.m_szMessage.replace("&&$&", "").replace("&$&&", "");
							}
							// Fixed font attributes that every outgoing message in this screen
							// carries: size 9, colour 0, flags 0 and a fixed font face string.
							message.m_ulFontSize = 9;
							message.m_ulFontColor = 0;
							message.m_ulFontFlag = 0;
							message.m_szFontFace = "宋体";
							SendMessage(message);
						}
						handled = true;
					}
				}
				return handled;
			}
		});
		m_ViewPager = (ViewPager) findViewById(R.id.langsi_popup_viewpager);
		m_ViewPager.setOnPageChangeListener(new OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageSelected(int position) {
				// Sets all three page dots grey, then marks the selected one. Positions other than
				// 0 to 2 leave every dot grey.
				m_image1.setImageResource(R.drawable.shape_dot_gray);
				m_image2.setImageResource(R.drawable.shape_dot_gray);
				m_image3.setImageResource(R.drawable.shape_dot_gray);
				switch (position) {
				case 0:
					m_image1.setImageResource(R.drawable.shape_dot_red);
					break;
				case 1:
					m_image2.setImageResource(R.drawable.shape_dot_red);
					break;
				case 2:
					m_image3.setImageResource(R.drawable.shape_dot_red);
					break;
				default:
					break;
				}
			}	
		});
		if (m_grouInfo != null && m_localUserInfo != null)
		{
			m_listMessage = new ArrayList<ImsGroupMessage>();
			m_adapter = new MyChatAdapter();
			m_listViewChat.setAdapter(m_adapter);

				// Loads the first page of stored messages. A return of 0 means nothing is cached
				// for this group, so history comes from the server.
				m_nLocalHistoryCount = FetchChatLog(m_nRowCount);
				
				if(m_nLocalHistoryCount==0)
				{
					FetchHistoryWord();
				}
				else
				{
					ImsGroupMessage message = null;
					// Finds the newest row with a real server UID. Empty values and the literal
					// text "null" are skipped.
					for (int i = m_listMessage.size() - 1; i > -1; i--) {
						 ImsGroupMessage imsMessage=m_listMessage.get(i);
						 if(imsMessage.m_szUID!=null&&imsMessage.m_szUID.length()>0&&!imsMessage.m_szUID.equals("null")){
							 message=imsMessage;
							 break;
						 }
					}
					
					if(message!=null&&message.m_szUID!=null&&message.m_szUID.length()>0){
						// A newest stored UID that differs from a non-empty intent msgid means the
						// cache is behind the server, so history is fetched again from offset 0.
						// Otherwise the stored rows are used.
						if (!message.m_szUID.equals(m_szMsgId)&&m_szMsgId!=null&&m_szMsgId.length()!=0&&!m_szMsgId.equals("null")) {
							FetchHistoryWord();
						}else {
							// Moves the paging offset past the stored rows so the next page starts
							// after them. For example, 7 stored rows give m_nStartRow 7 and
							// m_nMessageTotal 7.
							m_nStartRow += m_nLocalHistoryCount;
							m_nMessageTotal =m_nLocalHistoryCount;
							m_listViewChat.setSelection(m_listViewChat.getCount() - 1);	
						}
					}else {
						// No stored row has a UID. A server fetch happens only if the intent named
						// a message id; otherwise the stored rows are shown as they are.
						if (m_szMsgId!=null&&m_szMsgId.length()!=0&&!m_szMsgId.equals("null")) {
							FetchHistoryWord();
						}else {
							m_nStartRow += m_nLocalHistoryCount;
							m_nMessageTotal =m_nLocalHistoryCount;
							m_listViewChat.setSelection(m_listMessage.size() - 1);	
						}
						
					}
					
					
					
				}
			
				
			
			setTitle(m_grouInfo.m_szGroupName);
			m_listViewChat.setSelected(true);
			
			m_listViewChat.setOnScrollListener(new OnScrollListener()
			{
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					// Loads older history only when scrolling has stopped with the first row
					// visible and no request is running.
					if(scrollState== OnScrollListener.SCROLL_STATE_IDLE&&m_bIsLoading==false)
					{
						int nPosition = m_listViewChat.getFirstVisiblePosition();
						if(nPosition==0)
						{
                            // m_nMessageTotal is still 0 while stored rows are shown: this follows
                            // the stale-cache path when no server page has arrived. The stored 1
                            // to 10 rows are discarded and the server fetch is repeated from the
                            // current offset.
                            if(m_nMessageTotal==0&&m_nLocalHistoryCount<=10&&m_nLocalHistoryCount>0)
                            {
                            	m_nLocalHistoryCount =0;
                            	m_listMessage.clear();
                    			m_adapter.notifyDataSetChanged();
                            	FetchHistoryWord();
                            }
                            else if(m_nStartRow<=m_nMessageTotal)
                            {
                            	FetchHistoryWord();
                            }
						}
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
				{
				}
			});
			
			m_btnSend.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Whitespace-only input is cleared instead of sent.
					if (!"".equals(m_editMessage.getText().toString().trim()) && m_editMessage.getText().toString().trim() != null)
					{
						ImsGroupMessage message = new ImsGroupMessage();
						message.m_ulGroupID = m_grouInfo.m_ulGroupID;
						message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
						if (m_memberItem != null&& m_memberItem.m_szMemberName!=null&& !m_memberItem.m_szMemberName.equals("")) {
							message.m_szFromUserName = m_memberItem.m_szMemberName;
	
						}else{
						message.m_szFromUserName = m_localUserInfo.m_szNickName;
						}
						message.m_szLinkName = m_localUserInfo.m_szUserName;
						message.m_ulTime = CMTool.getUnixTime();
						message.m_szMessage = CMTool.ChinaToEmotionReplace(m_editMessage.getText().toString());
						if (message.m_szMessage.contains("&&$&")&&message.m_szMessage.contains("&$&&")) {
							message.m_szMessage=message.m_szMessage.replace("&&$&", "").replace("&$&&", "");
						}
						message.m_ulFontSize = 9;
						message.m_ulFontColor = 0;
						message.m_ulFontFlag = 0;
						message.m_szFontFace = "宋体";
						SendMessage(message);
					}
					else
					{
						m_editMessage.getText().clear();
					}
				}
			});
			
			m_imageVoice.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Hides the panel and the keyboard, then switches between the text row and the
					// hold-to-record button. m_bIsWordInput records the current mode.
					m_layoutMore.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(m_editMessage.getWindowToken(), 0);

					if (m_bIsWordInput)
					{
						m_bIsWordInput = false;
						
						m_imageVoice.setImageResource(R.drawable.selector_chat_keyboard);
						m_layoutWord.setVisibility(View.GONE);
						m_btnRecord.setVisibility(View.VISIBLE);
					} else
					{
						m_bIsWordInput = true;
						
						m_imageVoice.setImageResource(R.drawable.selector_chat_voice);
						m_layoutWord.setVisibility(View.VISIBLE);
						m_btnRecord.setVisibility(View.GONE);
					}
				}
			});
			
			m_imageChatMore.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(m_editMessage.getWindowToken(), 0);
					
					// Opening the panel always returns the input row to text mode, so the record
					// button cannot stay visible under the panel.
					m_bIsWordInput = true;
					
					m_imageVoice.setImageResource(R.drawable.selector_chat_voice);
					m_layoutWord.setVisibility(View.VISIBLE);
					m_btnRecord.setVisibility(View.GONE);
					
					// The panel view is inflated and wired only once and reused on later openings.
					if (m_layoutChatMoreMain == null)
					{
						m_layoutChatMoreMain = (LinearLayout) LayoutInflater.from(GroupChatActivity.this).inflate(R.layout.layout_chat_more, null);
						
						LinearLayout layoutChatMoreEmotion = (LinearLayout) m_layoutChatMoreMain.findViewById(R.id.layout_chat_emotion);
						LinearLayout layoutChatMorePic = (LinearLayout) m_layoutChatMoreMain.findViewById(R.id.layout_chat_pic);
						LinearLayout layoutChatMoreCamera = (LinearLayout) m_layoutChatMoreMain.findViewById(R.id.layout_chat_camera);
						LinearLayout layoutChatMoreRed = (LinearLayout) m_layoutChatMoreMain.findViewById(R.id.layout_chat_red_envelope);
						layoutChatMoreEmotion.setOnClickListener(new OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								// The three emotion pages are built once, on the first open.
								// getEmotion(n) builds page n.
								if (m_gridEmotions == null)
								{
									m_gridEmotions= getEmotion(0);
									m_gridEmotions1=getEmotion(1);
									m_gridEmotions2=getEmotion(2);
									
								}
								// m_layoutMore holds either the options panel or the emotion
								// pager. Its content is replaced, not stacked.
								m_layoutMore.removeAllViews();
								
								m_AllViews.clear();
								m_AllViews.add(m_gridEmotions);
								m_AllViews.add(m_gridEmotions1);
								m_AllViews.add(m_gridEmotions2);
								MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
								m_ViewPager.setAdapter(myViewPagerAdapter);
								myViewPagerAdapter.notifyDataSetChanged();
								
								m_layoutMore.addView(m_layoutEmotions);
							}
						});
					
						
						layoutChatMorePic.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(GroupChatActivity.this, LocalAlbum.class);
								// Opens the local album with request code 2. Its result is read
								// from LocalImageHelper in onActivityResult, not from the result
								// intent.
								startActivityForResult(intent, 2);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								m_layoutMore.setVisibility(View.GONE);
							}
						});
						layoutChatMoreCamera.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v) {
								getImageFromCamera();
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								m_layoutMore.setVisibility(View.GONE);
							}
						});
						layoutChatMoreRed.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								
							}	
						});
					}
					
					// The button toggles the panel. An opening always puts the options panel back
					// in place of the emotion pager.
					if (m_layoutMore.getVisibility() == View.GONE)
					{
						m_layoutMore.removeAllViews();
						m_layoutMore.addView(m_layoutChatMoreMain);

						m_layoutMore.setVisibility(View.VISIBLE);
					}
					else
					{
						m_layoutMore.setVisibility(View.GONE);
					}
				}
			});			
			// Any touch on the input scrolls to the last row and hides the panel. It returns false
			// so the EditText still handles the touch and places the caret.
			m_editMessage.setOnTouchListener(new OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
					m_adapter.notifyDataSetChanged();
					
					m_layoutMore.setVisibility(View.GONE);
					return false;
				}
			});
			
			m_btnRecord.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
			       switch(event.getAction())
			       {
			       case MotionEvent.ACTION_DOWN:
			    	   Log.i("RECORD","RECORD   ACTION_DOWN");
			    	   m_btnRecord.setBackgroundResource(R.drawable.selector_voice_press);
			    	   m_btnRecord.setText("松开  结束");
			    	   
			    	   // The recorder is created on the first press. Its callback sends the
			    	   // finished recording as a voice message.
			    	   if (m_voiceRecorder == null)
			    	   {
			    		   m_voiceRecorder = new VoiceRecorder(GroupChatActivity.this);
			    		   m_voiceRecorder.SetCallBack(new MyRecorderCallBack());
			    	   }
			    	   
			    	   m_voiceRecorder.Start("temp.amr");
			    	   break;
			    	   
			       case MotionEvent.ACTION_UP:
			    	   Log.i("RECORD", "RECORD   ACTION_UP");
			    	   m_btnRecord.setBackgroundResource(R.drawable.selector_voice);
			    	   m_btnRecord.setText("按住  说话");
			    	   // A release above the button's top edge (y below 0) cancels the recording.
			    	   // Any other release stops it, and the callback then sends it.
			    	   if (event.getY() < 0)
			    	   {
			    		   m_voiceRecorder.Cancel();
			    	   }
			    	   else
			    	   {
			    		   m_voiceRecorder.Stop();
			    	   }
			    	   
			    	   break;
			    	   
			       case MotionEvent.ACTION_MOVE:
			    	   // While the finger moves, the label shows whether releasing now would
			    	   // cancel or send.
			    	   if (event.getY() < 0)
			    	   {
			    		   m_btnRecord.setText("松开取消发送");
			    	   }
			    	   else
			    	   {
			    		   m_btnRecord.setText("松开  结束");
			    	   }
			    	   
			    	   break;
			    	   
			       case MotionEvent.ACTION_CANCEL:
			    	   m_voiceRecorder.Cancel();
			    	   m_btnRecord.setBackgroundResource(R.drawable.selector_voice);
			    	   m_btnRecord.setText("按住  说话");
			    	   break;
			       }
			       return false;
				}
			});
			
			
			// Creates the long-press popup, which is built on the first call only.
			getPopupWindowsInstance();
		}
		else
		{
			toast("获取群信息失败");
		}
	}
	
	@Override
	public void action_Right1Image(View v)
	{
		// Request 10: a result of 100 means the history was cleared and is reloaded; 333 closes
		// this screen.
		Intent intent = new Intent(this, GroupInfoActivity.class);
		intent.putExtra("groupid", m_grouInfo.m_ulGroupID);
		startActivityForResult(intent, 10);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	protected void loadData()
	{
		// Resets and initialises the album helper's state before the picture picker can be opened.
		LocalImageHelper.getInstance().initData();
		LocalImageHelper.init(this);
		// Members are fetched from the server only when the group manager has no member list for
		// this group. FetchGroupMembers sets m_memberItem again when the list arrives.
		if(m_application.m_GroupMgrImpl.GetGroupMemberList(""+m_ulGroupID)==null){
			FetchGroupMembers();
		}
		m_memberItem = m_application.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());
		updateSuccessView();
	}
	
	/**
	 * 加载群成员
	 * 
	 */
	public void FetchGroupMembers()
	{
		Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupMember(m_ulGroupID);
		ContactsViewModel.FetchGroupMember(this, call, new ResultArrayCallBack()
		{
			@SuppressWarnings("rawtypes")
			@Override
			public void onSuccess(List list)
			{
				for (int i = 0; i < list.size(); i++)
				{
					try
					{
						// Each returned packet is given the GROUP_MEMBER_ITEM namespace and
						// command and passed to the group manager as if it had been pushed, so
						// members are stored through the normal packet path.
						CmdPacket cmdPacket = (CmdPacket) list.get(i);
						cmdPacket.SetXns("XNS_GROUP");
						cmdPacket.SetCmd("GROUP_MEMBER_ITEM");
						m_application.m_GroupMgrImpl.OnC2SReceivedPacket(cmdPacket);
						
					}
					catch (Exception e)
					{
						
					}
				}
				
				m_memberItem = m_application.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());
				if(m_adapter!=null){
					m_adapter.notifyDataSetChanged();
				}
				
			}
			
			@Override
			public void onFailure(String errorMsg)
			{
				
			}
		});
	}
	
	/**
	 * Builds one emotion page: a 21-cell grid, 150 dp tall and as wide as the window. Cell 20 is
	 * the delete key.
	 */
	private GridView getEmotion(int num){
		GridView gridView=(GridView) LayoutInflater.from(this).inflate(R.layout.gridview_chat_emotions, null);
		ViewGroup.LayoutParams lP = new ViewGroup.LayoutParams(CMTool.getWindowWidth(), CMTool.dip2px(this, 150));
        lP.height = CMTool.dip2px(this, 150);
        gridView.setLayoutParams(lP);
		// m_adapterEmotions is overwritten on each call. Its getItem takes a global emotion index
		// and ignores the page, so the click handler can read names through it.
		m_adapterEmotions=new MyEmotionAdapter(num);
		gridView.setAdapter(m_adapterEmotions);
		
		//Gird可以设置点击事件响应  
		gridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				int nStart=m_editMessage.getSelectionStart();
				// The delete cell acts only when the caret is past the first character.
				if(position==20){
					if(nStart > 0){
						String body = m_editMessage.getText().toString();	
						if (!TextUtils.isEmpty(body))
	       				 {
							
							// If the text is longer than 8 characters and ends with "&$&&", the
							// part from the last "&&$&" onward is checked against the known
							// emotion names. A known name with the caret at the end is deleted as
							// a whole token; anything else loses one character before the caret.
							if (body.length()>8) {
								if (body.substring(body.length()-4).equals("&$&&")) {
									int i=body.lastIndexOf("&&$&");
									if (i!=-1) {
										 String faceStr = body.substring(i, body.length());
									     String faceStrChian=faceStr.replace("&$&&","").replace("&&$&","");
										 List<String> tempList= Arrays.asList(CMTool.m_emotionChian);
										
										 if(tempList.contains(faceStrChian)&&nStart==body.length()){
											 // For a 2-character name, the token is 4 + 2 + 4 = 10
											 // characters long, so with the caret at 10 the range
											 // 0 to 10 is deleted.
											 m_editMessage.getText().delete(nStart-faceStr.length(), nStart);
										 }else{
											 m_editMessage.getText().delete(nStart-1, nStart);
										 }
										 
									     System.out.println(m_editMessage.getText());	
									
									}else{
										m_editMessage.getText().delete(nStart-1, nStart);
									}
								}else{
									m_editMessage.getText().delete(nStart-1, nStart);
								}
							}else{
								m_editMessage.getText().delete(nStart-1, nStart);
							}
	       				 }
					}
				}else{
					
				
				
				// Each page shows 20 emotions plus the delete cell, so the global index is
				// position + 20 * page. For example, page 1, position 3 gives 23.
				int i = position+(num*21)-num;
				// The name is wrapped in delimiters so that the send path and the delete key can
				// recognise the token later.
				String szToAppend = "&&$&"+(String) m_adapterEmotions.getItem(i)+"&$&&";				
				
				
				// Cuts square icon i from the sprite at x = height * i. One ImageSpan covers the
				// whole token, so the input shows the icon in place of the delimited name.
				Bitmap pic=Bitmap.createBitmap(m_bitmap, m_bitmap.getHeight()*i, 0, m_bitmap.getHeight(), m_bitmap.getHeight());
				Drawable d=new BitmapDrawable(pic);
				d.setBounds(0, 0, 50, 50);
				SpannableString ss = new SpannableString(szToAppend);
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				// 设置需要显示的图片 范围
				ss.setSpan(span, 0, szToAppend.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				m_editMessage.getText().insert(nStart, ss);
				}
			}
		});
		return gridView;
	}
	
	
	/**
	 * Needs mounted external storage. It creates the picture directory when missing and stores a
	 * timestamp-named path in m_szCapturePath before starting the camera, and the camera result
	 * branch sends the file at that path.
	 */
	protected void getImageFromCamera() {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
		
		    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            String out_file_path = CMTool.PIC_DIR;
            File dir=new File(out_file_path);
            if (!dir.exists()){
                dir.mkdirs();
                }
            m_szCapturePath= CMTool.PIC_DIR+"/"+System.currentTimeMillis()+".jpg";
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(m_szCapturePath)));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);

            startActivityForResult(getImageByCamera , RESULT_CAMERA_IMAGE);
		} else {
			toast("请确认已经插入SD卡");
		}

	}
	
	
	@Override
	protected void onResume()
	{
		if (m_grouInfo != null)
		{
			// Marks this group as the chat now on screen while the activity is resumed. onPause
			// clears the mark.
			m_application.SetIsChatNow("group", m_grouInfo.m_ulGroupID);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		m_application.SetNotChatNow();
		
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		try
		{
			// Stops voice playback when the screen is no longer visible. Errors from the player
			// are only printed.
			if (this.m_mediaPlayer != null && this.m_mediaPlayer.isPlaying() == true)
			{
				m_mediaPlayer.stop();
				Log.i("RECORD", "PLAYER   stop");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		super.onStop();
	}
	
	@Override
	public void onBtnCancel()
	{
		// Back first closes an open panel and only finishes the screen when no panel is shown.
		if(m_layoutMore.getVisibility()==View.VISIBLE){
			m_layoutMore.setVisibility(View.GONE);
		}else{
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		m_application.RemovePacketNotifyListener(this);
		// Removes pending runs of the timeout runnable, which otherwise reposts itself every
		// second after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (requestCode == 2) {
			// The album reports its result through this flag. The flag is reset at once so the
			// same selection is not sent twice.
			if (LocalImageHelper.getInstance().isResultOk()) {
			    LocalImageHelper.getInstance().setResultOk(false);
			    LoadingDialog dialog = new LoadingDialog(this);
			    
			    dialog.setCancelable(false);
			    List<LocalImageHelper.LocalFile> files = LocalImageHelper.getInstance().getCheckedItems();
				
				// Each picked image with a path is sent with its index and the total, so the
				// upload task can wait until all of them are prepared.
				List<String> pickedPaths = new ArrayList<String>();
				// Resolves each picked URI to a file path through the media DATA column. Entries
				// without a path are skipped, so the batch size counts only pictures that will
				// really be processed.
				for(int i = 0; i < files.size(); i++) {
					Uri uri=Uri.parse(files.get(i).getOriginalUri());
					String[] proj = {MediaStore.Images.Media.DATA};   
				    Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);   
				    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
				    actualimagecursor.moveToFirst();             
				    String picturePath = actualimagecursor.getString(actual_image_column_index);   
				    if (picturePath!=null&&!picturePath.equals("")) {
				    	 pickedPaths.add(picturePath);
					}
				}
				for(int i = 0; i < pickedPaths.size(); i++) {
					SendBmpMessage(pickedPaths.get(i), i, pickedPaths.size());
				}
				// Clears the selection and its count so the next album opening starts empty.
				LocalImageHelper.getInstance().getCheckedItems().clear();
				
				LocalImageHelper.getInstance().setCurrentSize(0);
				
			} else {
				LocalImageHelper.getInstance().getCheckedItems().clear();
			}
		}else if (requestCode==RESULT_CAMERA_IMAGE&&resultCode==RESULT_OK){
            if (m_szCapturePath!=null&&m_szCapturePath.length()>0) {
				SendBmpMessage(m_szCapturePath);
			}
		}else if(requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
		    // Get the Image from data
		   
		    Uri selectedImage = data.getData();
		    String[] filePathColumn = { MediaStore.Images.Media.DATA };
		 
		    // Get the cursor
		    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		    String picturePath;
		    // Without a cursor, the URI path is used only if it ends in a common image extension;
		    // otherwise a toast is shown and nothing is sent.
		    if (cursor==null) {
		    	if (selectedImage!=null) {
		    		String tmpPath=selectedImage.getPath();
		    		if (tmpPath!=null&&(tmpPath.endsWith(".jpg")||tmpPath.endsWith(".jpeg")||tmpPath.endsWith(".png")||tmpPath.endsWith(".gif"))) {
		    			picturePath=tmpPath;
					}else{
						picturePath=null;
						toast("相片格式不支持");
					}
		    		
				}else{
					picturePath=null;
					toast("相片不能选取");
				}
				
			}else{
				// Move to first row
			    if(cursor.moveToFirst()){
			    	int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
			        picturePath = cursor.getString(columnIndex); 
			    }else{
			    	picturePath=null;
			    	toast("云相册相片不能选取");
			    }
			    cursor.close();
			}
		    if (picturePath!=null&&!picturePath.equals("")) {
				SendBmpMessage(picturePath);
			}
		}else if (requestCode == 10) {
			if (resultCode == 100)
			{
				// Result 100 from the group info screen: the list and paging state are reset to
				// zero and the first stored page is loaded again, or the server is asked when
				// nothing is stored.
				m_listMessage.clear();
				m_adapter.notifyDataSetChanged();
				m_nLocalHistoryCount =0;
				m_nStartRow=0;
				m_nLocalHistoryCount =  FetchChatLog(m_nRowCount);
				if(m_nLocalHistoryCount==0)
				{
					FetchHistoryWord();
				}else{
					m_nStartRow += m_nLocalHistoryCount;
					m_nMessageTotal =m_nLocalHistoryCount;
					m_listViewChat.setSelection(m_listViewChat.getCount() - 1);	
				}
				
				m_adapter.notifyDataSetChanged();
			}
			else if (resultCode == 333)
			{
				// Result 333 closes this screen without the exit animation that FinishPage uses.
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void FinishPage()
	{
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	private void OnDeleteGroup(CmdPacket inCmdPacket)
	{
		// Closes the screen only when the deleted group is this one.
		long groupid = inCmdPacket.GetAttribUL("groupid");
		if (groupid == m_ulGroupID)
		{
			FinishPage();
		}
	}
	
	private void OnDeleteGroupMember(CmdPacket inCmdPacket)
	{
		long ulGroupID = inCmdPacket.GetAttribUL("groupid");
		long ulMemberID = inCmdPacket.GetAttribUL("memberid");
		// Closes the screen only when the removed member is the local user and the group is this
		// one.
		if (m_ulGroupID == ulGroupID && m_application.GetLocalUserID() == ulMemberID)
		{
			FinishPage();
		}
	}
	
	private void OnExitGroup(CmdPacket inCmdPacket)
	{
		// Exit packets name the leaving user as the packet's sender, not as an attribute.
		long ulMemberID = inCmdPacket.GetFromUID();
		long ulGroupID = inCmdPacket.GetAttribUL("groupid");
		if (m_ulGroupID == ulGroupID && m_application.GetLocalUserID() == ulMemberID)
		{
			FinishPage();
		}
	}
	
	/**
	 * Handles one pushed history row. It is inserted at index 0 because history arrives older than
	 * the rows already shown; picture messages are first split into their text and picture rows.
	 */
	private void OnFetchHistoryWord(CmdPacket inCmdPacket)
	{
		ImsGroupMessage message = new ImsGroupMessage();
		m_application.m_GroupMgrImpl.PopCmdPakcetToImsGroupMessage(inCmdPacket, message);
		if (message.m_ulBmpCount > 0)
		{
			m_listMessage.addAll(0, ProcessBmpMessage(message));
		}
		else
		{
			m_listMessage.add(0, message);
		}
		
		// The message object is already in the list, so changing its text here changes the row
		// that is shown.
		if (message.m_szMessage.equals("/:<bo"))
		{
			message.m_szMessage = CMTool.EmotionReplace(message.m_szMessage);
		}
		
		m_adapter.notifyDataSetChanged();
	}
	
	private void OnFetchHistoryWordEnd(CmdPacket inCmdPacket)
	{
		if(m_listMessage.size()!=0)
		{
			// The "count" attribute becomes the known total, which the scroll listener compares
			// with the paging offset.
			m_nMessageTotal = inCmdPacket.GetAttribUL("count");
			m_adapter.notifyDataSetChanged();
			if(m_listMessage.size()<=10)
			{
				m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
			}
			else
			{
				// When every message is loaded and the total is not a multiple of 10, the rows of
				// the last partial page are skipped. For example, a total of 23 gives 23 - 2*10 =
				// 3. In the other cases the selection is row 10, just below a full prepended page.
				if(m_nMessageTotal==m_listMessage.size())
				{
					if(m_nMessageTotal%10==0)
					{
						m_listViewChat.setSelection(10);
					}
					else
					{
						long nCount = m_nMessageTotal/10;
						m_listViewChat.setSelection((int)(m_nMessageTotal-nCount*10));
					}
				}
				else
				{
					m_listViewChat.setSelection(10);
				}
			}
		}
	}
	
	private void OnInnerPacket()
	{
		// Redraws after a picture download and selects the first visible row again, so the list
		// does not jump.
		int position = m_listViewChat.getFirstVisiblePosition();
		if (position >= 0)
		{
			m_adapter.notifyDataSetChanged();
			m_listViewChat.setSelection(position);
		}
	}
	
	private void OnGroupItem(CmdPacket inCmdPacket)
	{
		long ulGroupID = inCmdPacket.GetAttribUL("groupid");
		if (ulGroupID == m_ulGroupID)
		{
			// Reloads the group from the application cache and refreshes the title when the cache
			// still holds it.
			m_grouInfo = m_application.GetGroupInfo(m_ulGroupID);
			if (m_grouInfo != null)
			{
				setTitle(m_grouInfo.m_szGroupName);
			}
		}
	}
	
	private void OnMessage(CmdPacket InCmdPacket)
	{
		long ulGroupID = InCmdPacket.GetAttribUL("groupid");
		if (m_listMessage != null && ulGroupID == m_ulGroupID)
		{
			// The message text is not read from the packet; the group manager's latest message
			// item for this group is used, so the manager must have handled the packet first.
			ImsMessageItem imsMessageItem = m_application.m_GroupMgrImpl.GetGroupMessage(ulGroupID);
			if (imsMessageItem != null)
			{
				imsMessageItem.m_nMessageCount = 0;
				if (imsMessageItem.m_imsGroupMessageItem.m_ulBmpCount > 0)
				{
					m_listMessage.addAll(ProcessBmpMessage(imsMessageItem.m_imsGroupMessageItem));
				}
				else
				{
					m_listMessage.add(imsMessageItem.m_imsGroupMessageItem);
				}
				
				m_adapter.notifyDataSetChanged();
				m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
			}
		}
	}
	
	/**
	 * m_nStartRow is the offset sent to the database and server readers, counted in unsplit rows.
	 * Every sent, received or deleted message moves it by one.
	 */
	private int   m_nStartRow;//注意：不是页数，是开始行数  
	/**
	 * Known number of messages. Paging continues while m_nStartRow has not passed this value.
	 */
	private long  m_nMessageTotal;
	private int   m_nRowCount; //每次进入聊天界面或者点击更多的时候显示几条数据
	/**
	 * List size just before a server request, used afterwards to select the last newly prepended
	 * row.
	 */
	private int   m_nMessageNum;
	
	/**
	 * Requests m_nRowCount rows starting at m_nStartRow. The reply is handled on the callback,
	 * which clears m_bIsLoading on success and on failure.
	 */
	private void FetchHistoryWord()
	{
		m_bIsLoading = true;
		
		m_nMessageNum=m_listMessage.size();

		Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupLeaveWord(m_localUserInfo.m_ulUserID, m_grouInfo.m_ulGroupID, m_nStartRow, m_nRowCount,"");
		ContactsViewModel.FetchGroupLeaveWordList(this, call, new ResultArrayCallBack()
		{
			@Override
			public void onSuccess(List list)
			{
				m_bIsLoading = false;
				// A first page with results replaces this group's stored messages and the shown
				// list. An empty first page keeps the database but still empties the list.
				if(m_nStartRow==0)
				{
					if(list.size()>0)
					{
						DBMgr.ClearGroupMsg(m_localUserInfo.m_ulUserID, m_grouInfo.m_ulGroupID);
					}
					
					m_listMessage.clear();
				}
				
				addMessage(list);
				
				m_adapter.notifyDataSetChanged();
				
				if(m_listMessage.size()<=10&&m_nStartRow==0)
				{
					m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
				}
				else
				{
					// Keeps the previously top row in view: with 10 rows before and 20 after, row
					// 20 - 10 - 1 = 9, the newest prepended row, is selected.
					if(m_listMessage.size()>m_nStartRow)
						m_listViewChat.setSelection(m_listMessage.size()-m_nMessageNum-1);
				}
				
				// The offset grows by the number of server rows, while the total takes the split
				// row count of the list.
				m_nStartRow = m_nStartRow + list.size();
				m_nMessageTotal = m_listMessage.size();
			}
			
			@Override
			public void onFailure(String errorMsg)
			{
				m_bIsLoading = false;
			}
		});
	}
	
	/**
	 * Converts each packet into a message and inserts it at index 0, so the last packet of the
	 * reply ends up at the top. Only rows of the first page (offset 0) are written to the
	 * database, which rebuilds the cache from the server.
	 */
	private void addMessage(List<CmdPacket> list){
		for (int i = 0; i < list.size(); i++)
		{
			ImsGroupMessage groupMessage = new ImsGroupMessage();
			m_application.m_GroupMgrImpl.PopCmdPakcetToImsGroupMessage(list.get(i), groupMessage);
			
			if(m_nStartRow==0)
			{
				DBMgr.InsertGroupMsg(m_localUserInfo.m_ulUserID, groupMessage);
			}
			
			if (groupMessage.m_ulBmpCount > 0)
			{
				m_listMessage.addAll(0, ProcessBmpMessage(groupMessage));
			}
			else
			{
				m_listMessage.add(0, groupMessage);
			}
		}
	}
	
	/**
	 * Reads up to nRowCount stored rows from offset m_nStartRow and inserts each at index 0. It
	 * returns the number of database rows, which can be smaller than the number of list rows added
	 * after picture splitting.
	 */
	private int FetchChatLog(int nRowCount)
	{
		List<ImsGroupMessage> listMessage = DBMgr.GetGroupMsg(m_application.GetLocalUserID(), m_grouInfo.m_ulGroupID,m_nStartRow,nRowCount );
		for (ImsGroupMessage item : listMessage)
		{
			// A pending row older than 10 seconds is marked failed at once. A newer one starts the
			// timeout runnable, which checks it again later.
			if (item.m_ulMessageStatus == 1L)
			{
				if (CMTool.getUnixTime() - item.m_ulTime > 10)
				{
					item.m_ulMessageStatus = 2L;
				}
				else
				{
					handler.postDelayed(runnable, TIME);
				}
			}
			
			if(item.m_ulBmpCount>0)
			{
				m_listMessage.addAll(0, ProcessBmpMessage(item));
			}
			else
			{
				m_listMessage.add(0,item);
			}
		}
		m_adapter.notifyDataSetChanged();
		
		return listMessage.size();
		
	}
	
	/**
	 * Splits a message on the "/:<bo" marker. The limit -1 keeps empty pieces at both ends, so n
	 * markers always give n + 1 pieces.
	 */
	private List<ImsGroupMessage> ProcessBmpMessage(ImsGroupMessage message)
	{
		List<ImsGroupMessage> resList = new ArrayList<ImsGroupMessage>();
		
		String[] resString = message.m_szMessage.split("/:<bo",-1);
		String[] width=message.m_szImageWidth.split(",");
		String[] height=message.m_szImageHeight.split(",");
		
		for (int i=0;i<resString.length;i++)
		{
			// Each non-empty piece becomes a text clone with picture count 0. After every piece
			// but the last, a picture clone with bitmap index i is added. For example,
			// "a/:<bo/:<bob" gives text a, picture 0, picture 1, text b.
			if(resString[i].equals("")==false)
			{
				ImsGroupMessage msg = message.clone();
				msg.m_szMessage = resString[i];
				
				msg.m_ulBmpCount = 0;
				msg.m_szUID = message.m_szUID;
				resList.add(msg);
			}
			
			if(i!=resString.length-1)
			{
				ImsGroupMessage picMsg = message.clone();
				picMsg.m_ulBmpCount=1;
				picMsg.m_szUID = message.m_szUID;
				picMsg.m_ulBmpNum=i;
				
				// Widths and heights are comma-separated lists, one entry per picture. When a
				// picture has no width entry, its clone keeps the original combined strings.
				if(i<width.length){
					picMsg.m_szImageWidth=width[i];
					picMsg.m_szImageHeight=height[i];
				}
				resList.add(picMsg);
			}
		}

		return resList;
	}
	
	private class MyChatAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_listMessage.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			// Uses the message time as the item id. getItem returns null, so rows are read
			// directly from m_listMessage.
			return m_listMessage.get(position).m_ulTime;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ImsGroupMessage message = m_listMessage.get(position);
			// Looks up the sender's member entry for the header image and the header click. It may
			// be null when the member cache does not hold the sender.
			final ImsGroupMemberItem imsMemberItem = m_application.GetGroupMemberItem(message.m_ulGroupID, message.m_ulFromUserID);
			final ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.group_chat_list, null);
				holder.m_layoutBox = (RelativeLayout) convertView.findViewById(R.id.layout_box);
				holder.m_viewUserHeader = (ImageView) convertView.findViewById(R.id.view_header);
				holder.m_textName = (TextView) convertView.findViewById(R.id.text_username);
				holder.m_textRedName=(TextView) convertView.findViewById(R.id.text_red_name);
				holder.m_textRedTitle=(TextView) convertView.findViewById(R.id.text_title);
				holder.m_textMessage = (TextView) convertView.findViewById(R.id.text_message);
				holder.m_imageMessage = (ImageView) convertView.findViewById(R.id.image_message);
				holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
				holder.m_imageVoice = (ImageView) convertView.findViewById(R.id.image_voice);
				holder.m_layoutChatForm = (LinearLayout) convertView.findViewById(R.id.layout_chatform);
				holder.m_layoutRed=(LinearLayout) convertView.findViewById(R.id.layout_red);
				holder.m_layoutRedTitle=(RelativeLayout) convertView.findViewById(R.id.layout_title);
				holder.m_layoutChatFormText = (LinearLayout) convertView.findViewById(R.id.layout_chatform_text);
				holder.m_ProgressBar = (ProgressBar) convertView.findViewById(R.id.image_progress);
				holder.m_sendProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_send);
				holder.m_imageSendError = (ImageView) convertView.findViewById(R.id.image_send_error);
				// The click parameter object is created once per recycled row view. Its message is
				// replaced on every bind, so the shared click listener always sees the row's
				// current message.
				holder.m_pram = new ChatFormClickPram();
				holder.m_pram.m_image = holder.m_imageVoice;
				holder.m_layoutChatForm.setTag(holder.m_pram);
				holder.m_layoutChatForm.setOnClickListener(m_chatFormClickListener);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.m_textMessage.setLinksClickable(true);
			
			// A time label is shown on the first row and on rows whose formatted time differs from
			// the row above. Consecutive rows with equal text share one label.
			String szTimeMarkCurrent = CMTool.getFormatedTime(m_listMessage.get(position).m_ulTime);
			if (position == 0)
			{
				holder.m_textTime.setText(szTimeMarkCurrent);
				holder.m_textTime.setVisibility(View.VISIBLE);
			}
			else
			{
				String szTimeMarkPrevious = CMTool.getFormatedTime(m_listMessage.get(position - 1).m_ulTime);
				if (szTimeMarkCurrent.equals(szTimeMarkPrevious))
				{
					holder.m_textTime.setVisibility(View.GONE);
				}
				else
				{
					holder.m_textTime.setText(szTimeMarkCurrent);
					holder.m_textTime.setVisibility(View.VISIBLE);
				}
			}
			
			
			
			holder.m_textName.setText(message.m_szFromUserName);
			
			
			RelativeLayout.LayoutParams paramOfHeader = (RelativeLayout.LayoutParams) holder.m_viewUserHeader.getLayoutParams();
			RelativeLayout.LayoutParams paramOfMessage = (RelativeLayout.LayoutParams) holder.m_layoutChatForm.getLayoutParams();
			RelativeLayout.LayoutParams paramOfSend = (RelativeLayout.LayoutParams) holder.m_sendProgressBar.getLayoutParams();
			RelativeLayout.LayoutParams paramOfSendError = (RelativeLayout.LayoutParams) holder.m_imageSendError.getLayoutParams();
			RelativeLayout.LayoutParams paramOfRed = (RelativeLayout.LayoutParams) holder.m_layoutRed.getLayoutParams();
			LinearLayout.LayoutParams paramOfRedName = (LinearLayout.LayoutParams) holder.m_textRedName.getLayoutParams();
			LinearLayout.LayoutParams paramOfRedTitle = (LinearLayout.LayoutParams) holder.m_layoutRedTitle.getLayoutParams();

			// Layout rules are set in both branches because row views are recycled between own and
			// received messages. Rules that do not apply are reset to 0.
			if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID)
			{
				holder.m_textName.setGravity(Gravity.RIGHT);
				holder.m_textName.setVisibility(View.GONE);
				
				
				ImageLoaderUtil.setHeader(holder.m_viewUserHeader, m_localUserInfo);
				
				paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.m_viewUserHeader.setLayoutParams(paramOfHeader);
				
				paramOfMessage.addRule(RelativeLayout.RIGHT_OF, 0);
				paramOfMessage.addRule(RelativeLayout.LEFT_OF, R.id.view_header);
				paramOfMessage.setMargins(100, 0, 10, 0);
				holder.m_layoutChatForm.setLayoutParams(paramOfMessage);
				
				holder.m_layoutChatForm.setBackgroundResource(R.drawable.selector_chatform_to);
				holder.m_layoutChatForm.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				
				paramOfRed.addRule(RelativeLayout.RIGHT_OF, 0);
				paramOfRed.addRule(RelativeLayout.LEFT_OF, R.id.view_header);
				paramOfRed.setMargins(100, 0, 10, 0);
				holder.m_layoutRed.setLayoutParams(paramOfRed);
				holder.m_layoutRed.setBackgroundResource(R.mipmap.redbag_right);
				paramOfRedName.setMargins(22, CMTool.dip2px(20), 0, 0);
				holder.m_textRedName.setLayoutParams(paramOfRedName);
				paramOfRedTitle.setMargins(0, CMTool.dip2px(10), 15, 0);
				holder.m_layoutRedTitle.setLayoutParams(paramOfRedTitle);

				
				paramOfSend.addRule(RelativeLayout.RIGHT_OF, 0);
				paramOfSend.addRule(RelativeLayout.LEFT_OF, R.id.layout_chatform);
				paramOfSend.rightMargin = -90;
				paramOfSend.bottomMargin = 20;
				paramOfSend.width=CMTool.dip2px(GroupChatActivity.this, 25);
				paramOfSend.height=CMTool.dip2px(GroupChatActivity.this, 25);
				holder.m_sendProgressBar.setLayoutParams(paramOfSend);
				
				paramOfSendError.addRule(RelativeLayout.RIGHT_OF, 0);
				paramOfSendError.addRule(RelativeLayout.LEFT_OF, R.id.layout_chatform);
				paramOfSendError.rightMargin = -90;
				paramOfSendError.bottomMargin = 20;
				paramOfSendError.width=CMTool.dip2px(GroupChatActivity.this, 25);
				paramOfSendError.height=CMTool.dip2px(GroupChatActivity.this, 25);
				holder.m_imageSendError.setLayoutParams(paramOfSendError);
				
				// Status 1 shows the spinner, status 2 the error icon, and any other value
				// neither.
				if (message.m_ulMessageStatus == 1L)
				{
					holder.m_sendProgressBar.setVisibility(View.VISIBLE);
					holder.m_imageSendError.setVisibility(View.GONE);
				}
				else if (message.m_ulMessageStatus == 2L)
				{
					holder.m_imageSendError.setVisibility(View.VISIBLE);
					holder.m_sendProgressBar.setVisibility(View.GONE);
				}
				else
				{
					holder.m_imageSendError.setVisibility(View.GONE);
					holder.m_sendProgressBar.setVisibility(View.GONE);
				}
				
				holder.m_imageSendError.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Tapping the error icon deletes the stored row and resends the message.
						// The old list row is removed at the end because the resend adds a new
						// one.
						DBMgr.DeleteGroupImsMsg(message.m_ulRowID);
						if (m_memberItem != null&& m_memberItem.m_szMemberName!=null&& !m_memberItem.m_szMemberName.equals("")) {
							message.m_szFromUserName = m_memberItem.m_szMemberName;
		
						}else{
							message.m_szFromUserName = m_localUserInfo.m_szNickName;
						}
						message.m_szLinkName = m_localUserInfo.m_szUserName;

							if (message.m_ulBmpCount > 0)
							{
								// A picture is resent from its saved file through the full scale,
								// save and upload path.
								SendBmpMessage(CMTool.PIC_DIR+File.separator+message.m_szResources);
							}else if(message.m_ulAudioCount>0){
								// Voice files are named after group, user and time, so changing
								// the time also needs a copy under the new name. Without it,
								// playback of the resent message would not find the file.
								String filePath = String.format("%s/g%d-%d-%d.amr", CMTool.RECORD_DIR,
										m_grouInfo.m_ulGroupID, m_localUserInfo.m_ulUserID,
										message.m_ulTime);
								message.m_ulTime = CMTool.getUnixTime();
								String fileCopyPath = String.format("%s/g%d-%d-%d.amr", CMTool.RECORD_DIR,
										m_grouInfo.m_ulGroupID, m_localUserInfo.m_ulUserID,
										message.m_ulTime);
								try {
									CMTool.CopyFile(filePath, fileCopyPath);
								} catch (IOException e) {
									e.printStackTrace();
								}
								
								File fileRecord = new File(fileCopyPath);
								if(fileRecord == null)
								{
									return;
								}
								
								try
								{
									InputStream bufIS = new BufferedInputStream(new FileInputStream(fileRecord));
									byte[] bytes = new byte[2048];
									
									// Reads the copied recording fully into a buffer sized to the
									// file length, and this buffer becomes the message's payload.
									ByteBuffer bbToSend = ByteBuffer.allocate((int) fileRecord.length());
									int nSize = 0;
									while ((nSize = bufIS.read(bytes)) > 0)
									{
										bbToSend.put(bytes, 0, nSize);
									}
									bufIS.close();
									message.m_data=bbToSend;

								}
								catch (FileNotFoundException e)
								{
								    e.printStackTrace();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								
								SendMessage(message);
							}else{
								// A text resend only gets a new time before SendMessage stores it
								// again with pending status.
								message.m_ulTime = CMTool.getUnixTime();
								SendMessage(message);
							}
							
					
							m_listMessage.remove(position);
							m_adapter.notifyDataSetChanged();
					}
				});
			}
			else
			{
				holder.m_textName.setGravity(Gravity.LEFT);
				holder.m_textName.setVisibility(View.VISIBLE);

				paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.m_viewUserHeader.setLayoutParams(paramOfHeader);
				
				
				paramOfMessage.addRule(RelativeLayout.LEFT_OF, 0);
				paramOfMessage.addRule(RelativeLayout.RIGHT_OF, R.id.view_header);
				paramOfMessage.setMargins(10, 10, 100, 0);
				holder.m_layoutChatForm.setLayoutParams(paramOfMessage);
				
				holder.m_layoutChatForm.setBackgroundResource(R.drawable.selector_chatform_from);
				holder.m_layoutChatForm.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				
				paramOfRed.addRule(RelativeLayout.LEFT_OF, 0);
				paramOfRed.addRule(RelativeLayout.RIGHT_OF, R.id.view_header);
				paramOfRed.setMargins(10, 10, 100, 0);
				holder.m_layoutRed.setBackgroundResource(R.mipmap.redbag_left);
				holder.m_layoutRed.setLayoutParams(paramOfRed);
				paramOfRedName.setMargins(32, CMTool.dip2px(20), 0, 0);
				holder.m_textRedName.setLayoutParams(paramOfRedName);
				paramOfRedTitle.setMargins(136, CMTool.dip2px(10), 0, 0);
				holder.m_layoutRedTitle.setLayoutParams(paramOfRedTitle);
				
				holder.m_imageSendError.setVisibility(View.GONE);
				holder.m_sendProgressBar.setVisibility(View.GONE);
		
		
				// When the sender is not in the member cache, a blank user info is used, so the
				// header gets whatever ImageLoaderUtil shows for an empty user.
				if (imsMemberItem == null)
				{
					ImsUserInfo imsUserInfo = new ImsUserInfo();
					ImageLoaderUtil.setHeader(holder.m_viewUserHeader, imsUserInfo);
				}
				else
				{
					ImageLoaderUtil.setHeader(holder.m_viewUserHeader, imsMemberItem.m_imsUserInfo);
				}
			}
			
			holder.m_pram.m_msg = message;
			
			// A positive red envelope id replaces the bubble with the envelope view, whose title
			// is the trimmed remark.
			if(message.m_ulRedenvelopeID>0){
				holder.m_layoutRed.setVisibility(View.VISIBLE);
				holder.m_layoutChatForm.setVisibility(View.GONE);
				holder.m_textRedTitle.setText(message.m_szRemark.trim());
				
			}else{
				holder.m_layoutRed.setVisibility(View.GONE);
				holder.m_layoutChatForm.setVisibility(View.VISIBLE);
			if (message.m_ulAudioCount > 0)
			{
				// Voice rows show the length in seconds followed by a double quote, for example
				// 7".
				holder.m_textMessage.setText(String.format("%d\"", message.m_ulAudioCount));
				
				holder.m_imageVoice.setVisibility(View.VISIBLE);
				holder.m_textMessage.setVisibility(View.VISIBLE);
				holder.m_imageMessage.setVisibility(View.GONE);
				
				if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID)
				{
					holder.m_imageVoice.setImageResource(R.mipmap.chatto_voice_playing);
				}
				else
				{
					holder.m_imageVoice.setImageResource(R.mipmap.chatfrom_voice_playing);
				}
			}
			else
			{
				
				// Converts the stored text to display form. Text containing the picture
				// placeholder is shown as an image and not as text.
				String szMsg = CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
				if (szMsg.contains("[图片]"))
				{
					LinearLayout.LayoutParams imageParams=(LinearLayout.LayoutParams)holder.m_imageMessage.getLayoutParams();
					
					int imageWidth=0,imageHeight=0;
					
					try
					{
					   // Unparseable or missing sizes fall back to 150 dp on either side.
					   // CMTool.compressionImage then fits the size into a 150 by 150 box.
					   imageWidth=Integer.parseInt(message.m_szImageWidth);
					   imageHeight=Integer.parseInt(message.m_szImageHeight);
					}catch (Exception e) {
						imageWidth=0;
						imageHeight=0;
					}
					
					if(imageWidth==0)
					{
						imageWidth=CMTool.dip2px(150);
					}
					
					if(imageHeight==0)
					{
						imageHeight=CMTool.dip2px(150);
					}
					
					int[] result=CMTool.compressionImage(150,150,imageWidth,imageHeight);
					imageParams.width=result[0];
					imageParams.height=result[1];
					holder.m_imageMessage.setLayoutParams(imageParams);
					
					holder.m_imageMessage.setVisibility(View.VISIBLE);
					holder.m_textMessage.setVisibility(View.GONE);
					
					if (message.m_szResources != null&&message.m_szResources.length()>0)
					{
						// A saved local file is loaded from disk. Otherwise the server URL is
						// built from the message UID, the bitmap index and the target size.
						if(new File(CMTool.PIC_DIR+File.separator+message.m_szResources).exists()==false)
						{
							String url=ImageLoaderUtil.GetChatImageUrl(message.m_szUID, "group", message.m_ulBmpNum, imageParams.width, imageParams.height);
							ImageLoaderUtil.defaultImage(holder.m_imageMessage, url, R.mipmap.default_chat_bg);
						}
						else
						{
							String url = "file://"+CMTool.PIC_DIR+File.separator+message.m_szResources;
							ImageLoaderUtil.defaultImage(holder.m_imageMessage, url, R.mipmap.default_chat_bg);
						}
					}
					else
					{
						String url=ImageLoaderUtil.GetChatImageUrl(message.m_szUID, "group", message.m_ulBmpNum, imageParams.width, imageParams.height);
						ImageLoaderUtil.defaultImage(holder.m_imageMessage, url, R.mipmap.default_chat_bg);
					}
				}
				else
				{
					holder.m_imageMessage.setVisibility(View.GONE);
					holder.m_textMessage.setVisibility(View.VISIBLE);
					// Html.fromHtml resolves img tags through m_imgGetter: .bmp paths load from
					// the picture directory, and numbers select emotion icons.
					holder.m_textMessage.setText(Html.fromHtml(szMsg, m_imgGetter, null));
				}
				
				holder.m_imageVoice.setVisibility(View.GONE);
				holder.m_textMessage.setLinksClickable(false);
			}
			}
			holder.m_layoutChatForm.setOnLongClickListener(new OnLongClickListener() 
			{  
			    public boolean onLongClick(View v) 
			    { 
			    	// Remembers the pressed row's text view and position for the popup actions.
			    	m_popTextView = getTextView(position);
			    	String msg =CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
			    	if(msg!=null){
			    	 // Voice rows offer neither copy nor forward. Pictures offer forward but not
			    	 // copy, and other text offers both.
			    	 if (message.m_ulAudioCount > 0){
			    		    m_textCopy.setVisibility(TextView.GONE);
			    		    m_layoutDivider.setVisibility(View.GONE);
			    			m_textFoward.setVisibility(TextView.GONE);
			    			m_layoutDividertwo.setVisibility(View.GONE); 
			    	    }else{
			    	     if (msg.contains("[图片]")||msg.contains("<img src=")) {
			    	    	m_textCopy.setVisibility(TextView.GONE);
			    		    m_layoutDivider.setVisibility(View.GONE);
						 }else{
							m_textCopy.setVisibility(TextView.VISIBLE);
			    		    m_layoutDivider.setVisibility(View.VISIBLE);
						 }
			    	     m_textFoward.setVisibility(TextView.VISIBLE);
		    			 m_layoutDividertwo.setVisibility(View.VISIBLE);
			    	 }
			    	}
			    	 m_nItem=position;
			    	 int height = v.getHeight();
				    // Shows the popup above the bubble, raised by the bubble's height plus 60
				    // pixels.
				    m_PopupWindow.showAsDropDown(v,0,-height-60);  
					return true;
			    }
			 });  
			 //头像Listener
		     holder.m_viewUserHeader.setOnClickListener(new  OnClickListener() {

						@Override
						public void onClick(View v)
						{
							// Opens member details only for other users whose member entry is
							// cached.
							if(message.m_ulFromUserID!=m_localUserInfo.m_ulUserID&&imsMemberItem!=null)
							{
								ImsUserInfo imsUserInfo = imsMemberItem.m_imsUserInfo;
								
								String szType = m_application.m_GroupMgrImpl.GetMemberType(imsMemberItem.m_ulGroupID,  m_application.GetLocalUserID());
								
								Intent  intent=new Intent(GroupChatActivity.this, GroupMemberInfoActivity.class);
								
								Bundle bundle = new Bundle();
								bundle.putParcelable("cn.zhenghe.ImsUserInfo", imsUserInfo);
								
								intent.putExtras(bundle);
								intent.putExtra("membername", imsMemberItem.m_szMemberName);
								intent.putExtra("memberemail", imsMemberItem.m_szMemberEmail);
								intent.putExtra("membermobile", imsMemberItem.m_szMemberMobile);
								intent.putExtra("memberremark", imsMemberItem.m_szMemberRemark);
								intent.putExtra("groupid", imsMemberItem.m_ulGroupID);
								intent.putExtra("membertype", imsMemberItem.m_szMemberType);
								intent.putExtra("localmembertype", szType);
								intent.putExtra("memberid", imsUserInfo.m_ulUserID);
							
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							}
						}});
		       holder.m_layoutRed.setOnClickListener(new  OnClickListener() {

					@Override
					public void onClick(View v)
					{
						// Shows a progress dialog, which CatchRedbag or showRed dismisses on every
						// outcome.
						CMTool.progressDialogShow(GroupChatActivity.this, "请稍候...", false);
						CatchRedbag(message);
						
					}});
			
			return convertView;
		}
		/**
		 * Maps an adapter position to its on-screen child by subtracting the first visible
		 * position. It returns null for rows above the visible range, and it works only for rows
		 * that are on screen.
		 */
		public TextView getTextView(int itemIndex){
			
			TextView m_textMessage = null;
			
	        int visiblePosition=m_listViewChat.getFirstVisiblePosition();
	        int tmp=itemIndex-visiblePosition;
	        if(tmp>=0){
	           View view=m_listViewChat.getChildAt(itemIndex-visiblePosition);
	           ViewHolder holder=(ViewHolder) view.getTag();
	           holder.m_textMessage=(TextView) view.findViewById(R.id.text_message);
	           m_textMessage=holder.m_textMessage;
	        }

	        return m_textMessage; 
		}	
		
		 public final class ViewHolder
		{
			RelativeLayout m_layoutBox;
			ImageView m_viewUserHeader;
			TextView m_textName;
			TextView m_textRedName;
			TextView m_textRedTitle;
			LinearLayout m_layoutRed;
			RelativeLayout m_layoutRedTitle;
			TextView m_textMessage;
			ImageView m_imageMessage;
			TextView m_textTime;
			ImageView m_imageVoice;
			LinearLayout m_layoutChatForm;
			LinearLayout m_layoutChatFormText;
			ProgressBar m_ProgressBar;
			ChatFormClickPram m_pram;
			ProgressBar m_sendProgressBar;
			ImageView m_imageSendError;
		}
		
	}
	 
	 
	/**
	 * Stores the message with pending status 1, sends it through the group manager and schedules
	 * the timeout runnable. The acknowledgement packet later sets status 0, and the runnable sets
	 * status 2 after 10 seconds without one.
	 */
	private void SendMessage(ImsGroupMessage message)
	{
		message.m_ulMessageStatus = 1L;
		DBMgr.InsertGroupMsg(m_application.GetLocalUserID(), message);
		m_application.m_GroupMgrImpl.SendGroupMessage(message);
		handler.postDelayed(runnable, TIME);
		
		// A forwarded picture carries a URL in m_szHttpData and is shown as a picture row.
		if(message.m_szHttpData!=null&&message.m_szHttpData.length()>0)
		{
			message.m_ulBmpCount=1;
		}
	  
		if (message.m_ulBmpCount > 0)
		{
			
			m_listMessage.addAll(ProcessBmpMessage(message));
		}
		else
		{
			m_listMessage.add(message);
		}
		
		m_adapter.notifyDataSetChanged();
		m_editMessage.setText("");
		// Each sent message moves the paging offset by one, so the next stored page does not
		// repeat rows already in the list.
		m_nStartRow++;
		m_nMessageTotal = m_nStartRow; 
		m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
	}
	
	/**
	 * Hands the path, the picture's index in its batch and the batch size to mTask as strings.
	 * onPostExecute waits for the batch size before uploading.
	 */
	private void SendBmpMessage(String szSrcFilePath, int postion,int num)
	{
		new mTask().execute(new String[] { szSrcFilePath ,postion+""+"",num+""+""});
		m_nStartRow+=1;
	    m_nMessageTotal = m_nStartRow; 
	}
	
	/**
	 * A single picture is a batch of one.
	 */
	private void SendBmpMessage(String szSrcFilePath)
	{
		SendBmpMessage(szSrcFilePath, 0, 1);
		m_nMessageTotal = m_nStartRow; 
	}
	
	private void CatchRedbag(final ImsGroupMessage message){
		ImsGroupMemberItem memberItem=m_application.GetGroupMemberItem(message.m_ulGroupID, message.m_ulFromUserID);
		String m_szNickName=m_application.m_IMCImpl.GetLocalUserInfo().m_szNickName;
		String fromName="";
		if(m_memberItem!=null&&m_memberItem.m_szMemberName!=null && !m_memberItem.m_szMemberName.equals("")) {
			fromName=m_memberItem.m_szMemberName;
		}else{
			fromName=m_localUserInfo.m_szNickName;
		}
		// The "already grabbed" flag is stored under the envelope id followed by the local user
		// id, so the key is per user and per envelope. When it is set, only the progress dialog is
		// closed.
		boolean iscatch=SetMgr.GetBoolean(message.m_ulRedenvelopeID+""+m_application.GetLocalUserID(), false);
		if (iscatch) {
			
			CMTool.progressDialogDismiss();
		}else {
		Call<Object> call = UtilHttpRequest.getIRedbagResource().CatchRedbag(MyApplication.m_szSessionId,fromName , message.m_ulRedenvelopeID, 0L, message.m_ulGroupID);
		UtilModel.FetchMap(GroupChatActivity.this, call, new ResultStringCallBack()
		{
			@Override
			public void onSuccess(Map<String, String> map)
			{
				try {
					String ret=map.get("ret");
					// "ok" gives the amount in cents, shown with two decimals: 1234 becomes
					// "12.34". "exist" only closes the dialog. Any other reply, a parse error or a
					// failure shows the envelope with no amount.
					if (ret.equals("ok")) {
						String money=String.format("%.2f", (Integer.parseInt(map.get("money"))/(double)100));
						showRed(message,money);
					}else if (ret.equals("exist")) {
						CMTool.progressDialogDismiss();
					}else{
						showRed(message, null);
					}
				}catch (Exception e) {
					showRed(message, null);
				}
				
				}
				
				@Override
				public void onFailure(String errorMsg)
				{
					showRed(message, null);
				}
			});
		}
	}
	/**
	 * Shows the envelope card with the sender, the header image, the remark and either the amount
	 * or a text saying it is gone.
	 */
	private void showRed(final ImsGroupMessage msg, String money) {
		CMTool.progressDialogDismiss();
		String m_szNickName=m_application.m_IMCImpl.GetLocalUserInfo().m_szNickName;
		String fromName="";
		if(m_memberItem!=null&&m_memberItem.m_szMemberName!=null && !m_memberItem.m_szMemberName.equals("")) {
			fromName=m_memberItem.m_szMemberName;
		}else{
			fromName=m_localUserInfo.m_szNickName;
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		final long ulID=msg.m_ulRedenvelopeID;
        String remark=msg.m_szRemark;
        String s=msg.m_ulRedenvelopeMoney/(float)100+"";
		View viewScan = inflater.inflate(
				R.layout.redbag_desplay, null);

		final ImageView m_imgDelete = (ImageView) viewScan
				.findViewById(R.id.img_delete);
		 ImageView userHeaderView = (ImageView) viewScan.findViewById(R.id.img_header);
		 TextView m_textUser = (TextView) viewScan.findViewById(R.id.text_comefrom);
		final TextView m_textShowInfo = (TextView) viewScan.findViewById(R.id.text_show);
		final TextView m_textContent = (TextView) viewScan.findViewById(R.id.text_content);
		final TextView m_textCheck = (TextView) viewScan.findViewById(R.id.text_check);
	
		
		// Own envelopes show the local member name, while others show the name carried by the
		// message.
		if(msg.m_ulFromUserID==m_application.GetLocalUserID()){
			 
			 m_textUser.setText("来自"+fromName);
		 }
		 else {
			 
			 m_textUser.setText("来自"+msg.m_szFromUserName);
		 }
		 final ImsGroupMemberItem item=m_application.GetGroupMemberItem(msg.m_ulGroupID, msg.m_ulFromUserID);
			if(msg.m_ulFromUserID==m_application.GetLocalUserID()){
				ImageLoaderUtil.setHeader(userHeaderView, m_application.GetLocalUserInfo());
			}else if(item!=null){
				ImageLoaderUtil.setHeader(userHeaderView, item.m_imsUserInfo);
			}else {
				ImageLoaderUtil.setHeader(userHeaderView, 0L);
			}
		
		// A positive amount records the grabbed flag, so later taps skip the server request.
		if(money!=null&&Double.parseDouble(money)>0){
			 m_textShowInfo.setText(money+" 元");
			 m_textShowInfo.setTextSize(30);
			 SetMgr.PutBoolean(ulID+""+m_application.GetLocalUserID(), true);
		}else{
			m_textShowInfo.setText("来晚一步，红包被领完了");
		}
		
		m_textContent.setText(remark);
		final Dialog cardDLG;
		cardDLG=new AlertDialog.Builder(this,R.style.MyRedbagDialogStyle).create();
		
		
		cardDLG.show();
		cardDLG.setCancelable(true);
        cardDLG.setCanceledOnTouchOutside(true);
        
        cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
							
			}
		});

		// The content is set after show(), because an AlertDialog installs its own layout when
		// first shown and that layout would replace a view set earlier.
		cardDLG.getWindow().setContentView(viewScan);
		
		m_textCheck.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		m_imgDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				cardDLG.dismiss();		
			}
		});

		

	}
	private class ChatFormClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
            // Reads the message and voice icon stored on the bubble by getView.
            ChatFormClickPram pram = (ChatFormClickPram) v.getTag();
            if(pram!=null)
            {
               final ImsGroupMessage voiceMsg=pram.m_msg;
               final ImageView imageMark=pram.m_image;
               // Picture entries get the marker text and open the large viewer; voice entries
               // play, downloading the file first if it is not yet local.
                if(voiceMsg!=null&&voiceMsg.m_ulBmpCount>0)
                {
                   // Before the message is parceled for the large image viewer, its text is set to
                   // the picture marker; the viewer also gets the UID, the resource name and the
                   // bitmap index.
                   voiceMsg.m_szMessage="/:<bo>";
                   Intent  intent=new Intent(GroupChatActivity.this, BigImageViewActivity.class);
                   intent.putExtra("msgid",voiceMsg.m_szUID);
                   intent.putExtra("resources", voiceMsg.m_szResources);
                   intent.putExtra("isGroup",true);
                   intent.putExtra("bmpnum", voiceMsg.m_ulBmpNum);
                   intent.putExtra("ischat", true);
   				   Bundle bundle = new Bundle();
   				   bundle.putParcelable("groupmessage", voiceMsg);
   				   intent.putExtras(bundle);

                   intent.putExtras(intent);
                   jumpActivity(intent);
                }
                
                if (voiceMsg != null && voiceMsg.m_ulAudioCount > 0) 
                {
                	// Voice files use the name pattern g{group}-{sender}-{time}.amr in the record
                	// directory. A missing file is downloaded first and played afterwards.
                	String filePath = String.format("%s/g%d-%d-%d.amr", CMTool.RECORD_DIR,
    						voiceMsg.m_ulGroupID, voiceMsg.m_ulFromUserID,
    						voiceMsg.m_ulTime);
                	File picFile=new File(filePath);
                	if(picFile.exists()==false)
                	{
                		getChatVoice(voiceMsg,imageMark,filePath);
                	}
                	else
                	{
                		palyVoice(voiceMsg,imageMark,filePath);
                	}
                }
            }
		}
	}

	 private ChatFormClickListener m_chatFormClickListener = new ChatFormClickListener();
	 
	 private class ChatFormClickPram
	 {
		 public ImsGroupMessage m_msg;
		 public ImageView m_image;
	 }
	 
	 private class MyEmotionAdapter extends BaseAdapter {
		    private int pageNum = 0;
		    public MyEmotionAdapter(int num){
		        pageNum = num;
		    }
			@Override
			public int getCount() {
				// Every page has 21 cells: 20 emotions and the delete key in position 20.
				return TOTAL_NUM;
			}

		    // 一个表情页有21个表情（有一个是删除键）
		    // 通过页码获得每页显示的表情
		    private final int TOTAL_NUM = 21;
			@Override
			public Object getItem(int position) {
				// The position is a global emotion index, not a page position; getEmotion passes
				// position + 20 * page.
				return CMTool.m_emotionChian[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView==null) {
					holder=new ViewHolder();
					convertView=getLayoutInflater().inflate(R.layout.popup_chat_emotions_grid_item, null);
					holder.m_image=(ImageView)convertView.findViewById(R.id.image_emotions_item);
					convertView.setTag(holder);
				}
				else {
					holder=(ViewHolder) convertView.getTag();
				}
				
				if(position==20)
				{
					holder.m_image.setImageResource(R.mipmap.facedelete);
				}
				else
				{
					// Uses the same index as the click handler: page 2, position 0 shows icon 40.
					int i = position + (pageNum*21) - (pageNum);
					Bitmap pic=Bitmap.createBitmap(m_bitmap, m_bitmap.getHeight()*i, 0, m_bitmap.getHeight(), m_bitmap.getHeight());
					holder.m_image.setImageBitmap(pic);
				}
				
				return convertView;
			}
			public final class ViewHolder{  
	            ImageView m_image;  
	        }
		}
	 
	 private VoiceRecorder m_voiceRecorder;
	 private MediaPlayer m_mediaPlayer;
	 
	 /**
	  * Runs when the recorder finishes: the recording is read into memory and sent as a voice
	  * message.
	  */
	 private class MyRecorderCallBack implements VoiceRecorder.RecorderCallBack
		{
			@Override
			public void method()
			{
				File fileRecord = m_voiceRecorder.GetLastRecordFile();
				if(fileRecord == null)
				{
					return;
				}
				
				try
				{
					InputStream bufIS = new BufferedInputStream(new FileInputStream(fileRecord));
					byte[] bytes = new byte[2048];
					
					// The buffer is sized to the file length, so the recording must not grow while
					// it is read.
					ByteBuffer bbToSend = ByteBuffer.allocate((int) fileRecord.length());
					int nSize = 0;
					while ((nSize = bufIS.read(bytes)) > 0)
					{
						bbToSend.put(bytes, 0, nSize);
					}
					bufIS.close();
					
					ImsGroupMessage message = new ImsGroupMessage();
					message.m_ulGroupID = m_grouInfo.m_ulGroupID;
					message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
					if (m_memberItem != null&& m_memberItem.m_szMemberName!=null&& !m_memberItem.m_szMemberName.equals("")) {
						message.m_szFromUserName = m_memberItem.m_szMemberName;
	
					}else{
						message.m_szFromUserName = m_localUserInfo.m_szNickName;
					}
					message.m_szLinkName = m_localUserInfo.m_szUserName;
					message.m_ulTime = CMTool.getUnixTime();
					// Sets a fixed fallback text in the message body. The voice itself is in
					// m_data, and its length in seconds is in m_ulAudioCount.
					message.m_szMessage = "对方给您发送了语音，请升级到最新版本支持语音功能";
					message.m_ulFontSize = 9;
					message.m_ulFontColor = 0;
					message.m_ulFontFlag = 0;
					message.m_szFontFace = "宋体";
					message.m_ulAudioCount = m_voiceRecorder.GetLastTimeInSec();
					message.m_data = bbToSend;
					
					// Copies the recording under the group, user and time name that playback and
					// resend build, since the recorder reuses its temp.amr file for every
					// recording.
					CMTool.CopyFile(fileRecord.getAbsolutePath(), String.format("%s/g%d-%d-%d.amr", fileRecord.getParent(), 
							m_grouInfo.m_ulGroupID, m_localUserInfo.m_ulUserID, 
							message.m_ulTime));
					
					SendMessage(message);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					toast("发送失败");
				}
				catch (IOException e)
				{
					e.printStackTrace();
					toast("发送失败");
				}
			}
		}
	 
	 private void getChatVoice(final ImsGroupMessage voiceMsg,final ImageView imageMark,final String filePath)
		{
			Call<Object> call = UtilHttpRequest.getIContactsResource().FetchChatVoice("group", voiceMsg.m_szUID);
			ContactsViewModel.FetchChatVoice(this, call, new ResultStringCallBack()
			{
				@Override
				public void onSuccess(Map<String, String> map)
				{
					try
					{
						String base64String = map.get("ret");
						// The server returns the file as Base64 in "ret". An empty value or one
						// containing "Execution Error" is treated as not found.
						if (base64String!= null && base64String.length() > 0 && base64String.contains("Execution Error") == false)
						{
							byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
							BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(filePath));
							outputStream.write(bytes, 0, bytes.length);
							outputStream.flush();
							outputStream.close();
							// The decoded bytes are written to the expected path and then played,
							// so later taps find the file locally.
							palyVoice(voiceMsg,imageMark,filePath);
						}
						else
						{
							toast("文件未找到");
						}
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
						toast("文件未找到");
					}
				}
				
				@Override
				public void onFailure(String errorMsg)
				{

				}
			});
		}
	 
	 private void palyVoice(final ImsGroupMessage voiceMsg,final ImageView imageMark,final String filePath)
	 {
		 try
		 {
			    if (m_mediaPlayer == null)
				{
					m_mediaPlayer = new MediaPlayer();
				}
				
				// Tapping while something plays stops it. Otherwise the player is reset and loaded
				// with this file, because a MediaPlayer must be reset before it takes a new data
				// source.
				if (m_mediaPlayer.isPlaying())
				{
					m_mediaPlayer.stop();
					Log.i("RECORD", "PLAYER   stop");
				}
				else
				{
					m_mediaPlayer.reset();
					m_mediaPlayer.setDataSource(filePath);
					m_mediaPlayer.prepare();
					m_mediaPlayer.start();
					Log.i("RECORD", "PLAYER   playing...");
				}
				
				// Frames 0, 1 and 2 cycle the playing icon, and -1 restores the still icon. The
				// handler runs on the main looper because only the UI thread may change the
				// ImageView.
				final Handler handler = new Handler(Looper.getMainLooper())
				{
					@Override
					public void handleMessage(Message msg)
					{
						switch (msg.what)
						{
						case 0:
							if (voiceMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID)
							{
								imageMark.setImageResource(R.mipmap.chatto_voice_playing_f1);
							}
							else
							{
								imageMark.setImageResource(R.mipmap.chatfrom_voice_playing_f1);
							}
							
							break;
							
						case 1:
							if (voiceMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID)
							{
								imageMark.setImageResource(R.mipmap.chatto_voice_playing_f2);
							}
							else
							{
								imageMark.setImageResource(R.mipmap.chatfrom_voice_playing_f2);
							}
							
							break;
							
						case 2:
							if (voiceMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID)
							{
								imageMark.setImageResource(R.mipmap.chatto_voice_playing_f3);
							}
							else
							{
								imageMark.setImageResource(R.mipmap.chatfrom_voice_playing_f3);
							}
							
							break;
						
						case -1:
							if (voiceMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID)
							{
								imageMark.setImageResource(R.mipmap.chatto_voice_playing);
							}
							else
							{
								imageMark.setImageResource(R.mipmap.chatfrom_voice_playing);
							}
							
							break;
						}
						super.handleMessage(msg);
					}
				};
				
				// Polls isPlaying every 500 ms and cycles through the frames: after 1.5 s the icon
				// has shown 0, 1 and 2. If playback was just stopped, the loop exits at once and
				// only -1 is sent.
				new Thread(new Runnable()
				{
					public void run()
					{
						int count = 0;
						while (m_mediaPlayer.isPlaying())
						{
							handler.sendEmptyMessage(count % 3);
							try
							{
								Thread.sleep(500);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
								handler.sendEmptyMessage(-1);
							}
							count++;
						}
						
						handler.sendEmptyMessage(-1);
					}
				}).start();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			toast("文件未找到");
		}
	 }
	 
	 /**
	  * Prepares one picked picture off the UI thread. onPostExecute then adds it to the shared
	  * batch and starts the upload once the whole batch is accounted for.
	  */
	 private class mTask extends AsyncTask<String, Integer, String>
	 {
	   File bmpFile;
	   String result = "";
	   ImsGroupMessage message = new ImsGroupMessage();
	   /**
	    * Batch size passed by SendBmpMessage, parsed in doInBackground.
	    */
	   int nums = 0;
		@Override
		protected String doInBackground(String... params)
		{
			String szSrcFilePath = params[0];
			String position=params[1];
			String num=params[2];
			nums = Integer.parseInt(num);
			
			message = new ImsGroupMessage();
			message.m_ulGroupID = m_grouInfo.m_ulGroupID;
			message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
			if (m_memberItem != null&& m_memberItem.m_szMemberName!=null&& !m_memberItem.m_szMemberName.equals("")) {
				message.m_szFromUserName = m_memberItem.m_szMemberName;

			}else{
				message.m_szFromUserName = m_localUserInfo.m_szNickName;
			}
			message.m_szLinkName = m_localUserInfo.m_szUserName;
			message.m_ulTime = CMTool.getUnixTime();
			message.m_szMessage = "/:<bo";
			message.m_ulFontSize = 9;
			message.m_ulFontColor = 0;
			message.m_ulFontFlag = 0;
			message.m_szFontFace = "宋体";
			message.m_ulBmpCount=1;
			message.m_ulMessageStatus=1L;

			// A bounds-only decode reads the picture size. calculateInSampleSize picks a
			// power-free sample factor against the screen size, and a second decode loads the
			// scaled bitmap.
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(szSrcFilePath, options);
			int ScreenWidth=CMTool.getWindowsWidth(GroupChatActivity.this);
			int ScreenHeighth=CMTool.getWindowsHeight(GroupChatActivity.this);
			options.inSampleSize=calculateInSampleSize(options, ScreenWidth, ScreenHeighth);
			options.inJustDecodeBounds = false;
			Bitmap bmpSrc=BitmapFactory.decodeFile(szSrcFilePath, options);
				
			// The file name joins group, sender, user, time and batch index. The index keeps
			// pictures of one batch taken in the same second from overwriting each other.
			String szBmpName = String.format("%s-%s-%s-%s-%s.bmp", message.m_ulGroupID, message.m_ulFromUserID, m_localUserInfo.m_ulUserID, message.m_ulTime,position);
			bmpFile = new File(CMTool.PIC_DIR + File.separator + szBmpName);

			if (CMTool.SaveBmp(bmpSrc, bmpFile)==true&&bmpFile.exists() == true)
			{
				try
				{
					InputStream bufIS = new BufferedInputStream(new FileInputStream(bmpFile));
					byte[] bytes = new byte[4096];
					
					ByteBuffer bbToSend = ByteBuffer.allocate((int) bmpFile.length());
					int nSize = 0;
					while ((nSize = bufIS.read(bytes)) > 0)
					{
						bbToSend.put(bytes, 0, nSize);
					}
					bufIS.close();
					
					// The saved name, the upload flag and the scaled size are set only after the
					// file was written and read back, and then the message is stored in the
					// database.
					message.m_szResources = szBmpName;
					message.m_bUpload = true;
					message.m_szImageWidth=""+bmpSrc.getWidth();
					message.m_szImageHeight=""+bmpSrc.getHeight();

					DBMgr.InsertGroupMsg(m_application.GetLocalUserID(), message);
					
					return null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A non-empty result marks failure. A save that fails or does not produce the
					// file gives its own message.
					result = "发送失败";
				}
			}
			else
			{
				result = "图片过大，无法发送";
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String resultText)
		{
			super.onPostExecute(resultText);
			// A failed picture is only counted, while a prepared one joins the path and message
			// queues shared by all tasks of the batch.
			if(result.length() > 0){
				toast(result);
				m_nBmpFailed++;
			}
			else{
				m_application.m_GroupMgrImpl.AddImsMessageItem(message);
				m_path.add(bmpFile.getPath());
				m_message.add(message);
			}
				// The upload waits until every picked image is prepared or has failed. The queues
				// are copied and cleared first, so a new batch starts empty.
				if(nums == m_path.size() + m_nBmpFailed){
					
					List<String> path = new ArrayList<String>();
					path.addAll(m_path);
					List<ImsGroupMessage> messages = new ArrayList<ImsGroupMessage>();
					messages.addAll(m_message);
					m_message.clear();
					m_path.clear();
					m_nBmpFailed = 0;
					if(!path.isEmpty())
					UploadFileUtil.UploadGroupChatImage(path,messages, m_application, new ResultStringCallBack(){
						@Override
						public void onSuccess(Map<String, String> map) {
							
						}

						@Override
						public void onFailure(String errorMsg) {
							// The failure callback passes the failed message's time as text. It is
							// parsed as a number to find the local user's message with that time
							// and mark it failed.
							long time = Long.parseLong(errorMsg);
							toast("发送失败");
							for (int i = m_listMessage.size() - 1; i > -1; i--)
							{
								ImsGroupMessage message = m_listMessage.get(i);
								if (message.m_ulTime == time&& message.m_ulFromUserID==m_application.GetLocalUserID())
								{
									message.m_ulMessageStatus = 2L;
									m_adapter.notifyDataSetChanged();
									break;
								}
							}
						}
					} );
				}
				// Only prepared pictures are added to the list, split by ProcessBmpMessage like
				// any other picture message.
				if(result.length() == 0){
				message.m_ulBmpCount = 1;
				if (message.m_ulBmpCount > 0)
				{
					
					m_listMessage.addAll(ProcessBmpMessage(message));
				}
				else
				{
					m_listMessage.add(message);
				}
				m_adapter.notifyDataSetChanged();
				m_editMessage.setText("");
				m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
			}
		}
	 }
	 private class MyViewPagerAdapter extends PagerAdapter {
			 
			//实现要显示的图片数量
			@Override
			public int getCount() {
				// Pages come from m_AllViews, which the emotion click handler fills with exactly
				// three grids.
				return m_AllViews.size();
			}
			//判断是否是原来的那张图片
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			//从ViewPager中删除集合中对应索引的View对象
			@Override
			public void  destroyItem(ViewGroup container, int position, Object object) {

				m_ViewPager.removeView((View)object);
			}
			//将View对象加入到ViewPager中并把View对象返回
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(m_AllViews.get(position),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				return m_AllViews.get(position);
			}

		}
	 /**
	  * Creates the popup on the first call. Later calls only dismiss the existing one.
	  */
	 private void getPopupWindowsInstance() 
	 {
         if(m_PopupWindow !=null)
         {
        	 m_PopupWindow.dismiss();
         return;
         }
         else {
        	 initPopuptWindow();	
		}
	            
	 }
	 
	 private void initPopuptWindow()
	 {
		           
			LayoutInflater inflater = LayoutInflater.from(this);
            // 获取自定义布局文件popup_window的视图
           View popupWindow = inflater.inflate(R.layout.popup_window,null);
      	   m_textCopy = (TextView) popupWindow.findViewById(R.id.text_Copy);
      	   m_textDelete = (TextView) popupWindow.findViewById(R.id.text_delete);
      	   m_textFoward = (TextView) popupWindow.findViewById(R.id.text_forward);
      	   m_layoutDivider=(LinearLayout) popupWindow.findViewById(R.id.layout_divider);
      	   m_layoutDividertwo=(LinearLayout)popupWindow.findViewById(R.id.layout_divider2);
           m_textCopy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Copies the pressed row's displayed text to the clipboard after closing the
				 // popup.
				 m_popTextView.setTextColor(Color.BLACK);
				 DismissPopupWindowInstance();
				
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(m_popTextView.getText());							
			}
        });
           m_textFoward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DismissPopupWindowInstance();
				final ImsGroupMessage message = m_listMessage.get(m_nItem);
				String msg=CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
				
				if (msg.contains("[图片]")) {
					// A picture cannot be forwarded by its text, so the server is asked for the
					// picture's URL by bitmap index and UID. Empty, "error" or "Exception" replies
					// go to the failure path.
					Call<Object> call = UtilHttpRequest.getIContactsResource().repeat(message.m_ulBmpNum, message.m_szUID, "group");
					UtilModel.FetchMap(GroupChatActivity.this, call, new ResultStringCallBack()
					{
						@Override
						public void onSuccess(Map<String, String> map)
						{ 
							String imsgeUrl=map.get("ret");
							if (imsgeUrl!=null&&imsgeUrl.length()>0&&!imsgeUrl.equalsIgnoreCase("error")&&!imsgeUrl.equals("Exception")) {
								// The URL makes the message a forwarded picture: SendMessage and
								// onEventMainThread show a message with m_szHttpData as a picture.
								message.m_szHttpData=imsgeUrl;
								message.m_ulBmpCount=0;
								message.m_szMessage="/:<bo>";
								
								Intent intent = new Intent(GroupChatActivity.this, SelectMemberActivity.class);
								intent.putExtra("ischat", true);
								intent.putExtra("isimage", true);
							   Bundle bundle = new Bundle();
							   bundle.putParcelable("groupmessage", message);				 
							   intent.putExtras(bundle);
							   jumpActivity(intent);
							}else{
								onFailure(null);
							}
						}

						@Override
						public void onFailure(String errorMsg) {
							System.out.println("-------------------error");
						}
					});
					
				}else{
					Intent intent = new Intent(GroupChatActivity.this, SelectMemberActivity.class);
					intent.putExtra("ischat", true);
				   Bundle bundle = new Bundle();
				   bundle.putParcelable("groupmessage", message);				 
				   intent.putExtras(bundle);
				   jumpActivity(intent);
				}
				
			}
        });
           m_textDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DismissPopupWindowInstance();
				new ActionSheetDialog(GroupChatActivity.this)
				.builder()
				.setTitle("删除后将不会出现在您的消息记录中")
				.setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("删除", SheetItemColor.Red,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								final ImsGroupMessage message = m_listMessage.get(m_nItem);
								// Only rows with a server UID can be deleted. Every other row
								// stays in the list.
								if(message.m_szUID!=null) {
								Call<Object> call = UtilHttpRequest.getIContactsResource().DeleteGroupWordByWordId(m_application.GetLocalUserID(), message.m_szUID);
								ContactsViewModel.DeleteUserWordByWordId(GroupChatActivity.this, call, new ResultStringCallBack()
								{
									@SuppressWarnings("rawtypes")
									@Override
									public void onSuccess(Map<String, String> map) {
										// The stored row is deleted only after the server
										// confirms. The list row is removed at once, whatever the
										// server replies.
										DBMgr.DeleteGroupImsMsg(message.m_ulRowID);
										m_adapter.notifyDataSetChanged();
									}

									@Override
									public void onFailure(String errorMsg) {
										
										
									}
								});
								m_listMessage.remove(m_nItem);
								// Removing a row moves the paging offset back by one, matching the
								// increment made when a message is added.
								m_nStartRow=m_nStartRow-1;
								m_adapter.notifyDataSetChanged();
								}
								
							}
						}).show();
			}
           });
           m_PopupWindow= new PopupWindow(popupWindow,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);   
          // A background drawable is set so that touches outside the popup close it, together with
          // setOutsideTouchable.
          m_PopupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景图片
          m_PopupWindow.setOutsideTouchable(true);
          m_PopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        	  
				@Override
				public void onDismiss() {
					m_popTextView.setTextColor(Color.BLACK);
				}
				});           
	}
	 private void DismissPopupWindowInstance()
	 {
		 if(m_PopupWindow !=null){
			 m_PopupWindow.dismiss();
       }  
	 }
	 
	 
	 /**
	  * Returns 1 when the picture fits. Otherwise it divides the shorter side by its limit: 4000
	  * by 3000 against 1080 by 1920 gives round(3000 / 1920) = 2.
	  */
	 public int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
			// 原始图片的宽高
			final int height = options.outHeight;
			final int width = options.outWidth;
			// 初始化压缩比例为1
			int inSampleSize = 1;
			// 判断是否超过限定的大小
			   if (height > reqHeight || width > reqWidth) {
			        // 判断宽度和高度谁的压缩比例大
			        if (width > height) {
			            inSampleSize = Math.round((float) height
			                    / (float) reqHeight);
			        } else {
			            inSampleSize = Math.round((float) width / (float) reqWidth);
			        }
			    }

			    return inSampleSize;
		}
	 
	 /**
	  * Compares canonical paths, which resolve ".." and symbolic links. It walks from the file up
	  * through its parents to the root and returns true when one equals the canonical picture
	  * directory.
	  */
	 private boolean isInPicDir(File file) throws IOException
	 {
		 File base = new File(CMTool.PIC_DIR).getCanonicalFile();
		 for (File f = file.getCanonicalFile(); f != null; f = f.getParentFile())
		 {
			 if (f.equals(base))
			 {
				 return true;
			 }
		 }
		 return false;
	 }
	 
	 /**
	  * Density 2.75 has fractional part "75" and is rescaled, while 1.5 ("5") and 3.0 ("0") keep
	  * the bitmap as it is.
	  */
	 public void ResizeImage(Bitmap bitmap){
			    float scale=getResources().getDisplayMetrics().density;
			    
			    String strScale = String.valueOf(scale);
			    strScale = strScale.substring(strScale.indexOf('.') + 1);
			
			    // 屏幕密度的小数部分有两位及以上时才重新缩放表情图
			    if (strScale.length() >= 2)
			    {
			    	Bitmap BitmapOrg=bitmap; 	
			        int width=BitmapOrg.getWidth(); 	
			        int height=BitmapOrg.getHeight(); 	
			        // The strip keeps its height and becomes 60 heights wide, so each of 60 icons
			        // stays square at height x height.
			        int newWidth=height*60; 	
			        int newHeight=height; 	
			        float scaleWidth=((float)newWidth)/width; 	
			        float scaleHeight=((float)newHeight)/height; 	
			        
			        Matrix matrix = new Matrix(); 
			        matrix.postScale(scaleWidth, scaleHeight); 	
			        Bitmap resizedBitmap=Bitmap.createBitmap(BitmapOrg,0,0,width, height,matrix,true); 
			
			        if (resizedBitmap!=null) {
			        	 m_bitmap=resizedBitmap;
			        }
			    }
			}
	 
	 /**
	  * Resolves img sources for Html.fromHtml. Exceptions are printed and give a null drawable.
	  */
	 Html.ImageGetter m_imgGetter = new Html.ImageGetter()
			{
				@Override  
	            public Drawable getDrawable(String source) 
				{
					Drawable drawable = null;
					try
					{
						Bitmap bmp;
						if(source.endsWith(".bmp"))
						{
							File bmpFile = new File(source);
							
							// Only .bmp files inside the picture directory that exist are decoded,
							// downsampled toward 100 by 75. Any other .bmp path gets the loading
							// placeholder.
							if (isInPicDir(bmpFile) && bmpFile.exists())
							{
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(source, options);
								options.inSampleSize=calculateInSampleSize(options, 100, 75);
								options.inJustDecodeBounds = false;
								bmp = BitmapFactory.decodeFile(source, options);
							}
							else
							{
								bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.chat_pic_loading);
							}
							
							drawable = new BitmapDrawable(bmp);
							drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
							
						}
						else
						{
							// Non-.bmp sources are emotion indexes into the sprite strip. A
							// non-number goes to the exception branch.
							int index = Integer.parseInt(source);
							bmp = Bitmap.createBitmap(m_bitmap, m_bitmap.getHeight()*index, 0, m_bitmap.getHeight(), m_bitmap.getHeight());
							
							drawable = new BitmapDrawable(bmp);
							drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					return drawable;
				}  
			};
     
			
			
		/**
		 * Timer state for pending messages; TIME is the check interval in milliseconds.
		 */
		Handler handler = new Handler();
		private int TIME = 1000;
		
		Runnable runnable = new Runnable()
		{
			@Override     
		    public void run() {
		        try
		        {
		        	// Every second, pending messages older than 10 seconds are marked failed. For
		        	// example, a message sent at time 100 shows the error icon from time 111 on.
		        	for (ImsGroupMessage imsMessage : m_listMessage)
					{
						if (imsMessage.m_ulMessageStatus == 1L)
						{
							if (CMTool.getUnixTime() - imsMessage.m_ulTime > 10)
							{
								imsMessage.m_ulMessageStatus = 2L;
								m_adapter.notifyDataSetChanged();
							}
						}
					}
					// The runnable reposts itself after each pass, so it runs until onDestroy
					// removes it.
					handler.postDelayed(this, TIME);
		        }
		        catch (Exception e)
		        {
		        	e.printStackTrace();
		        }
		    }  
		};                                         
		
		/**
		 * Batch state shared by all mTask instances: saved paths, prepared messages and the
		 * failure count. onPostExecute uploads and clears them when paths plus failures equal the
		 * batch size.
		 */
		private List<String> m_path = new ArrayList<String>();
		private List<ImsGroupMessage> m_message = new ArrayList<ImsGroupMessage>();
		private int m_nBmpFailed = 0;
		
		/**
		 * Adds an event-bus message for this group without sending it, using the same display
		 * steps as SendMessage. Events for other groups, or events arriving before the list
		 * exists, are ignored.
		 */
		@Subscribe  
		public void onEventMainThread(ImRedMessage message) {
			if (m_listMessage != null && message.getGroupMessage().m_ulGroupID == m_ulGroupID)
			{
				handler.postDelayed(runnable, TIME);
				
				if(message.getGroupMessage().m_szHttpData!=null&&message.getGroupMessage().m_szHttpData.length()>0)
				{
					message.getGroupMessage().m_ulBmpCount=1;
				}
				
				if (message.getGroupMessage().m_ulBmpCount > 0)
				{
					
					m_listMessage.addAll(ProcessBmpMessage(message.getGroupMessage()));
				}
				else
				{
					m_listMessage.add(message.getGroupMessage());
				}
				
				m_adapter.notifyDataSetChanged();
				// Counts the added message in the paging offset and total, as SendMessage does.
				m_nStartRow += 1;
				m_nMessageTotal = m_nStartRow;
				
				m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
			}
		}
}
