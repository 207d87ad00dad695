/*
 * Finds up to three stickers that match a short typed text and shows them in a popup above an
 * anchor view. One shared instance holds the anchor, offsets, text and listener from the setters.
 * run() checks the text, merges recently used stickers with keyword matches, and sends the list to
 * a main-looper handler. That handler calls showPopupWindow and schedules an automatic dismiss.
 * Cells whose image is not yet local start a download, and its callback later swaps in the
 * sticker. Each show first dismisses the previous popup, so one stays open at a time.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.ImageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiSelectListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.GifMovieView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Show specific ui when user press shortcut.
 */
public class BQMMPopupViewTask implements Runnable {

    /**
     * The single shared instance. create() always returns it, so values from earlier setter calls
     * stay in effect until they are overwritten.
     */
    private static BQMMPopupViewTask instance;

    private static HashMap<String, BQMMPopupViewTask> taskMap = new HashMap();

    private static String defaultText = "";
    private EmojiSelectListener selectListener;
    /**
     * Held weakly so a pending show does not keep a detached view alive; PopupHandler skips
     * showing once it has been cleared.
     */
    WeakReference<View> anchorView;
    /**
     * The popup that is open now, or null; PopupHandler stores each new popup here and
     * dismissShortcutPopWindow clears it.
     */
    PopupWindow popupWindow;

    /**
     * Pixels to shift the popup left from the anchor's right edge; offsetY shifts it up from the
     * anchor's top. Both stay 0 unless the three-argument setter is used.
     */
    private int offsetX = 0;

    private int offsetY = 0;

    private String emojiText;
    private BQMMPopupViewTask() {
    }

    /**
     * Returns the shared instance, not a new object.
     */
    public static BQMMPopupViewTask create() {
        return getInstance();
    }

    private synchronized static BQMMPopupViewTask getInstance() {
        if (instance == null) {
            instance = new BQMMPopupViewTask();
        }
        return instance;
    }

    @SuppressLint("NewApi")
    public void setPopupViewAnchor(View anchor) {
        // Leaves any offsets from an earlier call unchanged.
        anchorView = new WeakReference<>(anchor);
    }

