/*
 * States a task's public state field can take; the shown code sets DOWNLOADING, FAIL and DONE.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

public enum DownloadState {
	WAITING, DOWNLOADING, PAUSE, CANCEL, RESUME, FAIL, DONE
}
