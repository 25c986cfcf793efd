/*
 * Tests DqdpSecurityFilter, which turns the redirect at the end of an AJAX login into a JSON
 * answer, and DqdpSessionFilter, which copies the current user into the session on the success
 * page. The filter helper runs DqdpSecurityFilter over a chain that logs admin in and then
 * redirects or writes a page. setUp is called again inside tests to get a fresh request, response
 * and security context.
 */
package cn.com.do1.dqdp.core.permission;

import static org.junit.Assert.*;

import cn.com.do1.dqdp.ClassRootLoader;

import java.io.File;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;

/** DqdpSecurityFilter turning the login's redirect into JSON, and DqdpSessionFilter. */
public class DqdpSecurityFilterTest {
	private final UserDetails admin = User.withUsername("admin").password("x").roles("ADMIN").build();
	private MockHttpServletRequest request;
	private MockHttpServletResponse response;

	@BeforeClass
	public static void classRoot() {
		ClassRootLoader.install(new File("target/login-root"));
	}

	@Before
	public void setUp() {
		request = new MockHttpServletRequest("POST", "/dqdp/j_spring_security_check");
		// The AJAX marker; without it, the redirect passes through unchanged.
		request.addHeader("X-Requested-With", "XMLHttpRequest");
		response = new MockHttpServletResponse();
		SecurityContextHolder.clearContext();
	}

	/** Runs DqdpSecurityFilter over a chain that logs admin in and redirects to the given target (or writes "page"). */
	private MockHttpServletResponse filter(final String redirect) throws Exception {
		new DqdpSecurityFilter().doFilter(request, response, new FilterChain() {
			public void doFilter(javax.servlet.ServletRequest req, javax.servlet.ServletResponse res) throws java.io.IOException {
				SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
				if (redirect == null) {
					res.getWriter().write("page");
				} else {
					((HttpServletResponse) res).sendRedirect(redirect);
				}
			}
		});
		return response;
	}

	private JSONObject json() throws Exception {
		return JSONObject.fromObject(response.getContentAsString());
	}

	@Test
	public void ajaxLoginOutcomesBecomeJson() throws Exception {
		filter("/dqdp/login_result_success.jsp?x=1");
		assertEquals("0", json().getString("code"));
		// The userKey in the JSON must equal the session key the filter stored.
		assertEquals(request.getSession().getAttribute("_dqdp_session_key"), json().getJSONObject("data").get("userKey"));
		assertSame(admin, request.getSession().getAttribute("_dqdp_user_session"));
		assertTrue(response.getContentType().startsWith("text/json"));
		// The redirect is replaced by the JSON body, not added to it.
		assertNull(response.getRedirectedUrl());

		setUp();
		filter("/dqdp/login_result_fail.jsp");
		// The fail page maps to code 800000002, and no user is kept in the session.
		assertEquals("800000002", json().getString("code"));
		assertNull(request.getSession().getAttribute("_dqdp_user_session"));

		setUp();
		filter("/dqdp/elsewhere.jsp");
		assertEquals("800000005", json().getString("code"));
		// Any other redirect gets 800000005, with the target appended to the description after a
		// colon.
		assertTrue(json().getString("desc").endsWith(":/dqdp/elsewhere.jsp"));
	}

	@Test
	public void otherRequestsPassThrough() throws Exception {
		filter(null);
		// Without a redirect, the chain's output reaches the response untouched.
		assertEquals("page", response.getContentAsString());

		setUp();
		request.removeHeader("X-Requested-With");
		assertEquals("/dqdp/login_result_success.jsp", filter("/dqdp/login_result_success.jsp").getRedirectedUrl());

		setUp();
		request.setRequestURI("/dqdp/index.jsp");
		// On a URI other than the login check, the redirect is kept and no session is created.
		assertEquals("/dqdp/login_result_fail.jsp", filter("/dqdp/login_result_fail.jsp").getRedirectedUrl());
		assertNull(request.getSession(false));
	}

	@Test
	public void sessionFilterKeepsTheCurrentUserOnTheSuccessPage() throws Exception {
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		request.setRequestURI("/dqdp/index.jsp");
		new DqdpSessionFilter().doFilter(request, response, new MockFilterChain());
		// Off the success page, the filter does not create a session even with a logged-in user.
		assertNull(request.getSession(false));

		request = new MockHttpServletRequest("GET", "/dqdp/login_result_success.jsp");
		new DqdpSessionFilter().doFilter(request, response, new MockFilterChain());
		assertSame(admin, request.getSession().getAttribute("_dqdp_user_session"));

		// with no current user the session keeps what it holds
		SecurityContextHolder.clearContext();
		MockHttpSession session = (MockHttpSession) request.getSession();
		request = new MockHttpServletRequest("GET", "/dqdp/login_result_success.jsp");
		// Reuses the session holding admin so the check shows that an empty context does not
		// remove it.
		request.setSession(session);
		new DqdpSessionFilter().doFilter(request, response, new MockFilterChain());
		assertSame(admin, request.getSession().getAttribute("_dqdp_user_session"));
	}
}
