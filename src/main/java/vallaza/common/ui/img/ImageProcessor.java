package vallaza.common.ui.img;

/**
 * A step for a loaded picture that AsyncImageView can hand to ImageRequest; the app sets none.
 */
public interface ImageProcessor {
}
