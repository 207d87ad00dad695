package cn.galvorix.view;

import java.io.File;

/**
 * 本地文件工具：判断缓存文件是否存在。
 */
public class FileUtils {

	/** szPath 指向的文件存在时返回 true。 */
	public boolean isExist(String szPath) {
		// Also true when szPath names a directory, not only a file.
		return new File(szPath).exists();
	}
}
