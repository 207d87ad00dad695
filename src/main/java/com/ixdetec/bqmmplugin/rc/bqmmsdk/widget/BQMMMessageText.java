/*
 * Displays a message whose emoji and sticker codes become image spans, first as placeholders and
 * then as loaded images. showMessage wraps the text, type and JSON data in a MessageCodes and
 * reloads only when its hash differs from the previous message. loadMessage paints loading
 * placeholders and, unless the view is scrolling, fetchEmojis asks BQMM for the emojis; the result
 * reaches onEmojisLoaded, which builds the final text or failure placeholders. The current
 * message's hash tags every handler message and every animated drawable, and a static map allows
 * one reload per hash when onEmojiResourceLost reports a missing resource. Animated spans are
 * started and stopped as the view attaches, detaches, changes visibility or receives new text.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.UnicodeEmojiUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif.BQMMAnimatedGifDrawable;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif.BQMMAnimatedImageSpan;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif.LoadingStickerDrawable;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif.ViewInvalidator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BQMMMessageText extends TextView implements EmojiResourceListener {
    /**
     * Message type strings handed to MessageCodes: EMOJITYPE for text with emoji codes, FACETYPE
     * for a sticker.
     */
    public static final String EMOJITYPE = "emojitype";
    public static final String FACETYPE = "facetype";

    /**
     * Message being shown; its hashCode decides whether showMessage reloads and identifies this
     * message in handler messages and drawables.
     */
    MessageCodes currentMessage;

    /**
     * -1 means unset, in which case small emojis take the text size.
     */
    private int emojiSize = -1;
    /**
     * Pixel side of sticker ("2") images and their placeholders.
     */
    private int stickerSize = 120;

    /**
     * Static, so shared by every instance and keyed by message hash; an entry means a reload has
     * already been made for a lost resource, and it is removed when loading succeeds or fails.
     */
    private final static SparseArray<Boolean> emojiRetryFlags = new SparseArray<Boolean>();
    private EmojiClickListener clickListener;

    /**
     * Set only while attached to a window; setText restarts animations only when it is true.
     */
    private Boolean attached = false;

    private Drawable loadingDrawable;
    private LoadingStickerDrawable stickerHelper;
    /**
     * While true, loadMessage shows placeholders but does not fetch emojis.
     */
    private boolean scrolling = false;
    List<EmojiSpan> spans = new ArrayList<EmojiSpan>();

    /**
     * When true, a single-emoji message does not hand its code to the click listener.
     */
    private Boolean disableEmojiDetail = false;

    public Boolean getmDisableEmojiDetail() {
        return disableEmojiDetail;
    }

    public void setDisableEmojiDetail(Boolean mDisableEmojiDetail) {
        this.disableEmojiDetail = mDisableEmojiDetail;
    }

    public BQMMMessageText(Context context) {
        this(context, null);
    }

    public BQMMMessageText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BQMMMessageText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attached = false;
        clickListener = new EmojiClickListener(context);
        loadingDrawable = ResourceHelper.getDrawable(
                "bqmm_emoji_loading", null);
        stickerHelper = new LoadingStickerDrawable(stickerSize);
        // super is called because this class's setOnClickListener only passes the listener on to
        // clickListener.
        super.setOnClickListener(clickListener);
    }

    public void setScrolling(boolean scroll) {

        this.scrolling = scroll;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        Log.d("BQMMMessageText", "onAttachedToWindow: ");
        startAnimations();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        Log.d("BQMMMessageText", "onDetachedFromWindow: ");
        stopAnimations();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hidden views stop their animated spans; becoming visible restarts them.
        if (visibility == GONE || visibility == INVISIBLE) {
            this.stopAnimations();
        } else if (visibility == VISIBLE) {
            this.startAnimations();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Animations of the outgoing text are stopped before it is replaced.
        stopAnimations();
        if (text instanceof Spannable) {
            // Unicode emoji spans are applied to the caller's Spannable in place; plain text is
            // first wrapped in a SpannableString so spans can be attached.
            UnicodeEmojiUtils.applyEmojiSpans((Spannable) text, 0, text.length(), getPaint());
            super.setText(text, type);
        } else {
            SpannableString spannable = new SpannableString(text);
            UnicodeEmojiUtils.applyEmojiSpans(spannable, 0, spannable.length(), getPaint());
            super.setText(spannable, type);
        }
        if (attached != null && attached == true) {
            this.startAnimations();
        }
    }

    private BQMMAnimatedImageSpan[] getAnimatedSpans(CharSequence text) {
        BQMMAnimatedImageSpan[] animatedSpans = null;
        // Returns null for text that carries no spans, and callers check for that.
        if (text instanceof Spanned) {
            Spanned spannedText = (Spanned) text;
            animatedSpans = spannedText.getSpans(0, spannedText.length(),
                    BQMMAnimatedImageSpan.class);
        }
        return animatedSpans;
    }

    private void startDrawing(BQMMAnimatedImageSpan[] animatedSpans) {
        for (BQMMAnimatedImageSpan animatedSpan : animatedSpans) {
            animatedSpan.startDraw();
        }
    }

    private void stopDrawing(BQMMAnimatedImageSpan[] animatedSpans) {
        for (BQMMAnimatedImageSpan animatedSpan : animatedSpans) {
            animatedSpan.stopDraw();
        }
    }

    private void startAnimations() {
        BQMMAnimatedImageSpan[] animatedSpans = getAnimatedSpans(getText());
        if (animatedSpans != null) {
            startDrawing(animatedSpans);
        }
    }

    private void stopAnimations() {
        BQMMAnimatedImageSpan[] animatedSpans = getAnimatedSpans(getText());
        if (animatedSpans != null) {
            stopDrawing(animatedSpans);
        }
    }

    @Deprecated
    public void setBigEmojiShowSize(int emojiShowSize) {
        setStickerSize(emojiShowSize);

    }

    /**
     * Also updates stickerHelper; the new size applies to the next placeholder or emoji build.
     */
    public void setStickerSize(int emojiShowSize) {
        this.stickerSize = emojiShowSize;
        stickerHelper.setStickerSize(emojiShowSize);
    }

    @Deprecated
    public void setSmallEmojiShowSize(int emojiShowSize) {
        setEmojiSize(emojiShowSize);
    }

    public void setEmojiSize(int emojiShowSize) {
        this.emojiSize = emojiShowSize;
        stickerHelper.setEmojiSize(emojiShowSize);
    }

    /**
     * Wraps a single emoji as [[code, "2"]], marking it as a big emoji, and shows it as a sticker.
     */
    public void showEmoji(Emoji emoji) {
        JSONArray emojiInfo = new JSONArray();
        emojiInfo.put(emoji.getEmoCode());
        emojiInfo.put("2");
        JSONArray msgEmojiInfo = new JSONArray();
        msgEmojiInfo.put(emojiInfo);
        showSticker(msgEmojiInfo);
    }

    @Deprecated
    public void showMessage(String msgId, String msgTextString,
                            String msgType, JSONArray msgData) {
        // msgId is ignored.
        showMessage(msgTextString, msgType, msgData);
    }

    public void showSticker(JSONArray emojiInfo) {
        showMessage(BQMMMessageHelper.getMsgCodeString(emojiInfo), FACETYPE, emojiInfo);
    }

    public void showMessage(JSONArray textInfo) {
        showMessage(BQMMMessageHelper.getMsgCodeString(textInfo), EMOJITYPE, textInfo);
    }

    public void showMessage(String msgTextString, String msgType, JSONArray msgData) {
        MessageCodes lastMessage = this.currentMessage;
        try {
            currentMessage = new MessageCodes(this, msgTextString, msgType, msgData);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The same content shown again (equal hash) is not reloaded, so a repeated bind does not
        // flash placeholders.
        if (lastMessage == null
                || currentMessage.hashCode() != lastMessage.hashCode()) {
            loadMessage();
        }
    }

    private void loadMessage() {
        // Clearing the code stops a click from opening emoji detail while loading.
        clickListener.setEmojiCode(null);
        showLoading();
        if (scrolling) {
            return;
        }
        fetchEmojis();
    }

    private void fetchEmojis() {
        // A message without emoji codes is shown as its plain code string with no fetch.
        if (currentMessage.getEmojiCodes() != null) {
            // The message is built now, tagged with the current hash, and handed to the callback
            // with the code string.
            final Message msg = obtainMessage(MSG_LOAD_EMOJI_SUCC);
            final String message = currentMessage.codeString;
            BQMM.getInstance().fetchEmojisByCodeList(currentMessage.getEmojiCodes(),
                    new MixedMsgCallback(this, msg, message));
        } else {
            setText(currentMessage.getCodeString());
        }
    }

    private void clearRetryFlag(int hashCode) {
        emojiRetryFlags.remove(hashCode);
    }

    /**
     * Rebuilds the text from the emoji array, covering each entry's text with the small ("1") or
     * big ("2") drawable; other types stay plain text. One drawable instance is shared by all
     * spans of a kind.
     */
    private void buildPlaceholderText(Drawable smallEmojidrawable, Drawable bigEmojidrawable) {
        spans.clear();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        JSONArray emojiCodes = currentMessage.getEmojiArray();

        if (emojiSize > 0) {
            smallEmojidrawable.setBounds(0, 0, emojiSize, emojiSize);
        } else {
            int size = (int) getTextSize();
            smallEmojidrawable.setBounds(0, 0, size, size);
        }

        bigEmojidrawable.setBounds(0, 0, stickerSize, stickerSize);
        try {
            for (int index = 0; index < emojiCodes.length(); index++) {
                JSONArray emojiInfo = emojiCodes.getJSONArray(index);
                // The entry's text is appended first so the span can be placed over its last
                // characters, e.g. a 6-character entry spans ssb.length()-6 to ssb.length().
                ssb.append(emojiInfo.get(0).toString());

                // 小表情
                String emojiType = emojiInfo.getString(1);
                if (TextUtils.equals(emojiType, "1")) {
                    ssb.setSpan(createSpan(smallEmojidrawable), ssb.length() - emojiInfo.get(0).toString().length(),
                            ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else if (TextUtils.equals(emojiType, "2")) { //大表情
                    ssb.setSpan(createSpan(bigEmojidrawable), ssb.length() - emojiInfo.get(0).toString().length(),
                            ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop; the text built so far is still shown.
            KJLoger.debug("JSONException when getMsgEmojiCodes");
        }

        this.setText(ssb);
    }

    /**
     * Animated drawables need a BQMMAnimatedImageSpan with a ViewInvalidator bound to this view;
     * any other drawable gets a static EmojiSpan.
     */
    private Object createSpan(Drawable drawable) {
        if (drawable instanceof BQMMAnimatedGifDrawable) {
            return new BQMMAnimatedImageSpan(
                    drawable, new ViewInvalidator(this));
        } else {
            return new EmojiSpan(drawable);
        }
    }

    private void showLoading() {
        buildPlaceholderText(loadingDrawable, stickerHelper);
        // The loading message is posted 50 ms later through this view's handler.
        getMsgHandler().sendMessageDelayed(obtainMessage(MSG_SHOW_LOADING), 50);
    }

    private void showLoadFailed() {
        Drawable smallEmojiDefaultFailDrawable = ResourceHelper
                .getDrawable("bqmm_emoji_eo_fail_default", null);
        Drawable placeHolder = ResourceHelper
                .getDrawable("bqmm_emoji_loadfail", null);
        buildPlaceholderText(smallEmojiDefaultFailDrawable, placeHolder);
        // Clearing the flag lets a later lost-resource report trigger one more reload.
        clearRetryFlag(currentMessage.hashCode());
        getMsgHandler().sendMessage(obtainMessage(MSG_SHOW_LOADING));
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener.setClickListener(l);
    }

    /**
     * Builds the final text from parsed pieces: Strings are appended as is, each Emoji as "[code]"
     * covered by an animated span or, when it lacks a guid or image path, by a failure
     * placeholder.
     */
    private void buildEmojiText(final List<Object> result) {
        spans.clear();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int index = 0; index < result.size(); index++) {
            if (result.get(index) instanceof Emoji) {
                final Emoji emoji = (Emoji) result.get(index);

                // A result with one piece that is an Emoji is a single-emoji message, so the click
                // listener gets its code unless detail is disabled.
                if (result.size() == 1 && !getmDisableEmojiDetail()) {
                    clickListener.setEmojiCode(emoji.getEmoCode());
                }
                String normalCode = "[" + emoji.getEmoCode() + "]";
                ssb.append(normalCode);
                int width;
                // width is the small-emoji size, or the text size when unset.
                if (this.emojiSize > 0) {//如果没有进行设置,表情大小就和文字大小一样
                    width = emojiSize;
                } else {
                    width = (int) getTextSize();
                }
                if (TextUtils.isEmpty(emoji.getGuid()) || TextUtils.isEmpty(emoji.getPathofImage())) {
                    Drawable placeholder = ResourceHelper
                            .getDrawable(
                                    "bqmm_emoji_eo_fail_default",
                                    null);
                    if (placeholder != null) {
                        String kindOfEmoji = "";
                        try {
                            // The piece's index in result is used as the index into the message's
                            // emoji array.
                            kindOfEmoji = getEmojiKind(index);
                        } catch (JSONException e) {
                            // An unreadable entry is treated as a small emoji.
                            kindOfEmoji = "smallEmoji";
                            e.printStackTrace();
                        }

                        // For "textType" no bounds are set on the placeholder.
                        if (kindOfEmoji.equals("smallEmoji")) {
                            placeholder.setBounds(0, 0, width, width);
                        } else if (kindOfEmoji.equals("bigEmoji")) {
                            placeholder.setBounds(0, 0, stickerSize, stickerSize);
                        }

                        ssb.setSpan(new ImageSpan(placeholder),
                                ssb.length() - normalCode.length(), ssb.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    continue;
                }

                clickListener.forceClick = true;
                // The message hash is passed as a string id; onEmojiResourceLost parses it back
                // and compares it with the current hash.
                BQMMAnimatedGifDrawable emojiDrawable = new BQMMAnimatedGifDrawable(emoji, String.valueOf(currentMessage.hashCode()), width, stickerSize, this);
                ssb.setSpan(new BQMMAnimatedImageSpan(emojiDrawable, new ViewInvalidator(this)), ssb.length() - normalCode.length(), ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                ssb.append(result.get(index).toString());
            }
        }
        clearRetryFlag(currentMessage.hashCode());
        setText(ssb);
    }

    private String getEmojiKind(int index) throws JSONException {
        JSONArray emojiArray = currentMessage.getEmojiArray();
        // An index outside the emoji array, or a missing or empty array, yields "textType".
        if (emojiArray == null || emojiArray.length() <= 0 || emojiArray.length() <= index) return "textType";
        JSONArray emojiInfo = emojiArray.getJSONArray(index);
        if (emojiInfo.get(1).equals("1")) {
            return "smallEmoji";
        } else if (emojiInfo.get(1).equals("2")) {
            return "bigEmoji";
        } else {
            return "textType";
        }
    }

    final Handler msgHandler = new TextMessageHandler(this);

    final static int MSG_SHOW_LOADING = 113;
    final static int MSG_LOAD_EMOJI_SUCC = 112;

    /**
     * Every message carries the current message hash in arg1; currentMessage must be non-null when
     * this is called.
     */
    private Message obtainMessage(int msgId) {
        Message message = new Message();
        message.what = msgId;
        message.arg1 = currentMessage.hashCode();
        return message;
    }

    final Handler getMsgHandler() {
        return msgHandler;
    }

    void onEmojisLoaded(List<Object> result) {
        // A null or empty result counts as a failed load.
        if (result == null || result.size() == 0) {
            showLoadFailed();
        } else {
            buildEmojiText(result);
        }
    }

    @Override
    public void onEmojiResourceLost(String msgId) {
        try {
            // msgId is the hash string given to the drawables, e.g. "12345" parses to 12345; text
            // that is not a number is ignored.
            final int messageHash = Integer.parseInt(msgId);
            // Reloads only for the message still shown and only once per hash until the flag is
            // cleared by a finished load.
            if (currentMessage != null && messageHash == currentMessage.hashCode()
                    && emojiRetryFlags.get(messageHash) == null) {
                loadMessage();
                emojiRetryFlags.put(messageHash, true);
            }
        } catch (NumberFormatException e) {
        }
    }

    public void setDisableNextListenerUntilSuccess() {
        // Sets the click listener's detailEnabled flag to true.
        clickListener.detailEnabled = true;
    }
}
