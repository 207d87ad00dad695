/*
 * Base type for package downloads, holding the package, its state and float counters. Handlers add
 * 1 to progress for each finished download and treat the task as complete when progress equals
 * total.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

public class DownloadTask {

	public DownloadState state;
	protected EmojiPackage emojiPackage;
	private float progress;
	//下载TASK的任务总数，任务=下载图片
	private float total;

	public EmojiPackage getEmojiPackage() {
		return emojiPackage;
	}

	public void setEmojiPackage(EmojiPackage emojiPackage) {
		this.emojiPackage = emojiPackage;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}
	
}
