/*
 * Uploads one local file by command packets sent through the FileMgrCImpl. Start or Resume opens
 * the file for reading and sends UPLOAD_REQ. Each server reply handed to ContinueToSendData names
 * an offset and a length, and the session answers with an UPLOAD_DATA packet carrying that slice.
 * Pause sends UPLOAD_STOP, while Cancel and Finish close the file, drop the session from the
 * manager's list and delete the resume properties file that StoreProp wrote. m_bIsPause gates both
 * Resume and ContinueToSendData, so replies that arrive while paused are ignored.
 */
package cn.galvorix.activity.homePage.cloud;

import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.impl.FileMgrCImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

/**
 * 本地文件上传会话
 * <p>
 * 老的上传文件模式：<br/>
 * 1. UPLOAD_REQ：请求上传，文件传送开始；<br/>
 * 2. 收到服务器回复后，按回复中的起始位置和长度读取数据<br/>
 * 3. UPLOAD_DATA：传送数据指令<br/>
 * 4. UPLOAD_STOP：暂停上传，通知服务器<br/>
 */
public class FileUploadSession
{
  // 文件全路径属性
  private File          m_fileUpload;
  // 文件名属性
  public String         m_szFileName;
  // 传送文件总大小
  public long           m_ulFileLength   = 0;
  // 已经完成长度
  public int            m_nDoneLength    = 0;
  // 是否暂停
  private boolean       m_bIsPause       = true;
  private RandomAccessFile m_randomAccess;
  private FileMgrCImpl  m_fileMgr;
  // 本地存储的上传信息文件
  private File          m_fileProp;
  private Properties    m_prop;

  /**
   * A fresh upload writes its resume properties at once; m_szFileName must be set before StoreProp
   * because the properties file is named after it.
   */
  public FileUploadSession(FileMgrCImpl fileMgr, File file)
  {
    m_fileMgr = fileMgr;
    m_fileUpload = file;
    m_szFileName = file.getName();
    m_ulFileLength = file.length();
    // 储存断点续传的文件信息
    StoreProp();
  }

  // 本地取得进度文件用的
  public FileUploadSession(FileMgrCImpl fileMgr, Properties prop, File fileUpload, File fileProp)
  {
    // The restore path skips StoreProp and keeps the already loaded properties and their file, so
    // Cancel and Finish delete that same file.
    m_fileMgr = fileMgr;
    m_fileUpload = fileUpload;
    m_fileProp = fileProp;
    m_prop = prop;
    m_szFileName = m_fileUpload.getName();
    m_ulFileLength = m_fileUpload.length();
  }

  // 开始上传文件
  public void Start()
  {
    // Forcing the paused state lets Resume pass its guard, so Start always sends a new UPLOAD_REQ,
    // even on a running session.
    m_bIsPause = true;
    Resume();
  }

  // 暂停上传文件
  public void Pause()
  {
    m_bIsPause = true;
    CmdPacket outPacket = new CmdPacket("XNS_FS_UF", "UPLOAD_STOP", m_fileMgr.GetLocalUserID(), m_fileMgr.GetLocalUserID());
    outPacket.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
    outPacket.PutAttrib("filename", m_szFileName);
    m_fileMgr.SendCmdPacket(outPacket);
  }

  // 恢复上传文件
  public void Resume()
  {
    // Resume only acts from the paused state, so repeated calls send no duplicate requests.
    if (m_bIsPause)
    {
      m_bIsPause = false;
      try
      {
        // The reader is opened once and reused across pauses; only Cancel and Finish close it. If
        // opening fails, m_bIsPause is already false and no request is sent.
        if (m_randomAccess == null)
        {
          m_randomAccess = new RandomAccessFile(m_fileUpload, "r");
        }
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
        return;
      }
      SendRequest();
    }
  }

