/*
 * Shows one image full screen: either a user's header photo or a chat image, which is loaded from
 * a local file when one exists and from the server otherwise. A loading dialog covers the load.
 * Once the image arrives, its bitmap is kept in m_bitmap and a long press or the menu button opens
 * a popup that can save the image to the gallery or forward it. m_bitmap is shared by the load
 * callback, the save task and onDestroy, which recycles it only when neither the image cache nor a
 * running save still uses it. A tap on the image closes the screen.
 */
package cn.galvorix.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.toDo.SelectMemberActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.db.DBMgr;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsGroupMessage;
import cn.galvorix.model.ImsMessage;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.ImageLoadingDialog;
import cn.galvorix.view.localalbum.common.LocalImageHelper;
import cn.galvorix.viewModel.UtilModel;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

import retrofit2.Call;

public class BigImageViewActivity extends BaseActivity {
	private ImageView m_imageView,m_imageMenu;
	private MyApplication m_application;
	/**
	 * Stays null until onLoadingComplete sets it, so the save action and onDestroy both check it
	 * first.
	 */
	private Bitmap m_bitmap;//原图大小
	
	private boolean m_isGroup;//是否是群
	private String m_szMsgId;
	private String m_szResources;
	/**
	 * Image index within the message, sent as the imageindex query parameter.
	 */
	private long m_ulBmpNum;

	private boolean m_isBig;//是否看大头像
	private long m_ulUserid,m_ulHeaderPhoto,m_ulUserHeader;//查看头像用到
	private boolean m_bIsChat;//是否来自聊天
	
	private PopupWindow m_popupMore;//长按菜单
	private ImsMessage m_imsMessage;
	private ImsGroupMessage m_imsGroupMessage;
	private ImageLoadingDialog m_dialog;
	/**
	 * Kept so onDestroy can tell whether a save is still running before it recycles m_bitmap.
	 */
	private SaveImageTask m_saveTask;
	/**
	 * Written by saveImageToGallery on the background thread and read back by SaveImageTask to
	 * pick its result.
	 */
	private boolean m_bSaveFailed;
	
	@Override
	public int getMainLayout() {
		return R.layout.big_image;
	}
	
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_dialog = new ImageLoadingDialog(this);
		
		getIntent();
		// Missing extras fall back to null strings, 0 for longs and false for booleans.
		m_szMsgId = getIntent().getStringExtra("msgid");
		m_szResources = getIntent().getStringExtra("resources");
		m_isGroup = getIntent().getBooleanExtra("isGroup", false);
		m_ulBmpNum = getIntent().getLongExtra("bmpnum", 0);
		m_isBig = getIntent().getBooleanExtra("isBig", false);
		
		m_ulUserid = getIntent().getLongExtra("userid", 0);
		m_ulHeaderPhoto = getIntent().getLongExtra("headerphoto", 0);
		m_ulUserHeader = getIntent().getLongExtra("userheader", 0);
		m_bIsChat = getIntent().getBooleanExtra("ischat", false);
		
