/*
 * Downloads one group file over HTTP into a local ".tp.data" file in CMTool.DOWNLOAD_DIR, beside a
 * ".properties" file holding the name, length, news id, group id and path, which the second
 * constructor reads back to resume. Start and Resume open an appending stream and start an
 * HttpDownloadThread at the byte count already written. That thread reports chunks through the
 * listener to RecvDataNew, which writes them, advances the count and calls Finish once the
 * expected total is reached. Finish renames the data file, deletes the properties file and moves
 * the session from the manager's session list into its download list. ContinueToGetData, SendData
 * and RecvData form a packet-based path that requests fixed-size chunks by offset.
 */
package cn.galvorix.activity.homePage.cloud;

import android.os.Handler;
import android.os.Message;

import cn.galvorix.MyApplication;
import cn.galvorix.interfaces.ICustomDownFileListener;
import cn.galvorix.model.DownLoadFileIsPauseEntity;
import cn.galvorix.model.ImsFileItem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.httpdownload.HttpDownloadThread;
import cn.galvorix.utils.impl.GroupFileMgrCImpl;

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

public class GroupFileDownloadSession {
    /**
     * Chunk size requested per DOWNLOAD_DATA packet in ContinueToGetData: 4096 bytes.
     */
    private static final int MAX_DATA_SIZE = 4*1024;

    public String m_szFileName;
    public long m_ulFileLength = 0;
    public long m_ulNewsId = 0;
    public long m_ulGroupID = 0;
    public String m_szPath;
    /**
     * Bytes written so far; sent as the "start" offset of each HTTP request and as the first int
     * of a chunk request.
     */
    public int m_nDoneLength = 0;
    /**
     * Value of m_nDoneLength when the current HTTP request was sent; RecvDataNew adds the
     * thread-reported total to it to detect completion.
     */
    public int m_nDoneLengthTemp = 0;
    public long m_nSpeed = 0;

    public long m_nLastDoneLength = 0;
    /**
     * Starts as true so that the first Resume passes its guard and begins a request.
     */
    private boolean m_bIsPause = true;
    /**
     * Handed to each HttpDownloadThread; holds the pause flag and also the error flag and message
     * that RecvDataNew checks.
     */
    private DownLoadFileIsPauseEntity m_downLoadFileIsPauseEntity = new DownLoadFileIsPauseEntity();

    private GroupFileMgrCImpl m_fileGroupMgr;
    private Properties m_prop;
    private File m_fileProp;
    private File m_fileDownload;

    private BufferedOutputStream m_bufferedOS;

    private String m_szXNS;

    /**
     * New download: copies the item's fields with the news id forced to 0, then writes the
     * properties file at once, and StoreProp may prefix the file name with ROOT_FILE.
     */
    public GroupFileDownloadSession(GroupFileMgrCImpl fileGroupMgr,
            ImsFileItem fileItem) {
        m_fileGroupMgr = fileGroupMgr;
        m_szXNS = "XNS_FS";
        m_szFileName = fileItem.m_szFileName;
        m_ulFileLength = fileItem.m_ulFileLength;
        m_ulGroupID = fileItem.m_ulGroupID;
        m_ulNewsId = 0;
        m_szPath = fileItem.m_szPath;

        StoreProp();
    }

    public GroupFileDownloadSession(GroupFileMgrCImpl fileGroupMgr,
            Properties prop, File fileData, File fileProp) {
        m_fileGroupMgr = fileGroupMgr;
        m_prop = prop;
        m_fileDownload = fileData;
        m_fileProp = fileProp;

        m_szFileName = m_prop.getProperty("filename");
        m_ulFileLength = Long.parseLong(m_prop.getProperty("filelength"));
        m_ulNewsId = Long.parseLong(m_prop.getProperty("newsid"));
        m_ulGroupID = Long.parseLong(m_prop.getProperty("groupid"));
        m_szPath = m_prop.getProperty("path");

        // Progress comes from the data file's size on disk, so a 10,000-byte ".tp.data" file
        // resumes with start=10000.
        m_nDoneLength = (int) m_fileDownload.length();

        if (m_ulNewsId == 0) {
            m_szXNS = "XNS_FS";
        } else {
            m_szXNS = "XNS_FS";
        }
    }

    public boolean IsPause() {
        return m_bIsPause;
    }

    /**
     * Sets the paused state first so that Resume always opens the stream and sends a request.
     */
    public void Start() {
        m_bIsPause = true;
        m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
        Resume(m_ulGroupID);// 第一次会先执行这里
    }

    /**
     * Only changes the flags; the running thread receives the shared entity, and RecvDataNew
     * flushes on the next chunk it gets while paused.
     */
    public void Pause() {
        m_bIsPause = true;// 标记停止状态
        m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
    }

