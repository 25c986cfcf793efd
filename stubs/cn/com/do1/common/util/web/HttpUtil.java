/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.util.web;

import javax.servlet.http.HttpServletRequest;

public class HttpUtil {
	/** True when the request says it comes from XMLHttpRequest. */
	public static boolean isAjaxRequest(HttpServletRequest request) {
		return "XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With"));
	}
}
