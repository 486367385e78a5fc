package vallaza.common.net;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * Contract for sending HTTP requests from a background thread, with responses and cookies handled
 * through a listener.
 */
public interface HttpPackageNetworker {
	/**
	 * Queues the request for sending on the working thread. Returns false if
	 * the request was rejected.
	 */
	public boolean sendPkg(RequestWrapper reqWrap);

	/**
	 * Starts the working thread. Pairs with QueuedBaseNetworker#stop().
	 */
	public void start();

	/**
	 * Stops the working thread. Pairs with QueuedBaseNetworker#start().
	 */
	public void stop();

	/**
	 * Every later request uses this listener for cookies and responses. With null there are no
	 * callbacks and no cookie handling.
	 */
	public void setResponceListener(ResponceListener listener);
	
	public interface ResponceListener {

		/**
		 * Called on the working thread, not the UI thread, with the responce
		 * of a sent request.
		 */
		public void onResponce(ResponceWrapper resp);

		/**
		 * Called on the working thread, not the UI thread. Fill the store with
		 * the cookies to send.
		 */
		public void onShouldSetCookie(BasicCookieStore cookieStore);

		/**
		 * Called on the working thread, not the UI thread, with the cookies
		 * held after the request.
		 */
		public void onShouldSaveCookie(List<Cookie> cookies);

	}

}
