/*
 * Tests the user helpers of DqdpAppContext against Spring Security's thread-bound
 * SecurityContextHolder and a mock session. Each test sets an Authentication or a session
 * attribute, calls a static helper, and checks whether the same UserDetails object comes back. The
 * context is cleared after every test, so no authentication carries over from one test method to
 * the next.
 */
package cn.com.do1.dqdp.core;

import static org.junit.Assert.*;

import cn.com.do1.dqdp.ClassRootLoader;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.switchuser.SwitchUserGrantedAuthority;

/** The user helpers of DqdpAppContext. */
public class DqdpAppContextTest {
	/**
	 * Holds exactly the authorities A and B, so an AND check over A and C fails while an OR check
	 * over C and B passes.
	 */
	private final UserDetails admin = User.withUsername("admin").password("x").authorities("A", "B").build();

	@BeforeClass
	public static void classRoot() {
		// Runs once before any test, pointing ClassRootLoader at its own directory under target.
		ClassRootLoader.install(new File("target/login-root"));
	}

	@After
	public void clear() {
		// SecurityContextHolder keeps its context per thread, and JUnit runs the tests on one
		// thread, so without this an authentication set in one test would leak into the next.
		SecurityContextHolder.clearContext();
	}

	@Test
	public void permissionChecks() {
		assertTrue(DqdpAppContext.checkPermissionAND(admin, "A", "B"));
		assertFalse(DqdpAppContext.checkPermissionAND(admin, "A", "C"));
		// An empty code list counts as all granted for AND.
		assertTrue(DqdpAppContext.checkPermissionAND(admin));
		assertTrue(DqdpAppContext.checkPermissionOR(admin, "C", "B"));
		assertFalse(DqdpAppContext.checkPermissionOR(admin, "C"));
		// With OR, an empty code list grants nothing to a real user.
		assertFalse(DqdpAppContext.checkPermissionOR(admin));
		// no user: only an empty list passes
		assertFalse(DqdpAppContext.checkPermissionAND(null, "A"));
		assertFalse(DqdpAppContext.checkPermissionOR(null, "A"));
		// With no user, the empty OR list is expected to pass, the reverse of the user case on the
		// line that checks OR for admin with no codes.
		assertTrue(DqdpAppContext.checkPermissionOR(null));
	}

	@Test
	public void currentUserFromTheContextAndFromTheSession() {
		assertNull(DqdpAppContext.getCurrentUser());
		// The principal is the UserDetails itself, so getCurrentUser is expected to return that
		// very instance.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		assertSame(admin, DqdpAppContext.getCurrentUser());
		// The principal here is the plain string "admin", not a UserDetails, so the helper is
		// expected to give null rather than fail.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", null));
		assertNull(DqdpAppContext.getCurrentUser());

		MockHttpServletRequest request = new MockHttpServletRequest();
		assertNull(DqdpAppContext.getCurrentUser(request));
		// The session key the helper reads; only a UserDetails stored under it counts, as the next
		// check with a String shows.
		request.getSession().setAttribute("_dqdp_user_session", admin);
		assertSame(admin, DqdpAppContext.getCurrentUser(request));
		request.getSession().setAttribute("_dqdp_user_session", "admin");
		assertNull(DqdpAppContext.getCurrentUser(request));
	}

	@Test
	public void switchedUserIsTheSourceOfTheSwitch() {
		Authentication original = new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities());
		UserDetails other = User.withUsername("other").password("x").authorities("A").build();
		// Only the SwitchUserGrantedAuthority among the authorities carries the original
		// authentication; findSwitchedUser is expected to return that source's principal.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(other, null, Arrays.<GrantedAuthority>asList(
				new SimpleGrantedAuthority("A"), new SwitchUserGrantedAuthority("ROLE_PREVIOUS_ADMINISTRATOR", original))));
		assertSame(admin, DqdpAppContext.findSwitchedUser());
		SecurityContextHolder.getContext().setAuthentication(original);
		// The original authentication has no switch authority, so there is no switched user.
		assertNull(DqdpAppContext.findSwitchedUser());
	}
}
