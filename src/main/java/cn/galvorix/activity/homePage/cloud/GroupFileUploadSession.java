/*
 * Tracks one file upload to a group's cloud space. The constructors record the file, its name and
 * its length, and the first one also writes a properties file under the upload temp directory.
 * Start and Resume open the file for reading and launch an HttpUploadThread, which reports back
 * through the listener. The listener reads the success and error flags in the shared pause entity
 * and ends the session through Finish() or Cancel. Finish and Cancel both remove the session from
 * the manager's upload list and delete the properties file. Separately, ContinueToSendData answers
 * packet requests for a byte range with an UPLOAD_DATA packet, and Pause sends UPLOAD_STOP.
 */
package cn.galvorix.activity.homePage.cloud;

import android.os.Handler;
import android.os.Message;

import cn.galvorix.MyApplication;
import cn.galvorix.interfaces.ICustomDownFileListener;
import cn.galvorix.model.DownLoadFileIsPauseEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.EventBusKey;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.httpdownload.HttpUploadThread;
import cn.galvorix.utils.impl.GroupFileMgrCImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

public class GroupFileUploadSession
{
	//定义字段
	private GroupFileMgrCImpl	m_fileGroupMgr;
	private File				m_fileUpload;
	public String 				m_szFileName;
	public long					m_ulFileLength = 0;
	/**
	 * Bytes already sent. It is handed to each new upload thread and updated by the listener, by
	 * ContinueToSendData and by ContinueToSendDataNew.
	 */
	public int                  m_nDoneLength = 0;
	public long               m_nSpeed = 0;//速度
	public long 			  m_nLastDoneLength = 0;
	private Properties			m_prop;
	private RandomAccessFile	m_randomAccess;
	private File				m_fileProp;
	/**
	 * Starts as true so the guard in the first Resume passes. Every change is mirrored into
	 * downLoadFileIsPauseEntity, which the upload thread also holds.
	 */
	private boolean             m_bIsPause = true;
	/**
	 * The same instance is passed to every HttpUploadThread this session starts. The listener
	 * reads its success and error flags, and Start, Pause and Resume write its pause flag.
	 */
	private DownLoadFileIsPauseEntity downLoadFileIsPauseEntity = new DownLoadFileIsPauseEntity();

	/**
	 * Sent as the "path" form field. Like m_szParentid, nothing in this class changes it from its
	 * initial value.
	 */
	private String m_szPath = "";//返回文件保存路径
	private long m_szParentid = 0;//返回父文件夹ID
	/**
	 * The group of the most recent SendRequest, kept so the listener can cancel without a packet
	 * at hand.
	 */
	private long m_ulGroupID = 0;
	/**
	 * Progress callback from the HTTP upload thread; once the shared entity reports success it
	 * finishes the session, on an error it cancels it, otherwise it forwards the byte count to the
	 * manager for display.
	 */
	private ICustomDownFileListener listener = new ICustomDownFileListener()
	{
		@Override
		public void onCustomListener(int type, byte[] data, int size, int fileSize) {
			// Success is checked before error, so if both flags are set the session finishes
			// rather than cancels.
			if (downLoadFileIsPauseEntity.isM_bIsSuccess())
			{
				Finish();
			}else if (downLoadFileIsPauseEntity.isM_bIsError()){
				Cancel(m_ulGroupID);
			}else{
				m_nDoneLength = size;
				SendDataNew(m_szFileName, m_nDoneLength);
			}
		}
	};
	
