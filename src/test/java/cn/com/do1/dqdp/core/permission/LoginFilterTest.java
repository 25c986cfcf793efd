/*
 * Drives a login through the filter order of the example's security.xml: DqdpSecurityFilter,
 * LoginFilter and DqdpSessionFilter, ending in an empty servlet. LoginFilter gets a real
 * ProviderManager over in-memory users and the platform's success handler, and a registered
 * ILoginProcesser records each hook call in a static list. The tests then check the redirect or
 * JSON answer, the recorded hooks, the session attributes, and the last result logged by
 * LogEvenMgr.
 */
package cn.com.do1.dqdp.core.permission;

import static org.junit.Assert.*;

import cn.com.do1.common.framebase.dqdp.LogEvenMgr;
import cn.com.do1.dqdp.ClassRootLoader;
import cn.com.do1.dqdp.core.DqdpAppContext;
import cn.com.do1.dqdp.core.DqdpRequestAwareAuthenticationSuccessHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;

/** Login through the filters as security.xml of the example chains them, with a registered ILoginProcesser. */
public class LoginFilterTest {
	private static final String SUCCESS = "/dqdp/login_result_success.jsp", FAIL = "/dqdp/login_result_fail.jsp";
	/**
	 * Static because LoginFilter creates Recorder from its class; cleared in setUp before each
	 * test.
	 */
	static final List<String> calls = new ArrayList<String>();
	/**
	 * When set, preProcess throws it so the login is refused before any credential check.
	 */
	static AuthenticationException preFailure;

	public static class Recorder implements ILoginProcesser {
		public void preProcess(HttpServletRequest req, HttpServletResponse resp) {
			calls.add("pre");
			if (preFailure != null) {
				throw preFailure;
			}
		}

		public void afterProcess(HttpServletRequest req, HttpServletResponse resp, Authentication authResult) {
			calls.add("after " + authResult.getName());
		}

		public void exceptionProcess(HttpServletRequest req, HttpServletResponse resp, Throwable exception) {
			calls.add(exception.getClass().getSimpleName());
		}
	}

	private final LoginFilter loginFilter = new LoginFilter();
	private MockHttpServletRequest request;

	@BeforeClass
	public static void register() throws Exception {
		ClassRootLoader.install(new File("target/login-root"));
		GenericApplicationContext spring = new GenericApplicationContext();
		spring.refresh();
		DqdpAppContext.setSpringContext(spring);
		// Registered through a separate instance; the field loginFilter is expected to see the
		// same processer.
		new LoginFilter().reg("recorder", Recorder.class);
	}

	@Before
	public void setUp() {
		DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
		provider.setUserDetailsService(new InMemoryUserDetailsManager(
				User.withUsername("admin").password("{noop}admin").roles("ADMIN").build(),
				User.withUsername("locked").password("{noop}admin").roles("ADMIN").accountLocked(true).build()));
		loginFilter.setAuthenticationManager(new ProviderManager(provider));
		// Matched against the path after the context path, which newRequest sets up.
		loginFilter.setFilterProcessesUrl("/j_spring_security_check");
		DqdpRequestAwareAuthenticationSuccessHandler success = new DqdpRequestAwareAuthenticationSuccessHandler();
		success.setDefaultTargetUrl("/login_result_success.jsp");
		loginFilter.setAuthenticationSuccessHandler(success);
		loginFilter.setAuthenticationFailureHandler(new SimpleUrlAuthenticationFailureHandler("/login_result_fail.jsp"));
		newRequest("POST");
		calls.clear();
		preFailure = null;
		SecurityContextHolder.clearContext();
	}

	private MockHttpServletRequest newRequest(String method) {
		request = new MockHttpServletRequest(method, "/dqdp/j_spring_security_check");
		// Context and servlet path must both be set, or the request would not match the processes
		// URL.
		request.setContextPath("/dqdp");
		request.setServletPath("/j_spring_security_check");
		return request;
	}

	private MockHttpServletResponse login(String... params) throws Exception {
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// MockFilterChain runs the filters in this order and ends in the servlet, which does
		// nothing.
		new MockFilterChain(new HttpServlet() {}, new DqdpSecurityFilter(), loginFilter, new DqdpSessionFilter()).doFilter(request, response);
		return response;
	}

	private Object session(String name) {
		return request.getSession().getAttribute(name);
	}

	private String loggedResult() {
		List<Map<String, Object>> log = LogEvenMgr.getInstance().getStack();
		// The newest entry is last in the stack; its operationResult is "0" on success and an
		// error code on failure.
		return (String) log.get(log.size() - 1).get("operationResult");
	}

