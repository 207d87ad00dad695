/*
 * Keeps the app's local store of chat messages, group messages, notices, news history, favourites
 * and task notices in one SQLite file on external storage, and puts every table access behind a
 * static method. InitDB must succeed first. It copies a bundled template database into
 * CMTool.MY_ROOT_DIR when the file is missing or a copy is forced, opens the file, sets the shared
 * m_bIsLoad flag and moves the last login out of an older database file. While that flag is false,
 * each method on m_db returns at once or returns an empty, zero, false or null result. Queries
 * build their SQL text with String.format and pass text values through escapeSql; SQLiteException
 * is printed and swallowed rather than passed on.
 */
package cn.galvorix.db;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import cn.galvorix.R;
import cn.galvorix.model.ImsGroupMessage;
import cn.galvorix.model.ImsMessage;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.ImsNewsMark;
import cn.galvorix.model.ImsSysMsg;
import cn.galvorix.model.ImsSysMsgMark;
import cn.galvorix.model.ToDoModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.impl.SetMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DBMgr {
	/**
	 * File name under CMTool.MY_ROOT_DIR. It is both the target of the template copy and the file
	 * opened read-write.
	 */
	private static final String DBFILE="im_msg_version_2.db";
	/**
	 * Shared handle used by every method except the Old* ones. InitDB assigns it, and nothing in
	 * this class closes it.
	 */
	private static SQLiteDatabase m_db;
	/**
	 * Handle to the older im_msg.db file. Only updateLastUser opens it; GetOldLastLoginUsername,
	 * GetOldLastLoginUserpwd and UpdateOldLastLoginUser read and write through it.
	 */
	private static SQLiteDatabase m_db_old;
	/**
	 * Becomes true only after openDatabase succeeds in InitDB. Every m_db method checks it before
	 * touching the handle.
	 */
	private static boolean m_bIsLoad=false;
	
	// Doubles single quotes so the value can be placed inside a '...' SQL literal
	private static String escapeSql(String szValue)
	{
		// For example, O'Brien becomes O''Brien. A null argument is returned as null, and
		// String.format then writes the text null between the quotes.
		return szValue==null?null:szValue.replace("'", "''");
	}
	
	/**
	 * Returns whether the database is open. Once a call has succeeded, later calls return true at
	 * once, so bForceCopy only has an effect before the first successful open.
	 */
	public static boolean InitDB(Resources res,boolean bForceCopy)
	{
		if(m_bIsLoad)
			return m_bIsLoad;
		boolean bIsDataLoadSuccess=false;
		// The database lives on external storage, so an unmounted card fails the call before any
		// file is touched.
		if((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))==false){
			m_bIsLoad=false;
			return false;
		}
		File file=new File(CMTool.MY_ROOT_DIR,DBFILE);
		// A forced copy overwrites an existing file, replacing its stored messages with the
		// template's contents.
		if(file.exists()==false || bForceCopy==true)
		{
			File pathFile=new File(CMTool.MY_ROOT_DIR);
			// The result of mkdirs is not checked. If the folder cannot be made, the failure
			// surfaces as FileNotFoundException when the output stream opens, and InitDB returns
			// false.
			if(pathFile.exists()==false)
				pathFile.mkdirs();
			InputStream myInput = res.openRawResource(R.raw.im_msg);
			try {
				String strOutFileName = CMTool.MY_ROOT_DIR + "/"+DBFILE;
				OutputStream myOutput = new FileOutputStream(strOutFileName);
				byte[] buffer = new byte[2048];
				int length;
				// Copies the raw resource in 2048-byte chunks. The loop ends when read returns -1
				// at the end of the stream.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
				myOutput.close();
				myInput.close(); 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				m_bIsLoad=false;
				return bIsDataLoadSuccess;
			} catch (IOException e) {
				e.printStackTrace();
				m_bIsLoad=false;
				return bIsDataLoadSuccess;
			}
		}
		// Checks existence again, so a run that did no copy and a copy that produced no file both
		// end here with false rather than an open error.
		file=new File(CMTool.MY_ROOT_DIR,DBFILE);
		if(file.exists()==false)
		{
			m_bIsLoad=false;
			return false;
		}

		try {
			// Opens the file in place with no cursor factory. A corrupt or unreadable file raises
			// SQLiteException and leaves m_bIsLoad false.
			m_db = SQLiteDatabase.openDatabase(CMTool.MY_ROOT_DIR + "/"+DBFILE, null, SQLiteDatabase.OPEN_READWRITE);
			// The flag must be set before updateLastUser runs. That helper calls
			// GetLastLoginUsername and UpdateLastLoginUser, which both check m_bIsLoad; with the
			// flag still false the first would return "" and the second would do nothing.
			m_bIsLoad=true;
			bIsDataLoadSuccess=true;
			updateLastUser();
		} catch (SQLiteException e) {
			e.printStackTrace();
			m_bIsLoad=false;
			return bIsDataLoadSuccess;
		}
		return bIsDataLoadSuccess;
	}
	
	/**
	 * Copies the login from the older file only when the current database has no stored username.
	 * If im_msg.db exists, it moves that username and password into the current store and then
	 * blanks the old row. Any exception, including a failed open, is swallowed, so InitDB still
	 * succeeds.
	 */
	private static void updateLastUser()
	{
		if(DBMgr.GetLastLoginUsername().length()==0){
				File file=new File(CMTool.MY_ROOT_DIR,"im_msg.db");
				if(file.exists()){
					try{
						m_db_old = SQLiteDatabase.openDatabase(CMTool.MY_ROOT_DIR + "/im_msg.db", null, SQLiteDatabase.OPEN_READWRITE);
						// The password goes through UpdateLastLoginUser, which keeps it in SetMgr
						// rather than in the pwd column.
						DBMgr.UpdateLastLoginUser(DBMgr.GetOldLastLoginUsername(), DBMgr.GetOldLastLoginUserpwd());
						// Blanking the old row means a later migration reads empty strings from it
						// instead of the same login again.
						DBMgr.UpdateOldLastLoginUser("", "");
					}catch(Exception e)
					{
						
					}
				}

		}
	}
	
	/**
	 * Stores the read flag as 1 or 0. The type text is escaped the same way escapeSql does it,
	 * except that a null type is stored as an empty string rather than the text null.
	 */
	public static void InsertSysMsg(long ulUserID,ImsSysMsg msg)
	{
		if(m_bIsLoad==false)
			return;
		int nIsRead=0;
		if(msg.m_bMsgIsRead==true)
			nIsRead=1;
		String szMsgType="";
		if(msg.m_szMsgType!=null)
		{
			if(msg.m_szMsgType.contains("'"))
				szMsgType=msg.m_szMsgType.replace("'", "''");
			else
				szMsgType=msg.m_szMsgType;
		}
		String szSql=String.format("insert into sys_msg (userid, id, title, intro, url, type, time, senduser, senduserid, isread) values(%d, %d, '%s', '%s', '%s', '%s', %d, '%s', %d, %d)", ulUserID,msg.m_ulMsgID,escapeSql(msg.m_szMsgTitle),escapeSql(msg.m_szMsgIntro),escapeSql(msg.m_szMsgURL),szMsgType,msg.m_ulMsgTime,escapeSql(msg.m_szSendUser),msg.m_ulSendUserID,nIsRead);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a message this user sent into sys_msg. The receiver goes in the url column, the type
	 * is fixed to msg and isread to 0. The send queries tell these rows apart from received ones
	 * only by the condition id = time.
	 */
	public static void InsertSendSysMsg(long ulUserID,long ulID,String szMsgTitle,String szMsgIntro, String szReceiver, long ulMsgTime,String szSendUser,long ulSendUserID)
	{
		if(m_bIsLoad==false)
			return;
		String szSql=String.format("insert into sys_msg (userid, id, title, intro, url, type, time, senduser, senduserid, isread) values(%d, %d, '%s', '%s', '%s', '%s', %d, '%s', %d, %d)", ulUserID,ulID,escapeSql(szMsgTitle),escapeSql(szMsgIntro),escapeSql(szReceiver),"msg",ulMsgTime,escapeSql(szSendUser),ulSendUserID,0);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
	
	public static void UpdateSysMsgReadStatus(long ulUserID,boolean bIsRead)
	{
		if(m_bIsLoad==false)
			return;
		// Changes every row of the user, of any type, including rows matched by id = time.
		String szSql=String.format("update sys_msg set isread = %d where userid = %d ", ((bIsRead==true)?1:0),ulUserID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	
	public static void DelSysMsg(long ulUserID,long ulMsgID)
	{
		if(m_bIsLoad==false)
			return;
		// The condition id <> time keeps rows treated as sent messages out of this delete.
		String szSql=String.format("delete from sys_msg where id <> time and userid = %d and id = %d", ulUserID,ulMsgID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	
	public static void DelSendMsg(long ulSendUserID,long ulMsgID)
	{
		if(m_bIsLoad==false)
			return;
		// Sent rows are matched with userid and senduserid both equal to ulSendUserID, plus id
		// equal to time.
		String szSql=String.format("delete from sys_msg where id = time and userid = %d and senduserid = %d and id= %d", ulSendUserID,ulSendUserID,ulMsgID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	
	public static void ClearSysMsg(long ulUserID)
	{
		if(m_bIsLoad==false)
			return;
		// Removes every received row of the user and keeps the rows where id equals time.
		String szSql=String.format("delete from sys_msg where id <> time and userid = %d", ulUserID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	
	public static void ClearSysMsg(long ulUserID,String szType)
	{
		if(m_bIsLoad==false)
			return;
		String szSql=String.format("delete from sys_msg where id <> time and userid = %d and type = '%s'", ulUserID,escapeSql(szType));
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	
	public static void ClearSendMsg(long ulSendUserID)
	{
		if(m_bIsLoad==false)
			return;
		// The counterpart of ClearSysMsg: it removes only rows where id = time whose userid and
		// senduserid both match.
		String szSql=String.format("delete from sys_msg where id = time and userid = %d and senduserid = %d ", ulSendUserID,ulSendUserID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the database is not loaded, when the user has no received rows, or when
	 * the query fails.
	 */
	public static ImsSysMsg GetLatestSysMsg(long ulUserID)
	{
		if(m_bIsLoad==false)
			return null;
		ImsSysMsg msgItem=null;
		// Orders newest first by time; limit 0, 1 keeps only the top row.
		String szSql=String.format("select id, title, intro, url, type, time, senduser, senduserid, isread from sys_msg where id <> time and userid = %d order by time desc limit 0, 1", ulUserID);
		try {
			Cursor cursor=m_db.rawQuery(szSql, null);
			if(cursor.moveToNext()==false)
			{
				cursor.close();
				return null;
			}
			msgItem=new ImsSysMsg();
			// Cursor columns 0 to 8 follow the order of the select list; isread counts as read
			// only when it equals 1.
			msgItem.m_ulMsgID=cursor.getLong(0);
			msgItem.m_szMsgTitle=cursor.getString(1);
			msgItem.m_szMsgIntro=cursor.getString(2);
			msgItem.m_szMsgURL=cursor.getString(3);
			msgItem.m_szMsgType=cursor.getString(4);
			msgItem.m_ulMsgTime=cursor.getLong(5);
			msgItem.m_szSendUser=cursor.getString(6);
			msgItem.m_ulSendUserID=cursor.getLong(7);
			msgItem.m_bMsgIsRead=(cursor.getInt(8)==1);
			cursor.close();
			return msgItem;
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return null;
	}
	

	
	/**
	 * Counts unread rows of one type. There is no id <> time filter here, so rows sent with type
	 * msg and isread 0 are counted as well.
	 */
	public static int GetSysMsgCount(long ulUserID,String szType)
	{
		if(m_bIsLoad==false)
			return 0;
		String szSql=String.format("select count(*) from sys_msg where userid = %d and type = '%s' and isread = 0", ulUserID,escapeSql(szType));
		try {
			Cursor cursor=m_db.rawQuery(szSql, null);
			if(cursor.moveToNext()==false)
			{
				cursor.close();
				return 0;
			}
			int nCount=cursor.getInt(0);
			cursor.close();
			return nCount;
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int GetAllSysMsgCount(long ulUserID)
	{
		if(m_bIsLoad==false)
			return 0;
		// Same count over all types of the user. Rows where id equals time are included here too.
		String szSql=String.format("select count(*) from sys_msg where userid = %d and isread = 0", ulUserID);
		try {
			Cursor cursor=m_db.rawQuery(szSql, null);
			if(cursor.moveToNext()==false)
			{
				cursor.close();
				return 0;
			}
			int nCount=cursor.getInt(0);
			cursor.close();
			return nCount;
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * The same as the one-argument version, with the type as an extra filter.
	 */
	public static ImsSysMsg GetLatestSysMsg(long ulUserID,String szType)
	{
		if(m_bIsLoad==false)
			return null;
		ImsSysMsg msgItem=null;
		String szSql=String.format("select id, title, intro, url, type, time, senduser, senduserid, isread from sys_msg where id <> time and userid = %d and type = '%s' order by time desc limit 0, 1", ulUserID,escapeSql(szType));
		try {
			Cursor cursor=m_db.rawQuery(szSql, null);
			if(cursor.moveToNext()==false)
			{
				cursor.close();
				return null;
			}
			msgItem=new ImsSysMsg();
			msgItem.m_ulMsgID=cursor.getLong(0);
			msgItem.m_szMsgTitle=cursor.getString(1);
			msgItem.m_szMsgIntro=cursor.getString(2);
			msgItem.m_szMsgURL=cursor.getString(3);
			msgItem.m_szMsgType=cursor.getString(4);
			msgItem.m_ulMsgTime=cursor.getLong(5);
			msgItem.m_szSendUser=cursor.getString(6);
			msgItem.m_ulSendUserID=cursor.getLong(7);
			msgItem.m_bMsgIsRead=(cursor.getInt(8)==1);
			cursor.close();
			return msgItem;
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The select list has no intro column, so m_szMsgIntro is never set on the items returned.
	 */
	public static List<ImsSysMsgMark> GetSysMsgRecord(long ulUserID,String szType)
	{
		List<ImsSysMsgMark> listMsg=new ArrayList<ImsSysMsgMark>();
		if(m_bIsLoad==false)
			return listMsg;
		ImsSysMsgMark msgItem=null;
		String szSql=String.format("select id, title, url, type, time, senduser, senduserid, isread from sys_msg where id <> time and userid = %d and type = '%s' order by time desc", ulUserID,escapeSql(szType));
		try {
			Cursor cursor=m_db.rawQuery(szSql, null);
			while(cursor.moveToNext())
			{
				msgItem=new ImsSysMsgMark();
				msgItem.m_imsSysMsg.m_ulMsgID=cursor.getLong(0);
				msgItem.m_imsSysMsg.m_szMsgTitle=cursor.getString(1);
				msgItem.m_imsSysMsg.m_szMsgURL=cursor.getString(2);
				msgItem.m_imsSysMsg.m_szMsgType=cursor.getString(3);
				msgItem.m_imsSysMsg.m_ulMsgTime=cursor.getLong(4);
				msgItem.m_imsSysMsg.m_szSendUser=cursor.getString(5);
				msgItem.m_imsSysMsg.m_ulSendUserID=cursor.getLong(6);
				msgItem.m_imsSysMsg.m_bMsgIsRead=(cursor.getInt(7)==1);
				listMsg.add(msgItem);
			}
			// Runs after the loop has copied every row, so the returned items keep their earlier
			// isread values. The update marks every row of that user and type as read; values are
			// bound here rather than formatted in.
			m_db.execSQL("update sys_msg set isread = 1 where userid = ? and type = ?", new Object[]{ulUserID, szType});
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return listMsg;
	}
	
	/**
	 * Paged form of the type query. Rows are newest first, and ulStartRow is the number of rows to
	 * skip.
	 */
	public static List<ImsSysMsgMark> GetSysMsgRecord(long ulUserID,String szType,long ulStartRow,long ulRowCount)
	{
		List<ImsSysMsgMark> listMsg=new ArrayList<ImsSysMsgMark>();
		if(m_bIsLoad==false)
			return listMsg;
		ImsSysMsgMark msgItem=null;
		String szSql=String.format("select id, title,intro, url, type, time, senduser, senduserid, isread from sys_msg where id <> time and userid = %d and type = '%s' order by time desc", ulUserID,escapeSql(szType));
		// The offset and count are bound as strings. For example, ulStartRow 20 and ulRowCount 10
		// return the 21st to the 30th newest rows.
		szSql+="  limit ?,?";
		try {
			Cursor cursor=m_db.rawQuery(szSql, new String[]{""+ulStartRow,""+ulRowCount});
			while(cursor.moveToNext())
			{
				msgItem=new ImsSysMsgMark();
				msgItem.m_imsSysMsg.m_ulMsgID=cursor.getLong(0);
				msgItem.m_imsSysMsg.m_szMsgTitle=cursor.getString(1);
				msgItem.m_imsSysMsg.m_szMsgIntro=cursor.getString(2);
				msgItem.m_imsSysMsg.m_szMsgURL=cursor.getString(3);
				msgItem.m_imsSysMsg.m_szMsgType=cursor.getString(4);
				msgItem.m_imsSysMsg.m_ulMsgTime=cursor.getLong(5);
				msgItem.m_imsSysMsg.m_szSendUser=cursor.getString(6);
				msgItem.m_imsSysMsg.m_ulSendUserID=cursor.getLong(7);
				msgItem.m_imsSysMsg.m_bMsgIsRead=(cursor.getInt(8)==1);
				listMsg.add(msgItem);
			}
			// Marks every row of the user and type as read, not only the page that was returned.
			m_db.execSQL("update sys_msg set isread = 1 where userid = ? and type = ?", new Object[]{ulUserID, szType});
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return listMsg;
	}
	
	/**
	 * Reads every received row of the user, of all types, and does not change any read state.
	 */
	public static List<ImsSysMsgMark> GetSysMsgRecord(long ulUserID)
	{
		List<ImsSysMsgMark> listMsg=new ArrayList<ImsSysMsgMark>();
		if(m_bIsLoad==false)
			return listMsg;
		ImsSysMsgMark msgItem=null;
		String szSql=String.format("select id, title, intro, url, type, time, senduser, senduserid, isread from sys_msg where id <> time and userid = %d order by time desc", ulUserID);
		try {
			Cursor cursor=m_db.rawQuery(szSql, null);
			while(cursor.moveToNext())
			{
				msgItem=new ImsSysMsgMark();
				msgItem.m_imsSysMsg.m_ulMsgID=cursor.getLong(0);
				msgItem.m_imsSysMsg.m_szMsgTitle=cursor.getString(1);
				msgItem.m_imsSysMsg.m_szMsgIntro=cursor.getString(2);
				msgItem.m_imsSysMsg.m_szMsgURL=cursor.getString(3);
				msgItem.m_imsSysMsg.m_szMsgType=cursor.getString(4);
				msgItem.m_imsSysMsg.m_ulMsgTime=cursor.getLong(5);
				msgItem.m_imsSysMsg.m_szSendUser=cursor.getString(6);
				msgItem.m_imsSysMsg.m_ulSendUserID=cursor.getLong(7);
				msgItem.m_imsSysMsg.m_bMsgIsRead=(cursor.getInt(8)==1);
				listMsg.add(msgItem);
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return listMsg;
	}
	
	public static List<ImsSysMsgMark> GetSendMsgRecord(long ulSendUserID)
	{
		List<ImsSysMsgMark> listMsg=new ArrayList<ImsSysMsgMark>();
		if(m_bIsLoad==false)
			return listMsg;
		ImsSysMsgMark msgItem=null;
		// Sent rows are the ones where id equals time and both userid and senduserid are the
		// sender.
		String szSql=String.format("select id, title, intro, url, type, time, senduser, senduserid, isread from sys_msg where id = time and userid = %d and senduserid = %d order by time desc", ulSendUserID,ulSendUserID);
		try {
			Cursor cursor=m_db.rawQuery(szSql, null);
			while(cursor.moveToNext())
			{
				msgItem=new ImsSysMsgMark();
				msgItem.m_imsSysMsg.m_ulMsgID=cursor.getLong(0);
				msgItem.m_imsSysMsg.m_szMsgTitle=cursor.getString(1);
				msgItem.m_imsSysMsg.m_szMsgIntro=cursor.getString(2);
				msgItem.m_imsSysMsg.m_szMsgURL=cursor.getString(3);
				msgItem.m_imsSysMsg.m_szMsgType=cursor.getString(4);
				msgItem.m_imsSysMsg.m_ulMsgTime=cursor.getLong(5);
				msgItem.m_imsSysMsg.m_szSendUser=cursor.getString(6);
				msgItem.m_imsSysMsg.m_ulSendUserID=cursor.getLong(7);
				msgItem.m_imsSysMsg.m_bMsgIsRead=(cursor.getInt(8)==1);
				listMsg.add(msgItem);
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return listMsg;
	}
	
	public static void InsertImsNews(long ulUserID,ImsNews newsItem)
	{
		if(m_bIsLoad==false)
			return;
		// The readtime column gets the current time in whole seconds since the epoch;
		// GetNewsHistoryList orders by this value.
		String szSql=String.format("insert into im_news (userid, id, title, date, viewcount, place, dept, province, city, pic, type, readtime) values (%d, %d, '%s', %d, %d, '%s', '%s', '%s', '%s', '%s', '%s', %d)", ulUserID,newsItem.m_ulNewsID,escapeSql(newsItem.m_szTitle),newsItem.m_ulDate,newsItem.m_ulViewCount,escapeSql(newsItem.m_szPlace),escapeSql(newsItem.m_szDepartment),escapeSql(newsItem.m_szProvince),escapeSql(newsItem.m_szCity),escapeSql(newsItem.m_szPic),escapeSql(newsItem.m_szType),(new Date().getTime()/1000));
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	
	public static void ClearImsNews(long ulUserID)
	{
		if(m_bIsLoad==false)
			return;
		String szSql=String.format("delete from im_news where userid = %d",ulUserID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	
	public static void DelImsNews(long ulUserID,long ulNewsID)
	{
		if(m_bIsLoad==false)
			return;
		String szSql=String.format("delete from im_news where userid = %d and id = %d",ulUserID,ulNewsID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns one page of viewed news, most recently inserted first. startrow rows are skipped and
	 * at most rowcount rows are returned.
	 */
	public static Collection<? extends ImsNewsMark> GetNewsHistoryList(long ulUserID,int startrow, int rowcount) {
		List<ImsNewsMark> listNews=new ArrayList<ImsNewsMark>();
		if(m_bIsLoad==false)
			return listNews;
		ImsNewsMark newsItem=null;
		String szSql=String.format("select id, title, date, viewcount, place, dept, province, city, pic, type, readtime from im_news where userid = %d order by readtime desc limit %d, %d", ulUserID,startrow,rowcount);
		try {
			Cursor cursor=m_db.rawQuery(szSql, null);
			while(cursor.moveToNext())
			{
				newsItem=new ImsNewsMark();
				newsItem.m_imsNews.m_ulNewsID=cursor.getLong(0);
				newsItem.m_imsNews.m_szTitle=cursor.getString(1);
				newsItem.m_imsNews.m_ulDate=cursor.getLong(2);
				newsItem.m_imsNews.m_ulViewCount=cursor.getLong(3);
				newsItem.m_imsNews.m_szPlace=cursor.getString(4);
				newsItem.m_imsNews.m_szDepartment=cursor.getString(5);
				newsItem.m_imsNews.m_szProvince=cursor.getString(6);
				newsItem.m_imsNews.m_szCity=cursor.getString(7);
				newsItem.m_imsNews.m_szPic=cursor.getString(8);
				newsItem.m_imsNews.m_szType=cursor.getString(9);
				newsItem.m_imsNews.m_ulReadDate=cursor.getLong(10);
				listNews.add(newsItem);
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return listNews;
	}
	
	public static void InsertFavorite(long ulUserID,ImsNews news)
	{
		if(m_bIsLoad==false)
			return;
		// Unlike im_news, this table has no readtime column, so favourites can only be ordered by
		// the news date.
		String szSql=String.format("insert into im_news_favorite (userid, id, title, date, viewcount, place, dept, province, city, pic, type) values (%d, %d, '%s', %d, %d, '%s', '%s', '%s', '%s', '%s', '%s')", ulUserID,news.m_ulNewsID,escapeSql(news.m_szTitle),news.m_ulDate,news.m_ulViewCount,escapeSql(news.m_szPlace),escapeSql(news.m_szDepartment),escapeSql(news.m_szProvince),escapeSql(news.m_szCity),escapeSql(news.m_szPic),escapeSql(news.m_szType));
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	
	public static void DelFavorite(long ulUserID,long ulNewsID)
	{
		if(m_bIsLoad==false)
			return;
		String szSql=String.format("delete from im_news_favorite where id = %d and userid = %d",ulNewsID,ulUserID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}	
	}
	
	public static void ClearFavorite(long ulUserID)
	{
		if(m_bIsLoad==false)
			return;
		String szSql=String.format("delete from im_news_favorite where userid = %d",ulUserID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}	
	}
	
	public static List<ImsNews> GetFavoriteList(long ulUserID, int startrow, int rowcount) {
		List<ImsNews> listNews=new ArrayList<ImsNews>();
		if(m_bIsLoad==false)
			return listNews;
		ImsNews newsItem=null;
		// Newest news date first, paged by startrow and rowcount in the same way as the history
		// list.
		String szSql=String.format("select id, title, date, viewcount, place, dept, province, city, pic, type from im_news_favorite where userid = %d order by date desc limit %d, %d ", ulUserID,startrow,rowcount);
		try {
			Cursor cursor=m_db.rawQuery(szSql, null);
			while(cursor.moveToNext())
			{
				newsItem=new ImsNews();
				newsItem.m_ulNewsID=cursor.getLong(0);
				newsItem.m_szTitle=cursor.getString(1);
				newsItem.m_ulDate=cursor.getLong(2);
				newsItem.m_ulViewCount=cursor.getLong(3);
				newsItem.m_szPlace=cursor.getString(4);
				newsItem.m_szDepartment=cursor.getString(5);
				newsItem.m_szProvince=cursor.getString(6);
				newsItem.m_szCity=cursor.getString(7);
				newsItem.m_szPic=cursor.getString(8);
				newsItem.m_szType=cursor.getString(9);
				listNews.add(newsItem);
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return listNews;
	}
	
	/**
	 * Returns the newest topNum messages of the conversation, starting from offset 0.
	 */
	public static List<ImsMessage> GetImsMsg(long ulLocalUserID,long ulUserID1,long ulUserID2,int topNum)
	{
		return GetImsMsg(ulLocalUserID,ulUserID1,ulUserID2,0,topNum);
	}
	
	public static List<ImsMessage> GetImsMsg(long ulLocalUserID,long ulUserID1,long ulUserID2,int rownum,int rowcount)
	{
		List<ImsMessage> listMsg=new ArrayList<ImsMessage>();
		if(m_bIsLoad==false)
			return listMsg;
		ImsMessage messageItem=null;
		// Matches both directions between the two users, within the local user's copy of the data.
		// Ties in time are ordered by the newer rowid first.
		String szSql=String.format("select fromid, toid, time, msg, fontsize, fontcolor, fontflag, fontface, resources, msgid, status, mstime, standby1, standby2, standby3,standby4, standby5, rowid from im_msg where userid = %d and ((fromid = %d and toid = %d) or (fromid = %d and toid = %d)) order by time desc,rowid desc limit %d, %d",ulLocalUserID,ulUserID1,ulUserID2,ulUserID2,ulUserID1,rownum,rowcount);
		try {
			Cursor cursor=m_db.rawQuery(szSql, null);
			while(cursor.moveToNext())
			{
				messageItem=new ImsMessage();
				messageItem.m_ulFromUserID=cursor.getLong(0);
				messageItem.m_ulToUserID=cursor.getLong(1);
				messageItem.m_ulTime=cursor.getLong(2);
				messageItem.m_szMessage=cursor.getString(3);
				messageItem.m_ulFontSize=cursor.getLong(4);
				messageItem.m_ulFontColor=cursor.getLong(5);
				messageItem.m_ulFontFlag=cursor.getLong(6);
				messageItem.m_szFontFace=cursor.getString(7);
				messageItem.m_szResources=cursor.getString(8);
				messageItem.m_szUID=cursor.getString(9);
				messageItem.m_ulMessageStatus=cursor.getLong(10);
				messageItem.m_ulVoiceStartTime=cursor.getLong(11);
				// The standby columns carry extra fields. standby1 and standby2 hold image width
				// and height and default to "0". standby3 and standby4 hold the red-envelope id
				// and amount and are parsed as longs, defaulting to 0. standby5 holds the remark,
				// with a fixed greeting used when it is null.
				messageItem.m_szImageWidth  = cursor.getString(12)==null?"0":cursor.getString(12);
				messageItem.m_szImageHeight  = cursor.getString(13)==null?"0":cursor.getString(13);
				messageItem.m_ulRedenvelopeID=cursor.getString(14)==null?0:Long.parseLong(cursor.getString(14));
				messageItem.m_ulRedenvelopeMoney=cursor.getString(15)==null?0:Long.parseLong(cursor.getString(15));
				messageItem.m_szRemark=cursor.getString(16)==null?"恭喜发财，大吉大利！":cursor.getString(16);
				messageItem.m_ulRowID=cursor.getLong(17);
				// InsertImsMsg stores a voice message as the marker text 语音: followed by a number.
				// substring(3) skips that three-character prefix, so "语音:12" gives an audio count
				// of 12.
				if(messageItem.m_szMessage.matches("^语音:\\d+$"))
				{
					try
					{
						messageItem.m_ulAudioCount=Long.parseLong(messageItem.m_szMessage.substring(3));
					}catch (Exception e)
					{
						e.printStackTrace();
						messageItem.m_ulAudioCount=0;
					}
				}
				// Counts the image markers: with limit -1, split keeps empty trailing pieces, so
				// the count is the number of pieces minus one. For example, "a/:<bo>x/:<bo>"
				// splits into a, x and an empty string, which gives 2.
				messageItem.m_ulBmpCount=messageItem.m_szMessage.split("/:<bo>",-1).length-1;
				listMsg.add(messageItem);
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return listMsg;
	}
	
	public static void DeleteUserImsMsg(long ulRowID)
	{
		if(m_bIsLoad==false)
			return;
		// The rowid is the value InsertImsMsg writes back into m_ulRowID, so one stored message is
		// removed.
		String szSql=String.format("delete from im_msg where rowid = %d", ulRowID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	
	public static void DeleteGroupImsMsg(long ulRowID)
	{
		if(m_bIsLoad==false)
			return;
		String szSql=String.format("delete from im_group_msg where rowid = %d", ulRowID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	
	public static void ClearImsMsg(long ulLocalUserID,long ulChatUserID)
	{
		if(m_bIsLoad==false)
			return;
		// Deletes both directions of one conversation, but only within the local user's copy.
		String szSql=String.format("delete from im_msg where userid = %d and ((fromid = %d and toid = %d) or (fromid = %d and toid = %d))", ulLocalUserID,ulLocalUserID,ulChatUserID,ulChatUserID,ulLocalUserID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	
	public static void ClearAllImsMsg(long ulUserID)
	{
		if(m_bIsLoad==false)
			return;
		String szSql=String.format("delete from im_msg where userid = %d",ulUserID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
	
	public static ImsMessage GetLastImsMsg(long ulLocalUserID,long ulUserID1,long ulUserID2)
	{
		// Asks for one row, which is the newest message of the conversation; the result is null
		// when there is none.
		List<ImsMessage> listMsg=GetImsMsg(ulLocalUserID,ulUserID1,ulUserID2,1);
		return listMsg.size()>0?listMsg.get(0):null;
	}
	
	public static void UpdateImsMsg(ImsMessage imsMsg)
	{
		if(m_bIsLoad==false)
			return;
		// Matches rows whose userid and fromid both equal the message's sender and whose time
		// equals the message time. It sets the new msgid and resets status to 0.
		String szSql=String.format("update im_msg set msgid = '%s', status = 0 where userid = %d and fromid = %d and time = %d ",escapeSql(imsMsg.m_szUID),imsMsg.m_ulFromUserID,imsMsg.m_ulFromUserID,imsMsg.m_ulTime);		
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
	public static boolean GetImsMsgIsExit(String uid)
	{
		if(m_bIsLoad==false)
			return false;
		// Counts rows with this msgid across all local users; any count above zero gives true.
		String szSql=String.format("select count(*) from im_msg where msgid = '%s'",escapeSql(uid));		
		try {
			Cursor cursor=m_db.rawQuery(szSql,null);
			if(cursor.moveToNext()==false)
			{
				cursor.close();
				return false;
			}
			else
			{
				int count=cursor.getInt(0);
				cursor.close();
				return count==0?false:true;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}	
		return false;

	}
	public static void InsertImsMsg(long ulLocalUserID,ImsMessage imsMsg)
	{
		if(m_bIsLoad==false)
			return;
		
		// A voice message replaces its text with the marker that GetImsMsg later parses back into
		// m_ulAudioCount.
		if(imsMsg.m_ulAudioCount>0)
		{
			imsMsg.m_szMessage=String.format("语音:%d",imsMsg.m_ulAudioCount);
		}
		String szNewMsg=imsMsg.m_szMessage.replace("'", "''");
		// The long red-envelope values fill '%s' slots, so they are stored as text in standby3 and
		// standby4, which is the form GetImsMsg parses back.
		String szSql=String.format("insert into im_msg (userid, fromid, toid, time, msg, fontsize, fontcolor, fontflag, fontface, resources, msgid, status, mstime, standby1, standby2, standby3, standby4, standby5)" +
				" values(%d, %d, %d, %d, '%s', %d, %d, %d, '%s', '%s', '%s', %d, %d, '%s', '%s', '%s', '%s', '%s')", ulLocalUserID,imsMsg.m_ulFromUserID,imsMsg.m_ulToUserID,imsMsg.m_ulTime,szNewMsg,imsMsg.m_ulFontSize,imsMsg.m_ulFontColor,imsMsg.m_ulFontFlag,escapeSql(imsMsg.m_szFontFace),imsMsg.m_szResources==null?"":escapeSql(imsMsg.m_szResources),escapeSql(imsMsg.m_szUID),imsMsg.m_ulMessageStatus,imsMsg.m_ulVoiceStartTime,escapeSql(imsMsg.m_szImageWidth),escapeSql(imsMsg.m_szImageHeight),imsMsg.m_ulRedenvelopeID,imsMsg.m_ulRedenvelopeMoney,escapeSql(imsMsg.m_szRemark));
		try {
			m_db.execSQL(szSql);
			// last_insert_rowid() reports the rowid of the insert just done on this connection. It
			// is written back into imsMsg so that DeleteUserImsMsg can later target this row.
			Cursor cursor=m_db.rawQuery("select last_insert_rowid() from im_msg",null);
			if(cursor.moveToFirst())
				imsMsg.m_ulRowID=cursor.getLong(0);
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
	public static void UpdateGroupMsg(ImsGroupMessage imsMsg)
	{
		if(m_bIsLoad==false)
			return;
		String szSql=String.format("update im_group_msg set msgid = '%s', status = 0 where userid = %d and fromid = %d and time = %d ",escapeSql(imsMsg.m_szUID),imsMsg.m_ulFromUserID,imsMsg.m_ulFromUserID,imsMsg.m_ulTime);		
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		
	}
    /**
     * Update-or-insert for task notices. When GetSysMsg finds a row with the same user, sender,
     * receiver, group, type and status, that row is updated; otherwise a new row is inserted.
     */
    public static void InsertSyspMsg(ToDoModel toDoModel)
    {
    	//任务通知
    	if(m_bIsLoad==false)
			return;
    	
    	if(GetSysMsg(toDoModel))
    	{
    		UpdateSysMsg(toDoModel);
    	}else
    	{
    		String szSql=String.format("insert into im_sys_msg (userid, fromid, toid, groupid, type, title, detail, time, status)" +
				" values(%d, %d, %d, %d, %d, '%s', '%s', %d, %d)", toDoModel.m_ulUserId,toDoModel.fromuid,toDoModel.m_ulToId,toDoModel.m_ulGroupId,toDoModel.type,escapeSql(toDoModel.title),escapeSql(toDoModel.message),toDoModel.time,toDoModel.m_nStatus);
		   try {
			m_db.execSQL(szSql);
		   } catch (SQLiteException e) {
			e.printStackTrace();
		   }
    	}
    	
    }
    public static void UpdateSysMsg(ToDoModel toDoModel)
    {
    	if(m_bIsLoad==false)
			return;
    	// The where clause leaves out status, so it can change rows whose status differs from the
    	// one that GetSysMsg matched on.
    	String szSql=String.format("update im_sys_msg set title = '%s', detail = '%s', time = %d, status = %d where userid = %d and fromid = %d and toid = %d and groupid = %d and type = %d",escapeSql(toDoModel.title), escapeSql(toDoModel.message),toDoModel.time, toDoModel.m_nStatus,toDoModel.m_ulUserId,toDoModel.fromuid,toDoModel.m_ulToId,toDoModel.m_ulGroupId,toDoModel.type);		
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}	
    }
    
    public static boolean GetSysMsg(ToDoModel toDoModel)
    {
    	boolean isExit=false;
    	if(m_bIsLoad==false)
			return isExit;
    	 // The match includes status as well as the identity fields; only the row count is used.
    	 String szSql=String.format("select * from im_sys_msg where userid = %d and fromid = %d and toid = %d and groupid = %d and type = %d and status = %d",toDoModel.m_ulUserId,toDoModel.fromuid,toDoModel.m_ulToId,toDoModel.m_ulGroupId,toDoModel.type ,toDoModel.m_nStatus);		
		 try {
			 Cursor cursor=m_db.rawQuery(szSql,null);
			 // Any matching row at all makes the result true.
			 int result=cursor.getCount();
			 if(result>0)
				 isExit=true;
			 cursor.close();
		 } catch (SQLiteException e) {
		e.printStackTrace();
	}
	return isExit;
		
    }
    public static List<ToDoModel> GetSysMsg(long ulLocalUserID)
    {
    	List<ToDoModel> listMsg=new ArrayList<ToDoModel>();
		if(m_bIsLoad==false)
			return listMsg;
		ToDoModel toDoModel=null;
		// Newest first by time, with ties ordered by the newer rowid.
		String szSql=String.format("select userid, fromid, toid, groupid, title, detail, time, status, type from im_sys_msg where userid = %d order by time desc,rowid desc",ulLocalUserID);
		try {
			Cursor cursor=m_db.rawQuery(szSql, null);
			while(cursor.moveToNext())
			{
				toDoModel=new ToDoModel();
				toDoModel.m_ulUserId=cursor.getLong(0);
				toDoModel.fromuid=cursor.getLong(1);
				toDoModel.m_ulToId=cursor.getLong(2);
				toDoModel.m_ulGroupId=cursor.getLong(3);
				toDoModel.title=cursor.getString(4);
				toDoModel.message=cursor.getString(5);
				toDoModel.time=cursor.getLong(6);
				toDoModel.m_nStatus=cursor.getInt(7);
				toDoModel.type=cursor.getInt(8);
				listMsg.add(toDoModel);
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return listMsg;
    }
	public static void InsertGroupMsg(long ulLocalUserID,ImsGroupMessage groupMsg)
	{
		if(m_bIsLoad==false)
			return;
		// Voice messages get the same marker text as in InsertImsMsg, so GetGroupMsg can recover
		// the audio count.
		if(groupMsg.m_ulAudioCount>0)
		{
			groupMsg.m_szMessage=String.format("语音:%d", groupMsg.m_ulAudioCount);
		}
		//处理msg里'
		String msg = groupMsg.m_szMessage;
		// A null or empty message is passed on unchanged.
		if(msg != null && !msg.equals("") && msg.contains("'"))
		{
			msg = msg.replace("'", "''");
		}
		String szSql=String.format("insert into im_group_msg (userid, groupid, fromid, fromname, time, msg, fontsize, fontcolor, fontflag, fontface, resources, msgid, status, mstime, standby1, standby2, standby3,standby4, standby5) values(%d, %d, %d, '%s', %d, '%s', %d, %d, %d, '%s', '%s', '%s', %d, %d, '%s', '%s', '%s', '%s', '%s')", ulLocalUserID,groupMsg.m_ulGroupID,groupMsg.m_ulFromUserID,escapeSql(groupMsg.m_szFromUserName),groupMsg.m_ulTime,msg,groupMsg.m_ulFontSize,groupMsg.m_ulFontColor,groupMsg.m_ulFontFlag,escapeSql(groupMsg.m_szFontFace),groupMsg.m_szResources==null?"":escapeSql(groupMsg.m_szResources),escapeSql(groupMsg.m_szUID),groupMsg.m_ulMessageStatus,groupMsg.m_ulVoiceStartTime,escapeSql(groupMsg.m_szImageWidth),escapeSql(groupMsg.m_szImageHeight),groupMsg.m_ulRedenvelopeID,groupMsg.m_ulRedenvelopeMoney,escapeSql(groupMsg.m_szRemark));
		try {
			m_db.execSQL(szSql);
			// Writes the new rowid back into groupMsg.m_ulRowID, which DeleteGroupImsMsg takes as
			// its key.
			Cursor cursor=m_db.rawQuery("select last_insert_rowid() from im_group_msg",null);
			if(cursor.moveToFirst())
				groupMsg.m_ulRowID=cursor.getLong(0);
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
	
	public static List<ImsGroupMessage> GetGroupMsg(long ulLocalUserID,long ulGroupID,int topNum)
	{
		return GetGroupMsg(ulLocalUserID,ulGroupID,0,topNum);
	}

	/**
	 * Pages the group's messages newest first. rowNum rows are skipped and at most rowCount rows
	 * are returned.
	 */
	public static List<ImsGroupMessage> GetGroupMsg(long ulLocalUserID,long ulGroupID,int rowNum,int rowCount)
	{
		List<ImsGroupMessage> listMsg=new ArrayList<ImsGroupMessage>();
		if(m_bIsLoad==false)
			return listMsg;
		ImsGroupMessage messageItem=null;
		String szSql=String.format("select groupid, fromid, fromname, time, msg, fontsize, fontcolor, fontflag, fontface, resources, msgid , status, mstime, standby1, standby2, standby3,standby4,standby5, rowid from im_group_msg where userid = %d and groupid = %d order by time desc,rowid desc limit %d, %d",ulLocalUserID,ulGroupID,rowNum,rowCount);
		try {
			Cursor cursor=m_db.rawQuery(szSql, null);
			while(cursor.moveToNext())
			{
				messageItem=new ImsGroupMessage();
				messageItem.m_ulGroupID=cursor.getLong(0);
				messageItem.m_ulFromUserID=cursor.getLong(1);
				messageItem.m_szFromUserName=cursor.getString(2);
				messageItem.m_ulTime=cursor.getLong(3);
				messageItem.m_szMessage=cursor.getString(4);
				messageItem.m_ulFontSize=cursor.getLong(5);
				messageItem.m_ulFontColor=cursor.getLong(6);
				messageItem.m_ulFontFlag=cursor.getLong(7);
				messageItem.m_szFontFace=cursor.getString(8);
				messageItem.m_szResources=cursor.getString(9);
				messageItem.m_szUID=cursor.getString(10);
				messageItem.m_ulMessageStatus=cursor.getLong(11);
				messageItem.m_ulVoiceStartTime=cursor.getLong(12);
				// The standby columns map the same way as in GetImsMsg, shifted one place to the
				// right because groupid, fromid and fromname come first.
				messageItem.m_szImageWidth  = cursor.getString(13)==null?"0":cursor.getString(13);
				messageItem.m_szImageHeight  = cursor.getString(14)==null?"0":cursor.getString(14);
				messageItem.m_ulRedenvelopeID=cursor.getString(15)==null?0:Long.parseLong(cursor.getString(15));
				messageItem.m_ulRedenvelopeMoney=cursor.getString(16)==null?0:Long.parseLong(cursor.getString(16));
				messageItem.m_szRemark=cursor.getString(17)==null?"恭喜发财，大吉大利！":cursor.getString(17);
				messageItem.m_ulRowID=cursor.getLong(18);
				if(messageItem.m_szMessage.matches("^语音:\\d+$"))
				{
					try
					{
						messageItem.m_ulAudioCount=Long.parseLong(messageItem.m_szMessage.substring(3));
					}catch (Exception e)
					{
						e.printStackTrace();
						messageItem.m_ulAudioCount=0;
					}
				}
				// Splits on the prefix /:<bo, so each occurrence counts once. For example,
				// "a/:<bo>b" gives the pieces a and >b, which is a count of 1.
				messageItem.m_ulBmpCount=messageItem.m_szMessage.split("/:<bo",-1).length-1;
				listMsg.add(messageItem);
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return listMsg;
	}
	
	public static void ClearGroupMsg(long ulUserID,long ulGroupID)
	{
		if(m_bIsLoad==false)
			return;
		String szSql=String.format("delete from im_group_msg where userid = %d and groupid = %d",ulUserID,ulGroupID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
	
	public static void ClearAllGroupMsg(long ulUserID)
	{
		if(m_bIsLoad==false)
			return;
		String szSql=String.format("delete from im_group_msg where userid = %d",ulUserID);
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps a single login record in the row with id 1. The username is stored in the database and
	 * the pwd column is set to empty.
	 */
	public static void UpdateLastLoginUser(String szUsername,String szPwd)
	{
		if(m_bIsLoad==false)
			return;
		// the password stays in the app's private settings, not in this file on shared storage
		SetMgr.PutString("last_login_pwd", szPwd);
		String szSql=String.format("update im_login set username = '%s', pwd = '' where id = 1",escapeSql(szUsername));
		try {
			m_db.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
	
	public static String GetLastLoginUsername()
	{
		if(m_bIsLoad==false)
			return "";		
		String szSql="select username from im_login where id = 1";
		try {
			String username = "";
			Cursor cursor=m_db.rawQuery(szSql, null);
			// Returns "" when the row is missing, when the username is null, or when the query
			// fails, and never returns null.
			if(cursor.moveToNext()==false || cursor.getString(0)==null)
			{
				cursor.close();
				return "";
			}
			username=cursor.getString(0);
			cursor.close();
			return username;
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return "";
	}
	
	/**
	 * Has no m_bIsLoad check and reads through m_db_old, so it depends on updateLastUser having
	 * opened the older file first.
	 */
	public static String GetOldLastLoginUserpwd()
	{ 
		String szSql="select pwd from im_login where id = 1";
		try {
			String pwd = "";
			Cursor cursor=m_db_old.rawQuery(szSql, null);
			if(cursor.moveToNext()==false || cursor.getString(0)==null)
			{
				cursor.close();
				return "";
			}
			pwd=cursor.getString(0);
			cursor.close();
			return pwd;
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return "";
	}
	
	public static void UpdateOldLastLoginUser(String szUsername,String szPwd)
	{
		// Writes both values into row 1 of the older file. updateLastUser calls it with empty
		// strings to blank that row.
		String szSql=String.format("update im_login set username = '%s', pwd = '%s' where id = 1",escapeSql(szUsername),escapeSql(szPwd));
		try {
			m_db_old.execSQL(szSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors GetLastLoginUsername, but reads the older file through m_db_old; any failure gives
	 * "".
	 */
	public static String GetOldLastLoginUsername()
	{ 
		String szSql="select username from im_login where id = 1";
		try {
			String username = "";
			Cursor cursor=m_db_old.rawQuery(szSql, null);
			if(cursor.moveToNext()==false || cursor.getString(0)==null)
			{
				cursor.close();
				return "";
			}
			username=cursor.getString(0);
			cursor.close();
			return username;
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return "";
	}

	/**
	 * Reads the password that UpdateLastLoginUser saved through SetMgr, returning "" when none was
	 * saved. It still returns "" while the database is not loaded, even though the value is not
	 * stored in it.
	 */
	public static String GetLastLoginUserpwd()
	{
		if(m_bIsLoad==false)
			return "";		
		return SetMgr.GetString("last_login_pwd", "");
	}
}