    /**
     * The group id is filled in only when it is still 0, and nothing happens unless the session is
     * paused.
     */
    public void Resume(long ulGroupId) {
        if (m_ulGroupID == 0)
            m_ulGroupID = ulGroupId;

        if (m_bIsPause) {
            m_bIsPause = false;
            m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
            if (m_fileDownload == null) {
                // 下载保存
                String szFilename = m_szFileName;
                // Keeps only the part after the last backslash, so "docs\a.txt" gives the data
                // file "a.txt.tp.data".
                if (szFilename != null && szFilename.contains("\\")) {
                    szFilename = szFilename.substring(
                            szFilename.lastIndexOf("\\") + 1,
                            szFilename.length());
                }
                m_fileDownload = new File(CMTool.DOWNLOAD_DIR, new File(szFilename).getName()
                        + ".tp.data");
            }
            try {
                if (m_bufferedOS == null) {
                    // Opens in append mode so resumed bytes follow those already on disk, matching
                    // the start offset sent with the request.
                    m_bufferedOS = new BufferedOutputStream(
                            new FileOutputStream(m_fileDownload, true));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the file cannot be opened, the session returns to paused and sends no
                // request.
                Pause();
                return;
            }

            SendRequest();
        }
    }

    /**
     * Throws away the partial download: both the data file and the properties file are deleted,
     * and the session leaves the manager's list.
     */
    public void Cancel() {
        Pause();
        try {
            if (m_bufferedOS != null) {
                m_bufferedOS.flush();
                m_bufferedOS.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (m_fileDownload != null)
                m_fileDownload.delete();
            m_fileProp.delete();
            m_fileGroupMgr.GetFileDownloadSessionList().remove(this);
        }
    }

    public void ContinueToGetData() {
        if (!m_bIsPause) {
            // Builds an 8-byte little-endian payload of offset then size, for example 8192
            // followed by 4096.
            ByteBuffer bb = ByteBuffer.allocate(8);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(m_nDoneLength);
            bb.putInt(MAX_DATA_SIZE);

            SendData(bb);
        } else {
            try {//暂停状态代表完成download，需要flush数据，不然会丢失最后一小部分。
                m_bufferedOS.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void RecvData(ByteBuffer bb) {
        // Reads from position 0 across the whole buffer: a length int followed by that many data
        // bytes.
        bb.flip();
        bb.limit(bb.capacity());
        bb.order(ByteOrder.LITTLE_ENDIAN);

        int nReadLength = bb.getInt();
        byte[] data = new byte[nReadLength];
        bb.get(data, 0, data.length);

        WriteDataToFile(data);

        m_nDoneLength += nReadLength;

        // Compares against the full file length and either requests the next chunk or finishes.
        if (m_nDoneLength < m_ulFileLength) {
            ContinueToGetData();
        } else {
            Finish();
        }
    }

    /**
     * Writes the same keys that the second constructor reads back.
     */
    private void StoreProp() {
        if (m_prop == null)
            m_prop = new Properties();

        m_prop.setProperty("userid", String.valueOf(m_fileGroupMgr
                .GetLocalUserID()));

        // Joins ROOT_FILE to the name with a backslash unless ROOT_FILE already contains one, so
        // "docs" and "a.txt" give "docs\a.txt".
        if(!GroupFileMgrCImpl.ROOT_FILE.equals("")){
            if (GroupFileMgrCImpl.ROOT_FILE.contains("\\")) {
                m_szFileName = GroupFileMgrCImpl.ROOT_FILE + m_szFileName;
            } else {
                m_szFileName = GroupFileMgrCImpl.ROOT_FILE + "\\" + m_szFileName;
            }
        }

        m_prop.setProperty("filename", m_szFileName);
        m_prop.setProperty("filelength", String.valueOf(m_ulFileLength));
        m_prop.setProperty("newsid", String.valueOf(m_ulNewsId));
        m_prop.setProperty("groupid", String.valueOf(m_ulGroupID));
        m_prop.setProperty("path", m_szPath);

        // File.getName splits only on '/', so on Android a backslash prefix stays in this name,
        // for example "docs\a.txt.properties".
        m_fileProp = new File(CMTool.DOWNLOAD_DIR, new File(m_szFileName).getName() + ".properties");

        try {
            m_prop.store(new FileOutputStream(m_fileProp), "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void SendRequest() {
        String ssid = MyApplication.m_szSessionId;

        String url;
        String newsUrl = "";

        // News parameters are added only when the news id is nonzero, which happens only for
        // sessions restored from properties.
        if (m_ulNewsId != 0)
            newsUrl = "&type=news" + "&newsid=" + m_ulNewsId;

        try {
            url = Cmd.HttpUrl + "v2/group/file/" + ssid
                    + "?filename="
                    + URLEncoder.encode(m_szFileName, "UTF-8") + "&start="
                    + m_nDoneLength + "&path=" + URLEncoder.encode(m_szPath, "UTF-8") + "&groupid="
                    + m_ulGroupID + newsUrl;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            // Fallback without URL encoding, used only if the UTF-8 encoding throws.
            url = Cmd.HttpUrl + "v2/group/file/" + ssid
                    + "?filename="
                    + m_szFileName + "&start=" + m_nDoneLength + "&path="
                    + m_szPath + "&groupid=" + m_ulGroupID + newsUrl;
        }
        System.out.println("url:" + url);
        // Snapshot of the start offset, read later by RecvDataNew.
        m_nDoneLengthTemp = m_nDoneLength;
        new HttpDownloadThread(m_downLoadFileIsPauseEntity,m_nDoneLength,0,m_nDoneLength, url,listener).start();
    }
    /**
     * Passes each chunk from the download thread to RecvDataNew and ignores the offset.
     */
    private ICustomDownFileListener listener = new ICustomDownFileListener() {
		
		@Override
		public void onCustomListener(int offset,byte[] obj ,int length,int totalLength) {
			RecvDataNew(obj,length,totalLength);
		}
	};
	/**
	 * Shows error toasts; the no-argument Handler is bound to the looper of the thread that builds
	 * this session.
	 */
	private Handler myHandler = new Handler(){

    @Override
    public void handleMessage(Message msg) {
    	switch (msg.what) {
		case 0:
			CMTool.toast(msg.obj+"");
			break;
		}
    	
    	super.handleMessage(msg);
    }
	
	};
    /**
     * Completion is measured from the request's starting offset: resuming at 1000 with a reported
     * total of 4000 finishes when m_nDoneLength reaches 5000.
     */
    public void RecvDataNew(byte[] data, int nReadLength, int totalLength) {
        // When the thread reports an error or the write fails, a toast shows the message and
        // Cancel deletes the files.
        if(m_downLoadFileIsPauseEntity.isM_bIsError() || !WriteDataToFile(data)){
        	Message msg = new Message();
        	msg.what = 0;
        	msg.obj = m_downLoadFileIsPauseEntity.getM_bErrorMsg();
        	myHandler.sendMessage(msg);
        	Cancel();
        	try {
                m_bufferedOS.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
	        m_nDoneLength += nReadLength;
	        System.out.println("m_nDoneLength:"+m_nDoneLength+"   m_nDoneLengthTemp"+m_nDoneLengthTemp+"   totalLength"+totalLength);
	        if (m_nDoneLength < (m_nDoneLengthTemp + totalLength)) {
	            // Paused partway through: flushes so the bytes already received reach the disk
	            // before a later resume.
	            if (m_bIsPause) {
	                try {// 暂停状态代表完成download，需要flush数据，不然会丢失最后一小部分。
	                    m_bufferedOS.flush();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }else{
	        	Finish();
	        }
        }

    }
    
    /**
     * Builds a DOWNLOAD_DATA packet with the local user id as both sender and receiver, carrying
     * the group id, file name and the offset and size payload.
     */
    private void SendData(ByteBuffer bb) {
        CmdPacket outPacket = new CmdPacket(m_szXNS, "DOWNLOAD_DATA",
                m_fileGroupMgr.GetLocalUserID(), m_fileGroupMgr.GetLocalUserID());
        outPacket.PutAttribUL("groupid", m_ulGroupID);
        outPacket.PutAttrib("filename", m_szFileName);
        outPacket
                .PutAttribUL("userid", m_fileGroupMgr.GetLocalUserID());
        outPacket.PutAttribDT(bb);

        m_fileGroupMgr.SendCmdPacket(outPacket);
    }

    private boolean WriteDataToFile(byte[] data) {
    	try {
            m_bufferedOS.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Stores the message in the shared entity so that RecvDataNew's toast can show it.
            m_downLoadFileIsPauseEntity.setM_bErrorMsg("下载错误，请重新下载");
            return false;
        }
    }

    /**
     * An IOException from flush or close skips the rename, the list updates and the notification,
     * so the session stays in the manager's list.
     */
    private void Finish() {
        try {
			m_bufferedOS.flush();
			m_bufferedOS.close();
			String szFilename = m_szFileName;
	        if (szFilename != null && szFilename.contains("\\")) {
	            szFilename = szFilename.substring(szFilename.lastIndexOf("\\") + 1,
	                    szFilename.length());
	        }
	        // Renames the data file to the name after the last backslash, dropping the ".tp.data"
	        // suffix.
	        File fileDone = new File(CMTool.DOWNLOAD_DIR, new File(szFilename).getName());
	        m_fileDownload.renameTo(fileDone);
	        m_fileProp.delete();
	        
	        // The finished file goes to the front of the download list.
	        m_fileGroupMgr.GetDownloadFileList().add(0, fileDone);
	        m_fileGroupMgr.GetFileDownloadSessionList().remove(this);
	        
	        m_fileGroupMgr.NotifyDownloadFinish(szFilename);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

}
