/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.spring;

/** Plain stand-in: no decoder is written, so values come back as they are. */
public class SecretPropertyPlaceholderConfigurer {
	public static String decrypt(String name, String value) {
		return value;
	}
}
