/*
 * Builds and runs one image load into an ImageView. Setters configure the placeholder, error
 * drawable and callbacks; load then picks a source type and applies the request on the main
 * thread. A static map keyed by the view's hash code holds each view's in-flight request, and a
 * newer, different request marks the older one stale so its late result is ignored. URL sources go
 * through ImageLoaderHandler.fetchImage with this request as listener, while resource ids are set
 * immediately. The view is held weakly, so results for a collected view are dropped without
 * running callbacks.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;

import java.lang.ref.WeakReference;

public class ImageLoaderRequest implements ImageLoadListener {

    /**
     * In the shown paths it is used only on the main thread: applyLoad and both listener callbacks
     * run there.
     */
    private static final SparseArray<ImageLoaderRequest> pendingRequests = new SparseArray<>();

    /**
     * Lets load() be called from any thread, because the handler replays applyLoad on the main
     * looper.
     */
    private final Handler handler = new LoadHandler(this, Looper.getMainLooper());

    private ImageSourceType sourceType;
    private Object source;
    /**
     * Holds either a Drawable shown in the ImageView or a View shown in its place while loading.
     * Each placeholder setter overwrites this one slot, so the last call wins.
     */
    private Object placeholder;
    private WeakReference<ImageView> imageViewRef;
    private Runnable loadedCallback;
    private Runnable failedCallback;
    private Runnable startCallback;
    private Runnable finishCallback;
    private Drawable failDrawable;
    /**
     * Key into pendingRequests, taken from the view's hashCode at construction.
     */
    private int viewId;
    /**
     * Cleared when a different request for the same view replaces this one. Callbacks then return
     * without touching the view.
     */
    private boolean isCurrent = true;
    private boolean clearBeforeLoad = false;

    public ImageLoaderRequest(ImageView imageView) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.viewId = imageView.hashCode();
    }

    public ImageLoaderRequest setPlaceholderColor(int color) {
        this.placeholder = new ColorDrawable(color);
        return this;
    }

    public ImageLoaderRequest setPlaceholderEmoji(String str) {
        return setPlaceholderColor(ResourceHelper.getColor(str));
    }

    public ImageLoaderRequest setPlaceholderEmojiSized(String str, int defaultColor) {
        return setPlaceholderColor(ResourceHelper.getColor(str, defaultColor));
    }

    public ImageLoaderRequest setPlaceholderDrawable(Drawable drawable) {
        this.placeholder = drawable;
        return this;
    }

    public ImageLoaderRequest setPlaceholderEmojiByName(String str) {
        return setPlaceholderDrawable(ResourceHelper.getDrawable(str, null));
    }

    public ImageLoaderRequest error(Drawable drawable) {
        this.failDrawable = drawable;
        return this;
    }

    public ImageLoaderRequest setPlaceholderView(View view) {
        this.placeholder = view;
        return this;
    }

    public ImageLoaderRequest setOnLoaded(Runnable runnable) {
        this.loadedCallback = runnable;
        return this;
    }

    public ImageLoaderRequest setOnFailed(Runnable runnable) {
        this.failedCallback = runnable;
        return this;
    }

    /** Run on the main thread when the load starts. */
    public ImageLoaderRequest onStart(Runnable runnable) {
        this.startCallback = runnable;
        return this;
    }

    /** Run when the load has ended, loaded or failed. */
    public ImageLoaderRequest onFinish(Runnable runnable) {
        this.finishCallback = runnable;
        return this;
    }

    /**
     * Only a String or an Integer sets the source type; any other object leaves the previous type
     * unchanged.
     */
    public void load(Object resource) {
        if (resource instanceof String) {
            this.sourceType = ImageSourceType.UrlString;
        } else if (resource instanceof Integer) {
            this.sourceType = ImageSourceType.ResourceId;
        }
        this.source = resource;
        dispatchLoad();
    }

    /**
     * Views must change on the main thread, so calls from other threads are posted as message 100
     * to LoadHandler.
     */
    private void dispatchLoad() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyLoad();
            return;
        }
        this.handler.sendEmptyMessage(100);
    }

    @Override
    public void onLoaded(Drawable drawable) {
        // A stale request exits here and leaves the newer request's map entry in place.
        if (this.isCurrent) {
            pendingRequests.remove(this.viewId);
            ImageView imageView = this.imageViewRef.get();
            if (imageView != null) {
                // A View placeholder is hidden and the ImageView shown again before the drawable
                // is set.
                if (this.placeholder instanceof View) {
                    ((View) this.placeholder).setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
                imageView.setImageDrawable(drawable);
                // On this path the loaded callback runs before the finish callback.
                if (this.loadedCallback != null) {
                    this.loadedCallback.run();
                }
                if (this.finishCallback != null) {
                    this.finishCallback.run();
                }
            }
        }
    }

    @Override
    public void onFailed() {
        if (this.isCurrent) {
            pendingRequests.remove(this.viewId);
            ImageView imageView = this.imageViewRef.get();
            if (imageView != null) {
                if (this.placeholder instanceof View) {
                    ((View) this.placeholder).setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
                // Without an error drawable, the "bqmm_emoji_loadfail" resource is shown.
                imageView.setImageDrawable(failDrawable != null ? failDrawable
                        : ResourceHelper.getDrawable("bqmm_emoji_loadfail", null));
                if (this.failedCallback != null) {
                    this.failedCallback.run();
                }
                if (this.finishCallback != null) {
                    this.finishCallback.run();
                }
            }
        }
    }

    final void applyLoad() {
        ImageView imageView = this.imageViewRef.get();
        if (imageView != null) {
            if (this.clearBeforeLoad) {
                imageView.setImageDrawable(null);
            }
            // The placeholder is applied even when an identical request is already pending below.
            if (this.placeholder != null) {
                if (this.placeholder instanceof Drawable) {
                    imageView.setImageDrawable((Drawable) this.placeholder);
                } else if (this.placeholder instanceof View) {
                    ((View) this.placeholder).setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            }
            ImageLoaderRequest olderRequest = pendingRequests.get(this.viewId);
            // Skips a new fetch when this view already has an identical request in flight, so
            // repeated binds to one source start one fetch.
            if (!isSameRequest(olderRequest)) {
                if (olderRequest != null) {
                    // Marked stale so its late result cannot overwrite this request's image.
                    olderRequest.isCurrent = false;
                }
                pendingRequests.put(this.viewId, this);
                if (this.startCallback != null) {
                    this.startCallback.run();
                }
                switch (this.sourceType) {
                    case UrlString:
                        ImageLoaderHandler.fetchImage((String) this.source, "CACHE", 10, this);
                        break;
                    case ResourceId:
                        // Resource ids load synchronously, so the pending entry is cleared at
                        // once.
                        imageView.setImageResource(((Integer) this.source).intValue());
                        pendingRequests.remove(this.viewId);
                        if (this.placeholder instanceof View) {
                            ((View) this.placeholder).setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        }
                        // Here the finish callback runs before the loaded callback, the reverse of
                        // onLoaded.
                        if (this.finishCallback != null) {
                            this.finishCallback.run();
                        }
                        if (this.loadedCallback != null) {
                            this.loadedCallback.run();
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * True only for another ImageLoaderRequest with the same source type, the same source object
     * by reference and the same view key. Equal but distinct strings do not match.
     */
    public boolean isSameRequest(Object object) {
        boolean same = false;
        if (object != null) {
            if (object instanceof ImageLoaderRequest) {
                ImageLoaderRequest req = (ImageLoaderRequest) object;
                if (req.sourceType == this.sourceType && req.source == this.source && req.viewId == this.viewId) {
                    same = true;
                }
                return same;
            }
        }
        return false;
    }
}
