/*
 * Uploads one local file over HTTP instead of chunk-by-chunk packets. Resume opens the file and
 * starts an HttpUploadThread from m_nDoneLength, sharing m_downLoadFileIsPauseEntity with it. The
 * thread reports through listener, which finishes, cancels, or records progress and forwards it to
 * the manager with OnUploadDataNew. Pause still sends an UPLOAD_STOP packet, and Cancel and Finish
 * remove the session from the manager's new-mode list and delete the properties file written by
 * StoreProp. Finish also posts FILEUPLOADSUCCESS on the default EventBus and shows a completion
 * toast through myHandler.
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
import cn.galvorix.utils.impl.FileMgrCImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

/**
 * 本地文件上传会话 新的上传文件模式：<br/>
 * 通过HTTP上传线程传送文件数据，暂停时发送UPLOAD_STOP通知服务器<br/>
 */

public class FileUploadSessionNew
{

  // 传送文件总大小
  public long                      m_ulFileLength    = 0;
  // 已经完成长度
  public int                       m_nDoneLength     = 0;

  public long                      m_nSpeed          = 0;
  public long                      m_nLastDoneLength = 0;
  // 是否暂停
  private boolean                  m_bIsPause        = true;

  /**
   * Handed to the upload thread: every change to m_bIsPause here is copied into it, and the
   * listener reads its success and error flags.
   */
  private DownLoadFileIsPauseEntity m_downLoadFileIsPauseEntity = new DownLoadFileIsPauseEntity();

  public boolean IsPause() {
    return m_bIsPause;
  }

  // 文件全路径属性
  private File m_fileUpload;

  // 文件名属性
  public String               m_szFileName;

  private RandomAccessFile    m_randomAccess;

  private FileMgrCImpl        m_fileMgr;
  // 本地存储的上传信息文件
  private File                m_fileProp;

  private Properties          m_prop;

  /**
   * Built without an explicit Looper, so it binds to the thread that creates the session; message
   * 0 shows the toast on that thread, not on Finish's caller.
   */
  private Handler             myHandler         = new Handler()
  {
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case 0:
          CMTool.toast(FileUploadSessionNew.this.m_szFileName + "上传完成");
          break;
      }

      super.handleMessage(msg);
    }
  };

  public FileUploadSessionNew(FileMgrCImpl fileMgr, File file)
  {
    m_fileMgr = fileMgr;
    m_fileUpload = file;
    m_szFileName = file.getName();
    m_ulFileLength = file.length();
    // 储存断点续传的文件信息
    StoreProp();

  }

  // 开始上传文件
  public void Start()
  {
    // Forcing the paused state lets Resume pass its guard, so Start always launches a new upload
    // thread.
    m_bIsPause = true;
    m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
    Resume();
  }

  // 暂停上传文件
  public void Pause()
  {
    m_bIsPause = true;
    m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
    CmdPacket outPacket = new CmdPacket("XNS_FS_UF", "UPLOAD_STOP", m_fileMgr.GetLocalUserID(), m_fileMgr.GetLocalUserID());
    outPacket.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
    outPacket.PutAttrib("filename", m_szFileName);
    m_fileMgr.SendCmdPacket(outPacket);
  }

  // 恢复上传文件
  public void Resume()
  {
    // Only a paused session starts a thread, so repeated Resume calls do not start a second one.
    if (m_bIsPause)
    {
      m_bIsPause = false;
      m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
      try
      {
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
      // Runs in finally, so removal from the list and deleting the properties file happen even if
      // close throws.
      m_fileMgr.GetFileUploadSessionListNew().remove(this);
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
      m_fileMgr.GetFileUploadSessionListNew().remove(this);
      m_fileProp.delete();

      // Posted from finally, so listeners are told of success even when closing the file failed.
      EventBus.getDefault().post(EventBusKey.FILEUPLOADSUCCESS);

      myHandler.sendEmptyMessage(0);
    }

  }

  // 未暂停时更新已完成长度
  public void ContinueToSendDataNew(int m_nDoneLengthTemp)
  {
    // Progress reports arriving while paused are dropped, leaving m_nDoneLength at its last value.
    if (!m_bIsPause)
    {
      m_nDoneLength = m_nDoneLengthTemp;
    }
  }

  // 文件上传断点续传的时候用到的信息，用户ID和文件路径存到properties里
  private void StoreProp()
  {
    if (m_prop == null)
      m_prop = new Properties();
    m_prop.setProperty("userid", String.valueOf(m_fileMgr.GetLocalUserID()));
    m_prop.setProperty("filepath", m_fileUpload.getAbsolutePath());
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

  // 启动HTTP上传线程，从已完成长度处继续上传
  private void SendRequest()
  {
    // Clears the shared success flag before launching, so a success left over from an earlier run
    // cannot make the listener call Finish at once.
    m_downLoadFileIsPauseEntity.setM_bIsSuccess(false);
    String ssid = MyApplication.m_szSessionId;
    // The endpoint is Cmd.HttpUrl plus "v2/user/file/" plus the current session id.
    String url = Cmd.HttpUrl + "v2/user/file/" + ssid;
    new HttpUploadThread(m_downLoadFileIsPauseEntity, m_nDoneLength, 0, m_nDoneLength, url, listener, m_fileUpload,
        null).start();
  }

  private void SendDataNew(String szFilename, int m_nDoneLength)
  {
    m_fileMgr.OnUploadDataNew(szFilename, m_nDoneLength);
  }

  private ICustomDownFileListener listener = new ICustomDownFileListener() {
    @Override
    public void onCustomListener(int code, byte[] buffer, int length, int totalLength) {
      // The flags are checked in order: success finishes, then error cancels; otherwise length is
      // taken as the bytes done so far, and code, buffer and totalLength are ignored.
      if (m_downLoadFileIsPauseEntity.isM_bIsSuccess())
      {
        Finish();
      }
      else if (m_downLoadFileIsPauseEntity.isM_bIsError())
      {
        Cancel();
      }
      else
      {
        // This writes the field directly, bypassing ContinueToSendDataNew and its pause check,
        // then passes the new length to the manager.
        FileUploadSessionNew.this.m_nDoneLength = length;
        SendDataNew(m_szFileName, m_nDoneLength);
      }
    }
  };

}
