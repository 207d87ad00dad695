/*
 * Shows emoji and sticker codes typed or inserted as "[code]" text as images inside an editable
 * field. addEmoji and addFace record the Emoji in emojiList and insert its bracketed code at the
 * cursor. onTextChanged then parses only the newly inserted range, looks the codes up through
 * EmojiDao, drops any old spans there and attaches an EmojiSpan built from a cached or freshly
 * decoded thumbnail bitmap. onSelectionChanged stretches a selection that cuts into a single span
 * so it covers the whole span, and deleteEmoji pops the last recorded Emoji and strips its code
 * from the text.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.EditText;

import com.ixdetec.bqmmplugin.rc.baseframe.bitmap.BitmapCreate;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.UnicodeEmojiUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.BQMMBitmapCache;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif.BQMMAnimatedImageSpan;

import java.util.ArrayList;
import java.util.List;

public class BQMMEditView extends EditText implements
        MenuItem.OnMenuItemClickListener {

    /**
     * Emojis added through addEmoji(Emoji) and addFace, in insertion order, and deleteEmoji uses
     * it as a stack; typing or removing text by hand does not change it.
     */
    private List<Emoji> emojiList = new ArrayList<Emoji>();
    private Emoji selectedEmoji;
    private Context context;

    /**
     * Pixel side of small-emoji bitmaps and drawable bounds; it starts equal to the text size.
     */
    private int emojiSize;
    /**
     * Pixel side used for every Emoji whose isEmoji() is false; it starts at 100 dp.
     */
    private int faceSize;

    public BQMMEditView(Context context) {
        super(context);
        init(context);
    }

    public BQMMEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BQMMEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        float editTextSize = getTextSize();

        // A text size of zero or less falls back to 10 dp, so spans never get zero-sized bounds.
        if (editTextSize <= 0) {
            editTextSize = DensityUtils.dip2px(10);
        }

        emojiSize = (int) (editTextSize);
        faceSize = DensityUtils.dip2px(100);
    }

    public Emoji getmEmoji() {
        return selectedEmoji;
    }

    public void setmEmoji(Emoji mEmoji) {
        this.selectedEmoji = mEmoji;
    }

    /**
     * Converts size in the given TypedValue unit to pixels; only spans created after this call use
     * it, because existing spans keep the bounds they were built with.
     */
    public void setBQMMEditViewEmojiSize(int unit, float size) {
        Context c = getContext();
        Resources r = (c == null) ? Resources.getSystem() : c.getResources();
        emojiSize = (int) applyDimension(unit, size, r.getDisplayMetrics());
        invalidate();

    }

    public void setBQMMEditViewFaceSize(int unit, float size) {
        Context c = getContext();
        Resources r = (c == null) ? Resources.getSystem() : c.getResources();
        faceSize = (int) applyDimension(unit, size, r.getDisplayMetrics());
        invalidate();
    }

    /**
     * Converts a dimension to pixels in the same way as TypedValue, e.g. 24 dip at density 2.0
     * gives 48 px; an unlisted unit returns 0, giving zero-sized images.
     */
    private float applyDimension(int unit, float value,
                                 DisplayMetrics metrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                return value;
            case TypedValue.COMPLEX_UNIT_DIP:
                return value * metrics.density;
            case TypedValue.COMPLEX_UNIT_SP:
                return value * metrics.scaledDensity;
            case TypedValue.COMPLEX_UNIT_PT:
                // A point is 1/72 inch and a millimetre 1/25.4 inch, both scaled by the horizontal
                // dpi.
                return value * metrics.xdpi * (1.0f / 72);
            case TypedValue.COMPLEX_UNIT_IN:
                return value * metrics.xdpi;
            case TypedValue.COMPLEX_UNIT_MM:
                return value * metrics.xdpi * (1.0f / 25.4f);
        }
        return 0;
    }

    /**
     * Builds the same "[code]" form as toBracketedCode, so deleteEmoji searches for exactly the
     * text that was inserted.
     */
    private String wrapCode(String code) {
        return "[" + code + "]";
    }

    /**
     * The insertion fires onTextChanged, which is where the image span is attached.
     */
    public void addEmoji(Emoji emoji) {
        emojiList.add(emoji);
        insertText(toBracketedCode(emoji.getEmoCode()), this);
    }

    /**
     * Behaves the same as addEmoji(Emoji); whether the small or large size is used depends on
     * emoji.isEmoji() in onTextChanged, not on which method was called.
     */
    public void addFace(Emoji emoji) {
        emojiList.add(emoji);
        insertText(toBracketedCode(emoji.getEmoCode()), this);
    }

    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // A plain cursor (empty selection) is never adjusted.
        if (selStart == selEnd)
            return;

        EmojiSpan[] emojiSpans = getText().getSpans(selStart, selEnd,
                EmojiSpan.class);
        BQMMAnimatedImageSpan[] animatedImageSpans = getText().getSpans(selStart, selEnd, BQMMAnimatedImageSpan.class);
        int spanSize = emojiSpans.length + animatedImageSpans.length;

        // Only a selection touching exactly one span is adjusted; none or several leave it as the
        // user made it.
        if (spanSize > 1 || spanSize == 0) {
            return;
        }

        int start = selStart;
        int end = selEnd;
        for (EmojiSpan span : emojiSpans) {
            int spanstart = getText().getSpanStart(span);
            int spanend = getText().getSpanEnd(span);

            // A span straddling the selection start pulls start back to the span start, e.g. span
            // 5..11 and selection 8..14 give 5..14.
            if (spanstart < selStart && spanend > selStart) {
                start = spanstart;
            }

            if (spanend > selEnd && spanstart < selEnd) {
                end = spanend;
            }
        }
        for (BQMMAnimatedImageSpan span : animatedImageSpans) {
            int spanstart = getText().getSpanStart(span);
            int spanend = getText().getSpanEnd(span);

            if (spanstart < selStart && spanend > selStart) {
                start = spanstart;
            }

            if (spanend > selEnd && spanstart < selEnd) {
                end = spanend;
            }
        }

        setSelection(start, end);
    }

    /**
     * Every occurrence of the popped code is removed from the text, so with duplicates of one code
     * all of them vanish while only one list entry is dropped; setText rebuilds the content and
     * onTextChanged re-creates spans for the codes left.
     */
    public void deleteEmoji() {

        if (this.emojiList.size() > 0) {
            Emoji emoji = emojiList.get(emojiList.size() - 1);
            String wrapedCode = wrapCode(emoji.getEmoCode());
            emojiList.remove(emojiList.size() - 1);
            String origin = getText().toString();
            String result = origin.replace(wrapedCode, "");
            setText(result);

        }
    }

    /**
     * Replaces the current selection with text; after a range is deleted the cursor collapses to
     * its start, so the end is read again, e.g. selection 3..7 is cleared and text goes in at 3.
     */
    private void insertText(CharSequence text, EditText editText) {
        int start = Selection.getSelectionStart(editText.getText());
        int end = Selection.getSelectionEnd(editText.getText());
        if (start != end)
            editText.getText().replace(start, end, "");

        end = Selection.getSelectionEnd(editText.getText());
        editText.getText().insert(end, text);
    }

    @SuppressLint("NewApi")
    private StringBuilder toBracketedCode(String code) {
        StringBuilder sb = new StringBuilder();

        sb.append("[").append(code).append("]");

        return sb;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Emoji> getmEmojilist() {
        return emojiList;
    }

    public void setmEmojilist(List<Emoji> mEmojilist) {
        // Keeps the caller's list itself, so later addEmoji(Emoji) calls append to it.
        this.emojiList = mEmojilist;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        // Deletions (lengthAfter == 0) need no spans; only the inserted slice
        // start..start+lengthAfter is scanned.
        if (lengthAfter != 0) {
            CharSequence csq = text.subSequence(start, start + lengthAfter);
            List<String> codes = BQMMMessageHelper.findCodesFromMixedMsg(csq.toString());
            // For each code found in the slice, the first matching stored Emoji is fetched.
            List<Emoji> emojis = EmojiDao.getInstance().findFirstEmojisByCodes(codes);

            // Old spans in the slice are removed first so re-inserted text does not collect
            // stacked spans.
            EmojiSpan[] viewSpans = getText().getSpans(start,
                    start + lengthAfter, EmojiSpan.class);

            for (EmojiSpan span : viewSpans) {
                getText().removeSpan(span);
            }

            BQMMAnimatedImageSpan[] animatedViewSpans = getText().getSpans(start,
                    start + lengthAfter, BQMMAnimatedImageSpan.class);

            for (BQMMAnimatedImageSpan span : animatedViewSpans) {
                getText().removeSpan(span);
            }

            final List<Object> messageList = BQMMMessageHelper.parseMixedMsg(csq.toString(), emojis);
            // offset walks the slice in step with the parsed pieces so each Emoji maps to its own
            // characters.
            int offset = start;
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i) instanceof Emoji) {
                    Emoji emoji = (Emoji) messageList.get(i);
                    int emojiStart = offset;
                    // Each Emoji covers its code plus the two brackets, e.g. start 4 and a
                    // 5-character code give span 4..11 and offset 11.
                    int emojiEnd = emoji.getEmoCode().length() + offset + 2;
                    offset += emoji.getEmoCode().length() + 2;
                    // Without a guid the offset still advances but the code stays as plain text.
                    if (emoji.getGuid() == null) {
                        continue;
                    }
                    int emojiDrawableSize = 0;
                    if (emoji.isEmoji()) {
                        emojiDrawableSize = emojiSize;
                    } else {
                        emojiDrawableSize = faceSize;
                    }
                    Bitmap bitmap;
                    try {
                        // Bitmaps are cached by thumbnail path and decoded at the current size
                        // only on a miss; a cached bitmap is reused whatever size it was decoded
                        // at, and the bounds below scale it.
                        bitmap = BQMMBitmapCache.getInstance().get(emoji.getPathofThumb());
                        if (bitmap == null) {
                            bitmap = BitmapCreate.bitmapFromFile(emoji.getPathofThumb(), emojiDrawableSize, emojiDrawableSize);
                            BQMMBitmapCache.getInstance().put(emoji.getPathofThumb(), bitmap);
                        }

                        BitmapDrawable db = new BitmapDrawable(getResources(), bitmap);
                        db.setBounds(0, 0, emojiDrawableSize, emojiDrawableSize);
                        ((Spannable) text).setSpan(new EmojiSpan(db), emojiStart, emojiEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    } catch (Exception ioe) {
                        // On any failure the code is left as plain text and the loop goes on to
                        // the next piece.
                        ioe.printStackTrace();
                    }
                } else {
                    // Plain text pieces advance the offset by their length.
                    offset += messageList.get(i).toString().length();
                }
            }
            //处理一般emoji字符
            UnicodeEmojiUtils.applyEmojiSpans((Spannable) text, start,
                    start + lengthAfter,
                    getPaint());

        }

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Routes menu items to the standard text context-menu handling of this field.
        return onTextContextMenuItem(item.getItemId());
    }


    /**
     * Inserts raw text without recording it in emojiList, so deleteEmoji will not remove it;
     * onTextChanged still renders any codes it holds.
     */
    public void addEmoji(String text) {
        insertText(text, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus closes the BQMM shortcut popup.
        if (!hasWindowFocus) {
            BQMM.getInstance().dismissShortcutPopupWindow(getContext());
        }
    }
}
