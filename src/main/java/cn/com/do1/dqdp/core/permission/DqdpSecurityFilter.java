/*
 * Turns an AJAX login post to the Spring Security check URL from a redirect into a JSON reply;
 * other requests, and non-AJAX login posts, pass through unchanged. Before the chain runs, it
 * stores a random value in the session. The response is wrapped so any redirect the login handling
 * issues is captured rather than sent. The redirect target then picks a success, failure or
 * unrecognised-response result, written with BaseAction.doJsonOut.
 */
package cn.com.do1.dqdp.core.permission;

import cn.com.do1.common.framebase.struts.BaseAction;
import cn.com.do1.common.util.RandomUtil;
import cn.com.do1.common.util.web.HttpUtil;
import cn.com.do1.dqdp.core.DqdpAppContext;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Dqdp登陆的权限拦截器，Ajax登陆时将登陆结果的重定向转换为JSON输出
 * 
 */
public class DqdpSecurityFilter extends OncePerRequestFilter {

	private static final Logger logger = LoggerFactory.getLogger(DqdpSecurityFilter.class);

	protected void doFilterInternal(HttpServletRequest request,
			HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		// A match needs the marker after the first character of the URI, which holds for any path
		// that starts with "/".
		if (request.getRequestURI().indexOf("j_spring_security_check") > 0) {
			if (!HttpUtil.isAjaxRequest(request)) {
				filterChain.doFilter(request, response);
				return;
			}
			try {
				// A failure to set the key is only logged, so the login still runs and the later
				// userKey lookup returns whatever the session holds.
				request.getSession().setAttribute("_dqdp_session_key",
						RandomUtil.getNum(100000));
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			RedirectResponseWrapper redirectResponseWrapper = new RedirectResponseWrapper(
					response);
			// The chain writes into the wrapper, so a redirect issued downstream is recorded on it
			// for the checks below.
			filterChain.doFilter(request, redirectResponseWrapper);
			// With no captured redirect, nothing is written here and the response stays as the
			// chain left it.
			if (redirectResponseWrapper.getRedirect() != null) {
				String redirectURL = redirectResponseWrapper.getRedirect();
				BaseAction action = new BaseAction();
				response.setHeader("Content-Type", "text/json");
				// The page name is matched anywhere in the URL, so
				// ".../login_result_success.jsp?x=1" takes the success branch.
				if (redirectURL.contains("login_result_success.jsp")) {
					action.setActionResult(0,"登陆成功");
					// Returns the same random value stored before the chain ran.
					action.addJsonObj("userKey", request.getSession()
							.getAttribute("_dqdp_session_key"));
					action.addJsonObj("dqdp_csrf_token", request
							.getSession().getAttribute("dqdp_csrf_token"));
					// Writes the same session attribute that DqdpSessionFilter and LoginFilter
					// set.
					request.getSession().setAttribute("_dqdp_user_session",
							DqdpAppContext.getCurrentUser());
					action.doJsonOut(response);
					return;
				} else if (redirectURL.contains("login_result_fail.jsp")) {
					action.setActionResult(
							"800000002",
							"登陆失败");
					action.doJsonOut(response);
					return;
				} else {
					// The unmatched redirect URL is appended to the message so the client sees
					// where login tried to send it.
					action.setActionResult(
							"800000005",
							"无效的登录响应:" + redirectURL);
					action.doJsonOut(response);
				}
			}
		} else {
			filterChain.doFilter(request, response);
		}
	}
	
	
	/**
	 * Plain holder with two string properties, success and username.
	 */
	protected static class JsonFlag {
		String success;
		String username;

		public String getSuccess() {
			return success;
		}

		public void setSuccess(String success) {
			this.success = success;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}
	}
}
