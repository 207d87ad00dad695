/*
 * Supplies a replaceable table of Unicode code points as Emoji items for a picker, and replaces
 * recognised emoji characters inside a Spannable with image spans. applyEmojiSpans walks a text
 * range char by char, joins surrogate pairs into one code point, asks the unicode emoji provider
 * from BQMM.getInstance() for a drawable, and scales that drawable to the paint's text size.
 * Nothing is applied when no provider is set.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiSpan;

import java.util.ArrayList;
import java.util.List;

public class UnicodeEmojiUtils {

  /**
   * Order here is the order getEmojiList returns; values above 0xFFFF become two-char strings.
   */
  private static int[] codePoints = {
          128516, 128513, 128514, 128524, 128519, 128521, 128522, 128515,
          128518, 128525, 128538, 128536, 128540, 128541, 128523, 128526,
          128527, 128566, 128528, 128530, 128563, 128542, 128543, 128545,
          128532, 128547, 128534, 128513, 128558, 128561, 128552, 128560,
          128559, 128551, 128549, 128554, 128531, 128557, 128547, 128567,
          128564, 128128, 128125, 128584, 128585, 128586, 128018, 128079,
          128077, 128078, 128074, 128076, 128170, 128591, 128583, 128581,
          128111, 128133, 128068, 128132, 128064, 128157, 128176, 127874,
          127867, 127848, 9749, 128169, 128123, 10084, 128148, 128142,
          128081, 128163, 128162, 128166, 128168, 128262, 127925, 128138};

  /**
   * Replaces the table by reference; later getEmojiList calls read the new array.
   */
  public static void setCodePoints(int[] codePoints) {
    UnicodeEmojiUtils.codePoints = codePoints;
  }

  private static String toEmojiString(int code) {
    return new String(Character.toChars(code));
  }

  /**
   * Builds a new list on every call, one Emoji per table entry, setting only its emoji code.
   */
  public static List<Emoji> getEmojiList() {
    List<Emoji> list = new ArrayList<Emoji>();
    for (int i = 0; i < codePoints.length; i++) {
      Emoji e = new Emoji();
      e.setEmoCode(toEmojiString(codePoints[i]));
      list.add(e);
    }
    return list;
  }

  public static void applyEmojiSpans(Spannable spannable, int start,
                                     int end, Paint paint) {
    if (BQMM.getInstance().getUnicodeEmojiProvider() == null) {
      return;
    }

    // start and end index into spannable; each span is placed at start plus the offset inside this
    // copied substring.
    String text = spannable.subSequence(start, end).toString();
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      if (Character.isHighSurrogate(chars[i])) {
        // handled together with the following low surrogate
        continue;
      }
      int codePoint;
      boolean isPair;
      if (Character.isLowSurrogate(chars[i])) {
        // A low surrogate without its high partner just before it is ignored; a valid pair at i =
        // 5 gives a span over offsets 4 and 5.
        if (i <= 0 || !Character.isSurrogatePair(chars[i - 1], chars[i])) {
          continue;
        }
        codePoint = Character.toCodePoint(chars[i - 1], chars[i]);
        isPair = true;
      } else {
        // Characters outside surrogate pairs are looked up as their own code point.
        codePoint = chars[i];
        isPair = false;
      }
      if (BQMM.getInstance().getUnicodeEmojiProvider().getDrawableFromCodePoint(codePoint) != null) {
        Drawable drawable = BQMM.getInstance().getUnicodeEmojiProvider().getDrawableFromCodePoint(codePoint);
        int spanStart = start + (isPair ? i - 1 : i);
        int spanEnd = start + i + 1;
        // scale the drawable so that its longer side matches the text size
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int maxSide = width > height ? width : height;
        // e.g. a 64 by 32 drawable with text size 16 scales by 0.25 to 16 by 8.
        float scale = paint.getTextSize() / maxSide;
        drawable.setBounds(0, 0, (int) (width * scale), (int) (scale * height));
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
        spannable.setSpan(
                new EmojiSpan(drawable),
                spanStart,
                spanEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
  }

}
