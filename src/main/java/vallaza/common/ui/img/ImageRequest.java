package vallaza.common.ui.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import vallaza.common.util.BitmapUtils;
import vallaza.common.util.SimpleChiper;

/**
 * Loads one picture off the main thread: memory cache, then disk cache, then the url. The result
 * goes into the caches and is reported to the callback on the main thread; after cancel() only
 * the cancel itself is reported.
 */
public class ImageRequest {

	public interface ImageRequestCallback {
		void onImageRequestStarted(ImageRequest request);

		void onImageRequestFailed(ImageRequest request, Throwable throwable);

		void onImageRequestEnded(ImageRequest request, Bitmap image);

		void onImageRequestCancelled(ImageRequest request);
	}

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final String url;
	private final ImageRequestCallback callback;
	private final int width;
	private final int height;
	private boolean autoScaleSave;
	private volatile boolean cancelled;

	public ImageRequest(String url, ImageRequestCallback callback, ImageProcessor processor, int width, int height) {
		this.url = url;
		this.callback = callback;
		this.width = width;
		this.height = height;
	}

	/**
	 * Scale the picture to the requested size before it is cached and shown.
	 */
	public void setAutoScaleSave(boolean autoScaleSave) {
		this.autoScaleSave = autoScaleSave;
	}

	public void load() {
		report(new Runnable() {
			public void run() {
				callback.onImageRequestStarted(ImageRequest.this);
			}
		});
		new Thread() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = fetch();
					report(new Runnable() {
						public void run() {
							callback.onImageRequestEnded(ImageRequest.this, bitmap);
						}
					});
				} catch (final Throwable t) {
					report(new Runnable() {
						public void run() {
							callback.onImageRequestFailed(ImageRequest.this, t);
						}
					});
				}
			}
		}.start();
	}

	public void cancel() {
		if (cancelled) {
			return;
		}
		cancelled = true;
		mainHandler.post(new Runnable() {
			public void run() {
				callback.onImageRequestCancelled(ImageRequest.this);
			}
		});
	}

	private Bitmap fetch() throws IOException {
		Bitmap bitmap = ImageCache.instance().get(url);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		String name = SimpleChiper.encodeAsMd5(url);
		bitmap = ImageCache.loadFromDiskCache(name, width, height);
		boolean fromNet = bitmap == null;
		if (fromNet) {
			InputStream in = new URL(url).openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bitmap == null) {
				throw new IOException("not a picture: " + url);
			}
		}
		if (autoScaleSave && width > 0 && height > 0) {
			bitmap = BitmapUtils.createScaledBitmap(bitmap, width, height, true);
		}
		ImageCache.instance().put(url, bitmap);
		if (fromNet) {
			ImageCache.saveInDiskCache(name, bitmap);
		}
		return bitmap;
	}

	/**
	 * Runs the report on the main thread unless the request was cancelled by then.
	 */
	private void report(final Runnable r) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}
}