		m_imsMessage = getIntent().getParcelableExtra("message");
		m_imsGroupMessage = getIntent().getParcelableExtra("groupmessage");
		// An ImsMessage is built from a group-only message so that forwarding can always work on
		// one type. m_imsGroupMessage itself is still kept, because forwarding uses it to choose
		// "group" or "user".
		if(m_imsMessage == null && m_imsGroupMessage != null){
			m_imsMessage = new ImsMessage(m_imsGroupMessage);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setHiddenTitleView();
		setBackgroundColor(R.color.black);
		m_imageView = (ImageView) findViewById(R.id.div_main);
		m_imageMenu = (ImageView) findViewById(R.id.image_menu);
		
		String picPath="";
		// In header mode the URL is Cmd.HttpUrl plus
		// "v1/image/headerimage/<userid>/<headerphoto>", and the bottom bar is hidden.
		if(m_isBig){
			findViewById(R.id.layout_bottom).setVisibility(View.GONE);
			picPath = Cmd.HttpUrl+"v1/image/headerimage/"+m_ulUserid+"/"+m_ulHeaderPhoto;
		}else{
			if(m_szResources!=null&&m_szResources.length()>0){
				File picFlie = new File(CMTool.PIC_DIR+"/"+m_szResources);
				if(picFlie.exists()){//判断本地是否已有该图片
					picPath = "file://"+CMTool.PIC_DIR+"/"+m_szResources;
				}
			}
			if(picPath.length()==0){//没有加载本地图片
				// No local file was found. For example, msgId "abc", a non-group chat and bmpnum 2
				// give "...v1/chat/chatimg/?msgId=abc&type=user&imageindex=2".
				picPath = String.format("%sv1/chat/chatimg/?msgId=%s&type=%s&imageindex=%s",Cmd.HttpUrl,m_szMsgId,m_isGroup?"group":"user",m_ulBmpNum);
			}
		}
		// Every listener callback except onLoadingStarted dismisses this dialog.
		m_dialog.show();//加载进度条显示
		// Tap-to-close works at once, but the long-press menu is attached only after a successful
		// load.
		imageClick();
		
		ImageLoaderUtil.defaultImage(m_imageView, picPath, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				m_dialog.dismiss();
				// Only in header mode does a failure fall back to ImageLoaderUtil.setHeader, using
				// the ids passed in. A failed chat image just leaves the view as it is.
				if(m_isBig){
					ImsUserInfo userInfo = new ImsUserInfo();
					userInfo.m_ulUserID = m_ulUserid;
					userInfo.m_ulUserHeader = m_ulUserHeader;
					userInfo.m_ulHeaderPhoto = m_ulHeaderPhoto;
					
					ImageLoaderUtil.setHeader(m_imageView, userInfo);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				m_dialog.dismiss();
				m_bitmap = loadedImage;
				// The menu triggers are attached here so the save and forward actions can never
				// open before a bitmap exists.
				imageLongClick();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				m_dialog.dismiss();
			}
		});
	}

	@Override
	protected void loadData() {
		// Nothing is fetched here, because loading already started in initViews, so the view is
		// marked successful at once.
		updateSuccessView();
	}
	
	private void imageClick() {
		m_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void imageLongClick(){
		m_imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				InitMenuPopWindow();
				return true;
			}
		});
		
		m_imageMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InitMenuPopWindow();
			}
		});
	}
	
	//转发图片
	private void forwarding(){
		if(m_imsMessage == null){
			return;
		}
		// Fields set below are written to the object returned by clone(), not to m_imsMessage.
		final ImsMessage message = m_imsMessage.clone();
		Call<Object> call = UtilHttpRequest.getIContactsResource().repeat(message.m_ulBmpNum,message.m_szUID,m_imsGroupMessage!=null?"group":"user");
		
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				String imsgeUrl = map.get("ret");
				// The reply counts as usable only when "ret" is non-empty and is not the literal
				// "error" or "Exception". Anything else goes to onFailure, which only prints a
				// line.
				if(imsgeUrl!=null&&imsgeUrl.length()>0&&!imsgeUrl.equals("error")&&!imsgeUrl.equals("Exception")){
					message.m_szHttpData = imsgeUrl;
					message.m_ulBmpCount = 0;//标识网络中保存有这张图
					
					Intent intent = new Intent(BigImageViewActivity.this,SelectMemberActivity.class);
					intent.putExtra("ischat", true);
					intent.putExtra("isimage", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("message", message);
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
	}
	
	@SuppressWarnings("deprecation")
	private void InitMenuPopWindow() {
		// A new popup is inflated on each call and replaces m_popupMore, so every listener below
		// dismisses the one shown most recently.
		View view = LayoutInflater.from(getApplication()).inflate(R.layout.view_big_image_menu, null);
		
		LinearLayout layoutSave = (LinearLayout) view.findViewById(R.id.layout_save_image);
		LinearLayout layoutForwarding = (LinearLayout) view.findViewById(R.id.layout_forwarding);
		LinearLayout layoutCancel = (LinearLayout) view.findViewById(R.id.layout_cancel);
		
		// A tap on the dimmed backdrop outside the menu rows closes the popup.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_popupMore.dismiss();
			}
		});
		
		layoutSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_popupMore.dismiss();
				
				if(m_bitmap!=null){//判断bitmap是否存在，防止没有加载出图片，长按无效果
					m_saveTask = new SaveImageTask();
					m_saveTask.execute();
				}
			}
		});
		
		//转发图片
		layoutForwarding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_popupMore.dismiss();
				
				forwarding();
			}
		});
		
		layoutCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_popupMore.dismiss();
			}
		});
		
		m_popupMore = new PopupWindow(view, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		m_popupMore.setBackgroundDrawable(new ColorDrawable(0));
		m_popupMore.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		m_popupMore.setBackgroundDrawable(dw);
		m_popupMore.showAtLocation((View) findViewById(R.id.div_main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Focusable is set after showAtLocation, so the update() call below is what applies it
		// together with outside-touch dismissal.
		m_popupMore.setFocusable(true);
		m_popupMore.setBackgroundDrawable(new BitmapDrawable());
		m_popupMore.setOutsideTouchable(true);
		m_popupMore.update();
	}
	
	/**
	 * Saves m_bitmap off the UI thread and reports the outcome with a toast.
	 */
	private class SaveImageTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			m_bSaveFailed = false;
			saveImageToGallery(BigImageViewActivity.this, m_bitmap);
			// The result is 1 when writing the file failed, else 0; a failed gallery insert is
			// still reported as success.
			return m_bSaveFailed ? 1 : 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A result of 1 means the JPEG could not be written.
			if(result != null && result == 1){
				toast("保存失败");
			}else{
				toast("保存成功");
			}
		}
	}
	
	/**
	 * Saves m_bitmap as a .bmp file, reads it back into a buffer, stores a new outgoing message in
	 * the database and then opens SelectMemberActivity. The outcome is passed through the result
	 * field, because doInBackground returns null.
	 */
	private class SendImageTask extends AsyncTask<String, Integer, String>{
		ImsMessage message = new ImsMessage();
		File bmpFile;
		String result = "";
		
		@Override
		protected String doInBackground(String... params) {
			// m_imsMessage must be non-null here, since its recipient id is copied.
			message.m_ulToUserID = m_imsMessage.m_ulToUserID;
			message.m_ulFromUserID = m_application.GetLocalUserID();
			message.m_ulTime = CMTool.getUnixTime();
			message.m_szMessage = "/:<bo>";
			message.m_ulFontSize = 0x9;
			message.m_ulFontColor = 0;
			message.m_ulFontFlag = 0;
			message.m_szFontFace = "宋体";
			message.m_ulBmpCount = 1;
			message.m_ulMessageStatus = 1;
			
			// For example, from user 5, to user 7 at time 1000, the name is "5-7-1000-0.bmp".
			String szBmpName = String.format("%s-%s-%s-%s.bmp", message.m_ulFromUserID, message.m_ulToUserID, message.m_ulTime, 0x0);
			bmpFile = new File(CMTool.PIC_DIR +File.separator + szBmpName);
			if (CMTool.SaveBmp(m_bitmap, bmpFile) && bmpFile.exists())
			{
				InputStream bufIS;
				try {
					bufIS = new BufferedInputStream(new FileInputStream(bmpFile));
					byte[] bytes = new byte[4096];
					int length;
					// The buffer is sized to the file length, so the read loop fills it exactly.
					// Any exception turns into the failure text.
					ByteBuffer bbToSend = ByteBuffer.allocate((int) bmpFile.length());

					while ((length = bufIS.read(bytes)) > 0) {
						bbToSend.put(bytes, 0, length);
					}
					bufIS.close();
					
					message.m_szResources = szBmpName;
					message.m_szImageWidth = m_bitmap.getWidth() + "";
					message.m_szImageHeight = m_bitmap.getHeight() + "";
					DBMgr.InsertImsMsg(m_application.GetLocalUserID(), message);
				} catch (Exception e) {
					e.printStackTrace();
					result = "发送失败";
				}
			}else{
				// This is reached when SaveBmp returns false or the file is missing afterwards.
				result = "图片过大，无法发送";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			// An empty result means every step succeeded.
			if(result.length()>0){
				toast(result);
			}else{
				m_application.m_IMCImpl.AddImsMessageItem(message);
				
				Intent intent = new Intent(BigImageViewActivity.this,SelectMemberActivity.class);
				intent.putExtra("isimage", true);
				intent.putExtra("ischat", true);
				intent.putExtra("imagepath", bmpFile.getPath());
				Bundle bundle = new Bundle();
				bundle.putParcelable("message", message);
				intent.putExtras(bundle);
				jumpActivity(intent);
			}
		}
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100, named by the current milliseconds, into a folder
	 * under external storage. A write failure sets m_bSaveFailed and returns before the gallery
	 * steps. A failed MediaStore insert is only logged.
	 */
	public void saveImageToGallery(Context context, Bitmap bmp) {
		// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory(), "示例应用");
		if (!appDir.exists()) {
			// The mkdir result is not checked. If the folder is still missing, FileOutputStream
			// throws FileNotFoundException and the save is marked failed.
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			m_bSaveFailed = true;
			return;
		} catch (IOException e) {
			e.printStackTrace();
			m_bSaveFailed = true;
			return;
		}

		// 其次把文件插入到系统图库
		try {
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 最后通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
		
		//添加数据库存储
		LocalImageHelper.getInstance().initData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled here unless the loader's memory cache still holds it or a
		// SaveImageTask may still be using it.
		if(m_bitmap!=null && !isCachedBitmap(m_bitmap)
				&& (m_saveTask==null || m_saveTask.getStatus()==AsyncTask.Status.FINISHED)){
			m_bitmap.recycle();
		}
		// The dialog may still be showing if the activity closes mid-load.
		m_dialog.dismiss();
	}

	/**
	 * Compares each memory-cache entry to bmp by identity, which is a linear scan over all keys,
	 * and returns true on the first match.
	 */
	private boolean isCachedBitmap(Bitmap bmp) {
		for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
			if (ImageLoader.getInstance().getMemoryCache().get(key) == bmp) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity is reported as consumed.
		return true;
	}
}
