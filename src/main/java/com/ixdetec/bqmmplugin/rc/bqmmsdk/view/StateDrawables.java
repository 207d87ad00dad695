package com.ixdetec.bqmmplugin.rc.bqmmsdk.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;

public class StateDrawables {
	
	/**
	 * Builds a background that is light grey while checked, focused, selected or pressed, and
	 * white otherwise. The context argument is not read.
	 */
	public static StateListDrawable createStateBackground(Context context){
		StateListDrawable sd = new StateListDrawable();
		int[] localInt1 = { 0xffefefef, 0xffefefef };
		GradientDrawable drawable1 = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, localInt1);
		// StateListDrawable picks the first added state set that matches, so these grey entries
		// must stay ahead of the enabled entry or an enabled view would never show grey.
		sd.addState(new int[] { android.R.attr.state_checked }, drawable1);
		sd.addState(new int[] { android.R.attr.state_focused }, new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffefefef, 0xffefefef }));
		sd.addState(new int[] { android.R.attr.state_selected }, new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffefefef, 0xffefefef }));
		sd.addState(new int[] { android.R.attr.state_pressed }, new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffefefef, 0xffefefef }));
		// The array is reassigned rather than changed, so drawable1 keeps its grey colours.
		localInt1 = new int[] { 0xffffffff, 0xffffffff };
		GradientDrawable localGradientDrawable2 = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, localInt1);
		
		// Catch-all for ordinary enabled views. A disabled view matches no entry and draws
		// nothing.
		sd.addState(new int[] { android.R.attr.state_enabled },
				localGradientDrawable2);
		
		return sd;
	}
	

    /**
     * Translucent blue when focused or pressed, fully transparent when merely enabled. The context
     * argument is not read.
     */
    public static StateListDrawable createFocusPressedBackground(Context context) {
    	
    	GradientDrawable localShape1 = new GradientDrawable();
    	localShape1.setColor(0x6633b5e5);

    	GradientDrawable localShape2 = new GradientDrawable();
    	localShape2.setColor(0x00000000);
    	
    	StateListDrawable localStateListDrawable = new StateListDrawable();
    	localStateListDrawable.addState(new int[] { android.R.attr.state_focused }, localShape1);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, localShape1);
    	// Added last because it also matches focused and pressed views. Placed earlier, it would
    	// hide the highlight.
    	localStateListDrawable.addState(new int[] { android.R.attr.state_enabled }, localShape2);
    	return localStateListDrawable;
    }
    

    /**
     * Like the focus/pressed background, but with an explicit transparent entry for disabled views
     * checked first.
     */
    public static StateListDrawable createDisabledStateBackground(Context context) {
    	
    	GradientDrawable localShape1 = new GradientDrawable();
    	localShape1.setColor(0);

    	GradientDrawable localShape2 = new GradientDrawable();
    	localShape2.setColor(0x6633b5e5);
    	
    	GradientDrawable localShape3 = new GradientDrawable();
    	localShape3.setColor(0);
    	
    	StateListDrawable localStateListDrawable = new StateListDrawable();
    	// The negative attribute means "not enabled". It comes first so a disabled view never
    	// picks up the pressed or focused highlight.
    	localStateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, localShape1);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_focused }, localShape2);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, localShape2);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_enabled }, localShape3);
    	return localStateListDrawable;
    }
    
    /**
     * Rounded, outlined button background. The disabled and enabled states look the same, and
     * focus or press swaps in a square translucent blue fill with no outline.
     */
    public static StateListDrawable createDeleteButtonBackground() {
    	
    	GradientDrawable localGradientDrawable1 = new GradientDrawable();
    	localGradientDrawable1.setColor(0x00000000);
    	localGradientDrawable1.setCornerRadius(5.0F);
    	
    	GradientDrawable localShape1 = new GradientDrawable();
    	localShape1.setColor(0x6633b5e5);
    	
    	GradientDrawable localGradientDrawable2 = new GradientDrawable();
    	localGradientDrawable2.setColor(0x00000000);
    	localGradientDrawable2.setCornerRadius(5.0F);
    	// Both outlined shapes are 1 pixel wide and share one configurable border colour, falling
    	// back to light grey.
    	localGradientDrawable1.setStroke(1, ResourceHelper.getColor2("bqmm_delete_button_border_color", 0xffbcbcbc));
    	localGradientDrawable2.setStroke(1, ResourceHelper.getColor2("bqmm_delete_button_border_color", 0xffbcbcbc));
    	
    	StateListDrawable localStateListDrawable = new StateListDrawable();
    	localStateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, localGradientDrawable1);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_focused }, localShape1);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, localShape1);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_enabled }, localGradientDrawable2);
    	
    	return localStateListDrawable;
    }
    

    /**
     * Same layout as the delete button background, with its own border-colour key. The context
     * argument is not read.
     */
    public static StateListDrawable createReloadButtonBackground(Context context) {
    	
    	GradientDrawable localGradientDrawable1 = new GradientDrawable();
    	localGradientDrawable1.setColor(0x00000000);
    	localGradientDrawable1.setCornerRadius(5.0F);
    	
    	GradientDrawable localShape1 = new GradientDrawable();
    	localShape1.setColor(0x6633b5e5);
    	
    	GradientDrawable localGradientDrawable2 = new GradientDrawable();
    	localGradientDrawable2.setColor(0x00000000);
    	localGradientDrawable2.setCornerRadius(5.0F);
    	localGradientDrawable1.setStroke(1, ResourceHelper.getColor2("bqmm_reload_button_border_color", 0xffbcbcbc));
    	localGradientDrawable2.setStroke(1, ResourceHelper.getColor2("bqmm_reload_button_border_color", 0xffbcbcbc));
    	
    	StateListDrawable localStateListDrawable = new StateListDrawable();
    	localStateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, localGradientDrawable1);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_focused }, localShape1);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, localShape1);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_enabled }, localGradientDrawable2);
    	return localStateListDrawable;
    }
    
    /**
     * Translucent grey on focus, press, long-pressable or selected. The two rounded transparent
     * shapes are built but never added, so any other state draws nothing.
     */
    public static StateListDrawable createPressedHighlightBackground(Context context) {
    	
    	GradientDrawable localGradientDrawable1 = new GradientDrawable();
    	localGradientDrawable1.setColor(0x00000000);
    	localGradientDrawable1.setCornerRadius(5.0F);
    	
    	GradientDrawable localShape1 = new GradientDrawable();
    	localShape1.setColor(0x66bcbcbc);
    	
    	GradientDrawable localGradientDrawable2 = new GradientDrawable();
    	localGradientDrawable2.setColor(0x00000000);
    	localGradientDrawable2.setCornerRadius(5.0F);
    	
    	StateListDrawable localStateListDrawable = new StateListDrawable();
    	localStateListDrawable.addState(new int[] { android.R.attr.state_focused }, localShape1);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, localShape1);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_long_pressable }, localShape1);
    	localStateListDrawable.addState(new int[] { android.R.attr.state_selected }, localShape1);
    	return localStateListDrawable;
    }
    
    /**
     * Page dot that shows the selected image when checked and the normal image when enabled.
     * Checked is listed first so a checked dot, which is usually also enabled, shows as selected.
     */
    public static Drawable createPointIndicator() {
    	
    	StateListDrawable localStateListDrawable = new StateListDrawable();
    	localStateListDrawable.addState(
    			new int[] { android.R.attr.state_checked },
    			ResourceHelper.getDrawable("bqmm_point_selected", null));
    	localStateListDrawable.addState(
    			new int[] { android.R.attr.state_enabled },
    			ResourceHelper.getDrawable("bqmm_point_normal", null));
    	return localStateListDrawable;
    }
    
    // Decodes an image from the app's assets; on read failure the drawable wraps a null bitmap.
    public static Drawable loadAssetDrawable(
    		String name, Context context) {
    	
    	Bitmap bitmap = null;
    	AssetManager am = context.getResources().getAssets();
    	InputStream imgStream;
    	
    	try {
    		imgStream = am.open(name);
    		bitmap = BitmapFactory.decodeStream(imgStream);
    		imgStream.close();
    	} catch (IOException e) {
			e.printStackTrace();
    	}
		// A null bitmap gives an empty drawable instead of an exception. If decoding throws a
		// runtime error, the stream stays open.
		Drawable d  = new BitmapDrawable(bitmap);
		return d;
    }
}