	/**
	 * Shows the completion toast that Finish() posts. The no-argument Handler binds to the looper
	 * of the thread that builds the session.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					CMTool.toast("上传完成");
					break;
			};
			super.handleMessage(msg);
		};
	};
	//构造函数
	public GroupFileUploadSession(GroupFileMgrCImpl fileGroupMgr, File file, long ulGroupID)
	{
		m_fileGroupMgr = fileGroupMgr;
		m_fileUpload = file;
		m_szFileName = file.getName();
		m_ulFileLength = file.length();
		
		// Only this constructor writes a properties file. The other constructor takes an already
		// loaded Properties and its file instead.
		StoreProp(ulGroupID);
	}
	
	public GroupFileUploadSession(GroupFileMgrCImpl fileGroupMgr, Properties prop, File fileUpload, File fileProp)
	{
		m_fileGroupMgr = fileGroupMgr;
		m_fileUpload = fileUpload;
		m_fileProp = fileProp;
		m_prop = prop;
		
		m_szFileName = m_fileUpload.getName();
		m_ulFileLength = m_fileUpload.length();
	}
	
	public boolean IsPause()
	{
		return m_bIsPause;
	}
	
	public void Start(long ulGroupID)
	{
		// Forces the flag to paused so the guard in Resume passes whatever state the session was
		// in.
		m_bIsPause = true;
		downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
		Resume(ulGroupID);
	}
	
	public void Pause(long ulGroupID)
	{
		m_bIsPause = true;
		downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
		
		CmdPacket outPacket = new CmdPacket("XNS_FS", "UPLOAD_STOP", m_fileGroupMgr.GetLocalUserID(), m_fileGroupMgr.GetLocalUserID());
		outPacket.PutAttribUL("groupid", ulGroupID);
		outPacket.PutAttribUL("userid", m_fileGroupMgr.GetLocalUserID());
		outPacket.PutAttrib("filename", m_szFileName);
		m_fileGroupMgr.SendCmdPacket(outPacket);
	}
	
	public void Resume(long ulGroupID)
	{
		// While the session is running, Resume does nothing, so repeated calls start no further
		// upload thread.
		if (m_bIsPause)
		{
			m_bIsPause = false;
			downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
			try
			{
				// Opened once and kept open across pause and resume for ContinueToSendData. If the
				// open fails, the flag stays unpaused and no request is sent.
				if (m_randomAccess == null)
					m_randomAccess = new RandomAccessFile(m_fileUpload, "r");
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return;
			}
			
			SendRequest(ulGroupID);//请求上传

		}
	}
	
	public void Cancel(long ulGroupID)
	{
		Pause(ulGroupID);
		
		try
		{
			if (m_randomAccess != null)
				m_randomAccess.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			// This sits in finally, so it runs even when close throws and the catch returns. The
			// session is always dropped from the list and its properties file deleted.
			m_fileGroupMgr.GetFileUploadSessionList().remove(this);
			m_fileProp.delete();
		}
	}
	
	public void Finish(CmdPacket inCmdPacket)
	{
		try
		{
			m_randomAccess.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			// The new listing entry takes its parent and group IDs from the server's completion
			// packet, not from local fields.
			m_fileGroupMgr.AddGroupFileItem(m_szFileName, m_ulFileLength, inCmdPacket.GetAttribUL("parentid"), inCmdPacket.GetAttribUL("groupid"));
			m_fileGroupMgr.GetFileUploadSessionList().remove(this);
			m_fileProp.delete();
			CMTool.toast("上传完成");
		}
		
	}

	/**
	 * The payload holds two little-endian ints: the start offset, then the length. For example,
	 * with a 1000-byte file and a request of start 900, length 500, the length is clamped to 100.
	 * The reply holds 900, 100, then the bytes, and m_nDoneLength becomes 1000.
	 */
	public void ContinueToSendData(CmdPacket inCmdPacket) {
		if(!m_bIsPause)
		{
			ByteBuffer bb = inCmdPacket.GetAttribDT();
			if(bb == null)
			{
				Cancel(inCmdPacket.GetAttribUL("groupid"));
				return;
			}
			
			// Widens the readable window to the buffer's full capacity before checking that 8
			// header bytes remain.
			bb.limit(bb.capacity());
			bb.order(ByteOrder.LITTLE_ENDIAN);
			if(bb.remaining() < 8)
			{
				Cancel(inCmdPacket.GetAttribUL("groupid"));
				return;
			}
			
			int nStartPos = bb.getInt();
			int nNeedReadLength = bb.getInt();
			try 
			{
				long lFileLength = m_randomAccess.length();
				// A negative or past-the-end request is dropped without a reply, and the session
				// stays open.
				if(nStartPos < 0 || nNeedReadLength < 0 || nStartPos > lFileLength)
				{
					return;
				}
				if(nNeedReadLength > lFileLength - nStartPos)
				{
					nNeedReadLength = (int)(lFileLength - nStartPos);
				}
				byte[] bytes = new byte[nNeedReadLength];
				int nReadLength = 0;
				m_randomAccess.seek(nStartPos);
				
				// 一次read并不一定读完所有字节，循环读取
				while(nReadLength < nNeedReadLength)
				{
					int nReadLengthPerTime = m_randomAccess.read(bytes, nReadLength, nNeedReadLength - nReadLength);
					if(nReadLengthPerTime == -1)
					{
						break;
					}
					else
					{
						nReadLength += nReadLengthPerTime;
					}
				}
				ByteBuffer bbToSend = ByteBuffer.allocate(nNeedReadLength + 8);
				bbToSend.order(ByteOrder.LITTLE_ENDIAN);
				bbToSend.putInt(nStartPos);
				bbToSend.putInt(nReadLength);
				bbToSend.put(bytes, 0, nReadLength);
				
				long ulGroupID = inCmdPacket.GetAttribUL("groupid");
				SendData(bbToSend, ulGroupID);
				m_nDoneLength = nStartPos + nReadLength;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return;
			}
		}
	}
	/**
	 * Only records progress and sends nothing. The value is ignored while paused.
	 */
	public void ContinueToSendDataNew(int m_nDoneLengthTemp) {
		if(!m_bIsPause)
		{
			m_nDoneLength = m_nDoneLengthTemp;
		}
	}

