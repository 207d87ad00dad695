/*
 * Downloads every image of one emoji package and records the results. start sets total to twice
 * the emoji count plus one and queues one download per image on DownloadScheduler. Each download
 * reports to uiHandler, which is a PackageDownloadHandler; once progress reaches total, the
 * handler calls prepareEmojis and sends code 10 to the manager's handler through sendMessage.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.EmojiPathResolver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.net.DownloadScheduler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.net.task.EmojiIdRecorder;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.net.task.ImageDownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PackageDownloadTask extends DownloadTask implements
		Serializable {

	private Context context = BQMM.getInstance().getApplicationContext();
	private Handler handler;

	private Handler uiHandler = new PackageDownloadHandler(this,
			context.getMainLooper());

	/**
	 * Uses the handler passed to start, so this must not be called before start has run.
	 */
	final void sendMessage(PackageDownloadTask t, int what) {
		Message m = handler.obtainMessage();
		m.what = what;
		m.obj = t;
		handler.sendMessage(m);
	}


	/**
	 * Saves the package row first, then each emoji with its thumbnail path (kind 1) and image path
	 * (kind 2) resolved from the package and emoji guids.
	 */
	static void prepareEmojis(EmojiPackage pkg, Context c) {
		EmojiDao dao = EmojiDao.getInstance();
		dao.saveEmojiPackage(pkg);

		for (int i = 0; i < pkg.getEmojis().size(); i++) {
			Emoji e = pkg.getEmojis().get(i);
			e.setPathofThumb(EmojiPathResolver.resolvePath(c, pkg.getGuid(), e.getGuid(),
					1));
			e.setPathofImage(EmojiPathResolver.resolvePath(c, pkg.getGuid(), e.getGuid(),
					2));
			dao.saveEmoji(e);
		}
	}

	public void start(Handler h) {
		this.handler = h;
		List<Emoji> list = getEmojiPackage().getEmojis();
		setProgress(0);
		// One keyboard icon plus a thumbnail and a main image per emoji; 3 emojis give a total of
		// 7 downloads.
		setTotal(list.size() * 2 + 1);
		for (int i = 0; i < list.size() * 2 + 1; i++) {
			String name = null;
			String url = null;
			File cacheDir = null;
			String id = null;
			List<Runnable> tasks = new ArrayList<Runnable>();
			ImageDownloadTask task = null;
			// All files of a package share one cache directory, mmemoji_cache/<guid>.
			cacheDir = CacheFileUtils.getCacheFile(
					BQMM.getInstance().getApplicationContext(), buildCachePath(getEmojiPackage().getGuid()));
			// Index 0 is the icon, indexes 1 to size are thumbnails of emoji i-1, and the rest are
			// main images; with 3 emojis, i=4..6 map to emojis 0..2.
			if (i == 0) {
				name = "title_keyboard_icon.png";
				url = emojiPackage.getChatIcon();
				task = new ImageDownloadTask(uiHandler, url, cacheDir, name);
			} else if (i > 0 && i <= list.size()) {
				url = list.get(i - 1).getThumbail();
				name = "THUMB_" + list.get(i - 1).getGuid()
						+ ".png";
				task = new ImageDownloadTask(uiHandler, url, cacheDir, name);
			} else {
				url = list.get(i - 1 - list.size()).getMainImage();
				id = list.get(i - 1 - list.size()).getGuid();
				name = "IMAGE_"
						+ list.get(i - 1 - list.size()).getGuid() + ".gif";
				task = new ImageDownloadTask(uiHandler, url, cacheDir, name);
				// Only main images carry an EmojiIdRecorder post task with the emoji and package
				// guid; icons and thumbnails get an empty list.
				tasks.add(new EmojiIdRecorder(id, getEmojiPackage().getGuid()));
			}

			task.setPostTasks(tasks);
			DownloadScheduler.getInstance().submit(task);
		}
	}

	private String buildCachePath(String packageId) {
		return "mmemoji_cache" + File.separator + packageId;
	}

}
