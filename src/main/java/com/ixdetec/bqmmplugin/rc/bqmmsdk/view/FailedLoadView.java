/*
 * Builds a full-size error panel in code: a centered vertical column of an asset image, an error
 * message and a reload button. Text, colours and sizes come from ResourceHelper lookups by key,
 * each call also given a literal or a ResourceKeys string. As with the face cell, each child gets
 * a fixed id, and the key-to-id map is set as the root's tag, so callers find the button or
 * message through findViewById.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class FailedLoadView {
	public static View createFailedLoadView (Context ctx) {

		Map<String, Object> mapFailedLoad = new HashMap<String, Object>();

		LinearLayout failedloadlayout = new LinearLayout(ctx);
		int idfailedloadlayout = 0x10000001;
		failedloadlayout.setId(idfailedloadlayout);
		mapFailedLoad.put("failedloadlayout", idfailedloadlayout);
		LinearLayout.LayoutParams lpfailedloadlayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT on both sides, together with CENTER gravity, keeps the column in the middle
		// of whatever space the parent gives the panel.
		failedloadlayout.setLayoutParams(lpfailedloadlayout);
		failedloadlayout.setGravity(Gravity.CENTER);
		failedloadlayout.setOrientation(LinearLayout.VERTICAL);

		ImageView failedimage = new ImageView(ctx);
		int idfailedimageView = 0x10000002;
		failedimage.setId(idfailedimageView);
		mapFailedLoad.put("failedimage", idfailedimageView);
		LinearLayout.LayoutParams lpfailedimageView = new LinearLayout.LayoutParams(
				DensityUtils.dip2px(120f),
				DensityUtils.dip2px(90f));
		failedimage.setLayoutParams(lpfailedimageView);
		// The image is read from the app's assets through StateDrawables.loadAssetDrawable. It is
		// set as the background, so it is stretched to the 120 by 90 box rather than drawn at the
		// bitmap's own size.
		failedimage.setBackgroundDrawable(StateDrawables.loadAssetDrawable(
				"bqmm_failload.png",
				ctx));
		failedloadlayout.addView(failedimage);

		TextView failedtext = new TextView(ctx);
		int idfailedtext = 0x10000003;
		failedtext.setId(idfailedtext);
		mapFailedLoad.put("failedtext", idfailedtext);
		LinearLayout.LayoutParams lpfailedtext = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpfailedtext.setMargins(
				DensityUtils.dip2px(5f),
				DensityUtils.dip2px(5f),
				DensityUtils.dip2px(5f),
				DensityUtils.dip2px(5f));
		failedtext.setLayoutParams(lpfailedtext);
		failedtext.setGravity(Gravity.CENTER);
		failedtext.setTextColor(ResourceHelper.getColor("bqmm_shop_network_error_text_color", 0xffbcbcbc));
		// COMPLEX_UNIT_PX applies the value from getDimension as pixels with no further scaling.
		// If that value is the literal 18, it is also read as 18 pixels.
		failedtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimension("bqmm_shop_network_error_text_size", 18));
		failedtext.setText(ResourceHelper.getString("bqmm_shop_network_error_text", ResourceKeys.DownloadStrings.networkErrorText));
		failedloadlayout.addView(failedtext);
		
		Button failedbutton = new Button(ctx);
		int idfailedbutton = 0x10000004;
		failedbutton.setId(idfailedbutton);
		mapFailedLoad.put("failedbutton", idfailedbutton);
		LinearLayout.LayoutParams lpfailedbutton = new LinearLayout.LayoutParams(
				DensityUtils.dip2px(80f),
				DensityUtils.dip2px(45f));
		lpfailedbutton.setMargins(
				DensityUtils.dip2px(5f),
				DensityUtils.dip2px(10f),
				DensityUtils.dip2px(5f),
				DensityUtils.dip2px(5f));
		failedbutton.setLayoutParams(lpfailedbutton);
		failedbutton.setGravity(Gravity.CENTER);
		failedbutton.setTextColor(ResourceHelper.getColor("bqmm_reload_button_text_color", 0xff36cab6));
		failedbutton.setBackgroundColor(ResourceHelper.getColor("bqmm_reload_button_background_color", 0xffffffff));
		// This call runs after setBackgroundColor and replaces the background, so the button shows
		// the state list from createReloadButtonBackground.
		failedbutton.setBackgroundDrawable(StateDrawables.createReloadButtonBackground(ctx));
		failedbutton.setText(ResourceHelper.getString("bqmm_reload_button_text", ResourceKeys.DownloadStrings.reloadText));
		// The same pixel rule as the message size holds: if 14 is the value used, it is 14 pixels.
		failedbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimension("bqmm_reload_button_text_size", 14));
		failedloadlayout.addView(failedbutton);
		
		// child view ids are exposed by name through the root's tag
		failedloadlayout.setTag(mapFailedLoad);
		return failedloadlayout;
	}
}
