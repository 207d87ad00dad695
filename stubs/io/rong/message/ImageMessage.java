// Stand-in for the RongCloud IM SDK: an image message body ("RC:ImgMsg"): thumbnail and image URIs
// (kept as text so the body stays Serializable) and whether the full image is sent.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    private final String thumUri;
    private final String localUri;
    private final boolean full;

    private ImageMessage(Uri thumUri, Uri localUri, boolean full) {
        super("RC:ImgMsg");
        this.thumUri = thumUri == null ? null : thumUri.toString();
        this.localUri = localUri == null ? null : localUri.toString();
        this.full = full;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        return new ImageMessage(thumUri, localUri, isFull);
    }

    public Uri getThumUri() {
        return thumUri == null ? null : Uri.parse(thumUri);
    }
}
