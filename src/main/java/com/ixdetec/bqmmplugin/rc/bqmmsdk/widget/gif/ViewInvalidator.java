/*
 * Requests a redraw of a weakly held view from any thread through postInvalidate, and does nothing
 * once the view is collected.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewInvalidator {
	private WeakReference<View> viewRef;

	public ViewInvalidator(View view) {
		viewRef = new WeakReference<View>(view);
	}

	public void invalidate() {
		View view = viewRef.get();
		if (view != null) {
			view.postInvalidate();
		}
	}
}
