/*
 * Process-wide Observable for task state changes. publish calls setChanged first, since
 * notifyObservers skips every observer while the changed flag is unset.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import java.util.Observable;

public class DownloadNotifier extends Observable {
	public static DownloadNotifier instance;

	public static synchronized DownloadNotifier getInstance() {
		if (instance == null) {
			instance = new DownloadNotifier();
		}
		return instance;
	}

	public DownloadNotifier() {
	}

	public void publish(DownloadTask task) {
		setChanged();
		notifyObservers(task);
	}
}
