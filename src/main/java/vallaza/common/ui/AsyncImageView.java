/*
 * An ImageView that shows the image for a URL, taken first from ImageCache's memory cache and
 * otherwise fetched by an ImageRequest that reports back through the callbacks here, with a
 * default resource shown meanwhile. The req field is non-null while a fetch is pending, and bitmap
 * holds the image shown; isLoading and isLoaded read just these two. setUrlSyncForDiskLoad instead
 * reads the disk cache on the calling thread. Only the URL is kept across saved instance state,
 * and restoring it goes through setUrl.
 */
package vallaza.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import vallaza.common.ui.img.ImageCache;
import vallaza.common.ui.img.ImageProcessor;
import vallaza.common.ui.img.ImageRequest;
import vallaza.common.util.BitmapUtils;
import vallaza.common.util.SimpleChiper;

public class AsyncImageView extends ImageView implements ImageRequest.ImageRequestCallback {

    private String url;
    
    /**
     * Set when a fetch starts and cleared by stopLoading, the failure callback and the end
     * callback.
     */
    private ImageRequest req;
    private Bitmap bitmap;
    
    /**
     * Target size passed to ImageRequest and to the disk cache load; both are 0 until setSize is
     * called.
     */
    private int width;
    private int height;
    
    //是否圆角
    private boolean isRoundedCorner;
    
    private int defaultResId;
    private ImageProcessor imgProcessor;
    
    private OnAsyncImgListener onAsyncImgListener;

    private boolean autoScaleSave;

	private OnLoadSuccessListener onLoadSuccessListener;
    
    public OnAsyncImgListener getOnAsyncImgListener() {
		return onAsyncImgListener;
	}

	public void setOnAsyncImgListener(OnAsyncImgListener onAsyncImgListener) {
		this.onAsyncImgListener = onAsyncImgListener;
	}

	public boolean isRoundedCorner() {
		return isRoundedCorner;
	}

	public void setRoundedCorner(boolean isRoundedCorner) {
		this.isRoundedCorner = isRoundedCorner;
	}

	public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Read when a request is built, so it must be set before setUrl or reload to affect that load.
     */
    public void setSize(int w, int h) {
    	this.width = w;
    	this.height = h;
    }
    
    public boolean isLoading() {
        return req != null;
    }
    
    public boolean isLoaded() {
        return req == null && bitmap != null;
    }
    
    public void reload() {
    	reload(false);
    }
    
    public void reload(boolean force) {
        // Does nothing while a load is pending or without a URL, so repeated calls never start a
        // second request.
        if (req != null || url == null) return;

        // Clearing the old bitmap lets setDefaultImage below swap in the default image while the
        // fetch runs.
        bitmap = null;
        // unless forced, try the memory cache first
        if (!force) {
        	bitmap = ImageCache.instance().get(url);
        	// A recycled cached bitmap is treated as missing, as in setUrl.
        	if (bitmap != null && bitmap.isRecycled()) bitmap = null;
        }
        if (null != bitmap) {
            setImageBitmap(bitmap);
            // Exceptions from the listener are swallowed so they cannot break the view update.
            try {
				if (onAsyncImgListener != null) {
					onAsyncImgListener.onAsyncImageLoadSuccess();
				}
			} catch (Exception e) {
			}
        } else {
        	setDefaultImage();
        	// The request uses the current URL, processor, size and autoScaleSave; its result
        	// arrives in onImageRequestEnded.
        	req = new ImageRequest(url, this, imgProcessor, width, height);
        	req.setAutoScaleSave(autoScaleSave);
        	req.load();
        }
		
	}
    
    public boolean isAutoScaleSave() {
		return autoScaleSave;
	}

