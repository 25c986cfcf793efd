/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.util;

import java.security.SecureRandom;

public class RandomUtil {
	private static final SecureRandom random = new SecureRandom();

	/** A random number from 0 up to, not including, bound. */
	public static int getNum(int bound) {
		return random.nextInt(bound);
	}
}
