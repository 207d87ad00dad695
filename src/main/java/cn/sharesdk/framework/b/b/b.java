package cn.sharesdk.framework.b.b;

import android.text.TextUtils;
import android.util.Base64;

import com.mob.tools.utils.Data;

/**
 * Call counter and last-call time are static, so every instance of this class shares one count and
 * one timestamp.
 */
public class b extends c {

	// 客户端请求次数
	private static int n = 0;
	// 最后一次请求时间
	private static long o = 0;

	public int a;
	public String b;
	public String c;
	public String d;

	@Override
	protected String a() {
		return "[AUT]";
	}

	/**
	 * Every instance writes the same static, so e returns the time last set through any instance.
	 */
	@Override
	protected void a(long time) {
		o = time;
	}

	@Override
	protected int b() {
		return 5000;
	}

	@Override
	protected int c() {
		return 5;
	}

	@Override
	protected long d() {
		return n;
	}

	@Override
	protected long e() {
		return o;
	}

	/**
	 * The count is shared by all instances; d returns it widened to long.
	 */
	@Override
	protected void f() {
		n++;
	}

	@Override
	public String toString() {
		// Record layout: the parent's text, then a, b, encoded d, m and c, each field led by '|'.
		// b is appended as is, so a null b shows as the text null.
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append('|').append(a);
		sb.append('|').append(b);
		sb.append('|');
		if (!TextUtils.isEmpty(d)) {
			Throwable throwable = null;
			try {
				// Only the first 16 characters of f are passed as the AES-128 key; f must be at
				// least 16 characters long, or substring throws and the exception is logged
				// instead of appended.
				byte[] buffer = Data.AES128Encode(f.substring(0, 16), d);
				// Base64.DEFAULT wraps output with line breaks, so these are
				// stripped below to keep the '|'-separated record on one line.
				String encoded = Base64.encodeToString(buffer, Base64.DEFAULT);
				if (!TextUtils.isEmpty(encoded) && encoded.contains("\n")) {
					encoded = encoded.replace("\n", "");
				}
				sb.append(encoded);
			} catch (Throwable t) {
				throwable = t;
			} finally {
				if (throwable != null) {
					cn.sharesdk.framework.utils.d.a().d(throwable);
				}
			}
		}
		// The separator is always appended, even when d is empty or encoding fails, so the field
		// positions in the record stay fixed.
		sb.append('|');
		// m and c are appended only when non-empty, leaving an empty field between separators
		// otherwise.
		if (!TextUtils.isEmpty(m)) {
			sb.append(m);
		}
		sb.append('|');
		if (!TextUtils.isEmpty(c)) {
			sb.append(c);
		}
		return sb.toString();
	}

}
