/*
 * Animates one emoji or sticker by swapping the drawable that getDrawable returns, one decoded
 * frame at a time. loadFirstFrame resolves a GifAnimation, first from DownloadStatusReporter and
 * otherwise by decoding the image file. loadNextFrame then decodes the frame after frameIndex and
 * caches each bitmap in BQMMBitmapCache, while nextFrame moves frameIndex onto that frame and
 * stamps lastFrameTime. So the loaded drawable sits one frame ahead of frameIndex until nextFrame
 * catches up. When no animation can be resolved, a message goes to the per-instance handler so the
 * listener hears of the lost resource on the handler's thread.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.GifAnimation;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.ImageStreamWriter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.BQMMBitmapCache;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiResourceListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BQMMAnimatedGifDrawable extends AnimationDrawable {

	/**
	 * One empty drawable shared by every instance and shown until a first frame decodes.
	 * getDrawable sets bounds on it, so every instance still showing it shares the latest bounds.
	 */
	private static Drawable placeholderDrawable = new BitmapDrawable();

	private Drawable currentDrawable;
	public GifAnimation animation;
	public long lastFrameTime;
	private int frameIndex = 0;
	Emoji emoji;
	String msgId;
	private int emojiSize;
	int stickerSize;
	EmojiResourceListener listener;
	/**
	 * Created without a Looper argument, so it delivers on the thread that constructs this
	 * drawable. loadNextFrame can run on a pool thread through NextFrameTask and relies on it to
	 * reach the listener.
	 */
	private Handler handler = new GifDrawableHandler(this);

	public BQMMAnimatedGifDrawable(Emoji emoji, String msgId,
			int emojiSize, int stickerSize,
			EmojiResourceListener listener) {
		this.emoji = emoji;
		this.msgId = msgId;
		this.emojiSize = emojiSize;
		this.stickerSize = stickerSize;
		this.listener = listener;
		currentDrawable = placeholderDrawable;
	}

	/**
	 * Only the size that matches the emoji kind reaches setBounds; setting the other size stores
	 * it but leaves the bounds unchanged.
	 */
	public void setEmojiSize(int emojiSize) {
		this.emojiSize = emojiSize;
		if (emoji.isEmoji()) {
			setBounds(0, 0, this.emojiSize, this.emojiSize);
		} else { // sticker
			setBounds(0, 0, this.stickerSize, this.stickerSize);
		}
	}

	public void setStickerSize(int stickerSize) {
		this.stickerSize = stickerSize;
		if (emoji.isEmoji()) {
			setBounds(0, 0, this.emojiSize, this.emojiSize);
		} else { // sticker
			setBounds(0, 0, this.stickerSize, this.stickerSize);
		}
	}

	/**
	 * Non-.gif images become a one-frame animation carrying the emoji guid, so loadNextFrame still
	 * has a cache key. A .gif is taken from DownloadStatusReporter and dropped when it has no
	 * frames or fewer frame paths than frames. A null main image leaves animation as it was.
	 */
	private void loadAnimation() {
		if (emoji.isEmoji()) {
			this.setBounds(0, 0, this.emojiSize, this.emojiSize);
		} else {
			this.setBounds(0, 0, this.stickerSize, this.stickerSize);
		}
		if(emoji.getMainImage()!=null){
			if (emoji.getMainImage().endsWith(".gif")) {
				animation = (GifAnimation) DownloadStatusReporter.getInstance().getGifData(emoji.getPackageId(),
						emoji.getGuid());
				if (animation != null) {
					if (animation.getFrameCount() <= 0 || animation.getFramePaths() == null
							|| animation.getFramePaths().size() < animation.getFrameCount()) {
						// not loaded completely:
						animation = null;
					}
				}
			} else {
				animation = new GifAnimation();
				animation.setFrameCount(1);
				animation.setGuid(emoji.getGuid());
			}
		}
	}

	public Bitmap bitmapFromFile(String file, int reqWidth, int reqHeight) {
		return BQMMBitmapCache.decodeSampledBitmapFromFile(file, reqWidth,
				reqHeight);
	}

	public void nextFrame() {
		if (animation != null) {
			// Wraps around: with 3 frames, index 2 goes to 0; a frame count of 0 or less pins it
			// to 0.
			frameIndex = animation.getFrameCount() <= 0 ? 0
					: ((frameIndex + 1) % animation.getFrameCount());
			lastFrameTime = System.currentTimeMillis();
		}
	}

	public int getFrameDuration(){
		int frameTime = 0;
		
		// Reads the duration of the frame after frameIndex, which is the one loadNextFrame has
		// loaded, and raises anything under 100 ms to 100, so 40 becomes 100. An absent or
		// single-frame animation returns 0.
		if(animation!=null &&
				animation.getFrameCount() > 1 &&
				frameIndex <= animation.getFrameDurations().size() &&
				frameIndex >= 0){
			frameTime = animation.getFrameDurations().get(animation.getFrameCount() > 0 ? ((frameIndex + 1) % animation.getFrameCount()) : 0);
			frameTime = frameTime < 100 ? 100 : frameTime;
		}
		
		return frameTime;
	}
	
	@Override
	public int getNumberOfFrames() {
		return animation == null ? 0 : animation.getFrameCount();
	}

	public void loadNextFrame() {
		if (animation == null) {
			// nothing to show: report the missing resource
			notifyResourceLost();
			return;
		}
		// The cache key is the guid string with the index appended, so guid "ab" and frame 2 give
		// "ab2".
		int nextFrameIndex = animation.getFrameCount() <= 0 ? 0
				: ((frameIndex + 1) % animation.getFrameCount());
		BitmapDrawable nextDrawable = BQMMBitmapCache.getInstance()
				.getDrawable(animation.getGuid() + nextFrameIndex);
		if (nextDrawable == null) {
			Bitmap nextBitmap = null;
			// Emojis decode at 80x80 and stickers at 240x240. A .png uses the thumbnail path
			// instead of frame paths, and any other suffix decodes nothing.
			if (emoji.isEmoji()) {
				if(emoji.getMainImage()!=null && emoji.getMainImage().endsWith(".gif")){
					nextBitmap = bitmapFromFile(animation.getFramePaths().get(
							nextFrameIndex), 80, 80);
				}else if(emoji.getMainImage()!=null && emoji.getMainImage().endsWith(".png")){
					nextBitmap = bitmapFromFile(emoji.getPathofThumb(), 80, 80);
				}
			} else {
				if(emoji.getMainImage()!=null &&emoji.getMainImage().endsWith(".gif")){
					nextBitmap = bitmapFromFile(animation.getFramePaths().get(nextFrameIndex), 240, 240);
				}else if(emoji.getMainImage()!=null && emoji.getMainImage().endsWith(".png")){
					nextBitmap = bitmapFromFile(emoji.getPathofThumb(), 240, 240);
				}
			}
			// A failed decode leaves currentDrawable on the previous frame or on the placeholder.
			if (nextBitmap != null) {
				nextDrawable = new BitmapDrawable(nextBitmap);
				BQMMBitmapCache.getInstance().addImageToCache(
						animation.getGuid() + nextFrameIndex, nextDrawable);
				currentDrawable = nextDrawable;
			}
		} else {
			currentDrawable = nextDrawable;
		}
	}

	private void notifyResourceLost() {
		// 1001: emoji resource lost
		handler.sendEmptyMessage(1001);
	}

	public void loadFirstFrame() {
		loadAnimation();
		if (animation == null) {
			loadGifFromFile();
		}
		loadNextFrame();
	}

	/**
	 * Decodes the main image file with ImageStreamWriter, then queries DownloadStatusReporter
	 * again with the same completeness check. A missing file or an IOException still ends in that
	 * query.
	 */
	void loadGifFromFile() {
		if (animation == null && emoji.getMainImage()!=null && emoji.getMainImage().endsWith(".gif")) {
			// load from the image file:
			File sourceFile = new File(emoji.getPathofImage());
			if (sourceFile.exists()) {
				ImageStreamWriter imageStreamWriter = new ImageStreamWriter(BQMM
						.getInstance().getApplicationContext());
				InputStream stream;
				try {
					stream = new FileInputStream(sourceFile);
					imageStreamWriter.decode(stream, emoji.getGuid(),
							emoji.getPackageId());
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			animation = (GifAnimation) DownloadStatusReporter.getInstance().getGifData(emoji.getPackageId(),
					emoji.getGuid());
			if (animation != null) {
				if (animation.getFrameCount() <= 0 || animation.getFramePaths() == null
						|| animation.getFramePaths().size() < animation.getFrameCount()) {
					// not loaded completely:
					animation = null;
				}
			}
		}
	}

	public Drawable getDrawable() {
		if (emoji.isEmoji()) {
			currentDrawable.setBounds(0, 0, this.emojiSize, this.emojiSize);
		} else { // sticker
			currentDrawable.setBounds(0, 0, this.stickerSize, this.stickerSize);
		}
		return currentDrawable;
	}

}
