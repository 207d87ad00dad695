/*
 * Fetches thumbnails and main images for a list of emojis, which may come from different packages,
 * outside DownloadManager's queue. start queues two downloads per emoji, and each one writes the
 * emoji's file path and, for main images, records the emoji id. ThumbnailJobHandler counts each
 * result, success or failure, and when all are in it sends code 11 to the manager's handler, which
 * passes the emoji list to the waiting callback.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.net.DownloadScheduler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.net.task.EmojiFileTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.net.task.EmojiIdRecorder;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.net.task.ImageDownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailJob {

	private float progress;
	private String packageId;
	private Context context = BQMM.getInstance().getApplicationContext();
	private Handler handler;
	/**
	 * Package-visible so ThumbnailJobHandler can read its size to decide when every download has
	 * reported.
	 */
	List<Emoji> emojis;

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public List<Emoji> getEmojis() {
		return emojis;
	}

	public void setEmojis(List<Emoji> emojis) {
		this.emojis = emojis;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	/**
	 * Created when the job is built, so every result is delivered on the main looper whichever
	 * thread starts the job.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new ThumbnailJobHandler(this, context.getMainLooper());

	/**
	 * Uses the handler passed to start, so this may only be called after start.
	 */
	final void sendMessage(ThumbnailJob t, int what) {
		Message m = handler.obtainMessage();
		m.what = what;
		m.obj = t;
		handler.sendMessage(m);
	}

	public void start(Handler h) {
		this.handler = h;
		List<Emoji> list = getEmojis();
		setProgress(0);
		// Runs twice the emoji count; with 3 emojis, i=0..2 are thumbnails and i=3..5 are main
		// images of emojis 0..2. An empty list queues nothing, so no code 11 is sent.
		for (int i = 0; i < list.size() * 2; i++) {
			String url = null;
			String name = null;
			String packageId = null;
			File cacheDir = null;
			String id = null;
			ImageDownloadTask task = null;
			List<Runnable> postTasks = new ArrayList<Runnable>();

			if (i < list.size()) {
				name = "THUMB_" + list.get(i).getGuid()
						+ ".png";
				url = list.get(i).getThumbail();
				packageId = list.get(i).getPackageId();
				// The cache directory comes from each emoji's own package id, so one job can write
				// into several package folders.
				cacheDir = CacheFileUtils.getCacheFile(
						BQMM.getInstance().getApplicationContext(),
						buildCachePath(packageId));
				task = new ImageDownloadTask(uiHandler, url, cacheDir, name);
				// Kind 1 here and kind 2 for main images match the thumbnail and image kinds used
				// in PackageDownloadTask.prepareEmojis.
				postTasks.add(new EmojiFileTask(context, list.get(i),
						1));
			} else {
				id = list.get(i - list.size()).getGuid();
				name = "IMAGE_" + id + ".gif";
				url = list.get(i - list.size()).getMainImage();
				packageId = list.get(i - list.size()).getPackageId();
				cacheDir = CacheFileUtils.getCacheFile(
						BQMM.getInstance().getApplicationContext(),
						buildCachePath(packageId));
				task = new ImageDownloadTask(uiHandler, url, cacheDir, name);
				// The id recorder is added before the file task, so it runs first after each main
				// image arrives.
				postTasks.add(new EmojiIdRecorder(id, packageId));
				postTasks.add(new EmojiFileTask(context, list
						.get(i - list.size()), 2));
			}

			task.setPostTasks(postTasks);
			DownloadScheduler.getInstance().submit(task);
		}
	}

	private String buildCachePath(String packageId) {
		return "mmemoji_cache" + File.separator + packageId;
	}
}