	private void StoreProp(long ulGroupID)
	{
		if(m_prop == null)
		{
			m_prop = new Properties();
		}
		
		m_prop.setProperty("userid", String.valueOf(m_fileGroupMgr.GetLocalUserID()));
		m_prop.setProperty("filepath", m_fileUpload.getAbsolutePath());
		
		// Keyed by the file name alone. Cancel and both Finish methods delete it.
		m_fileProp = new File(CMTool.UPLOAD_TEMP_DIR, m_szFileName + ".upload.properties");
		try
		{
			m_prop.store(new FileOutputStream(m_fileProp), "");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	private void SendRequest(long ulGroupID)
	{
		// Clears success before each new thread, so a flag left from an earlier run does not
		// finish the session at the first callback.
		downLoadFileIsPauseEntity.setM_bIsSuccess(false);
		m_ulGroupID = ulGroupID;
		String ssid = MyApplication.m_szSessionId;
		// Produces HttpUrl + "v2/group/file/<groupID>/<sessionID>".
		String url = Cmd.HttpUrl +"v2/group/file/"+ulGroupID+"/"+ssid;
		Map<String, String>  param = new HashMap<>();
		param.put("path",m_szPath);
		param.put("groupid",ulGroupID+"");
		param.put("parentid",m_szParentid+"");
		
		// The current done count goes into two argument positions, so a resumed upload is handed
		// the progress reached so far.
		HttpUploadThread httpUploadThread = new HttpUploadThread(downLoadFileIsPauseEntity,m_nDoneLength,0,m_nDoneLength,url,listener,m_fileUpload,param);
		httpUploadThread.start();
		
	}
	private void SendData(ByteBuffer bb, long ulGroupID)
	{
		CmdPacket outPacket = new CmdPacket("XNS_FS", "UPLOAD_DATA", m_fileGroupMgr.GetLocalUserID(), m_fileGroupMgr.GetLocalUserID());
		outPacket.PutAttribUL("groupid", ulGroupID);
		outPacket.PutAttrib("filename", m_szFileName);
		outPacket.PutAttribDT(bb);
		
		m_fileGroupMgr.SendCmdPacket(outPacket);
	}
	//通知UI展示
	private void SendDataNew(String szFilename, int m_nDoneLength)
	{
		// The manager is given the file name and byte count for display.
		m_fileGroupMgr.OnUploadDataNew(szFilename, m_nDoneLength);
	}

	/**
	 * The HTTP-path completion, with no packet. Unlike Finish(CmdPacket), it adds no listing
	 * entry. It posts FILEUPLOADSUCCESS on the default EventBus and toasts through myHandler.
	 */
	public void Finish()
	{
		try
		{
			m_randomAccess.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			m_fileGroupMgr.GetFileUploadSessionList().remove(this);
			m_fileProp.delete();
			EventBus.getDefault().post(EventBusKey.FILEUPLOADSUCCESS);
			myHandler.sendEmptyMessage(0);
		}

	}
}
