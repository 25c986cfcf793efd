/*
 * Tests which URL DqdpRequestAwareAuthenticationSuccessHandler redirects to after a login, and
 * what it stores in the session. The succeed helper builds a fresh POST to the login URL under
 * context path /dqdp, encodes each parameter the way the client is expected to, and returns the
 * redirect. All requests in a test share one MockHttpSession, so a request saved before login, or
 * a view stored by an earlier call, stays visible to later calls.
 */
package cn.com.do1.dqdp.core;

import static org.junit.Assert.*;

import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;

/** The view and target parameters of the login's success handler. */
public class DqdpRequestAwareAuthenticationSuccessHandlerTest {
	private final DqdpRequestAwareAuthenticationSuccessHandler handler = new DqdpRequestAwareAuthenticationSuccessHandler();
	private MockHttpServletRequest request;
	/**
	 * Shared by every request in one test; JUnit makes a new instance per test, so each test
	 * starts with an empty session.
	 */
	private final MockHttpSession session = new MockHttpSession();

	private String succeed(String... params) throws Exception {
		// Relative to the context path, so the default redirect comes out as
		// /dqdp/login_result_success.jsp.
		handler.setDefaultTargetUrl("/login_result_success.jsp");
		request = new MockHttpServletRequest("POST", "/dqdp/j_spring_security_check");
		request.setContextPath("/dqdp");
		request.setSession(session);
		for (int i = 0; i < params.length; i += 2) {
			// Each value is URL-encoded in UTF-8, then Base64-encoded, so the handler must undo
			// both. For example, "/index.jsp" becomes "%2Findex.jsp" before Base64, and a space in
			// "/a b|" becomes "+".
			request.addParameter(params[i], Base64.encodeBase64String(URLEncoder.encode(params[i + 1], "utf-8").getBytes()));
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		handler.onAuthenticationSuccess(request, response, null);
		return response.getRedirectedUrl();
	}

	private Object view() {
		// The session attribute where the handler keeps the decoded view parameter.
		return request.getSession().getAttribute("AUTH_SUCCESS_GOTO_URL_VIEW");
	}

	@Test
	public void viewIsKeptInTheSessionAndWinsOverTarget() throws Exception {
		// When a view is given, the redirect still goes to the default page and the target is
		// ignored; the view only lands in the session.
		assertEquals("/dqdp/login_result_success.jsp", succeed("view", "/home.jsp?tab=1", "target", "/index.jsp"));
		assertEquals("/home.jsp?tab=1", view());
	}

	@Test
	public void onlyLocalTargetsAreFollowed() throws Exception {
		assertEquals("/dqdp/index.jsp", succeed("target", "/index.jsp"));
		assertNull(view());
		// The absolute URL is followed as given because its host matches the mock request's server
		// name, localhost, ignoring case and port.
		assertEquals("http://LOCALHOST:9090/x", succeed("target", "http://LOCALHOST:9090/x"));
		// A foreign host, a protocol-relative URL, a javascript: scheme, and a path with a space
		// or a pipe all fall back to the default page.
		assertEquals("/dqdp/login_result_success.jsp", succeed("target", "http://evil.example.com/x"));
		assertEquals("/dqdp/login_result_success.jsp", succeed("target", "//evil.example.com/x"));
		assertEquals("/dqdp/login_result_success.jsp", succeed("target", "javascript:alert(1)"));
		assertEquals("/dqdp/login_result_success.jsp", succeed("target", "/a b|"));
	}

	@Test
	public void localTargetGoesBeforeASavedRequest() throws Exception {
		MockHttpServletRequest page = new MockHttpServletRequest("GET", "/dqdp/page.jsp");
		page.setSession(session);
		// Saves a GET for page.jsp in the shared session, which would otherwise be the usual place
		// to return to after login.
		new HttpSessionRequestCache().saveRequest(page, new MockHttpServletResponse());
		assertEquals("/dqdp/index.jsp", succeed("target", "/index.jsp"));
	}

	@Test
	public void alwaysUsingTheDefaultTargetIgnoresBoth() throws Exception {
		// With this flag both parameters are dropped: the default is used and no view is stored.
		handler.setAlwaysUseDefaultTargetUrl(true);
		assertEquals("/dqdp/login_result_success.jsp", succeed("target", "/index.jsp", "view", "/home.jsp"));
		assertNull(view());
	}
}
