/*
 * Runs a one-to-one chat screen. It loads the conversation with one peer from the local database
 * and then, page by page, from the server, and shows text, emotion, picture, voice and
 * red-envelope rows in a ListView; it also sends new text, voice and picture messages.
 * m_listMessage holds the rows that MyChatAdapter draws, and ProcessBmpMessage splits each message
 * that carries pictures into separate text and picture rows. m_nStartRow and m_nMessageTotal are
 * paging counters that sending, deleting and history loading all update. Outgoing rows start with
 * status 1 (sending); a MESSAGE_ACK packet sets status 0, and a repeating runnable turns any
 * status-1 row older than 10 seconds into status 2, which shows a retry icon. initViews reads the
 * user info, the online-service flag and the emotion strip that initVariables sets, so it depends
 * on that order.
 */
package cn.galvorix.activity.contacts.user;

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
import android.provider.MediaStore.MediaColumns;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import cn.galvorix.model.ImsMessage;
import cn.galvorix.model.ImsMessageComparator;
import cn.galvorix.model.ImsMessageItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.UploadFileUtil;
import cn.galvorix.utils.VoiceRecorder;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.ActionSheetDialog;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Besides the EventBus handlers near the end, the activity is also an IPacketNotify listener.
 * initVariables registers it and onDestroy removes it, and server commands for the chat arrive
 * through OnC2SReceivedPacket.
 */
public class UserChatActivity extends BaseActivity implements IPacketNotify {

    /**
     * New messages are appended at the end and older history is inserted at index 0, so the bottom
     * row is the newest. A message carrying pictures is never stored here whole, only as the rows
     * ProcessBmpMessage cuts it into.
     */
    private List<ImsMessage> m_listMessage;
    private ImsUserInfo m_localUserInfo; // 本地用户信息
    private ImsUserInfo m_toUserInfo; // 对方用户信息
    private ListView m_listViewChat; // 聊天队列
    private EditText m_editMessage; // 编辑框
    private Button m_btnSend; // 发送按钮
    private Button m_btnRecord; // 录音按钮
    private ImageView m_imageChatMore; // 更多按钮
    private ImageView m_imageVoice;
    private RelativeLayout m_layoutWord;
    private MyEmotionAdapter m_adapterEmotions;
    private LinearLayout m_layoutMore;
    private RelativeLayout m_layoutEmotions;
    private MyApplication m_application;
    private MyChatAdapter m_adapter;
    private MediaPlayer m_mediaPlayer;
    private VoiceRecorder m_voiceRecorder;
    /**
     * Read from the intent; when true, the header button closes this screen instead of opening
     * another profile screen on top of it.
     */
    private boolean m_bIsInfo = false;
    /**
     * Also forced to true in initVariables when the peer id equals Cmd.OnlineUserId; it hides the
     * header button and enables the greeting row added by addOnlineServiceMessage.
     */
    private boolean m_isOlineService; // 是否是在线客服
    /**
     * Toggled by the voice button: true shows the text input row and hides the hold-to-talk
     * button; false does the reverse.
     */
    private boolean m_bIsWordInput = true;
    /**
     * Set while FetchHistoryWord waits for the server so the scroll listener does not request the
     * same page a second time; it is cleared on both success and failure.
     */
    private boolean m_bIsLoading = false;
    /**
     * Flag extra from the intent; the value 1 hides the header info button in initViews.
     */
    private String m_szflag;
    /**
     * Target file handed to the camera app; onActivityResult sends it as a picture once the camera
     * returns RESULT_OK.
     */
    private String m_szCapturePath = null;
    /**
     * Message id from the intent, never null after initViews. It is compared with the newest
     * stored server id to decide whether the local history can be shown or must be reloaded from
     * the server.
     */
    private String m_szMsgId;
    /**
     * Message TextView of the row whose long-press popup is open; the copy action reads its text,
     * and both the copy action and the popup's dismiss listener reset its colour.
     */
    private TextView m_popTextView;
    private TextView m_textCopy;
    private TextView m_textDelete;
    private TextView m_textFoward;
    private PopupWindow m_popupWindow;
    private LinearLayout m_layoutDivider;
    private LinearLayout m_layoutDividertwo;
    /**
     * Offset of the next history page, used by both the database query and the server request.
     * Each sent message adds one and each local delete takes one away, so the offset keeps
     * counting the rows already present.
     */
    private int m_nStartRow;
    /**
     * Number of rows the last FetchChatLog call read from the database.
     */
    private int m_nLocalHistoryCount;
    /**
     * Page size for history requests, set to 10 in initViews.
     */
    private int m_nRowCount;
    /**
     * Adapter position of the row that opened the popup; the forward and delete actions act on the
     * message at this index.
     */
    private int m_nItem;
    /**
     * List size recorded just before a server page is requested, so that the previously top row
     * can stay on screen after older rows are inserted above it.
     */
    private int m_nMessageNum;
    /**
     * Number of messages the paging logic believes exist; the scroll listener keeps requesting
     * pages while m_nStartRow has not passed it.
     */
    private long m_nMessageTotal;
    /**
     * Shared emotion strip of square icons placed side by side, each as wide as the bitmap is
     * tall, so icon i starts at x = height * i.
     */
    private static Bitmap m_bitmap;
    /**
     * Request code for a picture chosen through the system picker, handled in onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 0x1234;
    private ImageView m_image1, m_image2, m_image3;
    private GridView m_gridEmotions, m_gridEmotions1, m_gridEmotions2;
    private ViewPager m_ViewPager;
    /**
     * Pages for the emotion ViewPager; they are refilled with the three emotion grids each time
     * the emotion panel opens.
     */
    private List<View> m_AllViews;
    /**
     * Request code for the camera capture started by getImageFromCamera.
     */
    private static final int RESULT_CAMERA_IMAGE = 0x4321;

    /**
     * Panel with the emotion, album, camera and red-envelope entries; it is inflated on the first
     * tap of the more button and reused afterwards.
     */
    private LinearLayout m_layoutChatMoreMain;

    /**
     * Click payload for one row: the message currently bound to the row and that row's voice icon,
     * so the shared listener knows what was tapped and which icon to animate.
     */
    private class ChatFormClickPram {
        public ImsMessage m_msg;
        public ImageView m_image;
    }

