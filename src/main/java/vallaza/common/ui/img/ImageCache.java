package vallaza.common.ui.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Pictures by url in memory (instance()), and as files in the disk cache folder set by
 * setDiskCacheEnable, named by the MD5 of the url.
 */
public class ImageCache {
	private static final ImageCache instance = new ImageCache();

	private static String diskCacheDir;

	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static ImageCache instance() {
		return instance;
	}

	public synchronized Bitmap get(String url) {
		return cache.get(url);
	}

	public synchronized void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	/**
	 * Drops every picture held in memory.
	 */
	public synchronized void flush() {
		cache.clear();
	}

	/**
	 * Turns on the disk cache in the given folder.
	 */
	public static void setDiskCacheEnable(String dir) {
		diskCacheDir = dir;
	}

	public static boolean checkDiskCache(String name) {
		return diskCacheDir != null && name != null && new File(diskCacheDir, name).exists();
	}

	/**
	 * Writes the picture as PNG under the name; does nothing while the disk cache is off.
	 */
	public static void saveInDiskCache(String name, Bitmap bitmap) {
		if (diskCacheDir == null || name == null || bitmap == null) {
			return;
		}
		File dir = new File(diskCacheDir);
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Decodes the named picture, halving its size while it stays at least w x h; null when absent.
	 */
	public static Bitmap loadFromDiskCache(String name, int w, int h) {
		if (!checkDiskCache(name)) {
			return null;
		}
		String path = new File(diskCacheDir, name).getPath();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (w > 0 && h > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, opts);
	}
}
