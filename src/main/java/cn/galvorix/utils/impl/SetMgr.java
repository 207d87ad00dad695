/*
 * Keeps typed key-value settings in one private SharedPreferences file through static methods, so
 * any code can read and write them without holding a Context. Init must run first: it opens the
 * file and one shared editor. Until it has run, every Put and RemoveKey does nothing and every Get
 * returns the caller's default. Each write is committed at once, so it is stored before the call
 * returns. The string constants are the key names used with these methods.
 */
package cn.galvorix.utils.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SetMgr {
    public static final String FIRST_BOOT = "firstboot";
    /**
     * One editor, created in Init, is reused by every Put and by RemoveKey; each of them commits
     * right after its single change, so no edits stay pending between calls.
     */
    private static SharedPreferences.Editor m_editor;
    private static SharedPreferences  m_share;
    /**
     * Guards every accessor: while it is false, m_share and m_editor are still null and are not
     * touched.
     */
    private static boolean  m_bIsInited = false;
    private static final String m_szSet = "zh_im";
    
    /**
     * Calling Init again opens the same file and replaces the editor; the Context is used only
     * here, to look up the preferences.
     */
    public static void Init(Context context)
    {
        m_share  = context.getSharedPreferences(m_szSet, Context.MODE_PRIVATE);
    	m_editor = m_share.edit();
        m_bIsInited = true;
    }
    
    public static boolean IsInited()
    {
    	return m_bIsInited;
    }
    
    public static void PutBoolean(String szKey, boolean bValue)
    {
        if (m_bIsInited)
        {
        	m_editor.putBoolean(szKey, bValue);
            // commit writes synchronously on the calling thread; its boolean result is not passed
            // back to the caller.
            m_editor.commit();
        }
    }

    public static boolean GetBoolean(String szKey, boolean bDefault)
    {
        // Reading a key that was stored with another type makes SharedPreferences throw
        // ClassCastException; the default only covers a missing key or an uninitialised manager.
        return m_bIsInited ? m_share.getBoolean(szKey, bDefault) : bDefault;
    }

    public static void PutInt(String szKey, int nValue)
    {
        if (m_bIsInited)
        {
        	m_editor.putInt(szKey, nValue);
            m_editor.commit();
        }
    }

    public static int GetInt(String szKey, int nDefault)
    {
        return m_bIsInited ? m_share.getInt(szKey, nDefault) : nDefault;
    }

    public static void PutFloat(String szKey, float fValue)
    {
        if (m_bIsInited)
        {
        	m_editor.putFloat(szKey, fValue);
            m_editor.commit();
        }
    }

    public static float GetFloat(String szKey, float fDefault)
    {
    	return m_bIsInited ? m_share.getFloat(szKey, fDefault) : fDefault;
    }

    public static void PutLong(String szKey, long lValue)
    {
        if (m_bIsInited)
        {
        	m_editor.putLong(szKey, lValue);
            m_editor.commit();
        }
    }

    public static long GetLong(String szKey, long lDefault)
    {
    	return m_bIsInited ? m_share.getLong(szKey, lDefault) : lDefault;
    }

    public static void PutString(String szKey, String szValue)
    {
        if (m_bIsInited)
        {
        	m_editor.putString(szKey, szValue);
        	m_editor.commit();
        }
    }

    public static String GetString(String szKey, String szDefault)
    {
    	return m_bIsInited ? m_share.getString(szKey, szDefault) : szDefault;
    }
    
    /**
     * Returns true whenever Init has run, even if the key was absent; false only means the manager
     * is not initialised.
     */
    public static boolean RemoveKey(String szKey)
    {
    	boolean bResult = false;
        if (!m_bIsInited)
            return bResult;
        else
        {
        	m_editor.remove(szKey);
        	m_editor.commit();
        	bResult = true;
        }
        return bResult;
    }
    
    public static final String LOADING_PIC_VERCODE = "loading_pic_version";
    public static final String LOADING_PIC_CHECK_TIME = "loading_pic_check_time";
    
    public static final String MSG_SOUND = "msg_sound";
    public static final String MSG_VIBRATE = "msg_vibrate";
    
    public static final String NEWS_SOUND = "news_sound";
    public static final String NEWS_VIBRATE = "news_vibrate";
    
    public static final String NEWS_COUNT_REPORT = "news_count_report"; //当前报送辖区未读数
    public static final String NEWS_COUNT_POLICY = "news_count_policy"; //当前政策推送未读数
    
    public static final String TRAFFIC_RX = "traffic_rx";               //当前接收流量
    public static final String TRAFFIC_TX = "traffic_tx";               //当前发送流量
    public static final String TRAFFIC_DAY = "traffic_day";             //流量累计天数
    
    public static final String USER_LOGIN = "user_login";
    
    public static final String NOTICE_PUSH = "notice_push";
    public static final String FIRST_POLICY_BOOT = "first_policy_boot";
    
    public static Map<Long,Boolean>map = new HashMap<Long, Boolean>();
}
