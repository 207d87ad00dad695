/*
 * Builds one grid cell for a face item in code: a fixed-size RelativeLayout holding a centered
 * FrameLayout, in which a loading spinner sits over an image, with a caption below the frame. Each
 * child that callers need gets a hard-coded id. A map from string keys to those ids is stored as
 * the root's tag, so code holding the returned cell can read the tag, look up an id by key and
 * call findViewById to reach the image, spinner, frame or caption.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public class FaceItemView {
	@SuppressLint("NewApi")
	public static View createFaceItemView (Context ctx) {

		Map<String, Object> mapItemBarView = new HashMap<String, Object>();
        
        RelativeLayout relativeLayout = new RelativeLayout(ctx);
        // The root gets AbsListView.LayoutParams, the type an AbsListView item carries, with both
        // sides 90 passed through DensityUtils.dip2px.
        AbsListView.LayoutParams lpRelativeLayout = new AbsListView.LayoutParams(
        		DensityUtils.dip2px(90f), DensityUtils.dip2px(90f));
        relativeLayout.setLayoutParams(lpRelativeLayout);
        relativeLayout.setGravity(Gravity.CENTER);
        
        FrameLayout frameLayout = new FrameLayout(ctx);
        // The id has to be set before the caption's BELOW rule reads frameLayout.getId(); without
        // an id the caption would have no anchor to sit under.
        int idFrameLayout = 0x13000004;
        frameLayout.setId(idFrameLayout);
        mapItemBarView.put("itemFrameLayoutFace", idFrameLayout);
        RelativeLayout.LayoutParams lpFrameLayout = new RelativeLayout.LayoutParams(
        		DensityUtils.dip2px(55f), DensityUtils.dip2px(55f));
        lpFrameLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setLayoutParams(lpFrameLayout);
        relativeLayout.addView(frameLayout);

		ImageView imageView = new ImageView(ctx);
		int idImageView = 0x13000001;
		imageView.setId(idImageView);
		mapItemBarView.put("itemImageViewFace", idImageView);
		// The image is sized 55 by 55 like the frame, so it covers the frame's whole area.
		RelativeLayout.LayoutParams lpImageView = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(55f), DensityUtils.dip2px(55f));
		lpImageView.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(lpImageView);
		imageView.setAdjustViewBounds(true);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setContentDescription(null);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		frameLayout.addView(imageView);
		


		// loading indicator overlaid on the face image
		RelativeLayout loadingContainerLayout = new RelativeLayout(ctx);
		// This container is added to the frame after the image, so the FrameLayout draws it on
		// top; it matches the frame's 55 size and centers a 25 by 25 spinner inside it.
		loadingContainerLayout.setLayoutParams(
				new RelativeLayout.LayoutParams(
						DensityUtils.dip2px(55f), DensityUtils.dip2px(55f)));

		RelativeLayout.LayoutParams lpProgressView = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(25f),
				DensityUtils.dip2px(25f));
		lpProgressView.addRule(RelativeLayout.CENTER_IN_PARENT);

		ProgressBar progressView = new ProgressBar(ctx);

		int idProgressView = 0x13000003;
		progressView.setId(idProgressView);
		mapItemBarView.put("itemProgressViewFace", idProgressView);

		progressView.setLayoutParams(lpProgressView);
		loadingContainerLayout.addView(progressView);

		frameLayout.addView(loadingContainerLayout);

        TextView textView = new TextView(ctx);
        int idTextView = 0x13000002;
        textView.setId(idTextView);
        mapItemBarView.put("itemTextViewFace", idTextView);
        RelativeLayout.LayoutParams lpTextView = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With the 55-high frame centered in the 90-high cell, the caption's top sits 2 (after
        // dip2px) below the frame's bottom edge, and it is centered horizontally on its own
        // wrap_content width.
        lpTextView.addRule(RelativeLayout.BELOW, frameLayout.getId());
        lpTextView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpTextView.setMargins(0, DensityUtils.dip2px(2f), 0, 0);
        textView.setLayoutParams(lpTextView);
        textView.setTextColor(Color.rgb(188, 188, 188));
        // The size is in sp, so it follows the user's font scale, unlike the lengths passed
        // through dip2px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        relativeLayout.addView(textView);

        // child view ids are exposed by name through the root's tag
        relativeLayout.setTag(mapItemBarView);
        return relativeLayout;
	}
}
