// Stand-in for the RongCloud IM SDK: an image message body ("RC:ImgMsg"): the thumbnail URI (kept
// as text so the body stays Serializable); the stand-in sends no image, so the rest is dropped.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    private final String thumUri;

    private ImageMessage(Uri thumUri) {
        super("RC:ImgMsg");
        this.thumUri = thumUri == null ? null : thumUri.toString();
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        return new ImageMessage(thumUri);
    }

    public Uri getThumUri() {
        return thumUri == null ? null : Uri.parse(thumUri);
    }
}
