/*
 * Copies the current user from DqdpAppContext into the session attribute _dqdp_user_session when
 * the request is for the login success page. Every request, matching or not, then continues down
 * the chain.
 */
package cn.com.do1.dqdp.core.permission;

import cn.com.do1.dqdp.core.DqdpAppContext;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 登陆成功后，将用户信息写入到session中
 */
public class DqdpSessionFilter extends OncePerRequestFilter {

	protected void doFilterInternal(HttpServletRequest request,
			HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		if (request.getRequestURI().indexOf("login_result_success.jsp") > 0) {
			HttpSession session=request.getSession();
			// With no current user, any existing session value is left as it is rather than
			// cleared.
			if(DqdpAppContext.getCurrentUser()!=null){
				session.setAttribute("_dqdp_user_session", DqdpAppContext.getCurrentUser());
			}
		}
		filterChain.doFilter(request, response);
	}
}
