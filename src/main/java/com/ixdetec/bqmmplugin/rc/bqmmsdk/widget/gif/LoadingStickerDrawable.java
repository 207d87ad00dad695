/*
 * A sticker-sized placeholder animation played from a GIF bundled as a raw resource. It builds its
 * own Emoji with a fixed package id and guid and a main image of ".gif". The inherited code
 * therefore takes the sticker and GIF branches, and the frames are stored under those fixed keys.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif;

import com.ixdetec.bqmmplugin.R;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.GifAnimation;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.ImageStreamWriter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;

import java.io.IOException;
import java.io.InputStream;

public class LoadingStickerDrawable extends BQMMAnimatedGifDrawable {

	public LoadingStickerDrawable(int stickerSize) {
		// The parent constructor only stores these values, so the null emoji is replaced before
		// any method reads it.
		super(null, null, 0, stickerSize, null);
		emoji = new Emoji();
		emoji.setIsEmoji(false);
		emoji.setMainImage(".gif");
		emoji.setPackageId("__PLACE_HOLDER__");
		emoji.setGuid("STICKER_LOADING");
	}
	
	@Override
	void loadGifFromFile() {
		if (animation == null)  {
			// load from the bundled raw resource:
			ImageStreamWriter imageStreamWriter = new ImageStreamWriter(BQMM
					.getInstance().getApplicationContext());
			InputStream stream;
			try {
				stream = BQMM.getInstance().getApplicationContext()
						.getResources().openRawResource(R.raw.bqmm_sticker_loading);
				// Decoded under the same keys that getGifData queries below.
				imageStreamWriter.decode(stream, "STICKER_LOADING",
						"__PLACE_HOLDER__");
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			animation = (GifAnimation) DownloadStatusReporter.getInstance().getGifData("__PLACE_HOLDER__",
					"STICKER_LOADING");
			if (animation != null) {
				if (animation.getFrameCount() <= 0 || animation.getFramePaths() == null
						|| animation.getFramePaths().size() < animation.getFrameCount()) {
					// not loaded completely:
					animation = null;
				}
			}
		}
	}

}