	@Test
	public void formLoginRunsTheHooksAndKeepsTheUserInTheSession() throws Exception {
		assertEquals(SUCCESS, login("username", "admin", "password", "admin").getRedirectedUrl());
		// preProcess runs before the check and afterProcess after it, with the authenticated name.
		assertEquals(Arrays.asList("pre", "after admin"), calls);
		assertEquals("admin", ((UserDetails) session("_dqdp_user_session")).getUsername());
		assertEquals("admin", session("SPRING_SECURITY_LAST_USERNAME"));
		assertEquals("0", loggedResult());
	}

	@Test
	public void ajaxLoginIsAnsweredAsJson() throws Exception {
		request.addHeader("X-Requested-With", "XMLHttpRequest");
		MockHttpServletResponse response = login("username", "admin", "password", "admin");
		JSONObject json = JSONObject.fromObject(response.getContentAsString());
		assertNull(response.getRedirectedUrl());
		assertEquals("0", json.getString("code"));
		assertEquals(session("_dqdp_session_key"), json.getJSONObject("data").get("userKey"));
		assertEquals("admin", ((UserDetails) session("_dqdp_user_session")).getUsername());

		setUp();
		request.addHeader("X-Requested-With", "XMLHttpRequest");
		json = JSONObject.fromObject(login("username", "admin", "password", "wrong").getContentAsString());
		// A wrong password over AJAX gives the same 800000002 code the filter test expects for the
		// fail page.
		assertEquals("800000002", json.getString("code"));
	}

	@Test
	public void everyFailureIsReportedAsBadCredentials() throws Exception {
		assertEquals(FAIL, login("username", "admin", "password", "wrong").getRedirectedUrl());
		// exceptionProcess is called twice: once with the provider's exception, then with the
		// BadCredentialsException reported in its place.
		assertEquals(Arrays.asList("pre", "BadCredentialsException", "BadCredentialsException"), calls);
		assertNull(session("_dqdp_user_session"));
		assertEquals("800000002", loggedResult());

		setUp();
		login("username", "locked", "password", "admin");
		assertEquals(Arrays.asList("pre", "LockedException", "BadCredentialsException"), calls);
		// The locked account's exception is stored as BadCredentialsException too, so a client
		// cannot tell a locked account from a wrong password.
		assertEquals(BadCredentialsException.class, session("SPRING_SECURITY_LAST_EXCEPTION").getClass());
	}

	@Test
	public void aFailingPreProcessSkipsTheCheck() throws Exception {
		preFailure = new BadCredentialsException("refused by the processer");
		assertEquals(FAIL, login("username", "admin", "password", "admin").getRedirectedUrl());
		// The check is skipped, so exceptionProcess sees only the processer's exception, once, and
		// that same object is stored.
		assertEquals(Arrays.asList("pre", "BadCredentialsException"), calls);
		assertSame(preFailure, session("SPRING_SECURITY_LAST_EXCEPTION"));
	}

	@Test
	public void requestAttributesWinOverTheForm() throws Exception {
		request.setAttribute("_dqdp_login_username", "admin");
		request.setAttribute("_dqdp_login_password", "admin");
		// The request attributes supply the credentials, so the wrong form values are ignored.
		assertEquals(SUCCESS, login("username", "nobody", "password", "wrong").getRedirectedUrl());
	}

	@Test
	public void getIsRefusedWhilePostOnlyHolds() throws Exception {
		request.setMethod("GET");
		assertEquals(FAIL, login("username", "admin", "password", "admin").getRedirectedUrl());
		// A GET fails with AuthenticationServiceException, which is then reported as bad
		// credentials.
		assertEquals(Arrays.asList("pre", "AuthenticationServiceException", "BadCredentialsException"), calls);
	}

	@Test
	public void withoutPostOnlyAGetTakesALoggedInUserToTheTargetButCarriesNoUsername() throws Exception {
		// With POST no longer required, the first login here succeeds and its session is reused
		// below.
		loginFilter.setPostOnly(false);
		login("username", "admin", "password", "admin");
		HttpSession session = request.getSession();
		newRequest("GET").setSession(session);
		// The target is Base64 only, without URL encoding; URL-decoding leaves "/home.jsp" as it
		// is, and the context path is added in front.
		assertEquals("/dqdp/home.jsp", login("target", Base64.encodeBase64String("/home.jsp".getBytes())).getRedirectedUrl());
		newRequest("GET").setSession(session);
		// In the same session, a GET carrying credentials is still expected to end on the fail
		// page.
		assertEquals(FAIL, login("username", "admin", "password", "admin").getRedirectedUrl());
	}
}
