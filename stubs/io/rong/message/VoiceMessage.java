// Stand-in for the RongCloud IM SDK: a voice message body ("RC:VcMsg"): the recording's URI (as
// text) and its length in seconds.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

    private final String uri;
    private final int duration;

    private VoiceMessage(Uri uri, int duration) {
        super("RC:VcMsg");
        this.uri = uri == null ? null : uri.toString();
        this.duration = duration;
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        return new VoiceMessage(uri, duration);
    }
}
