/*
 * Handles the per-image results of one PackageDownloadTask on the main looper. Each code 8
 * publishes the task and counts one download; when the count reaches total, the emojis are saved,
 * the state becomes DONE and code 10 goes to the manager. Code 9 marks the whole package FAIL and
 * sends code 14, after which later code 8 messages no longer add progress.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;

class PackageDownloadHandler extends Handler {
	final PackageDownloadTask task;

	PackageDownloadHandler(PackageDownloadTask t, Looper l) {
		super(l);
		task = t;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8: {
			DownloadNotifier.getInstance().publish(task);
			// Locks the task while reading state and progress, so a state change made under the
			// same lock cannot interleave with the count and the completion step.
			synchronized (task) {
				if (task.state.equals(DownloadState.DOWNLOADING)) {
					task.setProgress(task.getProgress() + 1f);
					// Progress rises by exactly 1f each time, so the equality test is exact for
					// these small whole counts; with 3 emojis, completion comes on the 7th counted
					// message.
					if (task.getProgress() == task.getTotal()) {
						PackageDownloadTask.prepareEmojis(task.getEmojiPackage(),
								BQMM.getInstance().getApplicationContext());
						DownloadStatusReporter.getInstance().updateStatus(task.getEmojiPackage().getGuid(), "nomal");
						task.state = DownloadState.DONE;
						DownloadNotifier.getInstance().publish(task);
						task.sendMessage(task,
								10);
					}
				}
			}
			break;
		}
		case 9: {
			DownloadStatusReporter.getInstance().updateStatus(task.getEmojiPackage().getGuid(), "nomal");
			task.state = DownloadState.FAIL;
			DownloadNotifier.getInstance().publish(task);
			task.sendMessage(task, 14);
			break;
		}
		}
	};
}
