/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.util.web;

import javax.servlet.http.HttpServletRequest;

public class WebUtil {
	/** The request parameter, or the default when it is missing or empty. */
	public static String getParm(HttpServletRequest request, String name, String defaultValue) {
		String value = request.getParameter(name);
		return value == null || value.length() == 0 ? defaultValue : value;
	}
}
