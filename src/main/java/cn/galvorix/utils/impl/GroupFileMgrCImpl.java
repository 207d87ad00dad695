/*
 * Tracks group cloud-file transfers: lists of download and upload sessions, plus the completed
 * files found in the download folder. It builds outgoing command packets for group file operations
 * and sends server replies in the XNS_FS namespace to the session whose file name matches.
 * InitAppData must run before any other call, because it creates the lists and directories and
 * rebuilds unfinished sessions from .properties files left on disk. A request starts or resumes a
 * session, and later server replies drive it through its data exchange. RequestUpload and
 * OnUploadData share m_isUpload and m_context, so the screen switch on the first upload data reply
 * happens once per request.
 */
package cn.galvorix.utils.impl;

import android.app.Activity;
import android.content.Intent;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.cloud.GroupFileDownloadSession;
import cn.galvorix.activity.homePage.cloud.GroupFileLocalActivity;
import cn.galvorix.activity.homePage.cloud.GroupFileUploadSession;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.model.ImsFileItem;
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

public class GroupFileMgrCImpl implements IPacketNotify {
	
	public MyApplication m_application = null;
	private List<GroupFileDownloadSession> m_listDownloadSession = null;
	private List<GroupFileUploadSession> m_listUploadSession = null;
	private List<File> m_listDownloadFile = null;
	private File m_fileDownloadPath = null;
	private File m_fileUploadTempPath = null;
	/**
	 * Reset to false by every RequestUpload and set true by the first matching UPLOAD_DATA reply,
	 * so the activity switch in OnUploadData happens only once per request.
	 */
	private boolean m_isUpload = false;
	/**
	 * Activity passed to the latest RequestUpload; OnUploadData starts the next screen from it and
	 * then finishes it.
	 */
	private Activity m_context;
	/**
	 * DeleteUserFile adds this as a prefix to the file name, but only when it contains a
	 * backslash; while it is empty, names are sent unchanged.
	 */
	public static String ROOT_FILE = "";

	public GroupFileMgrCImpl(MyApplication app)
	{
		m_application = app;
	}
	
	/**
	 * The lists are null until this runs, so every lookup and scan depends on it. mkdir creates
	 * only the last path level; if the parent is missing, it fails, listFiles returns null and the
	 * scans return early.
	 */
	public void InitAppData()
	{
		m_listDownloadSession = new ArrayList<GroupFileDownloadSession>();
		m_listUploadSession = new ArrayList<GroupFileUploadSession>();
		m_listDownloadFile = new ArrayList<File>();
		m_fileDownloadPath = new File(CMTool.DOWNLOAD_DIR);
		if (!m_fileDownloadPath.exists()){
			m_fileDownloadPath.mkdir();
		}
		m_fileUploadTempPath = new File(CMTool.UPLOAD_TEMP_DIR);
		if (!m_fileUploadTempPath.exists()){
			m_fileUploadTempPath.mkdir();
		}
		ScanDownloadPath();
		ScanUploadTempPath();
	}
	