	public void setAutoScaleSave(boolean autoScaleSave) {
		this.autoScaleSave = autoScaleSave;
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void stopLoading() {
        if (req != null) {
            req.cancel();
            req = null;
        }
    }

    public void setUrl(String newurl) {
        // Work is done only when nothing is shown yet, the new URL is null, or the URL changed;
        // calling setUrl("a") again after "a" has loaded changes nothing.
        if (bitmap == null || newurl == null || (newurl!=null && !newurl.equals(url))) {
	        // Disconnect the view from any previously loading urls.
	        stopLoading();
	
	        // Update the url so we can optionally reload
	        // an image later if needed.
	        url = newurl;
	
	        // A null or empty URL drops the current image and shows the default.
	        if (TextUtils.isEmpty(url)) {
	            bitmap = null;
	            setDefaultImage();
	            return;
	        } else {
	            bitmap = ImageCache.instance().get(url);
	            if (bitmap == null || bitmap.isRecycled()) {
	            		// stopLoading has just cleared req, so reload goes on to start a fetch.
	            		reload();
	            		return;
	            }
        	setImageBitmap(bitmap);
        	try {
				if (onAsyncImgListener != null) {
					onAsyncImgListener.onAsyncImageLoadSuccess();
				}
			} catch (Exception e) {
			}
	        }
        }
    }
    
    /**
     * 检查磁盘缓存中是否有该 url 的图片，缓存名为 url 的 Md5值
     */
	public boolean checkDiskCache(String newurl) {
		return ImageCache.checkDiskCache(SimpleChiper
				.encodeAsMd5(newurl));
	}
    
    /**
     * Like setUrl, but on a memory cache miss it blocks the calling thread on a disk read instead
     * of fetching, and no listener is notified.
     */
    public void setUrlSyncForDiskLoad(String newurl) {
        if (bitmap == null || newurl == null || (newurl!=null && !newurl.equals(url))) {
	        // Disconnect the view from any previously loading urls.
	        stopLoading();
	
	        // Update the url so we can optionally reload
	        // an image later if needed.
	        url = newurl;
	
	        if (TextUtils.isEmpty(url)) {
	            bitmap = null;
	            setDefaultImage();
	            return;
	        } else {
	            bitmap = ImageCache.instance().get(url);
	            if (bitmap == null || bitmap.isRecycled()) {
	            	// not in memory: load synchronously from the disk cache
	            	bitmap = null;
	            	setDefaultImage();
	            	bitmap = ImageCache.loadFromDiskCache(SimpleChiper.encodeAsMd5(newurl), width, height);
	            	// The disk result is scaled to width and height before it is shown.
	            	bitmap = BitmapUtils.createScaledBitmap(bitmap, width, height, true);
	            	setImageBitmap(bitmap);
	        		return;
	            }
	        	setImageBitmap(bitmap);
	        }
        }
    }
    
    public void setDefaultImageResource(int resId) {
        defaultResId = resId;
        setDefaultImage();
    }
    
    public void setImageProcessor(ImageProcessor imageProcessor) {
		this.imgProcessor = imageProcessor;
	}
    
    private void setDefaultImage() {
        // Only change if we don't already have a bitmap.
        if (null == bitmap) {
        	setImageResource(defaultResId);
        }
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // we only save the URL to the state - we don't save the options
        savedState.savedUrl = url;
        return savedState;
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setUrl(savedState.savedUrl);
    }

	@Override
	public void onImageRequestStarted(ImageRequest request) {
	}
	
	@Override
	public void onImageRequestFailed(ImageRequest request, Throwable throwable) {
		// The load is over, so a later reload may try again.
		req = null;
	}
	
	@Override
	public void onImageRequestEnded(ImageRequest request, Bitmap image) {
		// Clearing req first makes isLoaded true and allows a later reload.
		req = null;
		bitmap = image;
		setImageBitmap(bitmap);
		try {
			if (onAsyncImgListener != null) {
				onAsyncImgListener.onAsyncImageLoadSuccess();
			}
		} catch (Exception e) {
		}
		// Called only after a completed fetch, not for memory cache hits, unlike
		// onAsyncImgListener.
		if (onLoadSuccessListener != null) {
			onLoadSuccessListener.onLoadSuccess(url);
		}
	}

	/**
	 * Nothing to do: stopLoading, the caller of cancel, has already cleared req.
	 */
	@Override
	public void onImageRequestCancelled(ImageRequest request) {
	}

    /**
     * Parcels the super state plus the URL; the Parcel constructor must read fields in the order
     * writeToParcel writes them.
     */
    public static class SavedState extends View.BaseSavedState {
        private String savedUrl;
        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            savedUrl = in.readString();
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(savedUrl);
        }

        /**
         * Required by Parcelable so the framework can rebuild the saved state.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

	public interface OnLoadSuccessListener {
		public void onLoadSuccess(String url);
	}

	public OnLoadSuccessListener getOnLoadSuccessListener() {
		return onLoadSuccessListener;
	}

	public void setOnLoadSuccessListener(
			OnLoadSuccessListener onLoadSuccessListener) {
		this.onLoadSuccessListener = onLoadSuccessListener;
	}
    
}
