/*
 * Extension hooks that LoginFilter calls on each registered processor around the username and
 * password check. An AuthenticationException thrown from preProcess or afterProcess aborts the
 * login.
 */
package cn.com.do1.dqdp.core.permission;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

public interface ILoginProcesser {

	/**
	 * 用户名密码校验前的操作处理
	 */
	public void preProcess(HttpServletRequest req, HttpServletResponse resp)
			throws AuthenticationException;

	/**
	 * 用户名密码校验后的操作处理
	 */
	public void afterProcess(HttpServletRequest req, HttpServletResponse resp,
			Authentication authResult) throws AuthenticationException;

	/**
	 * When the credential check itself fails, LoginFilter calls this twice: first with the
	 * original exception, then with the replacing BadCredentialsException.
	 */
	public void exceptionProcess(HttpServletRequest req,
			HttpServletResponse resp, Throwable exception);

		
	}
