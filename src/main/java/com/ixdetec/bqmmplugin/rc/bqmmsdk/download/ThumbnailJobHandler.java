/*
 * Counts each result of a ThumbnailJob, and failures (9) count the same as successes (8). When the
 * count reaches twice the emoji count, code 11 goes to the manager, so a partly failed job still
 * completes.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ThumbnailJobHandler extends Handler {
	final ThumbnailJob job;

	ThumbnailJobHandler(ThumbnailJob j, Looper l) {
		super(l);
		job = j;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8: {
			job.setProgress(job.getProgress() + 1f);
			if (job.getProgress() == job.emojis.size() * 2) {
				job.sendMessage(job, 11);
			}
			break;
		}
		case 9: {
			job.setProgress(job.getProgress() + 1f);
			if (job.getProgress() == job.emojis.size() * 2) {
				job.sendMessage(job, 11);
			}
			break;
		}
		}
	};
}
