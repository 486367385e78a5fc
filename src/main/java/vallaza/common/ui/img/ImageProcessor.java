package vallaza.common.ui.img;

import android.graphics.Bitmap;

/**
 * Optional step that ImageRequest applies to a loaded picture before caching and showing it.
 */
public interface ImageProcessor {
	Bitmap processImage(Bitmap bitmap);
}
