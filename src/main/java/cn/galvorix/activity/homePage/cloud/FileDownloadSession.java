/*
 * Runs one resumable file download over command packets, writing received chunks to a ".tp.data"
 * file in the download directory and its metadata to a ".properties" file beside it. A session is
 * built either for a plain or news file, which saves the metadata, or from a saved pair, taking
 * its progress from the data file's length. Resume opens the data file for appending and sends
 * DOWNLOAD_REQ. RecvData appends each reply chunk and asks for the next one through
 * ContinueToGetData until the byte count reaches the file length. Finish then renames the data
 * file and updates the manager's lists.
 */
package cn.galvorix.activity.homePage.cloud;

import cn.galvorix.model.ImsFileItem;
import cn.galvorix.model.ImsNewsFile;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.impl.FileMgrCImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

public class FileDownloadSession {
	private FileMgrCImpl m_fileMgr;
	public long m_ulFileLength = 0;
	public long m_ulNewsId = 0;
	public int m_nDoneLength = 0;
	public String m_szFileName;
	private Properties m_prop;
	private File m_fileDownload;
	private File m_fileProp;
	/**
	 * Starts paused so that the first Resume passes its guard and opens the stream.
	 */
	private boolean m_bIsPause = true;
	private String m_szXNS;
	private BufferedOutputStream m_bufferedOS;
	private boolean m_bWriteFailed = false;
	private static final int MAX_DATA_SIZE = 4096;

	public FileDownloadSession(FileMgrCImpl fileMgr, ImsFileItem fileItem) {
		m_fileMgr = fileMgr;
		// News id 0 and namespace XNS_FS_UF mark a plain file, and the restoring constructor uses
		// the saved newsid to pick the same namespace again.
		m_szXNS = "XNS_FS_UF";
		m_szFileName = fileItem.m_szFileName;
		m_ulFileLength=fileItem.m_ulFileLength;
		m_ulNewsId=0;
		StoreProp();
	}

	public FileDownloadSession(FileMgrCImpl fileMgr, ImsNewsFile fileItem) {
		m_fileMgr = fileMgr;
		m_szXNS = "XNS_FS_NF";
		m_szFileName = fileItem.m_strFileName;
		m_ulFileLength=fileItem.m_ulFileLength;
		m_ulNewsId=fileItem.m_ulNewsID;
		StoreProp();
	}

	public FileDownloadSession(FileMgrCImpl fileMgr, Properties prop, File fileData, File fileProp)
	{
		m_fileMgr = fileMgr;
		m_prop = prop;
		m_fileDownload = fileData;
		m_fileProp = fileProp;

		m_szFileName = m_prop.getProperty("filename");
		m_ulFileLength = Long.parseLong(m_prop.getProperty("filelength"));
		m_ulNewsId = Long.parseLong(m_prop.getProperty("newsid"));
		// Bytes already on disk become the resume offset, and since the stream is opened in append
		// mode, new data lands right after them.
		m_nDoneLength = (int)m_fileDownload.length();
		if(m_ulNewsId == 0)
		{
			m_szXNS = "XNS_FS_UF";
		}
		else
		{
			m_szXNS = "XNS_FS_NF";
		}
	}

	public void Start()
	{
		// Forcing the paused flag makes Resume take its full path even if the session was already
		// running.
		m_bIsPause = true;
		Resume();
	}

	public void Pause()
	{
		m_bIsPause = true;
	}

