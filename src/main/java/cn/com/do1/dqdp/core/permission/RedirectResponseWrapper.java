/*
 * Overrides only sendRedirect, which records the location and sends nothing; every other call
 * passes through to the wrapped response. A second redirect replaces the first target.
 */
package cn.com.do1.dqdp.core.permission;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps the target of sendRedirect instead of sending it, so a filter can answer in another form.
 */
public class RedirectResponseWrapper extends HttpServletResponseWrapper {
	private String redirect;

	public RedirectResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public void sendRedirect(String location) {
		this.redirect = location;
	}

	/**
	 * The target given to sendRedirect, or null when there was none.
	 */
	public String getRedirect() {
		return redirect;
	}
}
