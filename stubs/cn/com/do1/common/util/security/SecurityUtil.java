/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.util.security;

import org.apache.commons.codec.digest.DigestUtils;

public class SecurityUtil {
	/** The MD5 digest of the UTF-8 bytes, in lower-case hex. */
	public static String getMD5String(String text) {
		return DigestUtils.md5Hex(text);
	}
}
