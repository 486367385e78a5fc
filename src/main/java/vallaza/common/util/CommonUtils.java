package vallaza.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small helpers for text, the WeChat pay signature and the network state.
 */
public class CommonUtils {

	/**
	 * 商户API密钥
	 */
	public static final String WEIXIN_PAY_KEY = "YOUR_WEIXIN_PAY_KEY";

	/**
	 * Turns each \\uXXXX escape into its character and keeps the rest of the text.
	 */
	public static String decodeUnicode(String s) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '\\' && i + 6 <= s.length() && s.charAt(i + 1) == 'u') {
				try {
					sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * Sign of a WeChat pay request: upper-case hex MD5 of the parameters sorted by name, followed
	 * by the merchant key.
	 */
	public static String signForWeixinPay(String appId, String partnerId, String prepayId, String nonceStr,
			String timeStamp, String packageValue) {
		String s = "appid=" + appId + "&noncestr=" + nonceStr + "&package=" + packageValue
				+ "&partnerid=" + partnerId + "&prepayid=" + prepayId + "&timestamp=" + timeStamp
				+ "&key=" + WEIXIN_PAY_KEY;
		return SimpleChiper.encodeAsMd5(s).toUpperCase();
	}

	public static boolean isWifiActive(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The system's proxy host, or null when none is set.
	 */
	public static String queryAPNProxyHost(Context ctx) {
		return System.getProperty("http.proxyHost");
	}
}
