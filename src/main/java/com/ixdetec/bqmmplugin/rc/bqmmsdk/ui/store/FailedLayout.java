/*
 * A container that builds the failed-load view from its factory and exposes its image, text and
 * button for owners to configure. The child views are found through the name-to-id map that the
 * factory stores in the view tag. The lookups therefore only work if that map holds the three
 * names used here, and owners must read the public fields only after construction.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.FailedLoadView;

import java.util.Map;

public class FailedLayout extends LinearLayout {
	private View failedView;
	public ImageView failedImage;
	public TextView failedText;
	public Button failedButton;

	public FailedLayout(Context context) {
		super(context);
		this.initViews();
	}

	private void initViews() {
		this.failedView = FailedLoadView.createFailedLoadView(this.getContext());
		Map<String, Integer> tags = (Map<String, Integer>) failedView.getTag();
		this.failedImage = (ImageView) this.failedView.findViewById(tags.get("failedimage"));
		this.failedText = (TextView) this.failedView.findViewById(tags.get("failedtext"));
		this.failedButton = (Button) this.failedView.findViewById(tags.get("failedbutton"));
		this.addView(this.failedView);
	}
}