    /**
     * One instance serves every row. The payload is taken from the clicked view's tag, and getView
     * refreshes its message on every bind, so recycled rows never act on a stale message.
     */
    private class ChatFormClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ChatFormClickPram pram = (ChatFormClickPram) v.getTag();
            if (null != pram) {
                ImsMessage imsMsg = pram.m_msg;
                ImageView imageMark = pram.m_image;
                // Picture rows open the full-size viewer. It receives the message id, the picture
                // index and the local file name along with the parcelled message.
                if (null != imsMsg && imsMsg.m_ulBmpCount > 0) {
                    Intent intent = new Intent(UserChatActivity.this, BigImageViewActivity.class);
                    intent.putExtra("msgid", imsMsg.m_szUID);
                    intent.putExtra("bmpnum", imsMsg.m_ulBmpNum);
                    intent.putExtra("resources", imsMsg.m_szResources);
                    intent.putExtra("ischat", true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("message", imsMsg);
                    intent.putExtras(bundle);
                    intent.putExtras(intent);
                    startActivity(intent);
                }

                // Voice clips are cached as RECORD_DIR/from-to-time.amr. When that file is missing
                // the clip is downloaded first, otherwise it is played at once.
                if (null != imsMsg && imsMsg.m_ulAudioCount > 0) {
                    String filePath = String.format("%s/%d-%d-%d.amr", CMTool.RECORD_DIR, imsMsg.m_ulFromUserID,
                            imsMsg.m_ulToUserID, imsMsg.m_ulTime);
                    File picFile = new File(filePath);

                    if (!picFile.exists()) {
                        getChatVoice(imsMsg, imageMark, filePath);
                    } else {
                        palyVoice(imsMsg, imageMark, filePath);
                    }
                }
            }
        }
    }

    private ChatFormClickListener m_chatFormClickListener = new ChatFormClickListener();

    /**
     * Asks the server for the voice data of this message by its id. The reply's ret value holds
     * the clip as Base64; it is decoded, written to filePath and then played, so later taps find
     * the cached file.
     */
    private void getChatVoice(final ImsMessage imsMsg, final ImageView imageMark,
                              final String filePath) {
        Call<Object> call = UtilHttpRequest.getIContactsResource().FetchChatVoice("user", imsMsg.m_szUID);
        ContactsViewModel.FetchChatVoice(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                try {
                    String base64String = map.get("ret");
                    // An empty reply, or one containing the server's error text, is treated as a
                    // missing file and shows a toast instead of writing an unplayable file.
                    if (base64String != null && base64String.length() > 0
                            && !base64String.contains("Execution Error")) {
                        byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
                        // The file is written, flushed and closed before palyVoice runs, because
                        // MediaPlayer reads it from disk by path.
                        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(filePath));
                        outputStream.write(bytes, 0, bytes.length);
                        outputStream.flush();
                        outputStream.close();

                        palyVoice(imsMsg, imageMark, filePath);
                    } else {
                        toast("文件未找到");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    toast("文件未找到");
                }
            }

            @Override
            public void onFailure(String string) {
            }
        });

    }

    /**
     * Toggles playback: a tap while the player is playing stops it; otherwise the player is reset
     * and started on filePath. Either way, a worker thread then animates imageMark until playback
     * ends.
     */
    private void palyVoice(final ImsMessage imsMsg, final ImageView imageMark, String filePath) {
        try {
            // One MediaPlayer is kept for the whole screen and reused for every clip; onStop stops
            // it.
            if (m_mediaPlayer == null) {
                m_mediaPlayer = new MediaPlayer();
            }

            if (m_mediaPlayer.isPlaying()) {
                m_mediaPlayer.stop();
                Log.i("RECORD", "PLAYER   stop");
            } else {
                // reset returns the player to its idle state, which setDataSource needs when the
                // player already held a previous clip.
                m_mediaPlayer.reset();
                m_mediaPlayer.setDataSource(filePath);
                m_mediaPlayer.prepare();
                m_mediaPlayer.start();
                Log.i("RECORD", "PLAYER   playing...");
            }

            // The handler runs on the main looper because the worker thread below may not touch
            // views. What value -1 restores the idle icon and 0 to 2 pick the three animation
            // frames, with separate images for the local user's bubbles and the peer's.
            final Handler handler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        case -1:
                            if (imsMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
                                imageMark.setImageResource(R.mipmap.chatto_voice_playing);
                            } else {
                                imageMark.setImageResource(R.mipmap.chatfrom_voice_playing);
                            }
                            break;
                        case 0:
                            if (imsMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
                                imageMark.setImageResource(R.mipmap.chatto_voice_playing_f1);
                            } else {
                                imageMark.setImageResource(R.mipmap.chatfrom_voice_playing_f1);
                            }
                            break;
                        case 1:
                            if (imsMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
                                imageMark.setImageResource(R.mipmap.chatto_voice_playing_f2);
                            } else {
                                imageMark.setImageResource(R.mipmap.chatfrom_voice_playing_f2);
                            }
                            break;
                        case 2:
                            if (imsMsg.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
                                imageMark.setImageResource(R.mipmap.chatto_voice_playing_f3);
                            } else {
                                imageMark.setImageResource(R.mipmap.chatfrom_voice_playing_f3);
                            }
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }

            };

            // Polls isPlaying every 500 ms and sends count % 3, so the frames cycle 0, 1, 2, 0; a
            // 2-second clip shows about four frames. When the loop ends, -1 restores the idle
            // icon. If this call has just stopped the player, the loop exits at once and only -1
            // is sent.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    int count = 0;
                    while (m_mediaPlayer.isPlaying()) {
                        handler.sendEmptyMessage(count % 3);

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-1);
                        }
                        count++;
                    }
                    handler.sendEmptyMessage(-1);
                }
            }).start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            toast("文件未找到");
        }
    }

    /**
     * Batch state shared by every mTask of one pick: the saved files, their messages and, in
     * m_nBmpFailed, the number that failed. It accumulates until every picture of the batch has
     * finished one way or the other.
     */
    private List<String> m_path = new ArrayList<String>();
    private List<ImsMessage> m_message = new ArrayList<ImsMessage>();
    private int m_nBmpFailed = 0;

    /**
     * Prepares one outgoing picture off the main thread. The params are the source path, the index
     * within the batch and the batch size. doInBackground scales, saves and stores the picture;
     * onPostExecute runs on the main thread, shows the row and joins the batch upload.
     */
    private class mTask extends AsyncTask<String, Integer, String> {
        File bmpFile;
        /**
         * Stays empty on success; any text here is the toast to show, and it marks this picture as
         * failed in onPostExecute.
         */
        String result = "";
        ImsMessage message = new ImsMessage();
        int nums = 0;

        @Override
        protected String doInBackground(String... params) {
            String szSrcFilePath = params[0];
            String position = params[1];
            String num = params[2];
            nums = Integer.parseInt(num);

            message.m_ulToUserID = m_toUserInfo.m_ulUserID;
            message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
            message.m_ulTime = CMTool.getUnixTime();
            // The body is the bare picture marker. ProcessBmpMessage splits it into two empty
            // parts with one picture between them, so the message becomes exactly one picture row
            // with index 0.
            message.m_szMessage = "/:<bo>";
            message.m_ulFontSize = 0x09;
            message.m_ulFontColor = 0;
            message.m_ulFontFlag = 0;
            message.m_szFontFace = "宋体";
            message.m_ulBmpCount = 1;
            // Status 1 is the sending state, which getView draws with a spinner.
            message.m_ulMessageStatus = 1;

            // The first pass reads only the dimensions, so the sample factor can be chosen before
            // any pixels are decoded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(szSrcFilePath, options);
            // 根据屏幕尺寸获取图片要缩放的比
            int screenWidth = CMTool.getWindowsWidth(UserChatActivity.this);
            int screenHeight = CMTool.getWindowsHeight(UserChatActivity.this);
            // 计算inSampleSize的值
            options.inSampleSize = CalculateInSampleSize(options, screenWidth, screenHeight);
            // The second pass decodes the pixels at the reduced size chosen above.
            options.inJustDecodeBounds = false;
            Bitmap bmpSrc = BitmapFactory.decodeFile(szSrcFilePath, options);

            // 存储图像
            String szBmpName = String.format("%s-%s-%s-%s.bmp", message.m_ulFromUserID, message.m_ulToUserID,
                    message.m_ulTime, position);
            // The name from-to-time-index keeps the pictures of one batch apart even when several
            // are stamped in the same second; the third picture of a batch uses index 2.
            bmpFile = new File(CMTool.PIC_DIR + File.separator + szBmpName);
            // When SaveBmp fails or leaves no file, the oversize toast is shown and the picture
            // counts as failed.
            if (CMTool.SaveBmp(bmpSrc, bmpFile) && bmpFile.exists()) {
                try {
                    InputStream bufIS = new BufferedInputStream(new FileInputStream(bmpFile));
                    byte[] bytes = new byte[4096];
                    int length = 0;
                    ByteBuffer bbToSend = ByteBuffer.allocate((int) bmpFile.length());
                    while ((length = bufIS.read(bytes)) > 0) {
                        bbToSend.put(bytes, 0, length);
                    }

                    bufIS.close();

                    // The local file name, width and height travel with the message, so the row
                    // can show the local copy at the right size before the upload finishes.
                    message.m_szResources = szBmpName;
                    message.m_szImageWidth = "" + bmpSrc.getWidth();
                    message.m_szImageHeight = "" + bmpSrc.getHeight();

                    // 存入本地数据库
                    DBMgr.InsertImsMsg(m_application.GetLocalUserID(), message);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "发送失败";
                }
            } else {
                result = "图片过大，无法发送";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The failure path counts toward the batch total so the upload below can still start
            // when some pictures could not be prepared.
            if (result.length() > 0) {
                toast(result);
                m_nBmpFailed++;
            } else {
                // On success the message goes to m_IMCImpl's recent items and is queued, with its
                // file, for the batch upload.
                m_application.m_IMCImpl.AddImsMessageItem(message);
                m_path.add(bmpFile.getPath());m_message.add(message);
            }
                // The batch upload starts only after every selected picture is prepared or has
                // failed. nums is the count of pictures sent to this task.
                if (nums == m_path.size() + m_nBmpFailed) {
                    // Copies are taken and the shared lists cleared before uploading, so a new
                    // pick starts empty while this upload is still running. For 3 picks with 2
                    // saved and 1 failed, the last task to finish sees 2 + 1 == 3 and uploads the
                    // two saved files.
                    List<String> path = new ArrayList<>();
                    path.addAll(m_path);
                    List<ImsMessage> messages = new ArrayList<>();
                    messages.addAll(m_message);
                    m_message.clear();
                    m_path.clear();
                    m_nBmpFailed = 0;
                    // When every picture of the batch failed, nothing is uploaded.
                    if (!path.isEmpty())
                    UploadFileUtil.UploadChatImage(path, messages, m_application, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                        }

                        @Override
                        public void onFailure(String string) {
                            // The failure text is the timestamp of the message that failed. The
                            // newest local message with that time is marked status 2, so its row
                            // shows the retry icon.
                            long time = Long.parseLong(string);

                            toast("发送失败");

                            for (int i = m_listMessage.size() - 1; i > -1; i--) {
                                ImsMessage message = m_listMessage.get(i);

                                if (message.m_ulTime == time && message.m_ulFromUserID == m_application.GetLocalUserID()) {
                                    message.m_ulMessageStatus = 2;
                                    m_adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    });
                }
            // A successful picture also joins the list immediately with status 1, before the
            // upload ends, and the list scrolls to the bottom with the input cleared.
            if (result.length() == 0) {
                message.m_ulBmpCount = 1;
                if (message.m_ulBmpCount > 0) {
                    m_listMessage.addAll(ProcessBmpMessage(message));
                } else {
                    m_listMessage.add(message);
                }
                m_adapter.notifyDataSetChanged();

                m_editMessage.setText("");
                m_listViewChat.setSelection(m_listViewChat.getCount() - 1);

            }
        }
    }

    // 处理图像
    public int CalculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 获取图像的原始宽高
        int height = options.outHeight;
        // Returns the decode sample factor. It is 1 when the picture fits reqWidth x reqHeight;
        // otherwise the shorter side is divided by the matching target side and rounded. For
        // 4000x3000 against 1080x1920, 3000 > 1920 and width is the larger side, so round(3000 /
        // 1920) = round(1.56) = 2, halving each side.
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算实际宽高和目标宽高的比
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Single-picture send, used for the camera, the system picker and retries. It runs a
     * one-picture batch with index 0 and size 1.
     */
    private void SendBmpMessage(final String szSrcFilePath) {
        SendBmpMessage(szSrcFilePath, 0, 1);
        m_nMessageTotal = m_nStartRow;
    }

    /**
     * The index and batch size are passed to mTask as strings. m_nStartRow grows once per picture
     * now, because the row will exist once the task finishes.
     */
    private void SendBmpMessage(final String szSrcFilePath, int position, int num) {
        new mTask().execute(szSrcFilePath, position + "", num + "");
        m_nStartRow += 1;
        m_nMessageTotal = m_nStartRow;
    }

    /**
     * Registered as the recorder's callback in initViews. method reads the last recording into
     * memory and builds a voice message whose m_ulAudioCount is the clip length in seconds and
     * whose text is a fixed fallback. It then sends the message through SendMessage.
     */
    private class MyRecorderCallBack implements VoiceRecorder.RecorderCallBack {
        @Override
        public void method() {
            File fileRecord = m_voiceRecorder.GetLastRecordFile();
            if (null != fileRecord) {
                try {
                    InputStream bufIS = new BufferedInputStream(new FileInputStream(fileRecord));
                    byte[] bytes = new byte[2048];
                    int length = 0;
                    // The buffer is sized to the file length, and the whole file is read into it
                    // and attached as m_data.
                    ByteBuffer bbToSend = ByteBuffer.allocate((int) fileRecord.length());
                    while ((length = bufIS.read(bytes)) > 0) {
                        bbToSend.put(bytes, 0, length);
                    }

                    bufIS.close();

                    ImsMessage message = new ImsMessage();
                    message.m_ulToUserID = m_toUserInfo.m_ulUserID;
                    message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
                    message.m_ulTime = CMTool.getUnixTime();
                    message.m_szMessage = "对方给您发送了语音，请升级到最新版本支持语音功能";
                    message.m_ulFontSize = 0x09;
                    message.m_ulFontColor = 0;
                    message.m_ulFontFlag = 0;
                    message.m_szFontFace = "宋体";
                    message.m_ulAudioCount = m_voiceRecorder.GetLastTimeInSec();
                    // 将文件内容转换为字节流
                    message.m_data = bbToSend;
                    // A copy named from-to-time.amr is made so that a later tap finds the clip
                    // under the same pattern ChatFormClickListener builds, while temp.amr is free
                    // for the next recording.
                    CMTool.CopyFile(fileRecord.getAbsolutePath(), String.format("%s/%d-%d-%d.amr", fileRecord.getParent(),
                            m_localUserInfo.m_ulUserID, m_toUserInfo.m_ulUserID, message.m_ulTime));

                    SendMessage(message);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    toast("发送失败");
                } catch (IOException e) {
                    e.printStackTrace();
                    toast("发送失败");
                }
            }
        }
    }

    /*聊天列表适配器*/
    public class MyChatAdapter extends BaseAdapter {
        /**
         * Draws m_listMessage. getView binds one message per row, chooses the local or the peer
         * layout, picks bubble, voice, picture or red-envelope content, and wires the row's click
         * and long-press actions.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return m_listMessage.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are message timestamps.
            return m_listMessage.get(position).m_ulTime;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ImsMessage message = m_listMessage.get(position);
            holder = null;

            // A new row is inflated, its views are looked up, and one ChatFormClickPram tied to
            // the voice icon is attached as the bubble's tag. Recycled rows reuse all of this, so
            // only m_msg needs updating below.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.user_chat_list,
                        null);
                // 头像
                holder.m_viewUserHeader = (ImageView) convertView.findViewById(R.id.view_header);
                // 消息
                holder.m_textMessage = (TextView) convertView.findViewById(R.id.text_message);
                // 图片消息
                holder.m_imageMessage = (ImageView) convertView.findViewById(R.id.image_message);

                holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                // 发送红包人
                holder.m_textRedName = (TextView) convertView.findViewById(R.id.text_red_name);
                // 红包留言
                holder.m_textRedTitle = (TextView) convertView.findViewById(R.id.text_title);
                // 语音
                holder.m_imageVoice = (ImageView) convertView.findViewById(R.id.image_voice);
                // 文字聊天
                holder.m_layoutChatForm = (LinearLayout) convertView.findViewById(R.id.layout_chatform);
                // 红包聊天
                holder.m_layoutRed = (LinearLayout) convertView.findViewById(R.id.layout_red);
                // 红包留言布局
                holder.m_layoutRedTitle = (RelativeLayout) convertView.findViewById(R.id.layout_title);
                // 文字聊天放文字
                holder.m_layoutChatFormText = (LinearLayout) convertView.findViewById(R.id.layout_chatform_text);
                // 进度条
                holder.m_ProgressBar = (ProgressBar) convertView.findViewById(R.id.image_progress);
                // 发送过程中的图
                holder.m_sendProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_send);
                // 消息发送失败
                holder.m_imageSendError = (ImageView) convertView.findViewById(R.id.image_send_error);

                // 点击取图片信息
                holder.m_pram = new ChatFormClickPram();
                holder.m_pram.m_image = holder.m_imageVoice;
                holder.m_layoutChatForm.setTag(holder.m_pram);
                holder.m_layoutChatForm.setOnClickListener(m_chatFormClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.m_pram.m_msg = message;
            holder.m_textMessage.setLinksClickable(true);

            // 获取时间戳
            String szTimeMarkCurrent = CMTool.getFormatedTime(m_listMessage.get(position).m_ulTime);

            // 当前消息是第一条
            if (position == 0) {
                // 显示时间戳
                holder.m_textTime.setText(szTimeMarkCurrent);
                holder.m_textTime.setVisibility(View.VISIBLE);
            } else {
                // 获取上一条消息的时间戳
                String szTimeMarkPrevious = CMTool.getFormatedTime(m_listMessage.get(position - 1).m_ulTime);
                // 与上一条相比较 如果不一致则显示时间戳
                if (!szTimeMarkCurrent.equals(szTimeMarkPrevious)) {
                    // 显示时间戳
                    holder.m_textTime.setText(szTimeMarkCurrent);
                    holder.m_textTime.setVisibility(View.VISIBLE);
                } else {
                    // 隐藏时间戳
                    holder.m_textTime.setVisibility(View.GONE);
                }
            }

            // Rows are recycled between the local and peer sides. Each side therefore clears the
            // opposite rule with addRule(rule, 0) before setting its own; otherwise a row last
            // used for the other side would keep both alignments.
            RelativeLayout.LayoutParams paramOfHeader = (RelativeLayout.LayoutParams) holder.m_viewUserHeader.getLayoutParams();
            RelativeLayout.LayoutParams paramOfMessage = (RelativeLayout.LayoutParams) holder.m_layoutChatForm.getLayoutParams();
            RelativeLayout.LayoutParams paramOfSend = (RelativeLayout.LayoutParams) holder.m_sendProgressBar.getLayoutParams();
            RelativeLayout.LayoutParams paramOfSendError = (RelativeLayout.LayoutParams) holder.m_imageSendError.getLayoutParams();
            RelativeLayout.LayoutParams paramOfRed = (RelativeLayout.LayoutParams) holder.m_layoutRed.getLayoutParams();
            LinearLayout.LayoutParams paramOfRedName = (LinearLayout.LayoutParams) holder.m_textRedName.getLayoutParams();
            LinearLayout.LayoutParams paramOfRedTitle = (LinearLayout.LayoutParams) holder.m_layoutRedTitle.getLayoutParams();

			/*
             * 根据发送方ID与当前用户ID的比较，决定该消息是属于发送方还是接收方
			 */
            // 消息来自本地用户发送
            if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
                // 设置发送方姓名
                holder.m_textName.setText(m_localUserInfo.m_szNickName);
                // 设置发送方名字不可见
                holder.m_textName.setVisibility(View.GONE);
                // 设置本地用户头像
                ImageLoaderUtil.setHeader(holder.m_viewUserHeader, m_localUserInfo);
                // 设置发送方头像布局位置
                paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.m_viewUserHeader.setLayoutParams(paramOfHeader);
                // 设置发送方消息布局位置
                paramOfMessage.addRule(RelativeLayout.RIGHT_OF, 0);
                paramOfMessage.addRule(RelativeLayout.LEFT_OF, R.id.view_header);
                // Fixed pixel margins keep a 100 px gap on the far side, so a bubble never spans
                // the whole row.
                paramOfMessage.setMargins(100, 0, 10,
                        0);
                holder.m_layoutChatForm.setLayoutParams(paramOfMessage);
                // 设置发送方消息背景
                holder.m_layoutChatForm.setBackgroundResource(R.drawable.selector_chatform_to);
                holder.m_layoutChatForm.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                // 设置发送方红包布局位置
                paramOfRed.addRule(RelativeLayout.RIGHT_OF, 0);
                paramOfRed.addRule(RelativeLayout.LEFT_OF, R.id.view_header);
                paramOfRed.setMargins(100, 0, 10,
                        0);
                holder.m_layoutRed.setLayoutParams(paramOfRed);
                // 设置发送方红包位置
                holder.m_layoutRed.setBackgroundResource(R.mipmap.redbag_right);
                // 设置发送方名字位置
                paramOfRedName.setMargins(22, CMTool.dip2px(20), 0, 0);
                holder.m_textRedName.setLayoutParams(paramOfRedName);
                // 设置发送方留言位置
                paramOfRedTitle.setMargins(0, CMTool.dip2px(10), 15, 0);
                holder.m_layoutRedTitle.setLayoutParams(paramOfRedTitle);

                // 设置发送过程中的图片位置
                paramOfSend.addRule(RelativeLayout.RIGHT_OF, 0);
                paramOfSend.addRule(RelativeLayout.LEFT_OF, R.id.layout_chatform);
                // The negative right margin pulls the spinner and the error icon into the space
                // beside the bubble.
                paramOfSend.rightMargin = -90;
                paramOfSend.bottomMargin = 20;
                paramOfSend.width = CMTool.dip2px(UserChatActivity.this, 25);
                paramOfSend.height = CMTool.dip2px(UserChatActivity.this, 25);
                holder.m_sendProgressBar.setLayoutParams(paramOfSend);

                // 设置发送失败图片位置
                paramOfSendError.addRule(RelativeLayout.RIGHT_OF, 0);
                paramOfSendError.addRule(RelativeLayout.LEFT_OF, R.id.layout_chatform);
                paramOfSendError.rightMargin = -90;
                paramOfSendError.bottomMargin = 20;
                paramOfSendError.width = CMTool.dip2px(UserChatActivity.this, 25);
                paramOfSendError.height = CMTool.dip2px(UserChatActivity.this, 25);
                holder.m_imageSendError.setLayoutParams(paramOfSendError);

                // Status 1 shows the spinner, 2 the retry icon, and any other value (0 after
                // MESSAGE_ACK) shows neither.
                if (message.m_ulMessageStatus == 1) {
                    holder.m_sendProgressBar.setVisibility(View.VISIBLE);
                    holder.m_imageSendError.setVisibility(View.GONE);
                } else if (message.m_ulMessageStatus == 2) {
                    holder.m_imageSendError.setVisibility(View.VISIBLE);
                    holder.m_sendProgressBar.setVisibility(View.GONE);
                } else {
                    holder.m_imageSendError.setVisibility(View.GONE);
                    holder.m_sendProgressBar.setVisibility(View.GONE);
                }

                // Retry deletes the old database row and sends the message again according to its
                // kind, then removes the list entry at position. For text and voice, SendMessage
                // appends the same object at the end first, so removing the old index leaves it
                // once, at the bottom.
                holder.m_imageSendError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DBMgr.DeleteUserImsMsg(message.m_ulRowID);
                        if (message.m_ulBmpCount > 0) {
                            // Picture retry reuses the saved local file through a new one-picture
                            // mTask.
                            SendBmpMessage(CMTool.PIC_DIR + File.separator + message.m_szResources);
                        } else if (message.m_ulAudioCount > 0) {
                            String filePath = String.format("%s/%d-%d-%d.amr", CMTool.RECORD_DIR, message.m_ulFromUserID,
                                    message.m_ulToUserID, message.m_ulTime);//查找语音
                            // The voice file is copied under the new timestamp, so the resent
                            // message and its cached clip keep matching names.
                            message.m_ulTime = CMTool.getUnixTime();
                            String fileCopyPath = String.format("%s/%d-%d-%d.amr",
                                    CMTool.RECORD_DIR, message.m_ulFromUserID, message.m_ulToUserID, message.m_ulTime);
                            // 生成发送语音
                            try {
                                CMTool.CopyFile(filePath, fileCopyPath);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File fileRecord = new File(fileCopyPath);
                            if (fileRecord == null)
                                return;

                            try {
                                InputStream bufIS = new BufferedInputStream(new FileInputStream(fileRecord));
                                byte[] bytes = new byte[2048];
                                int length = 0;
                                ByteBuffer bbToSend = ByteBuffer.allocate((int) fileRecord.length());
                                while ((length = bufIS.read(bytes)) > 0) {
                                    bbToSend.put(bytes, 0, length);
                                }
                                bufIS.close();
                                // 将文件内容转换为字节流
                                message.m_data = bbToSend;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            SendMessage(message);
                        } else {
                            // Text retry only restamps the time before sending again.
                            message.m_ulTime = CMTool.getUnixTime();
                            SendMessage(message);
                        }
                        m_listMessage.remove(position);
                        m_adapter.notifyDataSetChanged();
                    }
                });


            }
            // 消息来自对话方发送
            else {
                // 设置接收方名字
                holder.m_textName.setText(m_toUserInfo.m_szNickName);
                holder.m_textName.setGravity(Gravity.LEFT);
                holder.m_textName.setVisibility(View.VISIBLE);
                // 设置对方用户头像
                ImageLoaderUtil.setHeader(holder.m_viewUserHeader, m_toUserInfo);
                // 设置接收方头像布局位置
                paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                paramOfHeader.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                holder.m_viewUserHeader.setLayoutParams(paramOfHeader);
                // 设置接收方消息布局位置
                paramOfMessage.addRule(RelativeLayout.LEFT_OF, 0);
                paramOfMessage.addRule(RelativeLayout.RIGHT_OF, R.id.view_header);
                paramOfMessage.setMargins(10, 10, 100,
                        0);
                holder.m_layoutChatForm.setLayoutParams(paramOfMessage);
                holder.m_layoutChatForm.setLayoutParams(paramOfMessage);
                // 设置接收方消息背景
                holder.m_layoutChatForm.setBackgroundResource(R.drawable.selector_chatform_from);
                holder.m_layoutChatForm.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                // 设置接收方红包布局位置
                paramOfRed.addRule(RelativeLayout.LEFT_OF, 0);
                paramOfRed.addRule(RelativeLayout.RIGHT_OF, R.id.view_header);
                paramOfRed.setMargins(10, 10,
                        100, 0);
                holder.m_layoutRed.setBackgroundResource(R.mipmap.redbag_left);
                holder.m_layoutRed.setLayoutParams(paramOfRed);
                // 设置接收方名字位置
                paramOfRedName.setMargins(32, CMTool.dip2px(20), 0, 0);
                holder.m_textRedName.setLayoutParams(paramOfRedName);
                // 设置接收方留言位置
                paramOfRedTitle.setMargins(136, CMTool.dip2px(10), 0, 0);
                holder.m_layoutRedTitle.setLayoutParams(paramOfRedTitle);

                // Incoming rows never show send status.
                holder.m_imageSendError.setVisibility(View.GONE);
                holder.m_sendProgressBar.setVisibility(View.GONE);
            }
            //获取信息
            if (message.m_ulRedenvelopeID > 0) {
                // A red envelope id above 0 replaces the bubble with the envelope card and shows
                // the envelope's remark.
                holder.m_layoutRed.setVisibility(View.VISIBLE);
                holder.m_layoutChatForm.setVisibility(View.GONE);
                holder.m_textRedTitle.setText(message.m_szRemark);
            } else {
                holder.m_layoutRed.setVisibility(View.GONE);
                holder.m_layoutChatForm.setVisibility(View.VISIBLE);
                if (message.m_ulAudioCount > 0) {
                    // The duration is shown as seconds followed by a double quote mark; a 7-second
                    // clip reads 7".
                    holder.m_textMessage.setText(String.format("%d\"", message.m_ulAudioCount));
                    holder.m_imageVoice.setVisibility(View.VISIBLE);
                    holder.m_textMessage.setVisibility(View.VISIBLE);
                    holder.m_imageMessage.setVisibility(View.GONE);
                    if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID) {
                        holder.m_imageVoice.setImageResource(R.mipmap.chatto_voice_playing);
                    } else {
                        holder.m_imageVoice.setImageResource(R.mipmap.chatfrom_voice_playing);
                    }
                } else {
                    // 获取消息
                    String szMsg = CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
                    // The picture placeholder produced by the emotion replacement marks picture
                    // rows. The view is sized from the stored width and height; when either is
                    // missing or unparseable it falls back to 150 dp, and the result passes
                    // through CMTool.compressionImage.
                    if (szMsg.contains("[图片]")) {
                        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.m_imageMessage.getLayoutParams();
                        int imageWidth = 0;
                        int imageHeight = 0;
                        try {
                            imageWidth = Integer.parseInt(message.m_szImageWidth);
                            imageHeight = Integer.parseInt(message.m_szImageHeight);
                        } catch (Exception e) {
                            imageWidth = 0;
                        }

                        if (imageWidth == 0) {
                            imageWidth = CMTool.dip2px(150);
                        }
                        if (imageHeight == 0) {
                            imageHeight = CMTool.dip2px(150);
                        }

                        int[] result = CMTool.compressionImage(150,
                                150, imageWidth, imageHeight);
                        imageParams.width = result[0];
                        imageParams.height = result[1];
                        holder.m_imageMessage.setLayoutParams(imageParams);
                        holder.m_imageMessage.setVisibility(View.VISIBLE);
                        holder.m_textMessage.setVisibility(View.GONE);

                        // A local copy under PIC_DIR is preferred. Otherwise the image URL is
                        // built from the message id, the picture index and the view size.
                        if (message.m_szResources != null && message.m_szResources.length() > 0) {
                            String url = null;
                            if (!(new File(CMTool.PIC_DIR + File.separator + message.m_szResources).exists())) {
                                url = ImageLoaderUtil.GetChatImageUrl(message.m_szUID, "user", message.m_ulBmpNum, imageParams.width, imageParams.height);
                                ImageLoaderUtil.defaultImage(holder.m_imageMessage, url, R.mipmap.default_chat_bg);
                            } else {
                                url = "file://" + CMTool.PIC_DIR + File.separator + message.m_szResources;
                                ImageLoaderUtil.defaultImage(holder.m_imageMessage, url, R.mipmap.default_chat_bg);
                            }
                        } else {
                            String url = ImageLoaderUtil.GetChatImageUrl(message.m_szUID, "user", message.m_ulBmpNum, imageParams.width, imageParams.height);
                            ImageLoaderUtil.defaultImage(holder.m_imageMessage, url, R.mipmap.default_chat_bg);
                        }
                    } else {
                        holder.m_imageMessage.setVisibility(View.GONE);
                        holder.m_textMessage.setVisibility(View.VISIBLE);
                        // Other text is rendered as HTML, and emotion and picture img tags are
                        // resolved by m_imgGetter.
                        holder.m_textMessage.setText(Html.fromHtml(szMsg, m_imgGetter, null));
                    }

                    holder.m_imageVoice.setVisibility(View.GONE);
                    holder.m_textMessage.setLinksClickable(false);
                }
            }

            // Long press: copy appears only for plain text rows, forward for non-voice rows, and
            // delete is never hidden, so voice rows offer delete alone.
            holder.m_layoutChatForm.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    m_popTextView = getTextView(position);
                    String msg = CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
                    if (msg != null) {
                        if (message.m_ulAudioCount > 0) {
                            m_textCopy.setVisibility(View.GONE);
                            m_layoutDivider.setVisibility(View.GONE);
                            m_textFoward.setVisibility(View.GONE);
                            m_layoutDividertwo.setVisibility(View.GONE);
                        } else {
                            if (msg.contains("[图片]") || msg.contains("<img src=")) {
                                m_textCopy.setVisibility(View.GONE);
                                m_layoutDivider.setVisibility(View.GONE);
                            } else {
                                m_textCopy.setVisibility(View.VISIBLE);
                                m_layoutDivider.setVisibility(View.VISIBLE);
                            }
                            m_textFoward.setVisibility(View.VISIBLE);
                            m_layoutDividertwo.setVisibility(View.VISIBLE);
                        }
                    }
                    m_nItem = position;
                    // Shows the popup above the bubble by offsetting it upward by the bubble's
                    // height plus 60 px.
                    int height = v.getHeight();
                    // 弹出窗口
                    m_popupWindow.showAsDropDown(v, 0, -height - 60);
                    return true;
                }
            });

            // Tapping the peer's avatar opens their profile with request code 20, the code
            // onActivityResult checks before reloading history.
            holder.m_viewUserHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (message.m_ulFromUserID != m_localUserInfo.m_ulUserID) {
                        Intent intent = new Intent(UserChatActivity.this, UserInfosActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("cn.zhenghe.ImsUserInfo", m_toUserInfo);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 20);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            });

            // Only envelopes sent by the peer can be opened. The progress dialog stays up until
            // CatchRedbag or showRed dismisses it.
            holder.m_layoutRed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (message.m_ulFromUserID != m_localUserInfo.m_ulUserID) {
                        CMTool.progressDialogShow(UserChatActivity.this, "请稍候...", false);
                        CatchRedbag(message);
                    }
                }
            });

            return convertView;
        }

        /**
         * Maps an adapter position to its on-screen child by subtracting the first visible
         * position: position 12 with 9 first visible is child 3. A position above the first
         * visible row yields null.
         */
        public TextView getTextView(int itemIndex) {
            TextView m_textMessage = null;
            int visiblePosition = m_listViewChat.getFirstVisiblePosition();
            if (itemIndex - visiblePosition >= 0) {
                View view = m_listViewChat.getChildAt(itemIndex - visiblePosition);
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.m_textMessage = (TextView) view.findViewById(R.id.text_message);
                m_textMessage = holder.m_textMessage;
            }
            return m_textMessage;
        }

        public final class ViewHolder {
            // 用户头像
            ImageView m_viewUserHeader;
            // 用户消息
            TextView m_textMessage;
            // 用户图像
            ImageView m_imageMessage;
            // 时间戳
            TextView m_textTime;
            // 用户名字
            TextView m_textName;
            // 红包
            LinearLayout m_layoutRed;
            // 红包发送方
            TextView m_textRedName;
            // 红包题目
            TextView m_textRedTitle;
            // 聊天对话
            LinearLayout m_layoutChatForm, m_layoutChatFormText;
            // 进度对话框
            ProgressBar m_ProgressBar;
            // 聊天更新时的进度对话框
            ProgressBar m_sendProgressBar;
            // 留言标题
            RelativeLayout m_layoutRedTitle;
            // 聊天对话框的图标点击事件
            ChatFormClickPram m_pram;
            // 发送消息失败的图标
            ImageView m_imageSendError;
            // 聊天语音
            ImageView m_imageVoice;

        }
    }

    /**
     * Shows one page of 21 cells: 20 emotions plus a delete key in cell 20. Cell position on page
     * pageNum maps to strip index position + pageNum * 20, so page 0 covers 0 to 19, page 1 covers
     * 20 to 39 and page 2 covers 40 to 59.
     */
    private class MyEmotionAdapter extends BaseAdapter {

        private int pageNum = 0;
        private final int TOTAL_NUM = 21;

        public MyEmotionAdapter(int num) {
            pageNum = num;
        }

        @Override
        public int getCount() {
            return TOTAL_NUM;
        }

        @Override
        public Object getItem(int position) {
            // Ignores the page and indexes m_emotionChian directly, so callers must pass the
            // global index.
            return CMTool.m_emotionChian[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            ImageView m_image;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (null == convertView) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.popup_chat_emotions_grid_item, null);
                holder.m_image = (ImageView) convertView.findViewById(R.id.image_emotions_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Cell 20 is the delete key on every page; getEmotion's click handler treats it as
            // backspace.
            if (position == 20) {
                holder.m_image.setImageResource(R.mipmap.facedelete);
            } else {
                // Page 1, cell 5 gives 5 + 21 - 1 = 25.
                int i = position + (pageNum * 21) - pageNum;
                // Crops the square icon that starts at x = height * i out of the shared strip.
                Bitmap pic = Bitmap.createBitmap(m_bitmap, m_bitmap.getHeight() * i, 0, m_bitmap.getHeight(),
                        m_bitmap.getHeight());
                holder.m_image.setImageBitmap(pic);
            }

            return convertView;
        }
    }

    /**
     * Resolves img sources in message HTML. Names ending in .bmp are local pictures, decoded only
     * when the file lies inside PIC_DIR and exists, sampled toward 100x75, with a loading image
     * otherwise. Any other source is parsed as a strip index, and any failure returns a null
     * drawable.
     */
    Html.ImageGetter m_imgGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                if (source.endsWith(".bmp")) {
                    File bmpFile = new File(source);
                    Bitmap bmp;
                    if (isInPicDir(bmpFile) && bmpFile.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(source, options);
                        options.inSampleSize = CalculateInSampleSize(options, 100, 75);
                        options.inJustDecodeBounds = false;
                        bmp = BitmapFactory.decodeFile(source, options);
                    } else {
                        bmp = BitmapFactory
                                .decodeResource(getResources(), R.mipmap.chat_pic_loading);
                    }
                    drawable = new BitmapDrawable(bmp);
                    drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                } else {
                    int index = Integer.parseInt(source);
                    Bitmap pic = Bitmap.createBitmap(m_bitmap, m_bitmap.getHeight() * index, 0, m_bitmap.getHeight(),
                            m_bitmap.getHeight());
                    drawable = new BitmapDrawable(pic);
                    drawable.setBounds(0, 0, pic.getWidth(), pic.getHeight());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    };

    /**
     * Compares canonical paths, so dot-dot segments and links are resolved first. Appending the
     * separator keeps a sibling folder such as pics2 from matching pics.
     */
    private boolean isInPicDir(File file) {
        try {
            String base = new File(CMTool.PIC_DIR).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Dispatches server packets by namespace and command: IM packets update messages, the peer's
     * profile or the friendship, and the screen's own namespace carries the picture-download
     * signal.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {

        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("MESSAGE") || szCmd.equals("FETCH_LEAVEWORD")) {
                OnMessage(InCmdPacket);
            } else if (szCmd.equals("DELETE_FRIEND")) {
                OnDeleteFriend(InCmdPacket);
            } else if (szCmd.equals("SET_USERINFO")) {
                OnSetUserInfo(InCmdPacket);
            } else if (szCmd.equals("UPDATE_USER_STATUS")) {
                OnUpdateUserStatus(InCmdPacket);
            } else if (szCmd.equals("FETCH_HISTORYWORD")) {
                OnFetchHistoryWord(InCmdPacket);
            } else if (szCmd.equals("FETCH_HISTORYWORD_END")) {
                OnFetchHistoryWordEnd(InCmdPacket);
            } else if (szCmd.equals("MESSAGE_ACK")) {
                // MESSAGE_ACK: the newest local message whose row id equals the ack attribute gets
                // its server id and status 0, which clears its spinner. The search runs from the
                // end, so recent sends are found first.
                for (int i = m_listMessage.size() - 1; i > -1; i--) {
                    ImsMessage message = m_listMessage.get(i);

                    if (message.m_ulFromUserID == m_localUserInfo.m_ulUserID
                            && message.m_ulRowID == InCmdPacket.GetAttribUL("ack")) {
                        message.m_szUID = InCmdPacket.GetAttrib("msgid");
                        message.m_ulMessageStatus = 0;
                        m_adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (szXNS.equals("USER_CHAT_ACTIVITY")) {
            if (szCmd.equals("BMP_DOWNLOAD_FINISH")) {
                // Picture downloads redraw the rows while keeping the first visible row in place.
                OnInnerPacket();
            }
        }

    }

    private void OnUpdateUserStatus(CmdPacket inCmdPacket) {
        long ulUserID = inCmdPacket.GetFromUID();

        // 如果状态变化的用户为对话方
        if (null != m_toUserInfo && m_toUserInfo.m_ulUserID == ulUserID) {
            inCmdPacket.GetAttribUS("status");
        }
    }

    // 修改用户信息
    private void OnSetUserInfo(CmdPacket inCmdPacket) {
        // A SET_USERINFO for the peer refreshes the title with their new nickname.
        ImsUserInfo imsUserInfo = new ImsUserInfo(inCmdPacket);

        if (null != m_toUserInfo && m_toUserInfo.m_ulUserID == imsUserInfo.m_ulUserID) {
            setTitle(imsUserInfo.m_szNickName);
        }
    }

    // 删除朋友
    private void OnDeleteFriend(CmdPacket inCmdPacket) {
        // A DELETE_FRIEND naming the peer closes this chat.
        long ulUserID = inCmdPacket.GetAttribUL("userid");

        if (null != m_toUserInfo && ulUserID == m_toUserInfo.m_ulUserID) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * Each history packet is converted and inserted at the top, split into rows when it carries
     * pictures.
     */
    private void OnFetchHistoryWord(CmdPacket inCmdPacket) {
        ImsMessage message = new ImsMessage();
        m_application.m_IMCImpl.PopCmdPakcetToImsMessage(inCmdPacket, message);
        if (message.m_ulBmpCount > 0) {
            m_listMessage.addAll(0, ProcessBmpMessage(message));
        } else {
            m_listMessage.add(0, message);
        }

        if (message.m_szMessage.equals("/:<bo>")) {
            message.m_szMessage = CMTool.EmotionReplace(message.m_szMessage);
        }

        m_adapter.notifyDataSetChanged();
    }

    /**
     * Stores the server's count and picks the scroll position. With 10 or fewer rows it goes to
     * the end. When all messages are loaded and the count is not a multiple of 10, it selects
     * count minus the whole pages (25 gives 25 - 20 = 5, the partial page just added at the top).
     * Otherwise it selects row 10, just below a full page added at the top.
     */
    private void OnFetchHistoryWordEnd(CmdPacket inCmdPacket) {
        if (m_listMessage.size() != 0) {
            m_nMessageTotal = inCmdPacket.GetAttribUL("count");
            m_adapter.notifyDataSetChanged();
            if (m_listMessage.size() <= 10) {
                m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
            } else if (m_nMessageTotal == m_listMessage.size()) {
                if (m_nMessageTotal % 10 == 0) {
                    m_listViewChat.setSelection(10);
                } else {
                    long nCount = m_nMessageTotal / 10;

                    m_listViewChat.setSelection((int) (m_nMessageTotal - nCount * 10));
                }
            } else {
                m_listViewChat.setSelection(10);
            }
        }

    }

    /**
     * Refreshing moves the list, so the first visible row is restored afterwards to avoid a jump.
     */
    private void OnInnerPacket() {
        int nIndex = m_listViewChat.getFirstVisiblePosition();
        if (nIndex >= 0) {
            m_adapter.notifyDataSetChanged();
            m_listViewChat.setSelection(nIndex);
        }
    }

    /**
     * Only messages from the peer are shown. The item GetFriendMessage returns is appended and its
     * unread count reset to 0, since the message is being read on screen.
     */
    private void OnMessage(CmdPacket InCmdPacket) {
        long ulFromUserID = InCmdPacket.GetFromUID();
        if (ulFromUserID == m_toUserInfo.m_ulUserID) {
            ImsMessageItem imsMessage = m_application.m_IMCImpl.GetFriendMessage(m_toUserInfo.m_ulUserID);
            if (null != imsMessage) {
                imsMessage.m_nMessageCount = 0;

                if (imsMessage.m_imsMessage.m_ulBmpCount > 0) {
                    m_listMessage.addAll(ProcessBmpMessage(imsMessage.m_imsMessage));
                } else {
                    m_listMessage.add(imsMessage.m_imsMessage);
                }
                m_adapter.notifyDataSetChanged();
                m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.user_chat;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();

        // 添加事件监听
        m_application.AddPacketNotifyListener(this);
        // 存储当前登录用户的IMSUserInfo
        m_localUserInfo = m_application.GetLocalUserInfo();
        m_AllViews = new ArrayList<View>();

        // Decoded here because ResizeImage in initViews and all the emotion code crop icons from
        // it.
        m_bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.emotion);

        m_bIsInfo = getIntent().getBooleanExtra("isInfo", false);

        // The peer arrives as a parcel extra. When it or the local user info is missing, initViews
        // only shows an error toast and wires nothing else.
        m_toUserInfo = getIntent().getParcelableExtra("cn.zhenghe.ImsUserInfo");

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            m_szflag = getIntent().getExtras().getString("flag");
        }

        m_isOlineService = this.getIntent().getBooleanExtra("isOlineService", false);

        if (m_toUserInfo != null) {
            // The online-service chat is recognised by the peer id even when the intent does not
            // say so.
            if (m_toUserInfo.m_ulUserID == Cmd.OnlineUserId) {
                m_isOlineService = true;
            }
        }

        // Clears the unread count of the recent item for this peer. An item with m_ulUserId 0
        // takes the peer as whichever side is not the local user; the loop stops at the first
        // match.
        for (ImsMessageItem imsMessageItem : m_application.m_IMCImpl.GetImsRecentMessageItem()) {
            long fromUserId = imsMessageItem.m_imsMessage.m_ulUserId;
            if (fromUserId == 0) {
                if (imsMessageItem.m_imsMessage.m_ulFromUserID == m_application.GetLocalUserID())
                    fromUserId = imsMessageItem.m_imsMessage.m_ulToUserID;
                else
                    fromUserId = imsMessageItem.m_imsMessage.m_ulFromUserID;
            }
            if (fromUserId == m_toUserInfo.m_ulUserID) {
                imsMessageItem.m_nMessageCount = 0;
                break;
            }
        }

    }

    /**
     * Online-service chats get a greeting row while fewer than a page of messages is shown, that
     * is, only near the start of the history.
     */
    private void addOnlineServiceMessage() {
        if (m_isOlineService && m_listMessage.size() < m_nRowCount) {
            ImsMessage message = new ImsMessage();
            message.m_ulToUserID = m_localUserInfo.m_ulUserID;
            message.m_ulFromUserID = m_toUserInfo.m_ulUserID;
            // The greeting's time is stored on the application the first time, so the greeting
            // keeps the same place in the time-sorted list whenever the chat reopens.
            if (m_application.m_ulOlineServiceChatTime == 0)
                m_application.m_ulOlineServiceChatTime = CMTool.getUnixTime();
            message.m_ulTime = m_application.m_ulOlineServiceChatTime;
            message.m_szMessage = "您好，我是示例平台客服小助，有什么可以帮您的？<br/>400客服电话：4000-000-000";
            message.m_ulFontSize = 0x09;
            message.m_ulFontColor = 0;
            message.m_ulFontFlag = 0;
            message.m_szFontFace = "宋体";

            m_listMessage.add(message);

            // The greeting's time may be older than loaded rows, so the list is re-sorted with
            // ImsMessageComparator after adding it.
            ImsMessageComparator imsMessageComparator = new ImsMessageComparator();
            Collections.sort(m_listMessage, imsMessageComparator);
        }
    }

    @Override
    public void action_Right1Image(View v) {
        // Opened from the peer's profile: going back avoids stacking another profile screen.
        if (m_bIsInfo) {
            this.finish();
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            Intent intent = new Intent(this, UserInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("cn.zhenghe.ImsUserInfo", m_toUserInfo);
            intent.putExtras(bundle);
            intent.putExtra("isChat", true);
            startActivityForResult(intent, 20);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_listViewChat = (ListView) this.findViewById(R.id.list_chat);
        m_editMessage = (EditText) this.findViewById(R.id.edit_message);
        m_btnSend = (Button) this.findViewById(R.id.button_send);
        m_imageChatMore = (ImageView) this.findViewById(R.id.image_emotions);
        m_imageVoice = (ImageView) findViewById(R.id.image_voice);
        m_layoutWord = (RelativeLayout) findViewById(R.id.layout_word);
        m_btnRecord = (Button) findViewById(R.id.btn_record);
        m_layoutMore = (LinearLayout) findViewById(R.id.layout_more);
        m_layoutMore.setVisibility(View.GONE);
        // 表情
        m_gridEmotions = (GridView) findViewById(R.id.grid_emotions);
        if (m_isOlineService)
            ;
        m_layoutEmotions = (RelativeLayout) findViewById(R.id.layout_emotions);
        m_image1 = (ImageView) findViewById(R.id.image_1);
        m_image2 = (ImageView) findViewById(R.id.image_2);
        m_image3 = (ImageView) findViewById(R.id.image_3);
        m_szMsgId = getIntent().getStringExtra("msgid");
        if (m_szMsgId == null) {
            m_szMsgId = "";
        }

        // Adjusts the emotion strip to the display density before any icon is cropped from it.
        ResizeImage(m_bitmap);

        // Paging starts at row 0 with 10 rows per page.
        m_nStartRow = 0;
        m_nRowCount = 10;

        m_ViewPager = (ViewPager) findViewById(R.id.langsi_popup_viewpager);
        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Three dots mark which of the three emotion pages is showing.
            @Override
            public void onPageSelected(int arg0) {
                m_image1.setImageResource(R.drawable.shape_dot_gray);
                m_image2.setImageResource(R.drawable.shape_dot_gray);
                m_image3.setImageResource(R.drawable.shape_dot_gray);
                switch (arg0) {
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

        if (m_localUserInfo != null && m_toUserInfo != null) {
            m_listMessage = new ArrayList<ImsMessage>();
            m_adapter = new MyChatAdapter();
            m_listViewChat.setAdapter(m_adapter);
            // Local history comes first. When the newest stored message with a server id equals
            // m_szMsgId, or no id was passed, the local rows become the first page and the offsets
            // advance by their count. Otherwise, or when the database is empty, the first page is
            // fetched from the server, which replaces the local rows.
            m_nLocalHistoryCount = FetchChatLog(m_nRowCount);
            if (m_nLocalHistoryCount != 0) {
                ImsMessage message = null;
                for (int i = m_listMessage.size() - 1; i > -1; i--) {
                    ImsMessage tempIms = m_listMessage.get(i);
                    // Ids that are null, empty or the text null count as missing.
                    if (tempIms.m_szUID != null && tempIms.m_szUID.length() > 0 && !tempIms.m_szUID.equals("null")) {
                        message = tempIms;
                        break;
                    }
                }
                if (message != null && message.m_szUID != null && message.m_szUID.length() > 0) {

                    if (message.m_szUID.equals(m_szMsgId) || m_szMsgId == null || m_szMsgId.length() == 0 ||
                            m_szMsgId.equals("null")) {
                        m_nStartRow += m_nLocalHistoryCount;
                        m_nMessageTotal = m_nLocalHistoryCount;

                        addOnlineServiceMessage();
                        m_listViewChat.setSelection(m_listMessage.size() - 1);
                    } else {
                        FetchHistoryWord();
                    }
                } else if (m_szMsgId == null || m_szMsgId.length() == 0 || m_szMsgId.equals("null")) {
                    m_nStartRow += m_nLocalHistoryCount;
                    m_nMessageTotal = m_nLocalHistoryCount;

                    addOnlineServiceMessage();
                    m_listViewChat.setSelection(m_listMessage.size() - 1);
                } else {
                    FetchHistoryWord();
                }
            } else {
                FetchHistoryWord();
            }
            setTitle(m_toUserInfo.m_szNickName);
            m_listViewChat.setSelected(true);
            // Reaching the top while idle and not already loading requests the previous page.
            m_listViewChat.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (!m_bIsLoading) {
                            int nIndex = m_listViewChat.getFirstVisiblePosition();
                            if (nIndex == 0) {
                                // When no total is known yet and only one local page (1 to 10
                                // rows) is shown, the local rows are dropped and the server is
                                // asked for the first page instead. Otherwise another page is
                                // requested while the offset has not passed the known total.
                                if (m_nMessageTotal == 0 && m_nLocalHistoryCount <= 10 && m_nLocalHistoryCount > 0) {
                                    m_nLocalHistoryCount = 0;
                                    m_listMessage.clear();
                                    m_adapter.notifyDataSetChanged();
                                    FetchHistoryWord();
                                } else if (m_nStartRow <= m_nMessageTotal) {
                                    FetchHistoryWord();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                }
            });

            m_editMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // A soft-keyboard send action arrives without a key event, a hardware Enter
                    // with one. Only the key-down half of Enter sends, so one press does not send
                    // twice.
                    if (actionId == EditorInfo.IME_ACTION_SEND || null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // 软键盘的发送动作不带按键事件
                        if (null == event || event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (!"".equals(m_editMessage.getText().toString().trim()) && m_editMessage.getText().toString().trim() != null) {
                                ImsMessage message = new ImsMessage();
                                message.m_ulToUserID = m_toUserInfo.m_ulUserID;
                                message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
                                message.m_ulTime = CMTool.getUnixTime();
                                // Emotion tokens inserted from the grid are converted by
                                // CMTool.ChinaToEmotionReplace; when both marker strings are still
                                // present afterwards, they are stripped.
                                message.m_szMessage = CMTool.ChinaToEmotionReplace(m_editMessage.getText().toString());
                                if (message.m_szMessage.contains("&&$&")
                                        && message.m_szMessage.contains("&$&&")) {
                                    message.m_szMessage = message.m_szMessage.replace("&&$&", "").replace("&$&&", "");
                                }
                                message.m_ulFontSize = 0x09;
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

            // Builds the same message as the keyboard action. Blank input is cleared instead of
            // being sent.
            m_btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!"".equals(m_editMessage.getText().toString().trim()) && m_editMessage.getText().toString().trim() != null) {
                        ImsMessage message = new ImsMessage();
                        message.m_ulToUserID = m_toUserInfo.m_ulUserID;
                        message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
                        message.m_ulTime = CMTool.getUnixTime();
                        message.m_szMessage = CMTool.ChinaToEmotionReplace(m_editMessage.getText().toString());
                        if (message.m_szMessage.contains("&&$&") && message.m_szMessage.contains("&$&&")) {
                            message.m_szMessage = message.m_szMessage.replace("&&$&", "").replace("&$&&", "");
                        }
                        message.m_ulFontSize = 0x09;
                        message.m_ulFontColor = 0;
                        message.m_ulFontFlag = 0;
                        message.m_szFontFace = "宋体";

                        SendMessage(message);
                    } else {
                        m_editMessage.getText().clear();
                    }
                }
            });

            // The header info button is hidden for flag 1 and for the online-service chat.
            if (null != m_szflag && m_szflag.equals("1")) {
                setShowRight1Image(false);
            } else {
                if (m_isOlineService) {
                    setShowRight1Image(false);
                } else {
                    setShowRight1Image(true);
                    setResourceRight1Image(R.mipmap.ic_connect_info);
                }
            }
            // Switching between typing and hold-to-talk also closes the more panel and the soft
            // keyboard.
            m_imageVoice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_layoutMore.setVisibility(View.GONE);
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_editMessage.getWindowToken(), 0);
                    if (m_bIsWordInput) {
                        m_bIsWordInput = false;
                        m_imageVoice.setImageResource(R.drawable.selector_chat_keyboard);
                        m_layoutWord.setVisibility(View.GONE);
                        m_btnRecord.setVisibility(View.VISIBLE);
                    } else {
                        m_bIsWordInput = true;
                        m_imageVoice.setImageResource(R.drawable.selector_chat_voice);
                        m_layoutWord.setVisibility(View.VISIBLE);
                        m_btnRecord.setVisibility(View.GONE);
                    }
                }
            });

            // 弹出更多操作页面
            m_imageChatMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_editMessage.getWindowToken(), 0);
                    // Opening the more panel always returns to text mode.
                    m_bIsWordInput = true;
                    m_imageVoice.setImageResource(R.drawable.selector_chat_voice);
                    m_layoutWord.setVisibility(View.VISIBLE);
                    m_btnRecord.setVisibility(View.GONE);

                    // The panel and its four entry listeners are created only once.
                    if (m_layoutChatMoreMain == null) {
                        m_layoutChatMoreMain = (LinearLayout) LayoutInflater.from(UserChatActivity.this).inflate(
                                R.layout.layout_chat_more, null);
                        LinearLayout layoutChatMoreEmotion = (LinearLayout) m_layoutChatMoreMain
                                .findViewById(R.id.layout_chat_emotion);
                        LinearLayout layoutChatMorePic = (LinearLayout) m_layoutChatMoreMain
                                .findViewById(R.id.layout_chat_pic);
                        LinearLayout layoutChatMoreCamera = (LinearLayout) m_layoutChatMoreMain
                                .findViewById(R.id.layout_chat_camera);
                        LinearLayout layoutChatMoreRed = (LinearLayout) m_layoutChatMoreMain
                                .findViewById(R.id.layout_chat_red_envelope);

                        layoutChatMoreEmotion.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The three emotion pages are built the first time m_gridEmotions
                                // is null. Each opening puts the grids into m_AllViews again and
                                // gives the ViewPager a fresh adapter.
                                if (m_gridEmotions == null) {
                                    m_gridEmotions = getEmotion(0);
                                    m_gridEmotions1 = getEmotion(1);
                                    m_gridEmotions2 = getEmotion(2);
                                }
                                m_layoutMore.removeAllViews();
                                m_AllViews.clear();
                                m_AllViews.add(m_gridEmotions);
                                m_AllViews.add(m_gridEmotions1);
                                m_AllViews.add(m_gridEmotions2);
                                final MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
                                m_ViewPager.setAdapter(myViewPagerAdapter);
                                myViewPagerAdapter.notifyDataSetChanged();
                                m_layoutMore.addView(m_layoutEmotions);
                            }
                        });

                        layoutChatMorePic.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(UserChatActivity.this, LocalAlbum.class);
                                // The album uses request code 2, and its picks are read from
                                // LocalImageHelper in onActivityResult.
                                startActivityForResult(intent, 2);
                                overridePendingTransition(R.anim.in_from_right,
                                        R.anim.out_to_left);
                                m_layoutMore.setVisibility(View.GONE);
                            }
                        });

                        layoutChatMoreCamera.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                getImageFromCamera();
                                overridePendingTransition(R.anim.in_from_right,
                                        R.anim.out_to_left);
                                m_layoutMore.setVisibility(View.GONE);
                            }
                        });

                        layoutChatMoreRed.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                m_layoutMore.setVisibility(View.GONE);
                            }
                        });
                    }

                    // The button toggles the panel; either way the list jumps to the last row so
                    // the newest message stays visible.
                    if (m_layoutMore.getVisibility() == View.GONE) {
                        m_layoutMore.removeAllViews();
                        m_layoutMore.addView(m_layoutChatMoreMain);
                        m_layoutMore.setVisibility(View.VISIBLE);
                        m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
                    } else {
                        m_layoutMore.setVisibility(View.GONE);
                        m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
                    }
                }
            });

            // Touching the input hides the panel and scrolls to the end. Returning false lets the
            // EditText still take focus and place the cursor.
            m_editMessage.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
                    m_adapter.notifyDataSetChanged();
                    m_layoutMore.setVisibility(View.GONE);
                    return false;
                }
            });

            // Hold-to-talk: pressing starts recording to temp.amr and dragging above the button (y
            // < 0) switches to the cancel hint. Releasing above the button cancels the recording,
            // and releasing on it stops it; MyRecorderCallBack, the recorder's callback, sends its
            // last file.
            m_btnRecord.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.i("RECORD", "RECORD   ACTION_DOWN");
                            m_btnRecord.setBackgroundResource(R.drawable.selector_voice_press);
                            m_btnRecord.setText("松开  结束");
                            // The recorder is created on the first press and kept for later ones.
                            if (null == m_voiceRecorder) {
                                m_voiceRecorder = new VoiceRecorder(UserChatActivity.this);
                                m_voiceRecorder.SetCallBack(new MyRecorderCallBack());
                            }
                            m_voiceRecorder.Start("temp.amr");
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (event.getY() < 0) {
                                m_btnRecord.setText("松开取消发送");
                            } else {
                                m_btnRecord.setText("松开  结束");
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            Log.i("RECORD", "RECORD   ACTION_UP");
                            m_btnRecord.setBackgroundResource(R.drawable.selector_voice);
                            m_btnRecord.setText("按住  说话");
                            if (event.getY() < 0) {
                                m_voiceRecorder.Cancel();
                            } else {
                                m_voiceRecorder.Stop();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            m_voiceRecorder.Cancel();
                            m_btnRecord.setBackgroundResource(R.drawable.selector_voice);
                            m_btnRecord.setText("按住  说话");
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the button's own press handling in place.
                    return false;
                }
            });

            // Creates the long-press popup once, before any row can be long-pressed.
            GetPopupWindowsInstance();
        } else {
            toast("获取联系人信息失败");
        }
    }

    /**
     * Builds one 150 dp high grid for page num. Tapping a cell inserts the emotion at the cursor
     * as marker-wrapped text covered by an ImageSpan; the delete cell works as backspace.
     */
    private GridView getEmotion(int num) {

        GridView gridView = (GridView) LayoutInflater.from(this).inflate(
                R.layout.gridview_chat_emotions, null);
        ViewGroup.LayoutParams lP = new ViewGroup.LayoutParams(CMTool.getWindowWidth(), CMTool.dip2px(UserChatActivity.this, 150));
        lP.height = CMTool.dip2px(UserChatActivity.this, 150);
        gridView.setLayoutParams(lP);
        m_adapterEmotions = new MyEmotionAdapter(num);
        gridView.setAdapter(m_adapterEmotions);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int nStart = m_editMessage.getSelectionStart();
                if (position == 20) {
                    // With the cursor at the start there is nothing to delete.
                    if (nStart > 0) {
                        String body = m_editMessage.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            // Shorter text cannot hold a complete token, because the two markers
                            // alone take 8 characters.
                            if (body.length() > 8) {
                                // Only a trailing marker is removed as a whole. This check looks
                                // at the end of the text and applies only when the cursor is
                                // there, since the delete is measured back from the cursor.
                                if (nStart == body.length() && body.substring(body.length() - 4).equals("&$&&")) {
                                    // The token begins at the last opening marker. When the text
                                    // between the markers is a known emotion name, the whole token
                                    // is removed; otherwise only one character is. Text ab
                                    // followed by a 9-character token, with the cursor at the end,
                                    // becomes ab.
                                    int i = body.lastIndexOf("&&$&");
                                    if (i != -1) {
                                        String faceStr = body.substring(i, body.length());
                                        String faceStrChian = faceStr.replace("&$&&", "").replace(
                                                "&&$&", "");
                                        List<String> templ = Arrays.asList(CMTool.m_emotionChian);
                                        if (templ.contains(faceStrChian)) {
                                            m_editMessage.getText().delete(nStart - faceStr.length(), nStart);
                                        } else {
                                            m_editMessage.getText().delete(nStart - 1, nStart);
                                        }
                                        System.out.println(m_editMessage.getText());
                                    } else {
                                        m_editMessage.getText().delete(nStart - 1, nStart);
                                    }
                                } else {
                                    m_editMessage.getText().delete(nStart - 1, nStart);
                                }
                            } else {
                                m_editMessage.getText().delete(nStart - 1, nStart);
                            }
                        }
                    }
                } else {
                    // Uses the same mapping as the adapter: page 2, cell 3 gives 3 + 42 - 2 = 43.
                    int i = position + (num * 21) - num;
                    // getItem ignores its adapter's page, so the last-created adapter returns the
                    // right name for any global index.
                    String szToAppend = "&&$&" + (String) m_adapterEmotions.getItem(i) + "&$&&";

                    Bitmap pic = Bitmap.createBitmap(m_bitmap, m_bitmap.getHeight() * i, 0, m_bitmap.getHeight(),
                            m_bitmap.getHeight());

                    Drawable d = new BitmapDrawable(pic);
                    // The icon is drawn at 50x50 px inside the input field.
                    d.setBounds(0, 0, 50, 50);
                    SpannableString ss = new SpannableString(szToAppend);
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    // The span covers the whole token, so the user sees one icon while the text
                    // still holds the markers that sending processes.
                    ss.setSpan(span, 0, szToAppend.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    m_editMessage.getText().insert(nStart, ss);
                }
            }
        });
        return gridView;
    }

    /**
     * Prepares the local album helper used by the album picker, then shows the content.
     */
    @Override
    protected void loadData() {
        LocalImageHelper.getInstance().initData();
        LocalImageHelper.init(this);
        updateSuccessView();
    }

    /**
     * While the screen is resumed, the application is told which chat is on screen; onPause clears
     * this.
     */
    @Override
    protected void onResume() {
        if (m_toUserInfo != null)
            m_application.SetIsChatNow("user", m_toUserInfo.m_ulUserID);
        super.onResume();
    }

    @Override
    protected void onPause() {
        m_application.SetNotChatNow();
        super.onPause();
    }

    /**
     * Playback stops when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        try {
            if (null != m_mediaPlayer && m_mediaPlayer.isPlaying()) {
                m_mediaPlayer.stop();
                Log.i("RECORD", "PLAYER   stop");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Back closes the more panel first; a second back closes the chat.
     */
    @Override
    public void onBtnCancel() {
        if (m_layoutMore.getVisibility() == View.VISIBLE)
            m_layoutMore.setVisibility(View.GONE);
        else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * Removes the status runnable, which otherwise reposts itself every second after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        m_application.RemovePacketNotifyListener(this);
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * 通过拍照获取图片
     */
    protected void getImageFromCamera() {
        // Capture needs mounted external storage. The photo goes to PIC_DIR, which is created if
        // missing, named after the current time in milliseconds with .jpg.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            String out_file_path = CMTool.PIC_DIR;
            File dir = new File(out_file_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 文件名称以当前时间作为图片名称
            m_szCapturePath = CMTool.PIC_DIR + "/" + System.currentTimeMillis() + ".jpg";
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_szCapturePath)));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(getImageByCamera, RESULT_CAMERA_IMAGE);
        } else {
            toast("请确认已经插入SD卡");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent data) {
        // Album result: each checked item is resolved to a file path through the media store, and
        // the usable paths are sent as one batch, with each mTask told its index and the batch
        // size. The checked list is cleared either way, so the next pick starts empty.
        if (requestCode == 2) { // 从本地相册中选取图片
            if (LocalImageHelper.getInstance().isResultOk()) {
                LocalImageHelper.getInstance().setResultOk(false);
                // 显示进度对话框
                final LoadingDialog dialog = new LoadingDialog(this);
                dialog.setCancelable(false); // 不能取消进度对话框
                List<LocalImageHelper.LocalFile> files = LocalImageHelper.getInstance().getCheckedItems(); // 获取选中的文件
                List<String> pickedPaths = new ArrayList<String>();
                for (int i = 0; i < files.size(); i++) {
                    Uri uri = Uri.parse(files.get(i).getOriginalUri());
                    // 从系统表中查询指定Uri对应的照片
                    String[] proj = {MediaColumns.DATA};
                    Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaColumns.DATA);
                    actualimagecursor.moveToFirst();
                    final String picturePath = actualimagecursor.getString(actual_image_column_index);
                    // Items without a path are skipped, so the batch size counts only usable paths
                    // and the batch upload can still trigger.
                    if (picturePath != null && !picturePath.equals("")) {
                        pickedPaths.add(picturePath);
                    }
                }
                for (int i = 0; i < pickedPaths.size(); i++) {
                    SendBmpMessage(pickedPaths.get(i), i, pickedPaths.size());
                }

                LocalImageHelper.getInstance().getCheckedItems().clear(); // 选中的照片清零
                LocalImageHelper.getInstance().setCurrentSize(0); // 当前文件个数清零
            } else {
                LocalImageHelper.getInstance().getCheckedItems().clear(); // 选中的照片清零
            }
        } else if (requestCode == RESULT_CAMERA_IMAGE) {
            // The capture is sent only when the camera reports RESULT_OK; m_szCapturePath was set
            // before the camera started.
            if (resultCode == RESULT_OK) {
                if (null != m_szCapturePath && m_szCapturePath.length() > 0) {
                    SendBmpMessage(m_szCapturePath);
                }
            }
        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            // Picker result: the path comes from the media store when it returns a cursor. Without
            // a cursor, the URI's own path is used if it ends in a known picture extension; an
            // empty cursor shows a toast.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaColumns.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath = null;
            if (null == cursor) {
                if (null != selectedImage) {
                    String tmpPath = selectedImage.getPath();
                    if (null != tmpPath && (tmpPath.endsWith(".jpg") || tmpPath.endsWith(".jpeg")
                            || tmpPath.endsWith(".png") || tmpPath.endsWith(".gif"))) {
                        picturePath = tmpPath;
                    } else {
                        toast("相片格式不支持");
                    }
                } else {
                    toast("相片不能选取");
                }
            } else {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } else {
                    toast("云相册相片不能选取");
                }

                cursor.close();
            }

            if (picturePath != null && !picturePath.equals("")) {
                SendBmpMessage(picturePath);
            }
        } else if (requestCode == 20 && resultCode == 100) {
            // A result of 100 from the profile screen (request 20) reloads the chat: the list and
            // offset reset and the local page is reread. The server is asked only when the
            // database has nothing.
            m_listMessage.clear();
            m_adapter.notifyDataSetChanged();
            m_nLocalHistoryCount = 0;
            m_nStartRow = 0;
            m_nLocalHistoryCount = FetchChatLog(m_nRowCount);
            if (m_nLocalHistoryCount == 0) {
                FetchHistoryWord();
            } else {
                m_nStartRow += m_nLocalHistoryCount;
                m_nMessageTotal = m_nLocalHistoryCount;
                m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
            }
            m_adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads nRowCount rows for the two users from the database, starting at m_nStartRow, and
     * inserts each at index 0, so each row ends up above the one before it. Rows still marked
     * sending are judged now: older than 10 seconds become failed (2), newer ones schedule the
     * status runnable. Returns the number of rows read.
     */
    private int FetchChatLog(int nRowCount) {
        List<ImsMessage> listMessages = DBMgr.GetImsMsg(m_application.GetLocalUserID(), m_localUserInfo.m_ulUserID
                , m_toUserInfo.m_ulUserID, m_nStartRow, nRowCount);

        for (ImsMessage item : listMessages) {

            if (item.m_ulMessageStatus == 1) {
                if (CMTool.getUnixTime() - item.m_ulTime > 10) {
                    item.m_ulMessageStatus = 2;
                } else {
                    handler.postDelayed(runnable, TIME);
                }
            }

            if (item.m_ulBmpCount <= 0) {
                m_listMessage.add(0, item);
            } else {
                m_listMessage.addAll(0, ProcessBmpMessage(item));
            }
        }
        m_adapter.notifyDataSetChanged();
        return listMessages.size();
    }


    /**
     * Asks the server for m_nRowCount messages from m_nStartRow. m_bIsLoading blocks
     * scroll-triggered requests until the answer or a failure arrives.
     */
    private void FetchHistoryWord() {
        m_bIsLoading = true;
        m_nMessageNum = m_listMessage.size();
        retrofit2.Call<Object> call = UtilHttpRequest.getIContactsResource().FetchUserLeaveWord(
                m_localUserInfo.m_ulUserID, m_toUserInfo.m_ulUserID, m_nStartRow, m_nRowCount, "");

        ContactsViewModel.FetchUserLeaveWordList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                m_bIsLoading = false;
                // A non-empty first page from the server replaces the local cache for this pair,
                // and addMessage writes the new rows back. An empty first page leaves the database
                // untouched, but the list is cleared either way.
                if (m_nStartRow == 0) {
                    if (list.size() > 0)
                        DBMgr.ClearImsMsg(m_localUserInfo.m_ulUserID, m_toUserInfo.m_ulUserID);
                    m_listMessage.clear();
                }
                addMessage(list);

                if (m_nStartRow == 0)
                    addOnlineServiceMessage();

                m_adapter.notifyDataSetChanged();
                // A small first page scrolls to the end. Later pages keep the previously top row
                // in view: with 10 rows before and 10 added, 20 - 10 - 1 = 9.
                if (m_listMessage.size() <= 10 && m_nStartRow == 0) {
                    m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
                } else if (m_listMessage.size() > m_nStartRow) {
                    m_listViewChat.setSelection(m_listMessage.size() - m_nMessageNum - 1);
                }
                // The offset advances by the number of packets received, and the total becomes the
                // list size.
                m_nStartRow = m_nStartRow + list.size();
                m_nMessageTotal = m_listMessage.size();
            }

            @Override
            public void onFailure(String string) {
                m_bIsLoading = false;
            }
        });
    }

    /**
     * Converts each packet and inserts it at the top in the order received, so each lands above
     * the previous one. Only first-page rows are written to the database, and a packet that throws
     * is skipped on its own.
     */
    private void addMessage(List<CmdPacket> list) {
        for (int i = 0; i < list.size(); i++) {
            try {
                ImsMessage imsMessage = new ImsMessage();

                m_application.m_IMCImpl.PopCmdPakcetToImsMessage(list.get(i), imsMessage);
                if (m_nStartRow == 0) {
                    DBMgr.InsertImsMsg(m_localUserInfo.m_ulUserID, imsMessage);
                }
                if (imsMessage.m_ulBmpCount > 0) {
                    m_listMessage.addAll(0, ProcessBmpMessage(imsMessage));
                } else {
                    m_listMessage.add(0, imsMessage);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Splits a message at each picture marker. Non-empty text parts become text rows with
     * m_ulBmpCount 0. Each marker becomes a picture row with m_ulBmpNum set to its index and the
     * width and height taken from the comma lists at that index. Text A, marker, text B, marker
     * splits into A, B and an empty part, giving rows A, picture 0, B, picture 1.
     */
    private List<ImsMessage> ProcessBmpMessage(ImsMessage message) {
        List<ImsMessage> resList = new ArrayList<ImsMessage>();

        // The limit -1 keeps trailing empty parts, so a marker at the end still produces its
        // picture row.
        String[] resString = message.m_szMessage.split("/:<bo>", -1);

        String[] width = message.m_szImageWidth.split(",");
        String[] height = message.m_szImageHeight.split(",");

        for (int i = 0; i < resString.length; i++) {
            if (!resString[i].equals("")) {
                ImsMessage msg = message.clone();
                msg.m_szMessage = resString[i];
                msg.m_ulBmpCount = 0;
                msg.m_szUID = message.m_szUID;
                resList.add(msg);
            }
            if (i != resString.length - 1) {
                ImsMessage picMsg = message.clone();
                picMsg.m_ulBmpNum = i;
                picMsg.m_ulBmpCount = 1;
                // Picture indexes beyond the size list keep the sizes cloned from the whole
                // message.
                if (i < width.length) {
                    picMsg.m_szImageWidth = width[i];
                    picMsg.m_szImageHeight = height[i];
                }
                picMsg.m_szUID = message.m_szUID;
                resList.add(picMsg);
            }
        }
        return resList;
    }

    Handler handler = new Handler();
    /**
     * Period of the status check in milliseconds.
     */
    private int TIME = 1000;
    /**
     * Marks every sending row older than 10 seconds as failed and redraws. It then reposts itself,
     * so once started it runs every TIME ms until onDestroy removes it.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                for (ImsMessage imsMessage : m_listMessage) {
                    if (imsMessage.m_ulMessageStatus == 1) {
                        if (CMTool.getUnixTime() - imsMessage.m_ulTime > 10) {
                            imsMessage.m_ulMessageStatus = 2;
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }
                handler.postDelayed(this, TIME);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * EventBus delivers ImsMessage objects posted elsewhere in the app. Only those addressed to
     * this peer are added; a non-empty m_szHttpData makes the message a picture.
     */
    @Subscribe
    public void onEventMainThread(ImsMessage message) {
        if (message.m_ulToUserID == m_toUserInfo.m_ulUserID) {
            handler.postDelayed(runnable, TIME);

            if (message.m_szHttpData != null && message.m_szHttpData.length() > 0) {
                message.m_ulBmpCount = 1;
            }

            if (message.m_ulBmpCount > 0) {
                m_listMessage.addAll(ProcessBmpMessage(message));
            } else {
                m_listMessage.add(message);
            }
            m_adapter.notifyDataSetChanged();
            m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
        }
    }

    /**
     * Red-envelope messages are handled the same way, and they also advance the paging offset.
     */
    @Subscribe
    public void onEventMainThread(ImRedMessage message) {
        if (message.getMessage().m_ulToUserID == m_toUserInfo.m_ulUserID) {
            handler.postDelayed(runnable, TIME);

            if (message.getMessage().m_szHttpData != null && message.getMessage().m_szHttpData.length() > 0) {
                message.getMessage().m_ulBmpCount = 1;
            }

            if (message.getMessage().m_ulBmpCount > 0) {
                m_listMessage.addAll(ProcessBmpMessage(message.getMessage()));
            } else {
                m_listMessage.add(message.getMessage());
            }

            m_adapter.notifyDataSetChanged();
            m_nStartRow += 1;
            m_nMessageTotal = m_nStartRow;
            m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
        }
    }

    /**
     * Marks the message as sending and stores it locally. It then hands the message to m_IMCImpl
     * for delivery, starts the status check, shows the row and clears the input.
     */
    private void SendMessage(ImsMessage message) {
        message.m_ulMessageStatus = 1;

        // The status is set before the insert, so the stored row also reads as sending when
        // FetchChatLog reloads it.
        DBMgr.InsertImsMsg(m_application.GetLocalUserID(), message);

        m_application.m_IMCImpl.SendMessage(message);

        handler.postDelayed(runnable, TIME);

        if (message.m_szHttpData != null && message.m_szHttpData.length() > 0) {
            message.m_ulBmpCount = 1;
        }

        if (message.m_ulBmpCount > 0) {
            m_listMessage.addAll(ProcessBmpMessage(message));
        } else {
            m_listMessage.add(message);
        }
        m_adapter.notifyDataSetChanged();
        m_editMessage.setText("");

        // Each sent message moves the paging offset by one.
        m_nStartRow += 1;
        m_nMessageTotal = m_nStartRow;
        m_listViewChat.setSelection(m_listViewChat.getCount() - 1);
    }

    /**
     * A stored flag, keyed by the envelope id followed by the local user id, marks envelopes
     * already opened; for those, only the progress dialog is closed. Otherwise the server is asked
     * to grab the envelope.
     */
    private void CatchRedbag(final ImsMessage message) {
        if (SetMgr.GetBoolean(message.m_ulRedenvelopeID + "" + m_application.GetLocalUserID(), false)) {
            CMTool.progressDialogDismiss();
        } else {
            retrofit2.Call<Object> call = UtilHttpRequest.getIRedbagResource()
                    .CatchRedbag(m_application.m_szSessionId, m_application.m_IMCImpl.GetLocalUserInfo().m_szNickName, message.m_ulRedenvelopeID
                            , message.m_ulFromUserID, 0);

            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    try {
                        String ret = map.get("ret");
                        if (ret.equals("ok")) {
                            // Amounts are in cents: money 1234 becomes 12.34, and a total of 500
                            // becomes 5.0.
                            String money = String.format("%.2f", Integer.parseInt(map.get("money")) / 100.00);
                            showRed(message.m_ulRedenvelopeID, money, message.m_szRemark, "" + (float) message.m_ulRedenvelopeMoney / 100);
                        } else if (ret.equals("exist")) {
                            // An exist answer only closes the progress dialog.
                            CMTool.progressDialogDismiss();
                        } else {
                            // Any other answer, a parse error or a failed call shows the card with
                            // no amount, which displays the sold-out text.
                            showRed(message.m_ulRedenvelopeID, null, message.m_szRemark, "" + (float) message.m_ulRedenvelopeMoney / 100);
                        }
                    } catch (Exception e) {
                        showRed(message.m_ulRedenvelopeID, null, message.m_szRemark, "" + (float) message.m_ulRedenvelopeMoney / 100);
                    }
                }

                @Override
                public void onFailure(String string) {
                    showRed(message.m_ulRedenvelopeID, null, message.m_szRemark, "" + (float) message.m_ulRedenvelopeMoney / 100);
                }
            });
        }
    }

    /**
     * Fills in and shows the envelope card. Only a positive amount records the opened flag, so an
     * envelope that paid nothing can be tried again.
     */
    private void showRed(long ulID, String money, String remark, String allMoney) {
        CMTool.progressDialogDismiss();
        View viewScan = LayoutInflater.from(UserChatActivity.this).inflate(R.layout.redbag_desplay, null);
        // 删除图片
        ImageView m_imgDelete = (ImageView) viewScan.findViewById(R.id.img_delete);
        // 获取头像imageview
        ImageView userHeaderView = (ImageView) viewScan.findViewById(R.id.img_header);
        // 获取用户名text
        TextView m_textUser = (TextView) viewScan.findViewById(R.id.text_comefrom);
        // 显示红包金额
        TextView m_textShowInfo = (TextView) viewScan.findViewById(R.id.text_show);
        // 红包留言
        TextView m_textContent = (TextView) viewScan.findViewById(R.id.text_content);
        // 查看
        TextView m_textCheck = (TextView) viewScan.findViewById(R.id.text_check);

        m_textUser.setText("来自" + m_toUserInfo.m_szNickName);

        ImageLoaderUtil.setHeader(userHeaderView, m_toUserInfo);
        if (money != null && Double.parseDouble(money) > 0) {
            m_textShowInfo.setText(money + " 元");
            m_textShowInfo.setTextSize(30);
            SetMgr.PutBoolean(ulID + "" + m_application.GetLocalUserID(), true);
        } else {
            m_textShowInfo.setText("来晚一步，红包被领完了");
        }
        m_textContent.setText(remark);

        // The content is set on the dialog window after show, once the window exists, replacing
        // the empty dialog body.
        final Dialog cardDLG = new AlertDialog.Builder(UserChatActivity.this, R.style.MyRedbagDialogStyle).create();
        cardDLG.show();
        cardDLG.setCancelable(true);
        cardDLG.setCanceledOnTouchOutside(true);
        cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        cardDLG.getWindow().setContentView(viewScan);
        m_textCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardDLG.dismiss();
            }
        });

        m_imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardDLG.dismiss();
            }
        });
    }

    /**
     * When the decimal part of the display density has two or more digits (2.75 gives 75, but 2.0
     * gives 0 and 1.5 gives 5), the strip is scaled to a width of 60 times its height at the same
     * height. Each icon stays a square starting at x = height * i. Otherwise the strip is left as
     * loaded.
     */
    public void ResizeImage(Bitmap bitmap) {

        float scale = getResources().getDisplayMetrics().density;
        String strScale = String.valueOf(scale);
        String strTmp = strScale.substring(strScale.indexOf('.') + 1);
        if (strTmp.length() >= 2) {
            Bitmap BitmapOrg = bitmap;
            int width = BitmapOrg.getWidth();
            int height = BitmapOrg.getHeight();
            int newWidth = height * 60;
            int newHeight = height;
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
                    height, matrix, true);
            if (resizedBitmap != null) {
                m_bitmap = resizedBitmap;
            }

        }
    }

    /**
     * Builds the popup on the first call; later calls only dismiss it.
     */
    private void GetPopupWindowsInstance() {
        if (null != m_popupWindow) {
            m_popupWindow.dismiss();
        } else {
            InitPopuptWindow();
        }
    }

    // 创建浮动窗口
    private void InitPopuptWindow() {
        // 弹出窗口 获取显示窗口
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        // 复制
        m_textCopy = (TextView) popupWindow.findViewById(R.id.text_Copy);
        // 删除
        m_textDelete = (TextView) popupWindow.findViewById(R.id.text_delete);
        // 转发
        m_textFoward = (TextView) popupWindow.findViewById(R.id.text_forward);
        m_layoutDivider = (LinearLayout) popupWindow.findViewById(R.id.layout_divider);
        m_layoutDividertwo = (LinearLayout) popupWindow.findViewById(R.id.layout_divider2);
        // 复制点击事件
        m_textCopy.setOnClickListener(new View.OnClickListener() {
            // Puts the row's displayed text on the clipboard and closes the popup.
            @Override
            public void onClick(View v) {
                // 字体颜色还原
                m_popTextView.setTextColor(Color.BLACK);
                // 关闭窗口
                DismissPopupWindowInstance();
                // 获取剪贴板
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(m_popTextView.getText()); // 设置剪贴板内容
            }
        });
        // 转发
        m_textFoward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭窗口
                DismissPopupWindowInstance();
                // Forwarding works on a clone so the listed row is not changed. Picture rows first
                // ask the server for an image URL for the message and picture index; the URL goes
                // into m_szHttpData with m_ulBmpCount 0 before the member picker opens. Other rows
                // go straight to the picker.
                final ImsMessage message = m_listMessage.get(m_nItem).clone();
                String szMsg = CMTool.EmotionReplace(CMTool.EmotionToChianReplace(message.m_szMessage));
                if (szMsg.contains("[图片]")) {
                    retrofit2.Call<Object> call = UtilHttpRequest.getIContactsResource()
                            .repeat(message.m_ulBmpNum, message.m_szUID, "user");

                    UtilModel.FetchMap(UserChatActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            String imsgeUrl = map.get("ret");
                            // A reply of error or Exception, or an empty one, is routed to
                            // onFailure, which only logs.
                            if (imsgeUrl != null && imsgeUrl.length() > 0 && !imsgeUrl.equals("error") && !imsgeUrl.equals("Exception")) {
                                message.m_szHttpData = imsgeUrl;
                                message.m_ulBmpCount = 0;

                                Intent intent = new Intent(UserChatActivity.this, SelectMemberActivity.class);
                                intent.putExtra("ischat", true);
                                intent.putExtra("isimage", true);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("message", message);
                                intent.putExtras(bundle);
                                jumpActivity(intent);
                            } else {
                                onFailure(null);
                            }
                        }

                        @Override
                        public void onFailure(String string) {
                            System.out.println("-------------------error");
                        }
                    });
                } else {
                    Intent intent = new Intent(UserChatActivity.this, SelectMemberActivity.class);
                    intent.putExtra("ischat", true);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("message", message);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                }
            }
        });
        m_textDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭窗口
                DismissPopupWindowInstance();
                // Delete asks for confirmation and acts only on messages with a server id. The row
                // leaves the list at once, the database row only after the server confirms, and
                // the offset drops by one so paging stays aligned with the server.
                new ActionSheetDialog(UserChatActivity.this).builder().setTitle("删除后将不会出现在您的消息记录中").setCancelable(false).setCanceledOnTouchOutside(true)
                        .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red,
                                new ActionSheetDialog.OnSheetItemClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        final ImsMessage message = m_listMessage.get(m_nItem);
                                        if (message.m_szUID != null) {
                                            retrofit2.Call<Object> call = UtilHttpRequest .getIContactsResource()
                                                    .DeleteUserWordByWordId(m_application.GetLocalUserID(), message.m_szUID);

                                            ContactsViewModel.DeleteUserWordByWordId(UserChatActivity.this, call, new ResultStringCallBack() {
                                                @Override
                                                public void onSuccess(Map<String, String> map) {
                                                    DBMgr.DeleteUserImsMsg(message.m_ulRowID);
                                                    m_adapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onFailure(String string) {

                                                }
                                            });
                                            m_listMessage.remove(m_nItem);
                                            m_nStartRow -= 1;
                                            m_adapter.notifyDataSetChanged();
                                        }
                                    }
                                }).show();
            }
        });
        // 定义弹出的窗口大小
        m_popupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景，使点击外部可关闭窗口
        m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 触摸监听
        m_popupWindow.setOutsideTouchable(true);
        // 窗口消失时的监听事件
        m_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 还原字体颜色
                m_popTextView.setTextColor(Color.BLACK);
            }
        });
    }

    // 关闭浮动窗口
    private void DismissPopupWindowInstance() {
        if (null == m_popupWindow) {

        } else {
            m_popupWindow.dismiss();
        }
    }

    /**
     * Pages through the views in m_AllViews. Each page object is the view itself, so
     * isViewFromObject compares identity and destroyItem removes that same view.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return m_AllViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            m_ViewPager.removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(m_AllViews.get(position),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return m_AllViews.get(position);
        }
    }
}
