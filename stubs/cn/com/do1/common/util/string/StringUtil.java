/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.util.string;

import org.apache.commons.lang3.StringUtils;

/** Also put into the code generator's templates as stringUtil. */
public class StringUtil {
	/** Upper case: "tb_user" gives "TB_USER". */
	public static String CnvBigChr(String str) {
		return str == null ? null : str.toUpperCase();
	}

	/** The first character in upper case: "userName" gives "UserName". */
	public static String bigFirstChar(String str) {
		return StringUtils.capitalize(str);
	}

	public static boolean hasText(String str) {
		return StringUtils.isNotBlank(str);
	}

	public static boolean isNullEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isInContainer(String[] container, String str) {
		return container != null && java.util.Arrays.asList(container).contains(str);
	}

	/** Replaces every occurrence of the literal text. */
	public static String replace(String str, String from, String to) {
		return StringUtils.replace(str, from, to);
	}

	/** Splits at the literal separator: ("1.2", ".") gives ["1", "2"]. */
	public static String[] splitString(String str, String separator) {
		return StringUtils.splitByWholeSeparator(str, separator);
	}

	/** Joins the parts with the separator. */
	public static String uniteArry(String[] parts, String separator) {
		return StringUtils.join(parts, separator);
	}
}