	public long GetLocalUserID(){
		return m_application.GetLocalUserID();
	}
	public void SendCmdPacket(CmdPacket outPacket){
		m_application.SendCmdPacket(outPacket);
	}
	public List<GroupFileDownloadSession> GetFileDownloadSessionList()
	{
		return m_listDownloadSession;
	}
	public List<GroupFileUploadSession> GetFileUploadSessionList() {
		return m_listUploadSession;
	}
	public List<File> GetDownloadFileList() {
		return m_listDownloadFile;
	}
	/**
	 * Download session names may hold a backslash-separated server path, so only the segment after
	 * the last backslash is compared. For example, "docs\a.txt" matches "a.txt". Returns the first
	 * match, or null.
	 */
	public GroupFileDownloadSession GetFileDownloadSession(String szFilename){
		for(GroupFileDownloadSession session : m_listDownloadSession){
			if(session.m_szFileName.contains("\\")) {
				String szTmpName = session.m_szFileName.substring(session.m_szFileName.lastIndexOf("\\") + 1);
				if(szTmpName.equals(szFilename)) return session;
			}
			else {
				if(session.m_szFileName.equals(szFilename)) return session;
			}
		}
		return null;
	}
	/**
	 * Unlike downloads, the whole stored name is compared here, with no path stripping.
	 */
	public GroupFileUploadSession GetFileUploadSession(String szFilename){
		for(GroupFileUploadSession session : m_listUploadSession){
			if(session.m_szFileName.equals(szFilename)) {
				return session;
			}
		}
		return null;
	}
	public File GetDownloadFile(String szFilename) {
		for(File file : m_listDownloadFile){
			if(file.getName().equals(szFilename)){
				return file;
			}
		}
		return null;
	}
	/**
	 * Matches on the base name, as GetFileDownloadSession does. An existing session is resumed for
	 * the item's group. Otherwise any local copy is deleted first, and a new session is registered
	 * before it starts, so replies that arrive can find it. Always returns REQ_OK.
	 */
	public short RequestDownload(ImsFileItem fileItem)
	{
		String szFilename = fileItem.m_szFileName;
		if(szFilename != null && szFilename.contains("\\")) {
			szFilename = szFilename.substring(szFilename.lastIndexOf("\\") + 1, szFilename.length());
		}
		
		GroupFileDownloadSession session = GetFileDownloadSession(szFilename);
		if(session != null) {
			session.Resume(fileItem.m_ulGroupID);
		}
		else {
			DeleteDownloadFile(fileItem.m_szFileName);
			session = new GroupFileDownloadSession(this, fileItem);
			m_listDownloadSession.add(session);
			session.Start();
		}
		return REQ_OK;
	}
	/**
	 * Result codes for the two request methods.
	 */
	public static final short REQ_OK = 0;
	public static final short FILE_EXIST = 1;
	public static final short OUT_OF_SAPCE = 2;
	/**
	 * A session already registered for the same file name is resumed without a space check. For a
	 * new upload, it is refused when space < length + used. For example, space 100 MB, used 90 MB
	 * and a 15 MB file gives 100 < 105, so the result is OUT_OF_SAPCE and no session is created.
	 */
	public short RequestUpload(Activity activity, File file, long ulGroupId)
	{
		m_isUpload = false;
		GroupFileUploadSession session = GetFileUploadSession(file.getName());
		m_context = activity;
		if(session != null){
			session.Resume(ulGroupId);
		}else{
			if (m_application.GetGroupInfo(ulGroupId).m_ulGroupFileSpace < (file.length() + m_application.GetGroupInfo(ulGroupId).m_ulGroupFileUsed)) {
				return OUT_OF_SAPCE;
			}else{
				session = new GroupFileUploadSession(this, file,ulGroupId);
				m_listUploadSession.add(session);
				session.Start(ulGroupId);	
			}
		}
		return REQ_OK;
	}
	/**
	 * Removes only the first list entry with that name. The break is needed because removing
	 * inside a for-each loop and then continuing would throw ConcurrentModificationException. The
	 * file on disk is deleted only if its resolved path lies inside the download directory.
	 */
	public void DeleteDownloadFile(String szFilename){
		//删除文件
		for(File file : m_listDownloadFile){
			if (file.getName().equals(szFilename)) {
				m_listDownloadFile.remove(file);
				break;
			}
		}		
		File file = new File(CMTool.DOWNLOAD_DIR, szFilename);
		if(isInsideDirectory(new File(CMTool.DOWNLOAD_DIR), file) && file.exists()){
			file.delete();
		}
	}
	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling with
	 * the same prefix from matching: with base "/data/dl/", the path "/data/dl2/x" is rejected. If
	 * the path cannot be resolved, the result is false.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Fire-and-forget: sends the request and returns at once; any reply is handled elsewhere.
	 */
	public void DeleteGroupFile(long ulFileID, long ulGroupID) {
		CmdPacket outPacket = new CmdPacket("XNS_GROUP", "DELETE_FILE_ITEM", GetLocalUserID(), GetLocalUserID());
		outPacket.PutAttribUL("fileid", ulFileID);
		outPacket.PutAttribUL("groupid", ulGroupID);
		m_application.SendCmdPacket(outPacket);
	}
	public void GetGroupFile(long ulGroupId, long ulParentID){
		CmdPacket outPacket = new CmdPacket("XNS_GROUP", "FETCH_FILE_LIST", GetLocalUserID(), GetLocalUserID());
		outPacket.PutAttribUL("groupid", ulGroupId);
		outPacket.PutAttribUL("parentid", ulParentID);
		m_application.SendCmdPacket(outPacket);
	}
	/**
	 * First step of a two-step delete: the file-system delete is sent here, and on an "ok" reply
	 * OnDeleteReq removes the group file entry.
	 */
	public void DeleteUserFile(ImsFileItem fileItem) {
		CmdPacket outPacket = new CmdPacket("XNS_FS", "DELETE_REQ", GetLocalUserID(), GetLocalUserID());
		outPacket.PutAttribUL("groupid", fileItem.m_ulGroupID);
		outPacket.PutAttribUL("userid", fileItem.m_ulUserID);
		outPacket.PutAttribUL("fileid", fileItem.m_ulFileID);
		String szFilename = fileItem.m_szFileName;
		if(ROOT_FILE != null && ROOT_FILE.contains("\\")) {
			szFilename = ROOT_FILE + szFilename;
			outPacket.PutAttrib("filename", szFilename);
		}else{
			outPacket.PutAttrib("filename", szFilename);	
		}
		m_application.SendCmdPacket(outPacket);
	}
	/**
	 * filetype 0 registers a plain file; OnUpdateCloud uses 1 for a folder.
	 */
	public void AddGroupFileItem(String fileName, long ulFileLength, long ulParentID, long ulGroupID) {
		CmdPacket outPacket = new CmdPacket("XNS_GROUP", "GROUP_FILE_ITEM", GetLocalUserID(), GetLocalUserID());
		outPacket.PutAttrib("filename", fileName);
		outPacket.PutAttribUL("filelength", ulFileLength);
		outPacket.PutAttribUL("parentid", ulParentID);
		outPacket.PutAttribUL("filetype", 0L);
		outPacket.PutAttribUL("groupid", ulGroupID);
		m_application.SendCmdPacket(outPacket);
	}
	