	public void Resume()
	{
		// This guard keeps a running session from reopening the stream or sending a second
		// request.
		if(m_bIsPause)
		{
			m_bIsPause = false;
			if(m_fileDownload == null)
			{
				m_fileDownload = new File(CMTool.DOWNLOAD_DIR, m_szFileName + ".tp.data");
			}
			try {
				if(m_bufferedOS == null)
				{
					m_bufferedOS= new BufferedOutputStream(new FileOutputStream(m_fileDownload, true));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			SendRequest();
		}
	}

	public void Cancel()
	{
		Pause();
		try {
			if(m_bufferedOS != null)
			{
				m_bufferedOS.flush();
				m_bufferedOS.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			m_fileDownload.delete();
			m_fileProp.delete();
			m_fileMgr.GetFileDownloadSessionList().remove(this);
		}
	}

	public void ContinueToGetData() {
		if (!m_bIsPause) {
			// 请求数据：起始偏移 + 本次读取长度
			ByteBuffer bb = ByteBuffer.allocate(8);
			// Little-endian, 8 bytes: for example, offset 8192 with length 4096 asks for bytes
			// 8192 to 12287.
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.putInt(m_nDoneLength);
			bb.putInt(MAX_DATA_SIZE);
			SendData(bb);
		} else {
			try {
				// While paused, no request is sent, so the request chain stops here; flushing
				// makes the data file length match m_nDoneLength for a later restore.
				m_bufferedOS.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void RecvData(ByteBuffer bb) {
		// flip resets the position to 0 and the limit is then opened to full capacity, so reading
		// starts at the first byte: a 4-byte length, then that many data bytes.
		bb.flip();
		bb.limit(bb.capacity());
		bb.order(ByteOrder.LITTLE_ENDIAN);
		int nReadLength = bb.getInt();
		byte[] data = new byte[nReadLength];
		bb.get(data, 0, data.length);
		WriteDataToFile(data);
		// On a failed write the offset is not advanced, so the next data request asks for the same
		// bytes again.
		if (m_bWriteFailed) {
			Pause();
			return;
		}
		m_nDoneLength += nReadLength;
		// With 10000 total and 8192 done, another 4096-byte request follows; once done reaches
		// 10000 or more, Finish runs.
		if (m_nDoneLength < m_ulFileLength) {
			ContinueToGetData();
		} else {
			Finish();
		}
	}

	private void StoreProp() {
		if (m_prop == null) {
			m_prop = new Properties();
		}
		m_prop.setProperty("userid", String.valueOf(m_fileMgr.GetLocalUserID()));
		m_prop.setProperty("filename", m_szFileName);
		m_prop.setProperty("filelength", String.valueOf(m_ulFileLength));
		m_prop.setProperty("newsid", String.valueOf(m_ulNewsId));
		m_fileProp = new File(CMTool.DOWNLOAD_DIR, m_szFileName + ".properties");
		try {
			m_prop.store(new FileOutputStream(m_fileProp), "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void SendRequest()
	{
		CmdPacket outPacket = new CmdPacket(m_szXNS,"DOWNLOAD_REQ",m_fileMgr.GetLocalUserID(),m_fileMgr.GetLocalUserID());
		outPacket.PutAttrib("filename", m_szFileName);
		outPacket.PutAttribUL("filelength", m_ulFileLength);
		outPacket.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
		if(m_ulNewsId != 0)
		{
			outPacket.PutAttribUL("newsid", m_ulNewsId);
		}
		m_fileMgr.SendCmdPacket(outPacket);
	}

	private void SendData(ByteBuffer bb)
	{
		CmdPacket outPacket = new CmdPacket(m_szXNS,"DOWNLOAD_DATA",m_fileMgr.GetLocalUserID(),m_fileMgr.GetLocalUserID());
		outPacket.PutAttrib("filename", m_szFileName);
		outPacket.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
		if(m_ulNewsId != 0)
		{
			outPacket.PutAttribUL("newsid", m_ulNewsId);
		}
		outPacket.PutAttribDT(bb);
		m_fileMgr.SendCmdPacket(outPacket);
	}

	private void WriteDataToFile(byte[] data) {
		// Failure is assumed until the write succeeds, so a missing stream also counts as failed
		// and pauses the session.
		m_bWriteFailed = true;
		try {
			if(m_bufferedOS != null)
			{
				m_bufferedOS.write(data);
				m_bWriteFailed = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void Finish()
	{
		try {
			m_bufferedOS.flush();
			m_bufferedOS.close();
			File fileDone = new File(CMTool.DOWNLOAD_DIR, m_szFileName);
			// Moves the partial file to its final name, then drops the metadata and moves the
			// entry from the session list to the front of the finished list.
			m_fileDownload.renameTo(fileDone);
			m_fileProp.delete();
			m_fileMgr.GetDownloadFileList().add(0, fileDone);
			m_fileMgr.GetFileDownloadSessionList().remove(this);
			m_fileMgr.NotifyDownloadFinish(m_szFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
