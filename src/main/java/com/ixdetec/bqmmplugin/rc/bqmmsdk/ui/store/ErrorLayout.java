/*
 * A white view that shows one of four states over a page: network error, loading, empty data, or
 * hidden. It builds its children from a factory view whose tag maps names to child ids, then
 * starts in the loading state. clickEnabled lets taps on the layout or its image reach an outside
 * listener only in the error and empty states, so loading ignores taps. The setVisibility override
 * keeps the state at 4 whenever the view is hidden.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.StringUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys.DownloadStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ItemViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables;

import java.util.Map;

public class ErrorLayout extends LinearLayout implements View.OnClickListener {
	/**
	 * Current state, 1 to 4 as listed above setErrorType; the constructor sets 2 before initViews
	 * applies type 2.
	 */
	private int errorState;
	private View errorView;
	public ImageView errorImage;
	private ProgressBar errorProgress;
	private TextView errorText;
	private String noDataContent;
	/**
	 * Read by ErrorLayoutClickListener as well as by onClick, so taps on the image and on the
	 * layout follow the same gating.
	 */
	boolean clickEnabled;
	View.OnClickListener layoutClickListener;

	public ErrorLayout(Context context) {
		super(context);
		this.errorState = 2;
		this.clickEnabled = true;
		this.noDataContent = "";
		this.initViews();
	}

	private void initViews() {
		this.errorView = ItemViewFactory.createErrorLayoutView(this.getContext());
		// The lookups below need these three names in the tag map; a missing name gives a null id
		// that fails when unboxed for findViewById.
		Map<String, Integer> tags = (Map<String, Integer>) errorView.getTag();
		this.errorImage = (ImageView) this.errorView.findViewById(tags.get("errorLayoutImageView"));
		this.errorText = (TextView) this.errorView.findViewById(tags.get("errorLayoutTextView"));
		this.errorProgress = (ProgressBar) this.errorView.findViewById(tags.get("errorLayoutProgress"));
		this.setBackgroundColor(Color.WHITE);
		this.setOnClickListener(this);
		this.setErrorType(2);
		// The image gets its own listener because once the clickable image handles a click, that
		// click does not reach the layout's onClick.
		this.errorImage.setOnClickListener(new ErrorLayoutClickListener(this));
		this.addView(this.errorView);
	}

	public void onClick(View v) {
		if (this.clickEnabled && this.layoutClickListener != null) {
			this.layoutClickListener.onClick(v);
		}

	}

	public void hide() {
		this.errorState = 4;
		this.setVisibility(View.GONE);
	}

	public int getErrorState() {
		return this.errorState;
	}

	public void setErrorMessage(String msg) {
		this.errorText.setText(msg);
	}

	public void setErrorImag(int imgResource) {
		// Any exception from setting the image is swallowed, leaving the current image in place.
		try {
			this.errorImage.setImageResource(imgResource);
		} catch (Exception ignored) {
			;
		}

	}

	public void setNoDataContent(String noDataContent) {
		this.noDataContent = noDataContent;
	}

	public void setOnLayoutClickListener(View.OnClickListener onClickListener) {
		this.layoutClickListener = onClickListener;
	}

	public void applyErrorMessage() {
		// The constructor's empty default takes this branch, so the shared no-data text shows
		// until setNoDataContent supplies other text.
		if (StringUtils.isEmpty(this.noDataContent)) {
			this.errorText.setText(DownloadStrings.noDataText);
		} else {
			this.errorText.setText(this.noDataContent);
		}

	}

	// 1: network error, 2: loading, 3: no data, 4: hidden
	@SuppressLint({"NewApi"})
	public void setErrorType(int type) {
		// Made visible first so every type shows the layout; type 4 then hides it again through
		// hide.
		this.setVisibility(View.VISIBLE);
		switch (type) {
			case 1:
				this.errorState = 1;
				// With a connection the network icon is used, without one the failed-load icon;
				// the message text is left as the caller last set it.
				if (NetworkUtils.isNetworkConnected(this.getContext())) {
					this.errorImage.setBackgroundDrawable(StateDrawables.loadAssetDrawable("bqmm_page_icon_network.png", this.getContext()));
				} else {
					this.errorImage.setBackgroundDrawable(StateDrawables.loadAssetDrawable("bqmm_failload.png", this.getContext()));
				}

				this.errorImage.setVisibility(View.VISIBLE);
				this.errorProgress.setVisibility(View.GONE);
				this.clickEnabled = true;
				break;
			case 2:
				this.errorState = 2;
				this.errorProgress.setVisibility(View.VISIBLE);
				this.errorImage.setVisibility(View.GONE);
				this.errorText.setText(DownloadStrings.loadingText);
				this.clickEnabled = false;
				break;
			case 3:
				this.errorState = 3;
				this.errorImage.setBackgroundDrawable(StateDrawables.loadAssetDrawable("bqmm_page_icon_empty.png", this.getContext()));
				this.errorImage.setVisibility(View.VISIBLE);
				this.errorProgress.setVisibility(View.GONE);
				this.applyErrorMessage();
				this.clickEnabled = true;
				break;
			case 4:
				// A type outside 1 to 4 only makes the layout visible and keeps the previous
				// state.
				this.hide();
		}

	}

	public void setVisibility(int visibility) {
		// Hiding the view by any path keeps errorState at 4.
		if (visibility == View.GONE) {
			this.errorState = 4;
		}

		super.setVisibility(visibility);
	}
}
