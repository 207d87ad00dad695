/*
 * Converts chat messages between three forms. The stored data form is a JSONArray of inner arrays
 * [content, type], where type "0" marks text and "1" or "2" an emoji code. The mixed form is a
 * list of String and Emoji items, and the flat form is text with emoji codes in square brackets.
 * Parsing bracketed text matches codes against an emoji list, while parsing the data form only
 * fills in codes. buildSpannable turns a mixed list into styled text with thumbnail image spans
 * from EmojiDao.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.ixdetec.bqmmplugin.rc.baseframe.bitmap.BitmapCreate;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class BQMMMessageHelper {

    /**
     *  获取消息中的Emoji列表
     * @return  emoji列表
     */
    public static List<String> getMsgEmojiCodes(JSONArray msgData) {
        // Null input gives null, unlike the other parsers. Each inner array contributes its first
        // element when its second is the string "1" or "2", and a numeric 1 does not match. A
        // JSONException, such as from a one-element inner array, ends parsing with the codes
        // collected so far. Example: [["hi","0"],["smile","2"]] gives ["smile"].
        List<String> emojis = null;
        if (msgData == null) return null;
        else {
            emojis = new ArrayList<>();
            try {
                for (int i = 0; i < msgData.length(); i++) {
                    JSONArray single = msgData.getJSONArray(i);
                    for (int j = 0; j < single.length(); j++) {
                        if (single.get(1).equals("1") || single.get(1).equals("2")) {
                            emojis.add(single.get(0).toString());
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                KJLoger.debug("JSONException when getMsgEmojiCodes");
            }
        }
        return emojis;

    }

    /**
     *  获取消息编码的文本
     * @return 编码的文本
     */
    public static String getMsgCodeString(JSONArray msgData) {
        // Builds the bracketed text form, so [["hi","0"],["smile","2"]] gives "hi[smile]". Null
        // gives an empty string, and after a JSONException the text built so far is returned. The
        // break leaves only one pass of the inner loop.
        String text = "";
        if (msgData == null) return text;
        else {
            StringBuffer sb = new StringBuffer();
            try {
                for (int i = 0; i < msgData.length(); i++) {
                    JSONArray single = msgData.getJSONArray(i);
                    for (int j = 0; j < single.length(); j++) {
                        if (single.get(1).equals("1")
                                || single.get(1).equals("2")) {
                            sb.append("[" + single.get(0).toString() + "]");
                        } else {
                            sb.append(single.get(0).toString());
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                KJLoger.debug("JSONException when getMsgContentCodeString");
            }
            text = sb.toString();
        }
        return text;
    }


    /**
     * 解析混合的消息
     * @param mixedMsg 消息文本，包括自定义消息编码
     * @param mEmojilist 表情串
     * @return 解析结果，包括文本和emoji
     */
    public static List<Object> parseMixedMsg(String mixedMsg, List<Emoji> mEmojilist) {

        // Example with a list holding code "a": "hi[a]x[zz]" gives ["hi", Emoji a, "x[zz]"].
        // Bracketed text without a matching code stays in the following text segment. Codes
        // compare case-sensitively, and the returned Emoji objects are the list's own.
        List<Object> result = new ArrayList<>();
        String patternstr = "\\[([^\\[\\]]+)\\]";
        Pattern mPattern = Pattern.compile(patternstr, Pattern.CASE_INSENSITIVE);
        Matcher mMatcher = mPattern.matcher(mixedMsg);
        int j = 0;
        while (mMatcher.find()) {
            for (int i = 0; i < mEmojilist.size(); i++) {
                if (mMatcher.group(1).equals(mEmojilist.get(i).getEmoCode())) {
                    // Empty text between adjacent emojis is not added.
                    if (!mixedMsg.substring(j, mMatcher.start()).equals("")) {
                        result.add(mixedMsg.substring(j, mMatcher.start()));
                    }
                    result.add(mEmojilist.get(i));
                    j = mMatcher.end();
                    break;
                }
            }
        }
        // Adds the text after the last matched emoji, or the whole string when nothing matched. An
        // empty message gives an empty list.
        if (j < mixedMsg.length()) {
            result.add(mixedMsg.substring(j));
        }
        return result;
    }
    /**
     * 将混合消息的表情编码解析
     */
    public static List<String> findCodesFromMixedMsg(String mixedMsg) {
        // Returns every bracketed code, whether or not it is a known emoji, so "a[b]c[d]" gives
        // ["b","d"]. Brackets do not nest, so "[[x]]" yields "x".
        List<String> result = new ArrayList<>();

        String patternstr = "\\[([^\\[\\]]+)\\]";
        Pattern mPattern = Pattern.compile(patternstr, Pattern.CASE_INSENSITIVE);
        Matcher mMatcher = mPattern.matcher(mixedMsg);

        while (mMatcher.find()) {
            String code = mixedMsg.substring(mMatcher.start() + 1, mMatcher.end() - 1);
            result.add(code);
        }

        return result;
    }

    /**
     * 将混合消息使用内定的编码规则进行拼接
     * @param msgList 消息列表
     * @return 拼接后的文本
     */
    public static String parseMixedMsgToString(List<Object> msgList) {
        // Inverse of parseMixedMsg, using emoji codes: ["hi", Emoji smile] gives "hi[smile]".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < msgList.size(); i++) {
            if (msgList.get(i) instanceof Emoji) {
                sb.append("[" + ((Emoji) msgList.get(i)).getEmoCode() + "]");
            } else {
                sb.append(msgList.get(i).toString());
            }
        }
        return sb.toString();
    }


    /**
     * 从一个消息中获取 JSONArray，包含表情和普通文本
     * 普通文本：
     * JSONArray [ [str0, 0 ], []... ] 数组第2个值为0 ，例子如下：
     * [ [ 我是文本 0 ] ]
     * JSONArray [ [ strcode, 1/2 ], [...]... ] 数组第2个值为1/2 时代表表情。例子如下：
     * [ ["/tiktopisbest", 2], [...],... ]
     * 从消息实体的data属性中解析 JSONArray，然后将其转换为普通文本和emoji的混合的列表。
     * @param msgData data 属性
     */
    public static List<Object> parseMixedMsgData(JSONArray msgData) {
        // Null msgData throws NullPointerException here, unlike getMsgEmojiCodes. The Emoji
        // objects created here carry only their code, so fields such as image paths stay unset
        // until looked up, as buildSpannable does.
        List<Object> result = new ArrayList<Object>();
        try {
            for (int i = 0; i < msgData.length(); i++) {
                JSONArray single = msgData.getJSONArray(i);
                for (int j = 0; j < single.length(); j++) {
                    if (single.get(1).equals("1") || single.get(1).equals("2")) {
                        Emoji em = new Emoji();
                        em.setEmoCode(single.get(0).toString());
                        result.add(em);
                    }  else {
                        result.add(single.get(0).toString());
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            KJLoger.debug("JSONException when parseEmojiMsgData");
        }
        return result;
    }

    /**
     * 判断混合消息中是否包括了emoji
     */
    public static boolean isMixedMessage(List<Object> msgList) {
        // True when at least one item is an Emoji. The loop still checks the remaining items.
        boolean flag = false;
        for (int i = 0; i < msgList.size(); i++) {
            if (msgList.get(i) instanceof Emoji) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 从消息列表中获取 Emoji 表情代码列表
     * @param msgList 混合消息
     * @return 返回提取后的 Emoji 代码列表
     */
    public static List<String> findEmojiFormMixedMsg(List<Object> msgList) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < msgList.size(); i++) {
            if (msgList.get(i) instanceof Emoji)
                result.add(((Emoji) msgList.get(i)).getEmoCode());
        }
        return result;
    }

    /**
     * 将 data 属性中的表情代码抽取出来
     * 普通文本：
     * JSONArray [ [str0, 0 ], []... ] 数组第2个值为0 ，例子如下：
     * [ [ 我是文本 0 ] ]
     * JSONArray [ [ strcode, 1/2 ], [...]... ] 数组第2个值为1/2 时代表表情。例子如下：
     * [ ["/tiktopisbest", 2], [...],... ]
     * @param msgData 消息的 data 属性
     * @return 只有emoji代码的列表
     */
    public static List<String> parseFaceMsgData(JSONArray msgData) {
        // Same result as getMsgEmojiCodes for non-null input, but null input throws
        // NullPointerException.
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < msgData.length(); i++) {
                JSONArray single = msgData.getJSONArray(i);
                for (int j = 0; j < single.length(); j++) {
                    if (single.get(1).equals("1") || single.get(1).equals("2")) {
                        result.add(single.get(0).toString());
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            KJLoger.debug("JSONException when parseFaceMsgData");
        }
        return result;
    }




    /**
     * 将混合的消息转成存服务器的格式，存服务器的格式就是一个二维数组，
     * 第一个元素为表情code或文本，第二个元素为1（isEmoji 的表情），2（其他表情），0（普通文本）
     * @return JSONArray的格式，例如 [ ["/tiktopisbest", 2], [...],... ]
     */
    public static JSONArray getMixedMessageData(List<Object> result) {
        // Each item becomes one inner array. An Emoji gives [code,"1"] when isEmoji() is true and
        // [code,"2"] otherwise, and any other item gives [toString(),"0"]. Example: ["hi",
        // non-isEmoji "smile"] gives [["hi","0"],["smile","2"]].
        List<JSONArray> arrs = new ArrayList<JSONArray>();
        JSONArray arr;
        for (int i = 0; i < result.size(); i++) {
            arr = new JSONArray();
            if (result.get(i) instanceof Emoji) {
                arr.put((((Emoji) result.get(i)).getEmoCode()));
                if (((Emoji) result.get(i)).isEmoji()){
                    arr.put("1");
                }else{
                    arr.put("2");
                }
            } else {
                arr.put(result.get(i).toString());
                arr.put("0");
            }
            arrs.add(arr);
        }
        return new JSONArray(arrs);
    }

    /**
     * 将消息中的普通文本和Emoji表情转到文本发送
     */
    public static String getMixedMessageString(List<Object> mixedmsgList) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mixedmsgList.size(); i++) {
            if (mixedmsgList.get(i) instanceof Emoji) {
                // Uses getEmoText rather than the code, so the output is not the code form that
                // parseMixedMsg matches.
                sb.append("[" + ((Emoji) mixedmsgList.get(i)).getEmoText() + "]");
            } else {
                sb.append(mixedmsgList.get(i).toString());
            }
        }
        return sb.toString();
    }

    /**
     * 将表情转换成文本
     */
    public static String getFaceMessageString(Emoji emoji) {
        return "[" + emoji.getEmoText() + "]";
    }

    /**
     * 将表情直接转换成data属性
     */
    public static JSONArray getFaceMessageData(Emoji emoji) {
        List<JSONArray> arrs = new ArrayList<JSONArray>();
        JSONArray arr = new JSONArray();
        arr.put((emoji.getEmoCode()));
        // Always type "2", whatever isEmoji() returns.
        arr.put("2");
        arrs.add(arr);
        return new JSONArray(arrs);
    }


    /**
     * 从字符串构建 Spannable
     */
    public static Spannable getSpannable(String msgContent, int LableSize){
        // Parses with the configured parser, matching against EmojiDao.getEmojiIcons rather than
        // every emoji.
        List<Emoji> mEmotions = EmojiDao.getInstance().getEmojiIcons();
        List<Object> mSend = BQMM.getInstance().getMessageParser().parse(msgContent, mEmotions);
        return buildSpannable(mSend, LableSize);
    }

    /**
     * 从 msgData 构建 Spannable
     */
    public static Spannable getSpannable(JSONArray msgData,int LableSize){
        List<Object> mSend = parseMixedMsgData(msgData);
        return buildSpannable(mSend,LableSize);
    }

    /**
     * 将混合消息列表转换成为Spannable对象
     */
    @SuppressLint("NewApi")
    private static Spannable buildSpannable(List<Object> mSend,int LableSize){
        // The check below is an exact class check: only Emoji instances get the bracketed code and
        // a lookup, and every other item is appended through toString.
        List<Emoji> mEmotions  = EmojiDao.getInstance().getEmojiIcons();;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String code;
        for(int i = 0;i< mSend.size();i++) {
            if(mSend.get(i).getClass().equals(Emoji.class)){
                Emoji emn = (Emoji) mSend.get(i);
                code = emn.getEmoCode();
                String send = wrapInBrackets(code);
                ssb.append(send);

                // Swaps the item for the matching EmojiDao record, which carries the thumbnail
                // path that the item may lack.
                boolean flag = false;
                for(Emoji em : mEmotions){
                    if(TextUtils.equals(em.getEmoCode(), code)){
                        emn = em;
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    // Only a matched emoji can get an image. A thumbnail not ending in ".png" is
                    // shown as an image only when the message has more than 10 items; otherwise it
                    // remains as its bracketed code text.
                    if (emn.getThumbail().endsWith(".png") || mSend.size() > 10) {//一句话中超过10段内容时，大表情按照小表情大小显示
                        Bitmap bmp = BitmapCreate.bitmapFromFile(emn.getPathofThumb(), LableSize, LableSize);
                        Drawable drawable = new BitmapDrawable(BQMM.getInstance().getApplicationContext().getResources(), bmp);
                        drawable.setBounds(0, 0, LableSize, LableSize);
                        ImageSpan imgSpan = new ImageSpan(drawable);
                        // The span covers just the bracketed code appended above. For code "abc",
                        // "[abc]" is 5 characters, so the span runs from length minus 5 to length.
                        // Images are decoded at LableSize square and need applicationContext to be
                        // set.
                        ssb.setSpan(imgSpan, ssb.length() - send.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }else{
                ssb.append(mSend.get(i).toString());
            }
        }
        return ssb;
    }

    private static String wrapInBrackets(String str) {
        return "[" + str + "]";
    }
}
