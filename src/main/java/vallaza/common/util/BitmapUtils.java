package vallaza.common.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

	/**
	 * The bitmap scaled to w x h; null in, null out.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int w, int h, boolean filter) {
		if (src == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(src, w, h, filter);
	}
}
