/*
 * Lets subclasses registered on DownloadNotifier handle only DownloadTask payloads through
 * onTaskChanged; any other argument is ignored.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import java.util.Observable;
import java.util.Observer;

public abstract class TaskObserver implements Observer {
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof DownloadTask) {
            onTaskChanged((DownloadTask) arg);
        }
    }

    public abstract void onTaskChanged(DownloadTask task);
}
