// Stand-in for the RongCloud IM SDK: its emoji renderer. IMKit swaps emoji characters for its own
// bitmaps; here the device's font draws them, so the text is left as it is.
package io.rong.imkit.emoticon;

import android.text.Spannable;

public class AndroidEmoji {

    public static void ensure(Spannable spannable) {
    }
}
