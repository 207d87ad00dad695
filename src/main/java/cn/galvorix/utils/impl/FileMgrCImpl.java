/*
 * Keeps the client-side state of one user's cloud file space and drives file transfer sessions
 * against a server reached through MyApplication. InitAppData must run first: it sets a default
 * quota, creates the download and upload-temp folders, and rebuilds resumable sessions and
 * finished downloads from files left in them. Callers start work through the Request* and
 * ForwardReq methods, which check for a duplicate name and for free space, then create and start a
 * session or send a CmdPacket. Server replies enter at OnC2SReceivedPacket, which routes each
 * command to a handler that finds its session by file name or updates the user file list and the
 * used-space total.
 */
package cn.galvorix.utils.impl;

import cn.galvorix.MyApplication;
import cn.galvorix.activity.homePage.cloud.FileDownloadSession;
import cn.galvorix.activity.homePage.cloud.FileDownloadSessionNew;
import cn.galvorix.activity.homePage.cloud.FileItemComparator;
import cn.galvorix.activity.homePage.cloud.FileUploadSession;
import cn.galvorix.activity.homePage.cloud.FileUploadSessionNew;
import cn.galvorix.model.ImsFileItem;
import cn.galvorix.model.ImsNewsFile;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class FileMgrCImpl {
    /**
     * Result codes returned by the request methods; callers compare against these rather than
     * literal numbers.
     */
    public static final short REQ_OK			= 0;
    public static final short FILE_EXIST		= 1;
    public static final short OUT_OF_SAPCE		= 2;

    public MyApplication m_application;

    /**
     * Quota in bytes: starts at the default set in InitAppData and is replaced whenever a
     * GET_USER_SPACE packet arrives.
     */
    private long m_ulFileSpace;
    /**
     * Bytes taken by files already on the server, rebuilt from m_listUserFile by
     * UpdateUserUsedSapce.
     */
    private long m_ulFileUsed;

    /**
     * Session lists stay null until InitAppData runs, so every lookup and request method depends
     * on that call having been made first.
     */
    private List<FileDownloadSessionNew> m_listDownloadSessionNew;

    private List<FileDownloadSession> m_listDownloadSession;
    private List<FileUploadSessionNew> m_listUploadSessionNew;

    private List<FileUploadSession> m_listUploadSession;
    /**
     * Finished files found in the download folder, excluding temp and properties files; kept
     * newest first after a scan.
     */
    private List<File> m_listDownloadFile;
    /**
     * Server-side file records for this user, filled one GET_USER_FILE packet at a time and kept
     * sorted by FileItemComparator.
     */
    private List<ImsFileItem> m_listUserFile;

    private File m_fileDownloadPath;
    private File m_fileUploadTempPath;

    public FileMgrCImpl(MyApplication application) {
        m_application = application;
    }

    public void InitAppData() {
        // Default quota of 300 MiB: 300 * 1024 * 1024 = 314,572,800 bytes, which still fits in an
        // int before widening to long.
        m_ulFileSpace = 300*1024*1024;
        m_ulFileUsed = 0;

        m_listDownloadSessionNew = new ArrayList<FileDownloadSessionNew>();

        m_listDownloadSession = new ArrayList<FileDownloadSession>();
        m_listUploadSessionNew = new ArrayList<FileUploadSessionNew>();
        m_listUploadSession = new ArrayList<FileUploadSession>();
        m_listDownloadFile = new ArrayList<File>();
        m_listUserFile = new ArrayList<ImsFileItem>();

        // mkdir creates only the last path component; if it fails, listFiles later returns null
        // and the scans skip the folder.
        m_fileDownloadPath = new File(CMTool.DOWNLOAD_DIR);
        if (!m_fileDownloadPath.exists()) {
            m_fileDownloadPath.mkdir();
        }

        m_fileUploadTempPath = new File(CMTool.UPLOAD_TEMP_DIR);
        if (!m_fileUploadTempPath.exists()) {
            m_fileUploadTempPath.mkdir();
        }

        // Both download scans feed m_listDownloadFile through ScanFile, whose name check keeps the
        // second scan from adding duplicates.
        ScanDownloadPath();
        ScanDownloadPathNew();

        ScanUploadTempPath();
    }

    public long GetLocalUserID() {
        return m_application.GetLocalUserID();
    }

    public void SendCmdPacket(CmdPacket outPacket) {
        m_application.SendCmdPacket(outPacket);
    }

    //////////////////////////////////////////////////////////////////////////
    // download session
    public List<FileDownloadSession> GetFileDownloadSessionList() {
        // Returns the live list, not a copy, so a caller that adds or removes entries changes this
        // manager's state.
        return m_listDownloadSession;
    }

    public List<FileDownloadSessionNew> GetFileDownloadSessionListNew() {
        return m_listDownloadSessionNew;
    }

    // upload session
    public List<FileUploadSession> GetFileUploadSessionList() {
        return m_listUploadSession;
    }

    public List<FileUploadSessionNew> GetFileUploadSessionListNew() {
        return m_listUploadSessionNew;
    }

    // download
    public List<File> GetDownloadFileList() {
        return m_listDownloadFile;
    }

    /**
     * Linear search by exact file name; the first matching session wins and null means none is
     * active.
     */
    public FileDownloadSession GetFileDownloadSession(String szFilename) {
        for (FileDownloadSession session : m_listDownloadSession) {
            if (session.m_szFileName.equals(szFilename)) {
                return session;
            }
        }

        return null;
    }

    public FileDownloadSessionNew GetFileDownloadSessionNew(String szFilename) {
        for (FileDownloadSessionNew session : m_listDownloadSessionNew) {
            if (session.m_szFileName.equals(szFilename)) {
                return session;
            }
        }

        return null;
    }

    public FileUploadSession GetFileUploadSession(String szFilename) {
        for (FileUploadSession session : m_listUploadSession) {
            if (session.m_szFileName.equals(szFilename)) {
                return session;
            }
        }

        return null;
    }

    public FileUploadSessionNew GetFileUploadSessionNew(String szFilename) {
        for (FileUploadSessionNew session : m_listUploadSessionNew) {
            if (session.m_szFileName.equals(szFilename)) {
                return session;
            }
        }

        return null;
    }

    /**
     * Matches on the bare name only, so files in different folders with the same name are not told
     * apart.
     */
    public File GetDownloadFile(String szFilename) {
        for (File file : m_listDownloadFile) {
            if (file.getName().equals(szFilename)) {
                return file;
            }
        }

        return null;
    }

    public List<ImsFileItem> GetUserFileList() {
        return m_listUserFile;
    }

    /**
     * Returns null when no GET_USER_FILE packet has yet delivered that ID.
     */
    public ImsFileItem GetUserFileItem(long ulFileID) {
        for (ImsFileItem item : m_listUserFile) {
            if (item.m_ulFileID == ulFileID) {
                return item;
            }
        }

        return null;
    }

    //
    // space usage
    //
    public long GetUserTotalSpace() {
        return m_ulFileSpace;
    }

    /**
     * Counts the lengths of pending FileUploadSession entries as used, so a second upload cannot
     * claim space an unfinished one already needs; FileUploadSessionNew entries are not summed
     * here.
     */
    public long GetUserUsedSapce() {
        long ulUploadSessionUsed = 0;

        for (FileUploadSession session : m_listUploadSession) {
            ulUploadSessionUsed += session.m_ulFileLength;
        }

        return m_ulFileUsed + ulUploadSessionUsed;
    }

    //////////////////////////////////////////////////////////////////////////
    // APIS
    //

    //
    // file download
    //
    public short RequestDownload(ImsFileItem fileItem) {
        // An active session with the same name is resumed; otherwise any finished copy is removed
        // from the list and from disk so the new session starts clean. The result is always
        // REQ_OK.
        FileDownloadSession session;

        session = GetFileDownloadSession(fileItem.m_szFileName);
        if (session != null) {
            session.Resume();
        } else {
            DeleteDownloadFile(fileItem.m_szFileName);

            session = new FileDownloadSession(this, fileItem);
            m_listDownloadSession.add(session);
            session.Start();
        }

        return REQ_OK;
    }

    public short RequestDownloadNew(ImsFileItem fileItem) {
        FileDownloadSessionNew session;

        session = GetFileDownloadSessionNew(fileItem.m_szFileName);
        if (session != null) {
            session.Resume();
        } else {
            DeleteDownloadFile(fileItem.m_szFileName);

            session = new FileDownloadSessionNew(this, fileItem);
            m_listDownloadSessionNew.add(session);
            session.Start();
        }

        return REQ_OK;
    }

    // 新闻文件下载
    public short RequestDownload(ImsNewsFile fileItem) {
        FileDownloadSession session;

        session = GetFileDownloadSession(fileItem.m_strFileName);
        if (session != null) {
            session.Resume();
        } else {
            DeleteDownloadFile(fileItem.m_strFileName);

            session = new FileDownloadSession(this, fileItem);
            m_listDownloadSession.add(session);
            session.Start();

            // Only for a freshly started news-file download is the server told of it, so resuming
            // does not send the notice again.
            CmdPacket outPacket = new CmdPacket("XNS_IM_UF", "DOWNLOAD_NEWS_FILE", GetLocalUserID(), GetLocalUserID());
            outPacket.PutAttribUL("fileid", fileItem.m_ulFileID);
            SendCmdPacket(outPacket);
        }

        return REQ_OK;
    }

    public short RequestDownloadNew(ImsNewsFile fileItem) {
        FileDownloadSessionNew session;

        session = GetFileDownloadSessionNew(fileItem.m_strFileName);
        if (session != null) {
            session.Resume();
        } else {
            DeleteDownloadFile(fileItem.m_strFileName);

            session = new FileDownloadSessionNew(this, fileItem);
            m_listDownloadSessionNew.add(session);
            session.Start();
        }

        return REQ_OK;
    }

    /**
     * Duplicate and quota checks apply only when starting; an existing session is resumed without
     * rechecking space.
     */
    public short RequestUpload(File file) {
        FileUploadSession session = GetFileUploadSession(file.getName());
        if (session == null) {
            String szFilename = file.getName();

            // Names are compared against files already on the server, so re-uploading a stored
            // name returns FILE_EXIST.
            for (ImsFileItem item : m_listUserFile) {
                if (item.m_szFileName.equals(szFilename)) {
                    return FILE_EXIST;
                }
            }

            // Example: quota 300 MiB, used 250 MiB, file 60 MiB gives 310 > 300, so OUT_OF_SAPCE
            // is returned and no session is created.
            if (GetUserTotalSpace() < file.length() + GetUserUsedSapce()) {
                return OUT_OF_SAPCE;
            }

            session = new FileUploadSession(this, file);
            m_listUploadSession.add(session);
            session.Start();
        } else {
            session.Resume();
        }

        return REQ_OK;
    }

    public short RequestUploadNew(File file) {
        FileUploadSessionNew session = GetFileUploadSessionNew(file.getName());
        if (session == null) {
            String szFilename = file.getName();

            for (ImsFileItem item : m_listUserFile) {
                if (item.m_szFileName.equals(szFilename)) {
                    return FILE_EXIST;
                }
            }

            if (GetUserTotalSpace() < file.length() + GetUserUsedSapce()) {
                return OUT_OF_SAPCE;
            }

            session = new FileUploadSessionNew(this, file);
            m_listUploadSessionNew.add(session);
            session.Start();
        } else {
            session.Resume();
        }

        return REQ_OK;
    }

    public void DeleteDownloadFile(String szFilename) {
        File downloadFile = null;
        // Strips any directory part, e.g. "docs/a.txt" becomes "a.txt", because downloads are
        // stored flat in the download folder.
        szFilename = new File(szFilename).getName(); // the name a download is saved under in the folder

        for (File file : m_listDownloadFile) {
            if (file.getName().equals(szFilename)) {
                downloadFile = file;
                break;
            }
        }

        // Removing from the list and deleting on disk are independent, so a file missing from
        // either place is still handled.
        if (downloadFile != null) {
            m_listDownloadFile.remove(downloadFile);
        }

        File file = new File(CMTool.DOWNLOAD_DIR, szFilename);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Same duplicate-name and quota checks as an upload, but using the length the caller passes;
     * the FORWARD_REQ packet is sent only when both pass.
     */
    public short ForwardReq(long ulNewsID, String szFileName, long ulFileLength) {
        short errCode = REQ_OK;

        for (ImsFileItem item : m_listUserFile) {
            if (item.m_szFileName.equals(szFileName)) {
                errCode = FILE_EXIST;
                return errCode;
            }
        }

        if (GetUserTotalSpace() < GetUserUsedSapce() + ulFileLength) {
            errCode = OUT_OF_SAPCE;
        } else {
            CmdPacket OutCmdPacket = new CmdPacket("XNS_FS_NF", "FORWARD_REQ", GetLocalUserID(), GetLocalUserID());
            OutCmdPacket.PutAttribUL("newsid", ulNewsID);
            OutCmdPacket.PutAttrib("filename", szFileName);
            m_application.SendCmdPacket(OutCmdPacket);
        }

        return errCode;
    }

    /**
     * Only sends the request; the local entry stays until the delete is confirmed through
     * OnDeleteReq and a later DEL_USER_FILE packet.
     */
    public void DeleteUserFile(ImsFileItem fileItem) {
        CmdPacket outCmdpacket = new CmdPacket("XNS_FS_UF", "DELETE_REQ", GetLocalUserID(), GetLocalUserID());
        outCmdpacket.PutAttribUL("userid", fileItem.m_ulUserID);
        outCmdpacket.PutAttribUL("fileid", fileItem.m_ulFileID);
        outCmdpacket.PutAttrib("filename", fileItem.m_szFileName);
        m_application.SendCmdPacket(outCmdpacket);
    }

    //
    // file space request
    //
    public void AddUserFile(String szFileName, long ulFileLength) {
        CmdPacket outCmdpacket = new CmdPacket("XNS_IM_UF", "ADD_USER_FILE", GetLocalUserID(), GetLocalUserID());
        outCmdpacket.PutAttrib("filename", szFileName);
        outCmdpacket.PutAttribUL("filelength", ulFileLength);
        m_application.SendCmdPacket(outCmdpacket);
    }

    /**
     * Adds to the used total locally; the next UpdateUserUsedSapce call recomputes from the file
     * list and replaces this increment.
     */
    public void AddUserFileSpace(String szFileName, long ulFileLength) {
        m_ulFileUsed += ulFileLength;
    }

    public void ForwardNewsFileCount(long ulFileID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM_UF", "FORWARD_NEWS_FILE", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("fileid", ulFileID);
        SendCmdPacket(outPacket);
    }

    public void NotifyDownloadFinish(String szFileName) {
        m_application.NotifyFile(szFileName, "personal");
    }

    //////////////////////////////////////////////////////////////////////////
    // message handlers
    //////////////////////////////////////////////////////////////////////////
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Dispatch is by namespace then command; unknown combinations are ignored without a reply.
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        // Both file-server namespaces share one set of handlers, and those handlers look up only
        // the non-New session lists by file name.
        if (szXNS.equals("XNS_FS_UF") || szXNS.equals("XNS_FS_NF")) {
            if (szCmd.equals("DOWNLOAD_REQ")) {
                OnDownloadReq(InCmdPacket);
            } else if (szCmd.equals("DOWNLOAD_DATA")) {
                OnDownloadData(InCmdPacket);
            } else if (szCmd.equals("UPLOAD_REQ")) {
                OnUploadReq(InCmdPacket);
            } else if (szCmd.equals("UPLOAD_DATA")) {
                OnUploadData(InCmdPacket);
            } else if (szCmd.equals("UPLOAD_OVER")) {
                OnUploadOver(InCmdPacket);
            } else if (szCmd.equals("DELETE_REQ")) {
                OnDeleteReq(InCmdPacket);
            }
        } else if (szXNS.equals("XNS_IM_UF")) {
            if (szCmd.equals("GET_USER_FILE")) {
                OnGetUserFile(InCmdPacket);
            } else if (szCmd.equals("GET_USER_SPACE")) {
                OnGetUserSpace(InCmdPacket);
            } else if (szCmd.equals("DEL_USER_FILE")) {
                OnDeleteUserFile(InCmdPacket);
            }
        }
    }

    // user file list
    private void OnGetUserFile(CmdPacket inCmdPacket) {
        // Inserts or updates by file ID, so a repeated packet for the same ID overwrites the
        // record instead of adding a second one.
        long ulFileID = inCmdPacket.GetAttribUL("fileid");

        ImsFileItem fileItem = GetUserFileItem(ulFileID);
        if (fileItem == null) {
            fileItem = new ImsFileItem();
            m_listUserFile.add(fileItem);
        }

        fileItem.m_ulFileID = ulFileID;
        fileItem.m_szFileName = inCmdPacket.GetAttrib("filename");
        fileItem.m_ulFileLength = inCmdPacket.GetAttribUL("filelength");
        fileItem.m_ulMotifyTime = inCmdPacket.GetAttribUL("modifytime");
        fileItem.m_ulUserID = inCmdPacket.GetAttribUL("userid");

        // Re-sorting and recomputing used space on every packet keeps both correct even though the
        // list arrives one file at a time.
        FileItemComparator comparator = new FileItemComparator();
        Collections.sort(m_listUserFile, comparator);

        UpdateUserUsedSapce();
    }

    private void OnGetUserSpace(CmdPacket inCmdPacket) {
        m_ulFileSpace = inCmdPacket.GetAttribUL("filespace");
    }

    /**
     * An unknown file ID is ignored, leaving the list and used space unchanged.
     */
    private void OnDeleteUserFile(CmdPacket inCmdPacket) {
        long ulFileID = inCmdPacket.GetAttribUL("fileid");
        ImsFileItem fileItem = GetUserFileItem(ulFileID);

        if (fileItem != null) {
            m_listUserFile.remove(fileItem);
            UpdateUserUsedSapce();
        }
    }

    /**
     * Same effect as OnDeleteUserFile, for callers that already hold the file ID instead of a
     * packet.
     */
    public void OnDeleteUserFileNew(long ulFileID) {
        ImsFileItem fileItem = GetUserFileItem(ulFileID);

        if (fileItem != null) {
            m_listUserFile.remove(fileItem);
            UpdateUserUsedSapce();
        }
    }

    /**
     * A successful server delete is followed by a DEL_USER_FILE request; the record leaves
     * m_listUserFile only when that reply reaches OnDeleteUserFile.
     */
    private void OnDeleteReq(CmdPacket inCmdPacket) {
        String szErrCode = inCmdPacket.GetAttrib("errcode");
        if (szErrCode.equals("ok")) {
            CmdPacket outCmdpacket = new CmdPacket("XNS_IM_UF", "DEL_USER_FILE", GetLocalUserID(), GetLocalUserID());
            outCmdpacket.PutAttribUL("fileid", inCmdPacket.GetAttribUL("fileid"));
            SendCmdPacket(outCmdpacket);
        }
    }

    // download message handler
    private void OnDownloadReq(CmdPacket inCmdPacket) {
        // Replies for names with no active session are dropped; an "error" code cancels, any other
        // code lets the session request data.
        String szFilename = inCmdPacket.GetAttrib("filename");
        FileDownloadSession session = GetFileDownloadSession(szFilename);

        if (session != null) {
            String szErrCode = inCmdPacket.GetAttrib("errcode");
            if (szErrCode.equals("error")) {
                session.Cancel();
            } else {
                session.ContinueToGetData();
            }
        }
    }

    private void OnDownloadData(CmdPacket inCmdPacket) {
        String szFilename = inCmdPacket.GetAttrib("filename");
        FileDownloadSession session = GetFileDownloadSession(szFilename);

        if (session != null) {
            // A packet with no data payload is ignored so the session only ever receives real
            // buffers.
            ByteBuffer bb = inCmdPacket.GetAttribDT();
            if (bb != null) {
                session.RecvData(bb);
            }
        }
    }

    // upload message handler
    private void OnUploadReq(CmdPacket inCmdPacket) {
        // Only an "error" reply changes anything here; success leaves the session waiting for
        // UPLOAD_DATA packets.
        String szFilename = inCmdPacket.GetAttrib("filename");
        FileUploadSession session = GetFileUploadSession(szFilename);

        if (session != null) {
            String szErrCode = inCmdPacket.GetAttrib("errcode");
            if (szErrCode.equals("error")) {
                session.Cancel();
            }
        }
    }

    /**
     * Each UPLOAD_DATA reply prompts the session to send its next part, so sending is paced by the
     * server's replies.
     */
    private void OnUploadData(CmdPacket inCmdPacket) {
        String szFilename = inCmdPacket.GetAttrib("filename");
        FileUploadSession session = GetFileUploadSession(szFilename);

        if (session != null) {
            session.ContinueToSendData(inCmdPacket);
        }
    }

    /**
     * Entry point for the New upload sessions, which receive progress as a byte count instead of a
     * packet.
     */
    public void OnUploadDataNew(String szFilename, int m_nDoneLength) {
        FileUploadSessionNew session = GetFileUploadSessionNew(szFilename);

        if (session != null) {
            session.ContinueToSendDataNew(m_nDoneLength);
        }
    }

    /**
     * UPLOAD_OVER ends the session; any other work needed on completion is left to the session's
     * Finish.
     */
    private void OnUploadOver(CmdPacket inCmdPacket) {
        String szFilename = inCmdPacket.GetAttrib("filename");
        FileUploadSession session = GetFileUploadSession(szFilename);

        if (session != null) {
            session.Finish();
        }
    }

    /**
     * Rebuilds interrupted downloads from their .properties files and collects finished files;
     * .tp.data files are skipped because they are partial data owned by a session.
     */
    private void ScanDownloadPath() {
        File[] fileDownloads = m_fileDownloadPath.listFiles();

        if (fileDownloads != null) {
            if (fileDownloads.length != 0) {
                for (File file : fileDownloads) {
                    if (file.isDirectory()) {
                        // directories are skipped
                    } else if (file.getName().endsWith(".tp.data")) {
                        // temp files would not add to my files
                    } else if (file.getName().endsWith(".properties")) {
                        Properties prop = new Properties();
                        try {
                            prop.load(new FileInputStream(file));

                            // A properties file without userid makes get return null and throws
                            // here; the generic catch logs it and the loop moves on.
                            if (prop.get("userid").equals(String.valueOf(m_application.GetLocalUserID()))) {
                                String szFileName = prop.getProperty("filename");
                                // A session is rebuilt only when its partial data file still
                                // exists, so a stray properties file is left alone.
                                File fileData = new File(CMTool.DOWNLOAD_DIR, szFileName+".tp.data");
                                if (fileData.exists()) {
                                    FileDownloadSession session = new FileDownloadSession(this, prop, fileData, file);
                                    m_listDownloadSession.add(session);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ScanFile(file);
                    }
                }

                // sort file
                Collections.sort(m_listDownloadFile, new MyDownloadFileComparator());
            }
        }
    }

    /**
     * Same scan for the New session type, but it skips properties files that carry a groupid and
     * rebuilds only those owned by the local user.
     */
    private void ScanDownloadPathNew() {
        File[] fileDownloads = m_fileDownloadPath.listFiles();

        if (fileDownloads != null) {
            if (fileDownloads.length != 0) {
                for (File file : fileDownloads) {
                    if (file.isDirectory()) {
                        // directories are skipped
                    } else if (file.getName().endsWith(".tp.data")) {
                        // temp files would not add to my files
                    } else if (file.getName().endsWith(".properties")) {
                        Properties prop = new Properties();
                        try {
                            prop.load(new FileInputStream(file));

                            if (prop.get("groupid") == null) {
                                if (prop.get("userid").equals(String.valueOf(m_application.GetLocalUserID()))) {
                                    String szFileName = prop.getProperty("filename");
                                    // Uses the bare name of the stored filename, so an entry saved
                                    // with a path still maps to its flat .tp.data file.
                                    File fileData = new File(CMTool.DOWNLOAD_DIR, new File(szFileName).getName()+".tp.data");
                                    if (fileData.exists()) {
                                        FileDownloadSessionNew session = new FileDownloadSessionNew(this, prop, fileData, file);
                                        m_listDownloadSessionNew.add(session);
                                    }
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ScanFile(file);
                    }
                }
            }
        }

        // sort file
        Collections.sort(m_listDownloadFile, new MyDownloadFileComparator());
    }

    /**
     * Adds the file only if no listed file has the same name, which keeps the two download scans
     * from listing a file twice.
     */
    private void ScanFile(File file) {
        boolean bAdd = true;

        for (int i = 0; i < m_listDownloadFile.size(); ++i) {
            File file1 = m_listDownloadFile.get(i);
            if (file1.getName().equals(file.getName())) {
                bAdd = false;
            }
        }

        if (bAdd) {
            m_listDownloadFile.add(file);
        }
    }

    /**
     * Rebuilds upload sessions from .upload.properties files; a file that cannot be read is logged
     * and skipped by the continue.
     */
    private void ScanUploadTempPath() {
        File[] fileList = m_fileUploadTempPath.listFiles();

        if (fileList != null) {
            for (File file : fileList) {
                if (file.isDirectory()) {
                    // directories are skipped
                } else if (file.getName().endsWith(".upload.properties")) {
                    Properties prop = new Properties();
                    try {
                        prop.load(new FileInputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }

                    // Comparing from the user ID side tolerates a missing userid, and a session is
                    // rebuilt only if the source file at filepath still exists.
                    if (String.valueOf(m_application.GetLocalUserID()).equals(prop.get("userid")) && prop.getProperty("filepath") != null) {
                        File fileUpload = new File(prop.getProperty("filepath"));
                        if (fileUpload.exists()) {
                            FileUploadSession session = new FileUploadSession(this, prop, fileUpload, file);
                            m_listUploadSession.add(session);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes from scratch, so an empty list gives 0 and removed or updated entries never leave
     * stale bytes behind.
     */
    private void UpdateUserUsedSapce() {
        m_ulFileUsed = 0;

        for (ImsFileItem fileItem : m_listUserFile) {
            m_ulFileUsed += fileItem.m_ulFileLength;
        }
    }

    /**
     * Long.compare avoids the overflow that subtracting two timestamps could cause; with lhs at
     * 1000 and rhs at 2000 it returns 1, so the 2000 file sorts first.
     */
    private class MyDownloadFileComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            // newest first
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }
    }
}
