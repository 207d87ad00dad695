/*
 * Holds named attributes as strings and converts them to and from the text form
 * <name=value><name=value>. Typed Put and Get methods store numbers, booleans and chars as their
 * string forms and read them back, with defaults for missing names. PutAttrib replaces '>' in
 * string values with "/:}", and GetAttrib reverses it, so values cannot end a pair early.
 * SetString parses received text into the map, and GetString writes the map back out. A separate
 * byte buffer is carried alongside but is never part of the text.
 */
package cn.galvorix.utils.cmdpacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * JAVA命令包 本命令包是通用命令包，由上层传递下来，由下层解包 本命令包采用"<名字=值>"形式，其中字符<和>作特殊功能，所以做进一步处理
 */

public class CmdPacket {
	/**
	 * Holds every attribute as a string. String values stored by PutAttrib hold "/:}" where the
	 * caller passed '>'.
	 */
	private Map<String, String> m_mapNameToValue = new HashMap<String, String>();
	/**
	 * Set only by PutAttribDT and left out of GetString's text.
	 */
	private ByteBuffer m_bfAttribData; // 数据属性

	public CmdPacket() {
		m_bfAttribData = null;
	}

	/**
	 * Sets only the four header attributes; the data buffer stays at its default null.
	 */
	public CmdPacket(String szXns, String szCmd, long ulFromUID, long ulToUID) {
		SetXns(szXns);
		SetCmd(szCmd);
		SetFromUID(ulFromUID);
		SetToUID(ulToUID);
	}

	public void SetXns(String szXns) {
		PutAttrib("xns", szXns);
	}

	public String GetXns() {
		return GetAttrib("xns");
	}

	public void SetCmd(String szCmd) {
		PutAttrib("cmd", szCmd);
	}

	public String GetCmd() {
		return GetAttrib("cmd");
	}

	public void SetFromUID(long uid) {
		PutAttribUL("fromuid", uid);
	}

	public long GetFromUID() {
		return GetAttribUL("fromuid");
	}

	public void SetToUID(long uid) {
		PutAttribUL("touid", uid);
	}

	public long GetToUID() {
		return GetAttribUL("touid");
	}

	// 输入字符串属性值
	public void PutAttrib(String szName, String szValue) {
		if (szValue != null) {
			// A null value is ignored and any earlier entry under that name is kept.
			String s = szValue.replace(">", "/:}");
			m_mapNameToValue.put(szName, s);
		}
	}

	// 获取字符串属性值
	public String GetAttrib(String szName) {
		String szValue = m_mapNameToValue.get(szName);
		// A missing name reads as the empty string, not null.
		if (szValue == null) {
			szValue = "";
		} else {
			szValue = szValue.replace("/:}", ">");
		}
		return szValue;
	}

	// 输入无符号长整数属性值
	public void PutAttribUL(String szName, long ulValue) {
		m_mapNameToValue.put(szName, Long.toString(ulValue));
	}

	// 获取无符号长整数属性值
	public long GetAttribUL(String szName) {
		String szValue = m_mapNameToValue.get(szName);
		// A missing or empty value reads as 0; text that is not a whole number makes parseLong
		// throw NumberFormatException.
		if (szValue == null || szValue.equals("")) {
			return 0;
		} else {
			return Long.parseLong(szValue);
		}
	}

	// 输入双精度浮点属性值
	public void PutAttribDB(String szName, double ulValue) {
		m_mapNameToValue.put(szName, Double.toString(ulValue));
	}

	// 获取双精度浮点属性值
	public double GetAttribDB(String szName) {
		String szValue = m_mapNameToValue.get(szName);
		if (szValue == null) {
			return 0;
		} else {
			return Double.parseDouble(szValue);
		}
	}

	// 输入布尔型属性值
	public void PutAttribBL(String szName, boolean bValue) {
		if (bValue == true) {
			m_mapNameToValue.put(szName, "1");
		} else {
			m_mapNameToValue.put(szName, "0");
		}
	}