    @SuppressLint("NewApi")
    public void setPopupViewAnchor(View anchor, int offsetX, int offsetY) {
        anchorView = new WeakReference<>(anchor);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setEmojiEmoText(String emoji) {
        // Must be set before run(), which calls length() on it with no null check.
        emojiText = emoji;
    }

    /**
     * Customize onclick event according the emoji.
     */
    public void setOnPopupViewEmojiSelectListener(EmojiSelectListener mlistener) {
        // When this is null, getSelectListener falls back to SendFaceListener.
        selectListener = mlistener;
    }

    @Override
    public void run() {

        // texts longer than 32 chars are ignored
        if (emojiText.length() > 32) {
            return;
        }

        // Becomes false when the text holds an unpaired surrogate or an unassigned character,
        // which also stops the scan. An empty text passes, since the loop body never runs.
        boolean emoji = true;
        char[] codeArray = emojiText.toCharArray();
        // True while a high surrogate waits for its low partner; a second high surrogate before
        // that rejects the text.
        boolean hangingHighSurrogate = false;
        for (int i = 0; i < codeArray.length; i++) {
            if (Character.isHighSurrogate(codeArray[i])) {
                // shouldn't have "hanging" high surrogates
                if (hangingHighSurrogate) {
                    emoji = false;
                    break;
                }
                hangingHighSurrogate = true;
                if (i + 1 == codeArray.length) {
                    // a char array ending with a high surrogate is invalid
                    emoji = false;
                    break;
                }
            } else if (Character.isLowSurrogate(codeArray[i])) {
                // isSurrogatePair also fails when the previous char is itself a low surrogate, so
                // two low surrogates in a row are rejected.
                if (i > 0 && Character.isSurrogatePair(codeArray[i - 1], codeArray[i])
                        && Character.isDefined(Character.toCodePoint(codeArray[i - 1], codeArray[i]))) {
                    // reset boolean on valid surrogate pair
                    hangingHighSurrogate = false;
                } else {
                    // a low surrogate without a preceding high one is invalid
                    emoji = false;
                    break;
                }
            } else {
                // a single character isn't a surrogate
                hangingHighSurrogate = false;

                if (!Character.isDefined(codeArray[i])) {
                    // if the character has not been assigned, it will
                    // resolve to the base block of the Unicode BMP: UNASSIGNED
                    emoji = false;
                    break;
                }
            }
        }
        if (!emoji) {
            return;
        }

        // Recent stickers come first; keyword matches only fill in when fewer than three remain.
        EmojiDao dao = EmojiDao.getInstance();
        List<Emoji> finalList = null;
        // A failed lookup is printed and then treated as no recent stickers.
        try {
            finalList = dao
                    .findRecentEmojisByText(emojiText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (finalList == null) {
            finalList = new ArrayList<>();
        }
        if (finalList.size() > 0) {
            // Removes, through the iterator, recent stickers whose package id no longer finds a
            // stored package; entries with a null package id are kept.
            Iterator<Emoji> iterator = finalList.iterator();
            while (iterator.hasNext()) {
                Emoji recentEmoji = iterator.next();
                if (recentEmoji != null && recentEmoji.getPackageId() != null
                        && dao.findEmojiPackagesByGuid(recentEmoji.getPackageId()).size() <= 0) {
                    iterator.remove();
                }

            }
        }
        // Example: one recent sticker plus four keyword matches, one of them with the same guid,
        // gives four entries; showPopupWindow later trims the list to three.
        if (finalList.size() < 3) {
            List<Emoji> resultListLocal = DownloadStatusReporter.getInstance().getKeywordEmojis(emojiText);
            if (resultListLocal != null && resultListLocal.size() > 0) {

                for (int i = 0, len = resultListLocal.size(); i < len; i++) {
                    if (!containsGuid(finalList, resultListLocal.get(i)
                            .getGuid())) {
                        finalList.add(resultListLocal.get(i));
                    }
                }

            }

        }


        // Hands off to the main looper. Message 100 carries the list to show. Message 101 with
        // arg1 -1 dismisses any open popup at once, because -1 always passes PopupHandler's token
        // check.
        if (finalList.size() > 0) {
            Message msg = new Message();
            msg.what = 100;
            msg.obj = finalList;
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 101;
            msg.arg1 = -1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Linear guid match; every element's guid must be non-null, since equals is called on it.
     */
    private boolean containsGuid(List<Emoji> list, String guid) {
        boolean contains = false;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getGuid().equals(guid)) {
                    return true;
                }
            }
        }
        return contains;
    }

    /**
     * Counts shows. Each show schedules a delayed dismiss that carries the count at that moment,
     * so only the dismiss for the newest show acts.
     */
    int dismissToken = 0;

    /**
     * Bound to the main looper, so popup and view work runs on the main thread whichever thread
     * runs run().
     */
    Handler handler = new PopupHandler(this, Looper.getMainLooper());



    /**
     * Creates the default listener lazily on first use and keeps it.
     */
    final EmojiSelectListener getSelectListener() {
        if (selectListener == null) {
            selectListener = new SendFaceListener(this);
        }
        return selectListener;
    }


    /**
     * Builds one 90dp square cell per sticker in a row and shows the row above the anchor. The
     * list is trimmed in place to its first three entries. Cells with a local image path are
     * clickable at once; the others show a loading animation until EmojiImageCallback swaps in the
     * sticker. Returns the new popup without storing it; PopupHandler stores it.
     */
    @SuppressLint("NewApi")
    final PopupWindow showPopupWindow(View anchor,
                                      final EmojiSelectListener listener, final List<Emoji> faceList) {
        final Context context = anchor.getContext();
        if (faceList.size() > 3) {
            // Removing index 3 over and over shrinks the list to size 3; i never changes.
            for (int i = 3; i < faceList.size(); ) {
                faceList.remove(3);
            }
        }

        LinearLayout linearLayout = new LinearLayout(context);

        linearLayout.setBackgroundResource(ResourceHelper.getResourceId("drawable", "bqmm_shortcut_emoji_bg"));
        linearLayout.setPadding(DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5));
        // Cell side in pixels; every cell shares this one LayoutParams object.
        int width = DensityUtils.dip2px(90);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
        for (Emoji emoji : faceList) {
            FrameLayout layout = new FrameLayout(context);
            layout.setLayoutParams(params);
            final BQMMMessageText msgText = new BQMMMessageText(
                    context);
            msgText.setStickerSize(width);

            layout.addView(msgText);

            linearLayout.addView(layout);
            if (emoji.getPathofImage() != null) {
                msgText.showEmoji(emoji);
                msgText.setDisableEmojiDetail(true);
                msgText.setDisableNextListenerUntilSuccess();
                msgText.setOnClickListener(new EmojiClickListener(this, listener, emoji, context));
            } else {
                // The loading view sits over the text view in the same FrameLayout, and the cell
                // gets no click listener until the download succeeds.
                final GifMovieView gifMovieView = new GifMovieView(context);
                gifMovieView.setLayoutParams(params);
                layout.addView(gifMovieView);
                gifMovieView.startLoadingAnimation();
                ImageManager.enqueueDownload(emoji.getMainImage(), null,
                        new EmojiImageCallback(this, gifMovieView, msgText, emoji, listener, context),
                        emoji.getGuid(), emoji.getPackageId());
            }
        }
        // Closes the previous popup before PopupHandler puts the new one in the field.
        dismissShortcutPopWindow();
        // Width is one cell per sticker plus side padding, so three stickers give 3 × 90dp + 10dp
        // = 280dp; height is 90dp + 10dp.
        PopupWindow popupWindow = new PopupWindow(linearLayout, width
                * faceList.size()
                + linearLayout.getPaddingLeft()
                + linearLayout.getPaddingRight(), DensityUtils.dip2px(90)
                + linearLayout.getPaddingTop()
                + linearLayout.getPaddingBottom());
        // Non-focusable, so the popup does not take input focus from the window behind it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Aligns the popup's right edge with the anchor's right edge, less offsetX, and puts its
        // bottom at the anchor's top, less offsetY. Example: an anchor at x 100 with width 600 and
        // a 300px popup give x 400 when offsetX is 0.
        int x = location[0] + anchor.getWidth() - popupWindow.getWidth() - this.offsetX;
        int y = location[1] - popupWindow.getHeight() - this.offsetY;
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        BQMMEventParam param = new BQMMEventParam();
        param.setKeyword(emojiText);
        // Records the show event with the typed keyword.
        EventTracker.track(EventType.showEmojiPopup.toString(), param);
        return popupWindow;
    }

    /**
     * Does nothing when no popup is open.
     */
    public void dismissShortcutPopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
