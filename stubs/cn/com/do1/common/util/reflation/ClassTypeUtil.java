/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.util.reflation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Records which class replaces a bean class. */
public class ClassTypeUtil {
	private static final Map<String, Class<?>> autoReplaceBeans = new ConcurrentHashMap<String, Class<?>>();

	public static void addAutoReplaceBean(String replacedClassName, Class<?> replacement) {
		autoReplaceBeans.put(replacedClassName, replacement);
	}

	/** The class that replaces the named one, or null. */
	public static Class<?> getAutoReplaceBean(String replacedClassName) {
		return autoReplaceBeans.get(replacedClassName);
	}
}
