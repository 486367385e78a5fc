/*
 * Sends one HTTP request per call on the worker thread that QueuedBaseNetworker runs, building a
 * fresh DefaultHttpClient each time. syncSend copies the request's reqCode and requestBean into
 * the response, executes the request and turns the outcome into a status code: 404 when the
 * context is gone, 500 when executing or reading the body fails, otherwise the server's own
 * status. Cookies pass through the listener, which fills the store before the request and gets the
 * store's cookies back afterwards. The connection manager is shut down at the end of every call,
 * so no connection is kept between requests.
 */
package vallaza.common.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import vallaza.common.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class ApacheClientHttpNetworker extends QueuedBaseNetworker {

	public final static String DEFAULT_CHARSET = "UTF-8";
	
	public final static HttpVersion DEFAULT_HTTP_VERSION = HttpVersion.HTTP_1_1;

	/**
	 * Milliseconds, as HttpConnectionParams expects: 10 seconds to connect, and 6 seconds (below)
	 * as the socket read timeout.
	 */
	public final static int DEFAULT_CONNECTION_TIMEOUT = 10000;

	public final static int DEFAULT_REQUEST_TIMEOUT = 6000;
	
	/**
	 * Port used by setProxy for the APN proxy host.
	 */
	public final static int DEFAULT_PROXY_PORT = 80;

	/**
	 * Passed to setUseExpectContinue, so requests are sent without an Expect: 100-continue
	 * handshake.
	 */
	public final static boolean DEFAULT_ON_EXCEPTION_CONTINUE = false;
	
	/**
	 * Holds the application context. Once it has been cleared it is set to null, and from then on
	 * every syncSend answers 404 without touching the network.
	 */
	private WeakReference<Context> ctxRef;
	
	public ApacheClientHttpNetworker(Context ctx) {
        //防止内存泄漏，context使用弱引用，成员变量共享context时，使用ApplicationContext
		ctxRef = new WeakReference<Context>(ctx.getApplicationContext());
	}
	
	@Override
	protected ResponceWrapper syncSend(RequestWrapper req) {
		// The response always carries the request's reqCode and requestBean, even on failure, so
		// the listener can match it to its request.
		ResponceWrapper resp = new ResponceWrapper();
		resp.requestBean = req.requestBean;
		resp.reqCode = req.reqCode;
		if (ctxRef == null) {
			resp.respCode = HttpStatus.SC_NOT_FOUND;
		} else {
			Context ctx = ctxRef.get();
			// The context has been collected, so no request is made.
			if (ctx == null) {
				ctxRef.clear();
				ctxRef = null;
				resp.respCode = HttpStatus.SC_NOT_FOUND;
			} else {	

				// A new client per request means no connection or cookie state carries over
				// between requests except what the listener supplies.
				DefaultHttpClient httpClient = createHttpClient(ctx);
				// Cookies are supplied by the listener on each request. Without a listener the
				// client keeps its own default store. The listener is read once, as another thread
				// may clear it meanwhile.
				ResponceListener listener = this.listener;
				if (listener != null) {
					BasicCookieStore cookieStore = new BasicCookieStore();
					listener.onShouldSetCookie(cookieStore);
					httpClient.setCookieStore(cookieStore);
				}
				HttpResponse httpResp;
				try {
					httpResp = httpClient.execute(req.req);
				} catch (Exception e) {
					Log.e("fengyp-driver", "ApacheClientNetworker: httpClient.execute err = " + e);
					resp.respCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;
					if (httpClient != null) {
						try {
							httpClient.getConnectionManager().shutdown();
						} catch (Exception ex) { // ignored
						}
					}
					return resp;
				}
				// The server's status is kept as it is, including 4xx and 5xx codes; only a failed
				// body read below replaces it.
				resp.respCode = httpResp.getStatusLine().getStatusCode();
				try {
					resp.respBody = EntityUtils.toString(httpResp.getEntity());
				} catch (Exception e) {
					// A body that cannot be read is reported as 500 with a null body, whatever
					// status the server sent.
					resp.respCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;
					resp.respBody = null;
				}

				// This is the listener's store when there is a listener, now holding any cookies
				// the server set during the request.
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				if (cookies != null && listener != null) {
					listener.onShouldSaveCookie(cookies);
				}
								
				if (httpClient != null) {
					try {
						httpClient.getConnectionManager().shutdown();
					} catch (Exception ex) { // ignored
					}
				}
			}
		}
		return resp;
	}
	
	/**
	 * Every client gets the same HTTP/1.1, UTF-8 and timeout settings; no proxy is set here.
	 */
	protected static DefaultHttpClient createHttpClient(Context ctx) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, DEFAULT_HTTP_VERSION);
		HttpProtocolParams.setContentCharset(params, DEFAULT_CHARSET);
		HttpProtocolParams.setUseExpectContinue(params, DEFAULT_ON_EXCEPTION_CONTINUE);
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_REQUEST_TIMEOUT);
		return new DefaultHttpClient(params);
		
	}
	
	@SuppressWarnings("unused")
	protected final static void setProxy(Context ctx, HttpParams params) {
		// A proxy is used only when Wi-Fi is not active and the APN reports a non-empty proxy
		// host, which is then always reached on port 80.
		if (!CommonUtils.isWifiActive(ctx)) {
			String proxyHost = CommonUtils.queryAPNProxyHost(ctx);
			if (!TextUtils.isEmpty(proxyHost)) {
				HttpHost proxy = new HttpHost(proxyHost, DEFAULT_PROXY_PORT);
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
	}
	
}