	// 获取布尔型属性值
	public boolean GetAttribBL(String szName) {
		// A missing name reads as false. A stored "1" reads as true, and so does "true" in any
		// letter case via Boolean.parseBoolean; anything else reads as false.
		String szValue = m_mapNameToValue.get(szName);
		if (szValue == null) {
			return false;
		} else {
			// PutAttribBL 以 "1" 表示 true
			return "1".equals(szValue) || Boolean.parseBoolean(szValue);
		}
	}

	// 输入短整数属性值
	public void PutAttribUS(String szName, short sValue) {
		m_mapNameToValue.put(szName, Short.toString(sValue));
	}

	// 获取短整数属性值
	public short GetAttribUS(String szName) {
		String szValue = m_mapNameToValue.get(szName);
		if (szValue == null) {
			return 0;
		} else {
			return Short.parseShort(szValue);
		}
	}

	// 输入无符号字符属性值
	public void PutAttribUC(String szName, char cValue) {
		m_mapNameToValue.put(szName, Character.toString(cValue));
	}

	// 获取无符号字符属性值
	public char GetAttribUC(String szName) {
		String szValue = m_mapNameToValue.get(szName);
		if (szValue == null) {
			return 0;
		} else {
			// Only the first character is returned; an empty stored value makes charAt throw
			// StringIndexOutOfBoundsException.
			return szValue.charAt(0);
		}
	}

	// 输入数据属性值
	public void PutAttribDT(ByteBuffer bfData) {
		if (bfData != null) {
			// Keeps the caller's buffer by reference and flips it, so reading starts at 0 and
			// stops at the previous write position; the caller should finish writing first.
			m_bfAttribData = bfData;
			((Buffer) m_bfAttribData).flip();
		}
	}

	// 获取数据属性值
	public ByteBuffer GetAttribDT() {
		return m_bfAttribData;
	}

	// 由数据流得到命令包
	public void SetString(String szData) {
		int nStart = 0;
		int nNum = 0;
		String strKey = "";
		boolean bEqual = false;

		char chChar;
		String strValue;
		// A '<' opens a pair only at index 0 or right after a '>', and only the first '=' of a
		// pair splits name from value. Values are stored as read, so escaped text stays escaped
		// until GetAttrib, and a repeated name keeps its last value.
		for (int i = 0; i < szData.length(); i++) {
			// 获取当前字符
			chChar = szData.charAt(i);
			// 查找尖括号
			if (chChar == '<' && (i == 0 || szData.charAt(i - 1) == '>')) {
				nStart = i + 1;
				nNum = 0;
			}
			// 查找等于号
			else if (chChar == '=' && bEqual == false) {
				bEqual = true;
				// nNum counts from the last '<' or '=' inclusive, hence the -1. For "<a=1>", '<'
				// at 0 sets nStart to 1, and '=' at 2 sees nNum 2, so the key is substring(1, 2) =
				// "a". Then '>' at 4 gives the value substring(3, 4) = "1".
				strKey = szData.substring(nStart, nStart + nNum - 1);
				nStart = i + 1;
				nNum = 0;
			}
			// 查找尖括号
			else if (chChar == '>') {
				bEqual = false;
				strValue = szData.substring(nStart, nStart + nNum - 1);
				m_mapNameToValue.put(strKey, strValue);
			}
			// 递增字符计数器
			nNum++;
		}
	}

	// 将命令包生成字符串，准备发送
	public String GetString() {
		StringBuffer szBuffer = new StringBuffer();

		// Pairs come out in HashMap iteration order, not insertion order; values are written as
		// stored, with escapes intact.
		for (String szKey : m_mapNameToValue.keySet()) {
			szBuffer.append("<");
			szBuffer.append(szKey);
			szBuffer.append("=");
			szBuffer.append(m_mapNameToValue.get(szKey));
			szBuffer.append(">");
		}

		return szBuffer.toString();
	}

}
