/*
 * Forwards clicks on the error image to the layout's outside listener, using the same clickEnabled
 * and non-null checks as the layout's own onClick.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.view.View;

class ErrorLayoutClickListener implements View.OnClickListener {
	final ErrorLayout layout;

	ErrorLayoutClickListener(ErrorLayout layout) {
		this.layout = layout;
	}

	public void onClick(View v) {
		if (this.layout.clickEnabled && this.layout.layoutClickListener != null) {
			this.layout.layoutClickListener.onClick(v);
		}

	}
}
