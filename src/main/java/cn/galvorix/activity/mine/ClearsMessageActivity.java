/*
 * Shows the data-cleanup screen, with three rows that each ask for confirmation before deleting
 * chat records, cached files or the recent-contact list. While the screen opens, a background
 * thread adds up the sizes of the picture, recording and image-loader cache files, then posts the
 * total to the main thread for display. The field m_ulDataSize is written by that thread and read
 * only after its message arrives on the main looper. ClearData starts its own thread to delete the
 * same files and also calls ClearAllRecord, so clearing the cache removes chat history too.
 */
package cn.galvorix.activity.mine;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.db.DBMgr;
import cn.galvorix.model.ImsMessageItem;
import cn.galvorix.utils.CMTool;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class ClearsMessageActivity extends BaseActivity
{
	private RelativeLayout m_layoutClearIndexMsg;
	private RelativeLayout m_layoutClearData;
	private RelativeLayout m_layoutClearAllRecord;	
	private TextView m_textDataSize;
	
	/**
	 * Running byte total of the cache files, filled by the sizing thread in initViews; it starts
	 * at zero and is never reset.
	 */
	private long m_ulDataSize = 0;
	
	@Override
	public int getMainLayout()
	{
		return R.layout.activity_clears_message;
	}

	@Override
	protected void initVariables()
	{
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("数据清理");
		
		m_layoutClearIndexMsg = (RelativeLayout)this.findViewById(R.id.layout_clear_index_msg);
		m_layoutClearData = (RelativeLayout)this.findViewById(R.id.layout_clear_data);
		m_layoutClearAllRecord = (RelativeLayout)this.findViewById(R.id.layout_clear_all_record);
		m_textDataSize = (TextView)this.findViewById(R.id.text_data_size);
		
		// Although this row is named for the index messages, confirming it runs ClearAllRecord,
		// which deletes the stored one-to-one and group messages.
		m_layoutClearIndexMsg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Builder builder = new AlertDialog.Builder(ClearsMessageActivity.this);
				builder.setTitle("清空聊天记录");
				builder.setMessage("清除所有聊天记录？聊天记录删除后将不可恢复。");		
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{	
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ClearAllRecord();
						toast("清除成功");
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
			}});
		
		// Confirming runs ClearData, and the size label is then set to "0B". ClearData has already
		// set it to an empty string, and its deletion thread may still be running at this point.
		m_layoutClearData.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Builder builder = new AlertDialog.Builder(ClearsMessageActivity.this);
				builder.setTitle("清空缓存");
				builder.setMessage("清空缓存数据？");		
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{				
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ClearData();
						toast("清除成功");
						m_textDataSize.setText("0B");
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
			}});
		
		// Confirming runs ClearIndexMsg, which empties the recent-contact list rather than the
		// message database.
		m_layoutClearAllRecord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Builder builder = new AlertDialog.Builder(ClearsMessageActivity.this);
				builder.setTitle("清除联系人列表");
				builder.setMessage("清空最近联系人列表？");		
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{				
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ClearIndexMsg();
						toast("清除成功");
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
			}});
		
		// The file sizes are summed off the main thread so that listing the folders does not block
		// the UI.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				// The Handler is bound to the main looper, so handleMessage can touch the TextView
				// even though it is created on this worker thread.
				final Handler handler = new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg)
					{
						switch (msg.what)
						{
						case 0:
							m_textDataSize.setText(CMTool.getFileSize(m_ulDataSize));
							break;
						}
						super.handleMessage(msg);
					}
				};
				File picDir = new File(CMTool.PIC_DIR);
				// Only when the picture folder can be listed does the count go further; otherwise
				// the recording and image-loader totals are skipped too and no message is posted,
				// so the label keeps its layout value.
				if(picDir.listFiles() != null)
				{
					for(File file : picDir.listFiles())
					{
						if(file.isFile())
							m_ulDataSize += file.length();
					}
					
					File audioDir = new File(CMTool.RECORD_DIR);
					// A missing recording folder is skipped and adds nothing to the total.
					if(audioDir.listFiles() != null)
					for(File file : audioDir.listFiles())
					{
						if(file.isFile())
							m_ulDataSize += file.length();
					}
					
					// Any exception while reading the image-loader disk cache is swallowed, for
					// example a null listing. The picture and recording bytes counted so far are
					// still reported.
					try
					{
						File imageLoaderDir = ImageLoader.getInstance().getDiscCache().getDirectory();
						for(File file :imageLoaderDir.listFiles())
						{
							if(file.isFile())
								m_ulDataSize += file.length();
						}
					}
					catch(Exception e)
					{}
					// Message 0 tells the handler to format m_ulDataSize with CMTool.getFileSize
					// and show it.
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	protected void loadData()
	{
		updateSuccessView();
	}

	
	/**
	 * Removes each conversation partner from the recent-friend list, then clears the list returned
	 * by GetImsMessageItem. For each item the partner is the side that is not the local user. With
	 * local id 7, a message from 3 to 7 gives 3, while a message from 7 to 5 gives 5.
	 */
	private void ClearIndexMsg()
	{
		MyApplication app = (MyApplication)getApplication();
		List<ImsMessageItem> listMsg = app.m_IMCImpl.GetImsMessageItem();
		for(ImsMessageItem imsMessageItem : listMsg)
		{
			long ulUserId = imsMessageItem.m_imsMessage.m_ulToUserID == app.GetLocalUserID() ? imsMessageItem.m_imsMessage.m_ulFromUserID : imsMessageItem.m_imsMessage.m_ulToUserID;
			app.m_IMCImpl.DeleteRecentFriend(ulUserId);
		}
		app.m_IMCImpl.GetImsMessageItem().clear();
	}
	
	/**
	 * 清除缓存文件
	 */
	private void ClearData()
	{	
		// Deletion runs on a new thread and is not awaited, so the label reset and ClearAllRecord
		// below run immediately, possibly before any file is removed.
		new Thread(new Runnable() {
			@Override
			public void run()
			{	
				File picDir = new File(CMTool.PIC_DIR);
				if(picDir.listFiles() != null)
				{
					for(File file : picDir.listFiles())
					{
						if(file.isFile())
							file.delete();
					}
					
					File audioDir = new File(CMTool.RECORD_DIR);
					if(audioDir.listFiles() != null)
					for(File file : audioDir.listFiles())
					{
						if(file.isFile())
							file.delete();
					}
					
					// As in the sizing pass, a failure while reading the image-loader cache is
					// ignored, and the picture and recording files are still deleted.
					try
					{
						File imageLoaderDir = ImageLoader.getInstance().getDiscCache().getDirectory();
						for(File file :imageLoaderDir.listFiles())
						{
							if(file.isFile())
								file.delete();
						}
					}
					catch(Exception e)
					{}			
				}
			}
		}).start();
		m_textDataSize.setText("");
		// Clearing the cache also deletes the stored chat messages.
		ClearAllRecord();
	}
	
	/**
	 * 删除聊天记录
	 */
	private void ClearAllRecord()
	{
		MyApplication app = (MyApplication)getApplication();
		DBMgr.ClearAllImsMsg(app.m_IMCImpl.GetLocalUserID());
		DBMgr.ClearAllGroupMsg(app.m_IMCImpl.GetLocalUserID());
	}
}
