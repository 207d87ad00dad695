/*
 * Streams an HTTP response body into a file under a given directory, creating the directory first.
 * The connection is disconnected in a finally block, and a partly written file is deleted when the
 * copy does not finish.
 */
package cn.galvorix.view;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把网络文件下载到本地目录。
 */
public class HttpDownloader {

	/** 下载 szUrl 到 szDir + szFileName；失败时抛出异常。 */
	public void download(String szUrl, String szDir, String szFileName) throws IOException {
		File dir = new File(szDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File target = new File(dir, szFileName);
		HttpURLConnection conn = (HttpURLConnection) new URL(szUrl).openConnection();
		try {
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			// Set only after the copy loop ends normally, so the finally block can tell that a
			// copy failed and delete the partial file.
			boolean done = false;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				done = true;
			} finally {
				out.close();
				if (!done) {
					target.delete();
				}
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
