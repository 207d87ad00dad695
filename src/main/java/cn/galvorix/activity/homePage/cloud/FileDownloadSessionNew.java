/*
 * Runs a resumable file download. Incoming bytes are appended to a "<name>.tp.data" file in
 * CMTool.DOWNLOAD_DIR, and a matching ".properties" file holds the user id, file name, length and
 * news id so the third constructor can rebuild an unfinished session. Resume opens the data file
 * in append mode and starts an HttpDownloadThread at the current done offset. The listener passes
 * each chunk to RecvDataNew, which writes it, counts it, and calls Finish once the requested total
 * has arrived. The pause flag is copied into a DownLoadFileIsPauseEntity that is handed to the
 * thread, and an error flag on that entity cancels the session.
 */
package cn.galvorix.activity.homePage.cloud;

import android.os.Handler;
import android.os.Message;

import cn.galvorix.MyApplication;
import cn.galvorix.interfaces.ICustomDownFileListener;
import cn.galvorix.model.DownLoadFileIsPauseEntity;
import cn.galvorix.model.ImsFileItem;
import cn.galvorix.model.ImsNewsFile;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.httpdownload.HttpDownloadThread;
import cn.galvorix.utils.impl.FileMgrCImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

public class FileDownloadSessionNew
{

	/**
	 * Chunk size, in bytes, that ContinueToGetData asks for in each DOWNLOAD_DATA packet.
	 */
	private static final int MAX_DATA_SIZE = 1024 * 4;

	private BufferedOutputStream m_bufferedOS;

	private FileMgrCImpl m_fileMgr;

	public long m_ulFileLength = 0;

	public String m_szFileName;

	public long m_ulNewsId = 0;

	private String m_szXNS;

	/**
	 * Bytes received so far; it is also the start offset of the next request, and on restore it is
	 * read back from the data file's size.
	 */
	public int m_nDoneLength = 0;
	// 判断文件是否下载完毕
	public int m_nDoneLengthTemp = 0;
	/**
	 * 下载速度
	 */
	public long m_nSpeed = 0;

	/**
	 * 上次下载的长度
	 */
	public long m_nLastDoneLength = 0;

	private Properties m_prop;

	private File m_fileProp;

	private File m_fileDownload;

