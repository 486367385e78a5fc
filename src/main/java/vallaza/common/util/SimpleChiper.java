package vallaza.common.util;

import java.security.MessageDigest;

/**
 * Digest helpers.
 */
public class SimpleChiper {

	/**
	 * Lower-case hex MD5 of the UTF-8 text; null when the digest cannot be made.
	 */
	public static String encodeAsMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
