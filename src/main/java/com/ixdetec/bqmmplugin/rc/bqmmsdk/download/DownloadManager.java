/*
 * Runs emoji package downloads with at most two tracked at once. startDownload either puts a task
 * in waitingQueue, fetches its emoji list first through PackageDetailCallback, or starts it at
 * once. The tasks report completion or failure back to the shared handler, and
 * DownloadManagerHandler then calls onTaskFinished, which drops the finished task and starts the
 * next queued one. Thumbnail jobs skip the queue: their callback is held per package id until the
 * job reports it is done.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiLoadCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage.EmoticonPackageRequest;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadManager {

	private static DownloadManager instance;
	private static Context context;
	/**
	 * Keyed by package guid. Only tasks that first need their emoji list fetched are put here, and
	 * the two-task cap counts only these entries.
	 */
	private HashMap<String, DownloadTask> downloadingTasks = new HashMap<String, DownloadTask>();
	private LinkedBlockingDeque<DownloadTask> waitingQueue = new LinkedBlockingDeque<DownloadTask>();

	@SuppressLint("HandlerLeak")
	Handler handler = new DownloadManagerHandler(this, context.getMainLooper());

	/**
	 * Keyed by package id, so a second thumbnail request for the same package replaces the
	 * callback waiting from the first.
	 */
	private HashMap<String, EmojiLoadCallback> listeners = new HashMap<String, EmojiLoadCallback>();

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			// The context must be set before the constructor runs, because the handler field
			// initializer calls context.getMainLooper() while the instance is being built.
			context = BQMM.getInstance().getApplicationContext();
			instance = new DownloadManager();
		}
		return instance;
	}

	void notifyThumbnailsDone(ThumbnailJob job) {
		// Removing rather than getting means each registered callback fires at most once.
		EmojiLoadCallback callback = listeners.remove(job.getPackageId());
		if (callback != null) {
			callback.onEmojisLoaded(job.getEmojis());
		}
	}

	public void downloadThumbnails(ThumbnailJob job,
			EmojiLoadCallback callback) {
		listeners.put(job.getPackageId(), callback);
		job.start(handler);
	}

	public void startDownload(
	        final PackageDownloadTask task) {
		//更新下载状态
		DownloadStatusReporter.getInstance().updateStatus(task.getEmojiPackage().getGuid(), "downloading");
		// With two tracked tasks already running, the new task waits in the queue until
		// onTaskFinished polls it.
		if (downloadingTasks.size() >= 2) {
			//如果当前两个并发超过了限制
			//put到队列里面去
			waitingQueue.offer(task);
		} else if (task.getEmojiPackage().getEmojis() == null
				|| task.getEmojiPackage().getEmojis().size() == 0) {
			// need to fetch emoji detail
			//获取当前详情
			fetchPackageDetail(task);

			// track it to show progress
			//放到任务里面去
			downloadingTasks.put(task.getEmojiPackage().getGuid(), task);
		} else {
			// A package that already has its emojis starts straight away and is not added to
			// downloadingTasks.
			task.start(handler);
		}
	}

	public void startZipDownload(PackageZipTask task) {
		task.start(handler);
	}

	private void trackDownload(PackageDownloadTask task) {
		// need to fetch emoji detail
		fetchPackageDetail(task);

		// track it to show progress
		downloadingTasks.put(task.getEmojiPackage().getGuid(), task);
	}

	private void fetchPackageDetail(final PackageDownloadTask task) {
		EmoticonPackageRequest getPackageDetailRequest = new EmoticonPackageRequest();
		String packageId = task.getEmojiPackage().getGuid();
		PackageDetailCallback callback = new PackageDetailCallback(this, task);
		getPackageDetailRequest.loadEmoticonPackage(packageId, callback);
	}

	void onTaskFinished(DownloadTask task) {
		// Runs on success and on failure alike, so a failed task also frees its slot.
		if (downloadingTasks.size() > 0
				&& downloadingTasks.containsKey(task.getEmojiPackage()
						.getGuid())) {
			downloadingTasks.remove(task.getEmojiPackage().getGuid());
		}
		// Only one queued entry is taken per finished task, so each finish starts at most one
		// waiting download.
		DownloadTask entry = waitingQueue.poll();
		if (entry != null) {
			if (entry instanceof PackageDownloadTask) {
				if (entry.getEmojiPackage().getEmojis() == null
						|| entry.getEmojiPackage().getEmojis().size() == 0) {
					// Same check as in startDownload: an empty or null emoji list means the detail
					// must be fetched before any image can be requested.
					trackDownload((PackageDownloadTask) entry);
				} else {
					((PackageDownloadTask) entry).start(handler);
				}
			} else if (entry instanceof PackageZipTask) {
				startZipDownload((PackageZipTask) entry);
			}
		}
	}

	private LocalBroadcastManager broadcastManager;

	protected void broadcastPackageAdded(String cmd,
			EmojiPackage pkg) {
		// Sent locally with action "notification_package" and carrying the package itself as an
		// extra, so only receivers inside this app see it.
		broadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent("notification_package");
		intent.putExtra("notification_package", "1");
		intent.putExtra("packagechange_action", "packagechange_action_add");
		intent.putExtra("packagechange_content", cmd);
		intent.putExtra("packagechange_package", pkg);
		broadcastManager.sendBroadcast(intent);
	}
}