	/**
	 * Starts true so the first Resume passes its guard.
	 */
	private boolean m_bIsPause = true;
	/**
	 * 文件下载标记
	 */
	private DownLoadFileIsPauseEntity m_downLoadFileIsPauseEntity = new DownLoadFileIsPauseEntity();
	/**
	 * 文件下载监听
	 */
	private ICustomDownFileListener listener = new ICustomDownFileListener()
	{

		@Override
		public void onCustomListener(int obj, byte[] data, int nReallyReadLen,
				int totalLength)
		{
			// The obj argument is ignored; only the bytes and lengths are used.
			RecvDataNew(data, nReallyReadLen, totalLength);

		}
	};
	/**
	 * 消息处理
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			/**
			 * Toast 错误消息
			 */
			case 0:
				// Error messages from RecvDataNew are posted here so the toast runs on the thread
				// that created this session, not on the caller of RecvDataNew.
				CMTool.toast(msg.obj + "");
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}

	};

	public FileDownloadSessionNew(FileMgrCImpl fileMgr, ImsFileItem fileItem)
	{
		m_fileMgr = fileMgr;
		m_szXNS = "XNS_FS_UF";
		m_szFileName = fileItem.m_szFileName;
		m_ulFileLength = fileItem.m_ulFileLength;
		// News id 0 marks a user file: SendRequest and SendData add news parameters only when it
		// is nonzero, and the restore constructor maps 0 back to XNS_FS_UF.
		m_ulNewsId = 0;
		// create file *.properties
		StoreProp();
	}

	public FileDownloadSessionNew(FileMgrCImpl fileMgr, ImsNewsFile fileItem)
	{
		m_fileMgr = fileMgr;
		m_szXNS = "XNS_FS_NF";
		m_szFileName = fileItem.m_strFileName;
		m_ulFileLength = fileItem.m_ulFileLength;
		m_ulNewsId = fileItem.m_ulNewsID;
		// create file *.properties
		StoreProp();
	}

	public FileDownloadSessionNew(FileMgrCImpl fileMgr, Properties prop,
			File fileDownload, File fileProp)
	{
		m_fileMgr = fileMgr;
		m_prop = prop;
		m_fileDownload = fileDownload;
		m_fileProp = fileProp;

		m_szFileName = m_prop.getProperty("filename");
		m_ulFileLength = Long.parseLong(m_prop.getProperty("filelength"));
		m_ulNewsId = Long.parseLong(m_prop.getProperty("newsid"));
		// Resumes where the partial file ends, e.g. 8192 bytes on disk means the next request
		// starts at 8192.
		m_nDoneLength = (int) m_fileDownload.length();
		if (m_ulNewsId == 0)
		{
			m_szXNS = "XNS_FS_UF";
		}
		else
		{
			m_szXNS = "XNS_FS_NF";
		}
	}

	public boolean IsPause()
	{
		return m_bIsPause;
	}

	public void Start()
	{
		// Setting the flag first makes Resume go ahead even when the session is already running.
		m_bIsPause = true;
		m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
		Resume();
	}

	public void Pause()
	{
		m_bIsPause = true;
		m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
	}

	public void Resume()
	{
		if (m_bIsPause)
		{
			m_bIsPause = false;
			m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
			if (m_fileDownload == null)
			{
				// A restored session reuses its existing data file; a new one names it after the
				// last path segment of the file name.
				m_fileDownload = new File(CMTool.DOWNLOAD_DIR, new File(m_szFileName).getName()
						+ ".tp.data");
			}
			try
			{
				if (m_bufferedOS == null)
				{
					// Append mode keeps earlier bytes, and the stream stays open across pauses.
					m_bufferedOS = new BufferedOutputStream(
							new FileOutputStream(m_fileDownload, true));
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				// Reverting to paused lets a later Resume try again.
				Pause();
				return;
			}

			SendRequest();
		}
	}

	/**
	 * delete files *.tp.data and *.properties
	 */
	public void Cancel()
	{
		Pause();
		try
		{
			if (m_bufferedOS != null)
			{
				m_bufferedOS.flush();
				m_bufferedOS.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The finally block removes both files and the session even when flush or close fails.
			m_fileDownload.delete();
			m_fileProp.delete();
			/** 移除当前下载线程 */
			m_fileMgr.GetFileDownloadSessionListNew().remove(this);

		}

	}

	public void ContinueToGetData()
	{
		if (!m_bIsPause)
		{
			// 8-byte little-endian payload: the current offset, then the chunk size.
			ByteBuffer bb = ByteBuffer.allocate(8);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.putInt(m_nDoneLength);
			bb.putInt(MAX_DATA_SIZE);
			SendData(bb);

		}
		else
		{
			try
			{
				// While paused, flushing makes the data file's length match the bytes received,
				// which a restore relies on.
				m_bufferedOS.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载
	 * 
	 * @param data
	 * @param nReadLength
	 * @param totalLength
	 */
	public void RecvDataNew(final byte[] data, final int nReadLength,
			final int totalLength)
	{
		// Fails if something else set the entity's error flag or if the write fails; Cancel then
		// deletes both files.
		if (m_downLoadFileIsPauseEntity.isM_bIsError() || !WriteDataToFile(data))
		{
			// 出错
			Message msg = new Message();
			msg.what = 0;
			msg.obj = m_downLoadFileIsPauseEntity.getM_bErrorMsg();
			myHandler.sendMessage(msg);
			Cancel();
			try
			{
				m_bufferedOS.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			m_nDoneLength += nReadLength;
			System.out.println("m_nDoneLength:" + m_nDoneLength
					+ "   m_nDoneLengthTemp" + m_nDoneLengthTemp
					+ "   totalLength" + totalLength);
			// totalLength is counted from the offset saved in m_nDoneLengthTemp: starting at 1000
			// with totalLength 500, Finish runs once m_nDoneLength reaches 1500.
			if (m_nDoneLength < (m_nDoneLengthTemp + totalLength))
			{
				if (m_bIsPause)
				{
					try
					{
						m_bufferedOS.flush();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				Finish();
			}
		}
	}

	/**
	 * Writes the keys that the restore constructor reads back; the file name is built the same way
	 * as the data file's.
	 */
	private void StoreProp()
	{
		if (m_prop == null)
		{
			m_prop = new Properties();
		}

		m_prop.setProperty("userid", String.valueOf(m_fileMgr.GetLocalUserID()));
		m_prop.setProperty("filename", m_szFileName);
		m_prop.setProperty("filelength", String.valueOf(m_ulFileLength));
		m_prop.setProperty("newsid", String.valueOf(m_ulNewsId));

		m_fileProp = new File(CMTool.DOWNLOAD_DIR, new File(m_szFileName).getName()
				+ ".properties");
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

	private void SendRequest()
	{
		String ssid = MyApplication.m_szSessionId;
		String newsurl = "";
		// News parameters go into the URL only for news files.
		if (m_ulNewsId != 0)
			newsurl = "&type=news&newsid=" + m_ulNewsId;
		String strNewUrl;
		try
		{
			strNewUrl = Cmd.HttpUrl
					+ "v2/user/file/"
					+ ssid
					+ "?filename="
					+ URLEncoder.encode(m_szFileName, "UTF-8")
					+ "&start="
					+ m_nDoneLength + newsurl;
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			// If encoding fails, the raw file name is sent unencoded.
			strNewUrl = Cmd.HttpUrl + "v2/user/file/" + ssid + "?filename="
					+ m_szFileName + "&start=" + m_nDoneLength + newsurl;
		}
		System.out.println("url:" + strNewUrl);
		// 这里给m_nDoneLengthTemp赋值，用于判断文件是否下载完毕
		m_nDoneLengthTemp = m_nDoneLength;
		// The shared entity gives the thread the pause and error state; the offset tells it where
		// to resume.
		new HttpDownloadThread(m_downLoadFileIsPauseEntity, m_nDoneLength, 0,
				m_nDoneLength, strNewUrl, listener).start();
	}

	/**
	 * Sends a command packet through the file manager with the local user id as both ids; newsid
	 * is added only for news files.
	 */
	private void SendData(ByteBuffer bb)
	{
		CmdPacket outPacket = new CmdPacket(m_szXNS, "DOWNLOAD_DATA",
				m_fileMgr.GetLocalUserID(), m_fileMgr.GetLocalUserID());
		outPacket.PutAttrib("filename", m_szFileName);
		outPacket.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
		if (m_ulNewsId != 0)
			outPacket.PutAttribUL("newsid", m_ulNewsId);
		outPacket.PutAttribDT(bb);
		m_fileMgr.SendCmdPacket(outPacket);
	}

	private boolean WriteDataToFile(byte[] data)
	{
		try
		{
			m_bufferedOS.write(data);
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// RecvDataNew reads this message and shows it as a toast.
			m_downLoadFileIsPauseEntity.setM_bErrorMsg("下载错误，请重新下载");
			return false;
		}
	}

	private void Finish()
	{
		try
		{
			m_bufferedOS.flush();
			m_bufferedOS.close();

			// Renaming drops the ".tp.data" suffix. The finished file is placed first in the
			// download list, and the session leaves the active list before the manager is
			// notified.
			File fileDone = new File(CMTool.DOWNLOAD_DIR, new File(m_szFileName).getName());
			m_fileDownload.renameTo(fileDone);
			m_fileProp.delete();

			m_fileMgr.GetDownloadFileList().add(0, fileDone);

			m_fileMgr.GetFileDownloadSessionListNew().remove(this);

			m_fileMgr.NotifyDownloadFinish(m_szFileName);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
