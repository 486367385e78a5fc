/*
 * Callback run when AsyncImageView shows an image taken from its cache or fetched.
 */
package vallaza.common.ui;

public interface OnAsyncImgListener {
	public void onAsyncImageLoadSuccess();
}