  // 取消上传文件，删除本地储存的上传信息文件
  public void Cancel()
  {
    Pause();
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
      // This sits in finally, so the session leaves the list and its properties file is deleted
      // even when closing throws.
      m_fileMgr.GetFileUploadSessionList().remove(this);
      m_fileProp.delete();
    }
  }

  // 文件上传完成，移除Session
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
      // Registering the finished file, removal and the toast all run in finally, so they happen
      // even if close throws.
      m_fileMgr.AddUserFile(m_szFileName, m_ulFileLength);
      m_fileMgr.GetFileUploadSessionList().remove(this);
      m_fileProp.delete();
      CMTool.toast(m_szFileName + "上传完成");
    }

  }

  // 收到服务器回复后，再发送数据，否则取消
  public void ContinueToSendData(CmdPacket inCmdPacket)
  {
    if (!m_bIsPause)
    {
      // The reply's DT block holds two little-endian ints: the start offset, then the requested
      // length.
      ByteBuffer bb = inCmdPacket.GetAttribDT();
      if (bb == null)
      {
        Cancel();
        return;
      }
      ((Buffer) bb).limit(bb.capacity());
      bb.order(ByteOrder.LITTLE_ENDIAN);
      int nStartPos = bb.getInt();
      int nNeedReadLength = bb.getInt();
      if (nStartPos < 0 || nNeedReadLength < 0 || nStartPos > m_ulFileLength)
      {
        Cancel();
        return;
      }
      // Clamps the request to the bytes left in the file; for a 1000-byte file, start 900 and
      // length 500 become 100.
      nNeedReadLength = (int) Math.min((long) nNeedReadLength, m_ulFileLength - nStartPos);
      try
      {
        byte[] bytes = new byte[nNeedReadLength];
        int nReadLength = 0;
        m_randomAccess.seek(nStartPos);
        int nReadLengthPerTime;
        // A single read may return fewer bytes than asked, so this loops. It stops early at end of
        // file, leaving nReadLength as the count actually read.
        while (nReadLength < nNeedReadLength)
        {
          nReadLengthPerTime = m_randomAccess.read(bytes, nReadLength, nNeedReadLength - nReadLength);
          if (nReadLengthPerTime == -1)
            break;
          nReadLength += nReadLengthPerTime;
        }
        // The reply echoes an 8-byte header of start offset and actual byte count, then the data;
        // with start 900 and 100 bytes read, the header is 900, 100.
        ByteBuffer bbToSend = ByteBuffer.allocate(nNeedReadLength + 8);
        bbToSend.order(ByteOrder.LITTLE_ENDIAN);
        bbToSend.putInt(nStartPos);
        bbToSend.putInt(nReadLength);
        bbToSend.put(bytes, 0, nReadLength);
        SendData(bbToSend);
        // Progress is the end offset of the last chunk sent, not a running sum: 900 + 100 gives
        // 1000.
        m_nDoneLength = nStartPos + nReadLength;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  // 文件上传断点续传的时候用到的信息，用户ID和文件路径存到properties里
  private void StoreProp()
  {
    if (m_prop == null)
      m_prop = new Properties();
    m_prop.setProperty("userid", String.valueOf(m_fileMgr.GetLocalUserID()));
    m_prop.setProperty("filepath", m_fileUpload.getAbsolutePath());
    // The properties file name depends only on the file name, not its path.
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

  // 发送请求数据包，Server进行回复后再进行文件上传
  private void SendRequest()
  {
    // The server's answer to this request is what drives ContinueToSendData.
    CmdPacket outPacket = new CmdPacket("XNS_FS_UF", "UPLOAD_REQ", m_fileMgr.GetLocalUserID(), m_fileMgr.GetLocalUserID());
    outPacket.PutAttrib("filename", m_szFileName);
    outPacket.PutAttribUL("filelength", m_ulFileLength);
    outPacket.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
    m_fileMgr.SendCmdPacket(outPacket);
  }

  private void SendData(ByteBuffer bb)
  {
    CmdPacket outPacket = new CmdPacket("XNS_FS_UF", "UPLOAD_DATA", m_fileMgr.GetLocalUserID(), m_fileMgr.GetLocalUserID());
    outPacket.PutAttrib("filename", m_szFileName);
    outPacket.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
    outPacket.PutAttribDT(bb);
    m_fileMgr.SendCmdPacket(outPacket);
  }
}