	/**
	 * Sends ADD_FOLDER; the server's reply reaches OnUpdateCloud, which then registers the folder
	 * as a group item.
	 */
	public void AddNewFile(String szFolderName, String szFolderPath, long ulParentID, long ulGroupID) {
		CmdPacket outPacket = new CmdPacket("XNS_FS", "ADD_FOLDER", GetLocalUserID(), GetLocalUserID());
		outPacket.PutAttrib("foldername", szFolderName);
		outPacket.PutAttrib("folderpath", szFolderPath);
		outPacket.PutAttribUL("parentid", ulParentID);
		outPacket.PutAttribUL("groupid", ulGroupID);
		m_application.SendCmdPacket(outPacket);
	}
	
	public void NotifyDownloadFinish(String szFileName)
	{
		m_application.NotifyFile(szFileName, "group");
	}
	
	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		
		if(szXNS.equals("XNS_FS")){
			if(szCmd.equals("DOWNLOAD_REQ")){
				OnDownloadReq(InCmdPacket);
			}
			else if(szCmd.equals("DOWNLOAD_DATA")){
				OnDownloadData(InCmdPacket);
			}
			else if(szCmd.equals("UPLOAD_REQ")){
				OnUploadReq(InCmdPacket);
			}
			else if(szCmd.equals("UPLOAD_DATA")){
				OnUploadData(InCmdPacket);
			}
			else if(szCmd.equals("UPLOAD_OVER")) {
				OnUploadOver(InCmdPacket);
			}else if(szCmd.equals("DELETE_REQ")) {
				OnDeleteReq(InCmdPacket);
			}
			else if(szCmd.equals("ADD_FOLDER")) {
				OnUpdateCloud(InCmdPacket);
			}
		}
	}

	/**
	 * Reuses the folder name, parent and group echoed in the ADD_FOLDER reply to add the group
	 * entry with filetype 1.
	 */
	private void OnUpdateCloud(CmdPacket inCmdPacket) {
		CmdPacket outPacket = new CmdPacket("XNS_GROUP", "GROUP_FILE_ITEM", GetLocalUserID(), GetLocalUserID());
		outPacket.PutAttrib("filename", inCmdPacket.GetAttrib("foldername"));
		outPacket.PutAttribUL("parentid", inCmdPacket.GetAttribUL("parentid"));
		outPacket.PutAttribUL("filetype", 1L);
		outPacket.PutAttribUL("groupid", inCmdPacket.GetAttribUL("groupid"));
		m_application.SendCmdPacket(outPacket);
	}

	/**
	 * Any errcode other than "ok" leaves the group entry in place.
	 */
	private void OnDeleteReq(CmdPacket inCmdPacket) {
		String errcode = inCmdPacket.GetAttrib("errcode");
		if(errcode.equals("ok")){
			CmdPacket outPacket = new CmdPacket("XNS_GROUP", "DELETE_FILE_ITEM", GetLocalUserID(), GetLocalUserID());
			outPacket.PutAttribUL("fileid", inCmdPacket.GetAttribUL("fileid"));
			outPacket.PutAttribUL("groupid", inCmdPacket.GetAttribUL("groupid"));
			SendCmdPacket(outPacket);
		}
	}

	/**
	 * A reply for a file with no session is ignored. An "error" reply cancels the session; any
	 * other reply asks the session for the file data.
	 */
	private void OnDownloadReq(CmdPacket inCmdPacket) {
		String szFilename = inCmdPacket.GetAttrib("filename");
		if(szFilename != null && szFilename.contains("\\")) {
			szFilename = szFilename.substring(szFilename.lastIndexOf("\\") + 1, szFilename.length());
		}
		GroupFileDownloadSession session = GetFileDownloadSession(szFilename);
		if(session != null){
			if(inCmdPacket.GetAttrib("errcode").equals("error")){
				session.Cancel();
			}else{
				//获取文件数据
				session.ContinueToGetData();
			}
		}
	}

	/**
	 * A chunk is dropped when the packet carries no data buffer or no session matches.
	 */
	private void OnDownloadData(CmdPacket inCmdPacket) {
		String szFilename = inCmdPacket.GetAttrib("filename");
		if(szFilename != null && szFilename.contains("\\")) {
			szFilename = szFilename.substring(szFilename.lastIndexOf("\\") + 1, szFilename.length());
		}
		GroupFileDownloadSession session = GetFileDownloadSession(szFilename);
		if(session != null){
			ByteBuffer bb = inCmdPacket.GetAttribDT();
			if(bb != null){
				session.RecvData(bb);
			}
		}
	}

	/**
	 * Only error replies are acted on here; a success reply does nothing, and the transfer
	 * continues through UPLOAD_DATA. Every error cancels the session for the group in the reply.
	 * The toasts say the file already exists on the cloud disk, or that its directory has a
	 * problem.
	 */
	private void OnUploadReq(CmdPacket inCmdPacket) {
		String szFilename = inCmdPacket.GetAttrib("filename");
		GroupFileUploadSession session = GetFileUploadSession(szFilename);
		if(session != null){
			String errcode = inCmdPacket.GetAttrib("errcode");
			if(errcode.equals("error")){
				if(inCmdPacket.GetAttrib("err").equals("file_exist")) {
					CMTool.toast("该文件已存在网盘中");
					session.Cancel(inCmdPacket.GetAttribUL("groupid"));
				} else if(inCmdPacket.GetAttrib("err").equals("dir_error")) {
					CMTool.toast("该文件目录有问题");
					session.Cancel(inCmdPacket.GetAttribUL("groupid"));
				} else {
					session.Cancel(inCmdPacket.GetAttribUL("groupid"));
				}
			}
		} 
	}

	/**
	 * On the first data reply after a request, shows a "file upload started" toast. It opens
	 * GroupFileLocalActivity with type=false and a slide animation, then finishes the requesting
	 * activity. Every reply, including the first, is then passed to the session.
	 */
	private void OnUploadData(CmdPacket inCmdPacket) {
		String szFilename = inCmdPacket.GetAttrib("filename");
		GroupFileUploadSession session = GetFileUploadSession(szFilename);
		if(session != null){	
			//继续发送数据
			if(m_isUpload == false){
				m_isUpload = true;
				CMTool.toast("文件开始上传");
				Intent intent = new Intent(m_context,GroupFileLocalActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("type", false);
				m_context.startActivity(intent);	
				m_context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				m_context.finish();
			}
			session.ContinueToSendData(inCmdPacket);
		}
	}
	
	/**
	 * Variant that advances the session from a done length instead of a packet.
	 */
	public void OnUploadDataNew(String szFilename,int m_nDoneLength){
		GroupFileUploadSession session = GetFileUploadSession(szFilename);
		if(session != null){	
			session.ContinueToSendDataNew(m_nDoneLength);
		}
	}

	/**
	 * The reply packet is passed to the session, which completes the upload.
	 */
	private void OnUploadOver(CmdPacket inCmdPacket) {
		String szFilename = inCmdPacket.GetAttrib("filename");
		GroupFileUploadSession session = GetFileUploadSession(szFilename);
		if(session != null){
			session.Finish(inCmdPacket);
		}
	}
	
	//扫描下载路径
	private void ScanDownloadPath()
	{
		// Skips directories and ".tp.data" partial-data files. A ".properties" file describes an
		// unfinished download. It is restored only when its userid matches the local user and the
		// matching "<name>.tp.data" still exists. Every other file counts as a completed download.
		File[] fileDownloads =  m_fileDownloadPath.listFiles();
		if(fileDownloads ==null||fileDownloads.length==0) {
			return;
		}else {
			for(File file : fileDownloads){
				if (file.isDirectory()||file.getName().endsWith(".tp.data")) {
					continue;
				}
				if(file.getName().endsWith(".properties")){
					Properties prop = new Properties();
					try {
						prop.load(new FileInputStream(file));
						System.out.println("prop.get(\"userid\"):"+prop.get("userid"));
						System.out.println("m_application.GetLocalUserID():"+m_application.GetLocalUserID());
						if(prop.get("userid").equals(String.valueOf(m_application.GetLocalUserID()))){
							// getName strips any directory from the stored filename, so the data
							// file is always looked up inside the download directory.
							File fileData = new File(CMTool.DOWNLOAD_DIR, new File(prop.getProperty("filename")).getName() + ".tp.data");
							if(fileData.exists()){
								GroupFileDownloadSession session = new GroupFileDownloadSession(this, prop, fileData, file);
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
				}
				else {
					m_listDownloadFile.add(file);
				}
			}
		}
		//对集合进行时间排序
		Collections.sort(m_listDownloadFile, new MyDownloadFileComparator());
	}
	
	private class MyDownloadFileComparator implements Comparator<File>{
		@Override
		public int compare(File lhs, File rhs) {
			// Descending by modification time; Long.compare avoids the overflow that subtracting
			// two long values and casting to int could cause.
			return Long.compare(rhs.lastModified(), lhs.lastModified());
		}
	}
	
	//扫描上传临时路径
	private void ScanUploadTempPath()
	{
		// Only "*.upload.properties" files are read. A file that cannot be loaded is skipped.
		// Comparing from the local ID side means a missing userid gives false instead of throwing.
		File[] fileList =  m_fileUploadTempPath.listFiles();
		if(fileList ==null||fileList.length == 0) {
			return;
		}else {
			for(File file : fileList){
				if (file.isDirectory()) {
					continue;
				}
				if(file.getName().endsWith(".upload.properties")){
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
					//判断userid是否匹配
					if(String.valueOf(m_application.GetLocalUserID()).equals(prop.get("userid")) && prop.getProperty("filepath") != null){
						File fileUpload = new File(prop.getProperty("filepath"));
						// A session is rebuilt only while the source file still exists, since the
						// upload re-reads it from that path.
						if(fileUpload.exists()){
							GroupFileUploadSession session = new GroupFileUploadSession(this, prop, fileUpload, file);
							m_listUploadSession.add(session);
						}
					}
				}
			}
		}
	}

	

}
