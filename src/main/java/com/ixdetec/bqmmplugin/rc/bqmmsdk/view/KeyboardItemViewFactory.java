/*
 * Builds the keyboard's grid cells in code. Picture cells come in two heights, one for small
 * emojis and one for stickers. The unicode cell layers a text view and an image view in one frame.
 * Every cell is a frame with AbsListView params whose tag holds its name map.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.MATCH;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.dp;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.named;

/**
 * Grid cells of the keyboard pages, built in code; each root's tag maps names to view ids.
 */
public final class KeyboardItemViewFactory {

    private KeyboardItemViewFactory() {
    }

    /**
     * Both picture cells register their image under the same name, so that name finds the image at
     * either size.
     */
    private static View imageCell(Context context, int sizeDp) {
        Map<String, Integer> map = ViewParts.newMap();
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new AbsListView.LayoutParams(MATCH, dp(sizeDp)));
        ImageView image = named(new ImageView(context), "keyboardimageview", map);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 4 dp padding on each side leaves 32 dp of image height in a 40 dp cell.
        image.setPadding(dp(4), dp(4), dp(4), dp(4));
        root.addView(image, new FrameLayout.LayoutParams(MATCH, MATCH));
        root.setTag(map);
        return root;
    }

    /**
     * A small emoji cell.
     */
    public static View createEmojiItemView(Context context) {
        return imageCell(context, 40);
    }

    /**
     * A sticker cell.
     */
    public static View createKeyboardItemView(Context context) {
        // 64 dp high, which leaves 56 dp for the sticker after padding.
        return imageCell(context, 64);
    }

    /**
     * A unicode emoji cell: the emoji as text, or its picture (delete key).
     */
    public static View createUnicodeItemView(Context context) {
        Map<String, Integer> map = ViewParts.newMap();
        FrameLayout root = new FrameLayout(context);
        // Both children fill the 40 dp frame. The image, added last, draws above the text wherever
        // it has content.
        root.setLayoutParams(new AbsListView.LayoutParams(MATCH, dp(40)));
        TextView text = named(ViewParts.text(context, 22, ViewParts.TEXT_COLOR), "keyboardUnicodeEmojiItemview", map);
        text.setGravity(Gravity.CENTER);
        root.addView(text, new FrameLayout.LayoutParams(MATCH, MATCH));
        ImageView image = named(new ImageView(context), "keyboardUnicodeImageview", map);
        // CENTER_INSIDE shrinks a large picture but never enlarges a small one.
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        root.addView(image, new FrameLayout.LayoutParams(MATCH, MATCH));
        root.setTag(map);
        return root;
    }
}
