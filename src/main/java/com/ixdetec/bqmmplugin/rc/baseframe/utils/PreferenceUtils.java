/*
 * Wraps SharedPreferences so callers read and write values in a named preferences file, passed on
 * every call as table_name and opened in private mode. Each setter opens an editor, writes one key
 * and commits. Each getter returns a fixed or caller-given default when the key is missing.
 * Serializable objects are stored by Java-serializing them and saving the bytes as an uppercase
 * hex string, which getObject turns back into an object through hexToBytes. For that reason
 * setObject and getObject must be used together on the same key.
 */
package com.ixdetec.bqmmplugin.rc.baseframe.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 用于保存一些信息
 */
public class PreferenceUtils {
	// 保存int类型的数据
	public static void setInt(Context context, String table_name, String name, int value) {
		SharedPreferences preferences = context.getSharedPreferences(table_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(name, value);
		// commit writes synchronously, so the calling thread blocks until the change is persisted.
		editor.commit();
	}

	// 保存boolean
	public static void setBoolean(Context context, String table_name, String name, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(table_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	// 保存String
	public static void setString(Context context, String table_name, String name, String value) {
		SharedPreferences preferences = context.getSharedPreferences(table_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, value);
		editor.commit();
	}

	// 保存Long
	public static void setLong(Context context, String table_name, String name, long value) {
		SharedPreferences preferences = context.getSharedPreferences(table_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(name, value);
		editor.commit();
	}

	// 读取int
	public static int getInt(Context context, String table_name, String name) {
		SharedPreferences preferences = context.getSharedPreferences(table_name, Context.MODE_PRIVATE);
		// A missing key reads as 0, so a stored 0 and an absent value can't be told apart.
		return preferences.getInt(name, 0);
	}

	// 读取String
	public static String getString(Context context, String table_name, String name) {
		SharedPreferences preferences = context.getSharedPreferences(table_name, Context.MODE_PRIVATE);
		// Returns null when the key is absent.
		return preferences.getString(name, null);
	}

	// 读取String，带默认值
	public static String getString(Context context, String table_name, String name, String def) {
		SharedPreferences preferences = context.getSharedPreferences(table_name, Context.MODE_PRIVATE);
		return preferences.getString(name, def);
	}

	// 读取Long
	public static long getLong(Context context, String table_name, String name, long def) {
		SharedPreferences preferences = context.getSharedPreferences(table_name, Context.MODE_PRIVATE);
		return preferences.getLong(name, def);
	}

	//清理保存
	public static void clearPreferences(Context context, String table_name) {
		SharedPreferences preferences = context.getSharedPreferences(table_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Removes every key in the named file, not only keys written through this class.
		editor.clear();
		editor.commit();
	}

	// 保存实体类
	public static void setObject(Context c, String table_name, String key, Object obj) {
		try {
			SharedPreferences preferences = c.getSharedPreferences(table_name, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// writeObject throws NotSerializableException, which is an IOException, if obj or
			// anything it references isn't Serializable; the catch below then logs it and nothing
			// is stored.
			oos.writeObject(obj);
			String content = bytesToHex(baos.toByteArray());
			editor.putString(key, content);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("", "保存obj失败");
		}
	}

	/**
	 * Encodes each byte as two uppercase hex digits, so the string is twice the array length. A
	 * null array gives null and an empty array gives an empty string.
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		} else if (bytes.length == 0) {
			return "";
		} else {
			StringBuffer hex = new StringBuffer(bytes.length);

			int digital;
			for (int i = 0; i < bytes.length; ++i) {
				// Masking with 255 turns a signed byte into 0–255; for example byte -1 becomes 255
				// and encodes as "FF".
				digital = bytes[i] & 255;
				if (digital < 16) {
					// Pads one-digit values so every byte takes two characters. Byte 10 gives "0"
					// then "A", that is "0A". hexToBytes depends on this fixed width.
					hex.append(0);
				}

				hex.append(Integer.toHexString(digital).toUpperCase());
			}

			return hex.toString();
		}
	}

	/**
	 * Returns the object setObject stored under key, or null if the key is absent, holds an empty
	 * string, or reading fails with one of the caught exceptions; callers must cast the result.
	 */
	public static Object getObject(Context c, String table_name, String key) {
		Object obj = null;
		try {
			SharedPreferences preferences = c.getSharedPreferences(table_name, Context.MODE_PRIVATE);
			if (preferences.contains(key)) {
				String hexStr = preferences.getString(key, "");
				if (!TextUtils.isEmpty(hexStr)) {
					// The stored text is hex from bytesToHex; hexToBytes returns null on bad input,
					// and the stream constructor then throws rather than hitting a caught exception.
					byte[] bytes = hexToBytes(hexStr);
					ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
					ObjectInputStream ois = new ObjectInputStream(bais);
					obj = ois.readObject();
				}
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Decodes two characters per byte after upper-casing and trimming, so lowercase input is
	 * accepted. An odd length or any character outside 0–9 and A–F returns null.
	 */
	public static byte[] hexToBytes(String src) {
		String hexUpper = src.toUpperCase().trim();
		if (hexUpper.length() % 2 != 0) {
			return null;
		} else {
			byte[] array = new byte[hexUpper.length() / 2];
			for (int m = 0; m < hexUpper.length(); m++) {
				int intVal = 0;
				int ch = hexUpper.charAt(m);
				// 48–57 are the ASCII codes of '0'–'9' and 65–70 those of 'A'–'F'; subtracting 55
				// maps 'A' to 10. For "1F", '1' gives 16 and 'F' gives 15, so the byte is 31.
				if (ch >= 48 && ch <= 57) {
					intVal = (ch - 48) * 16;
				} else {
					if (ch < 65 || ch > 70) {
						return null;
					}
					intVal = (ch - 55) * 16;
				}
				// Each pass of the loop reads two characters: this pre-increment reads the low
				// digit, and the for-update then moves to the next pair.
				ch = hexUpper.charAt(++m);
				if (ch >= 48 && ch <= 57) {
					intVal += ch - 48;
				} else {
					if (ch < 65 || ch > 70) {
						return null;
					}
					intVal += ch - 55;
				}
				// m is odd here (1, 3, 5, …), so m / 2 gives the output indexes 0, 1, 2, ….
				array[m / 2] = (byte) intVal;
			}
			return array;
		}
	}
}
