/*
 * Builds state-dependent backgrounds in code and loads image files from the app's assets;
 * FailedLoadView takes its reload button background and error image from here. Each call creates
 * new GradientDrawable and StateListDrawable instances, so separate views do not share one
 * drawable's state. A StateListDrawable shows the first added entry whose state set matches the
 * view's current states. The order of addState calls therefore decides which look wins when
 * several states hold at once, and in most builders the plain enabled entry is added last so that
 * it acts as the fallback.
 */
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
	
	public static StateListDrawable createStateBackground(Context context){
		// A checked, focused, selected or pressed view gets a grey gradient. Any other enabled
		// view falls through to enabledDrawable, added last. A disabled view that is in none of
		// those states matches no entry.
		StateListDrawable sd = new StateListDrawable();
		int[] colors = { 0xffefefef, 0xffefefef };
		GradientDrawable checkedDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		sd.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);
		sd.addState(new int[] { android.R.attr.state_focused }, new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffefefef, 0xffefefef }));
		sd.addState(new int[] { android.R.attr.state_selected }, new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffefefef, 0xffefefef }));
		sd.addState(new int[] { android.R.attr.state_pressed }, new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffefefef, 0xffefefef }));
		// The array is reassigned rather than changed, so checkedDrawable keeps its grey colours.
		colors = new int[] { 0xffffffff, 0xffffffff };
		GradientDrawable enabledDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		
		sd.addState(new int[] { android.R.attr.state_enabled },
				enabledDrawable);
		
		return sd;
	}
	

    public static StateListDrawable createFocusPressedBackground(Context context) {
    	
    	// A focused or pressed view shows highlight. Otherwise an enabled view gets the
    	// transparent fill, and a disabled view matches no entry.
    	GradientDrawable highlight = new GradientDrawable();
    	highlight.setColor(0x6633b5e5);

    	GradientDrawable transparent = new GradientDrawable();
    	transparent.setColor(0x00000000);
    	
    	StateListDrawable states = new StateListDrawable();
    	states.addState(new int[] { android.R.attr.state_focused }, highlight);
    	states.addState(new int[] { android.R.attr.state_pressed }, highlight);
    	states.addState(new int[] { android.R.attr.state_enabled }, transparent);
    	return states;
    }
    

    public static StateListDrawable createDisabledStateBackground(Context context) {
    	
    	// The negated attribute -state_enabled matches when the view is not enabled. Because it is
    	// added first, a disabled view keeps disabledShape even if it is also focused or pressed.
    	GradientDrawable disabledShape = new GradientDrawable();
    	disabledShape.setColor(0);

    	GradientDrawable highlight = new GradientDrawable();
    	highlight.setColor(0x6633b5e5);
    	
    	GradientDrawable enabledShape = new GradientDrawable();
    	enabledShape.setColor(0);
    	
    	StateListDrawable states = new StateListDrawable();
    	states.addState(new int[] { -android.R.attr.state_enabled }, disabledShape);
    	states.addState(new int[] { android.R.attr.state_focused }, highlight);
    	states.addState(new int[] { android.R.attr.state_pressed }, highlight);
    	states.addState(new int[] { android.R.attr.state_enabled }, enabledShape);
    	return states;
    }
    
    public static StateListDrawable createDeleteButtonBackground() {
    	
    	// This uses the same order as createDisabledStateBackground, but both plain shapes get
    	// rounded corners and a 1 px border whose colour ResourceHelper resolves from the key
    	// bqmm_delete_button_border_color.
    	GradientDrawable disabledShape = new GradientDrawable();
    	disabledShape.setColor(0x00000000);
    	disabledShape.setCornerRadius(5.0F);
    	
    	GradientDrawable highlight = new GradientDrawable();
    	highlight.setColor(0x6633b5e5);
    	
    	GradientDrawable enabledShape = new GradientDrawable();
    	enabledShape.setColor(0x00000000);
    	enabledShape.setCornerRadius(5.0F);
    	// The stroke is set on both shapes, so the border stays when the button switches between
    	// enabled and disabled.
    	disabledShape.setStroke(1, ResourceHelper.getColor("bqmm_delete_button_border_color", 0xffbcbcbc));
    	enabledShape.setStroke(1, ResourceHelper.getColor("bqmm_delete_button_border_color", 0xffbcbcbc));
    	
    	StateListDrawable states = new StateListDrawable();
    	states.addState(new int[] { -android.R.attr.state_enabled }, disabledShape);
    	states.addState(new int[] { android.R.attr.state_focused }, highlight);
    	states.addState(new int[] { android.R.attr.state_pressed }, highlight);
    	states.addState(new int[] { android.R.attr.state_enabled }, enabledShape);
    	
    	return states;
    }
    

    public static StateListDrawable createReloadButtonBackground(Context context) {
    	
    	// This has the same structure as createDeleteButtonBackground but reads its border colour
    	// from the reload key; FailedLoadView uses it for its reload button.
    	GradientDrawable disabledShape = new GradientDrawable();
    	disabledShape.setColor(0x00000000);
    	disabledShape.setCornerRadius(5.0F);
    	
    	GradientDrawable highlight = new GradientDrawable();
    	highlight.setColor(0x6633b5e5);
    	
    	GradientDrawable enabledShape = new GradientDrawable();
    	enabledShape.setColor(0x00000000);
    	enabledShape.setCornerRadius(5.0F);
    	disabledShape.setStroke(1, ResourceHelper.getColor("bqmm_reload_button_border_color", 0xffbcbcbc));
    	enabledShape.setStroke(1, ResourceHelper.getColor("bqmm_reload_button_border_color", 0xffbcbcbc));
    	
    	StateListDrawable states = new StateListDrawable();
    	states.addState(new int[] { -android.R.attr.state_enabled }, disabledShape);
    	states.addState(new int[] { android.R.attr.state_focused }, highlight);
    	states.addState(new int[] { android.R.attr.state_pressed }, highlight);
    	states.addState(new int[] { android.R.attr.state_enabled }, enabledShape);
    	return states;
    }
    
    public static StateListDrawable createPressedHighlightBackground(Context context) {
    	
    	GradientDrawable roundedShape = new GradientDrawable();
    	roundedShape.setColor(0x00000000);
    	roundedShape.setCornerRadius(5.0F);
    	
    	GradientDrawable highlight = new GradientDrawable();
    	highlight.setColor(0x66bcbcbc);
    	
    	GradientDrawable roundedCopy = new GradientDrawable();
    	roundedCopy.setColor(0x00000000);
    	roundedCopy.setCornerRadius(5.0F);
    	
    	// Only the four highlight states get entries, including state_long_pressable. When a view
    	// is in none of them, no entry matches and nothing is drawn behind it.
    	StateListDrawable states = new StateListDrawable();
    	states.addState(new int[] { android.R.attr.state_focused }, highlight);
    	states.addState(new int[] { android.R.attr.state_pressed }, highlight);
    	states.addState(new int[] { android.R.attr.state_long_pressable }, highlight);
    	states.addState(new int[] { android.R.attr.state_selected }, highlight);
    	return states;
    }
    
    public static Drawable createPointIndicator() {
    	
    	// A checked view gets the bqmm_point_selected drawable, and any other enabled view gets
    	// bqmm_point_normal. Both are fetched from ResourceHelper once, when the indicator is
    	// built.
    	StateListDrawable states = new StateListDrawable();
    	states.addState(
    			new int[] { android.R.attr.state_checked },
    			ResourceHelper.getDrawable("bqmm_point_selected", null));
    	states.addState(
    			new int[] { android.R.attr.state_enabled },
    			ResourceHelper.getDrawable("bqmm_point_normal", null));
    	return states;
    }
    
    // Decodes an image from the app's assets; on read failure the drawable wraps a null bitmap.
    public static Drawable loadAssetDrawable(
    		String name, Context context) {
    	
    	Bitmap bitmap = null;
    	AssetManager am = context.getResources().getAssets();
    	InputStream imgStream;
    	
    	try {
    		// The name is a path relative to the assets root, for example bqmm_failload.png as
    		// FailedLoadView passes it.
    		imgStream = am.open(name);
    		// BitmapFactory.decodeStream returns null for data it cannot decode, and that null
    		// also ends up inside the returned drawable.
    		bitmap = BitmapFactory.decodeStream(imgStream);
    		imgStream.close();
    	} catch (IOException e) {
			e.printStackTrace();
    	}
		return new BitmapDrawable(bitmap);
    }
}
