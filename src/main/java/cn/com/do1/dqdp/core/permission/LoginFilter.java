/*
 * Spring Security's username and password filter extended with pluggable login processors, which
 * reg adds to a static map shared by every instance. attemptAuthentication clears the previous
 * attempt's session state, runs each processor's preProcess, checks credentials in
 * customAttemptAuthentication, then runs each afterProcess. The result goes to the login log
 * through LogEvenMgr, and on success the principal is stored in the session. Request attributes
 * can override the username and password read from the request.
 */
package cn.com.do1.dqdp.core.permission;

import cn.com.do1.common.annotation.reger.RegContainer;
import cn.com.do1.common.framebase.dqdp.IRegeContainer;
import cn.com.do1.common.framebase.dqdp.LogEvenMgr;
import cn.com.do1.common.util.DateUtil;
import cn.com.do1.common.util.web.WebUtil;
import cn.com.do1.dqdp.core.DqdpAppContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Dqdp登陆过滤器<br>
 * 登陆流程：继承自Spring的UsernamePasswordAuthenticationFilter
 * <p>如果需要修改登陆流程，请注册{@link ILoginProcesser}
 */
@RegContainer(ILoginProcesser.class)
public class LoginFilter extends UsernamePasswordAuthenticationFilter implements IRegeContainer{

	/**
	 * The map is a HashMap, so hooks run in no defined order, and registering the same name again
	 * replaces the earlier processor.
	 */
	static Map<String,ILoginProcesser> processerList = new HashMap<String,ILoginProcesser>();
	/**
	 * setPostOnly writes only this field, and customAttemptAuthentication reads only this field.
	 */
	private boolean postOnly = true;
	
	
	@Override
	public Authentication attemptAuthentication(HttpServletRequest request,
			HttpServletResponse response) throws AuthenticationException {
		logger.info("用户"+this.obtainUsername(request)+"试图登陆");
		// Drops the previous attempt's error and saved request, then records the username just
		// tried.
		request.getSession().removeAttribute(
				"SPRING_SECURITY_LAST_EXCEPTION");
		request.getSession().removeAttribute(
				"SPRING_SECURITY_SAVED_REQUEST");
		request.getSession().setAttribute(
				"SPRING_SECURITY_LAST_USERNAME", this.obtainUsername(request));
		Authentication authentication = null;
		try{
			for(Map.Entry<String, ILoginProcesser> processerEntry:processerList.entrySet()){
				logger.debug("用户名密码校验前开始使用"+processerEntry.getValue().getClass().getName()+"扩展");
				processerEntry.getValue().preProcess(request, response);
				logger.debug("用户名密码校验前使用"+processerEntry.getValue().getClass().getName()+"扩展完毕");
			}
			try{
				logger.debug("用户名密码校验后开始");
				// Any AuthenticationException here, including the non-POST rejection, is replaced
				// below with a generic BadCredentialsException, so the client never sees the
				// specific cause.
				authentication=customAttemptAuthentication(request, response);
				logger.debug("用户名密码校验完毕");
			}catch(AuthenticationException ae){
				logger.info(ae.getMessage(),ae);//系统异常
				processExcpetion(request, response, ae); //回调处理
				throw new BadCredentialsException("用户名或密码错误");
			}
			for(Map.Entry<String, ILoginProcesser> processerEntry:processerList.entrySet()){
				logger.debug("用户名密码校验后开始使用"+processerEntry.getValue().getClass().getName()+"扩展");
				processerEntry.getValue().afterProcess(request, response,authentication);
				logger.debug("用户名密码校验后使用"+processerEntry.getValue().getClass().getName()+"扩展完毕");
			}
			// Success is logged with result "0" and failure with "800000002", the same code
			// DqdpSecurityFilter sends for a failed AJAX login.
			logResult(request, "0", "登录成功");//记录登录日志
		}catch(AuthenticationException ae){
			logResult(request, "800000002", ae.getMessage());//记录登录日志
			processExcpetion(request, response, ae); //回调处理
			throw ae;
		}
		
		
		request.getSession().setAttribute("_dqdp_user_session", authentication.getPrincipal());//将用户信息写入到session中
		// The principal must be a UserDetails, or this cast throws ClassCastException after the
		// session has already been written.
		logger.info("用户"+this.obtainUsername(request)+"登陆成功:"+(((UserDetails)authentication.getPrincipal()).getUsername()));
		return authentication;
	}
	 
	/**
	 * 异常处理回调方法
	 */
	private void processExcpetion(HttpServletRequest request,
			HttpServletResponse response, Throwable exception){
		for(Map.Entry<String, ILoginProcesser> processerEntry:processerList.entrySet()){
			processerEntry.getValue().exceptionProcess(request, response,exception);
		}
	}
	/**
	 * 保存登录日志
	 * @param request
	 * @param result
	 * @param resultMessage
	 */
	public void logResult(HttpServletRequest request, String result, String resultMessage) {
		Map<String,Object> logMap = new HashMap<String,Object>();
		logMap.put("operationId", obtainUsername(request));
		// Each record gets a fresh UUID and a time formatted as "yyyy-MM-dd HH:mm:ss".
		logMap.put("createTime", DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		logMap.put("logId", UUID.randomUUID().toString());
		logMap.put("operationResult", result);
		logMap.put("operationDesc", resultMessage);
		logMap.put("modelName", "login");
		logMap.put("operationType", "login");
		LogEvenMgr.getInstance().putStack(logMap);
	}
	@Override
	public void reg(String name, @SuppressWarnings("rawtypes") Class regClz) throws IllegalAccessException, InstantiationException {
		// The Spring bean factory builds and autowires the class, falling back to a plain
		// newInstance on null. regClz must implement ILoginProcesser, or the cast throws.
		Object processer=DqdpAppContext.getSpringContext().getAutowireCapableBeanFactory().createBean(regClz);
		processerList.put(name,(ILoginProcesser)(processer==null?regClz.newInstance():processer));
	}
	
	/**
	 * 进行用户名密码校验
	 * @param request
	 * @param response
	 * @return
	 */
	public Authentication customAttemptAuthentication(HttpServletRequest request,
			HttpServletResponse response) throws AuthenticationException {
		// When postOnly is true, a non-POST request is rejected. Otherwise, a request carrying a
		// target or view parameter with a logged-in user gets the existing authentication back
		// without a new check. A request with a username is refused, and one with neither falls
		// through to the normal check.
		if (!request.getMethod().equals("POST")) {
			if (postOnly) {
				throw new AuthenticationServiceException(
						"只允许使用POST方式请求登录。刚才使用的方式是: " + request.getMethod());
			} else {
				String target = WebUtil.getParm(request, "target", null);
				String view = WebUtil.getParm(request, "view", null);
				if ((target != null || view != null)
						&& DqdpAppContext.getCurrentUser(request) != null) {
					return SecurityContextHolder.getContext().getAuthentication();
				} else if (!postOnly && super.obtainUsername(request) != null) {
					throw new BadCredentialsException("不允许使用\""
							+ request.getMethod() + "\"请求方式登录。");
				}
			}
		}

		String username = obtainUsername(request);
		String password = obtainPassword(request);

		// Nulls become "", and only the username is trimmed, so " bob " is checked as "bob" while
		// " pw " keeps its spaces.
		if (username == null) {
			username = "";
		}else{
			username = username.trim();
		}

		if (password == null) {
			password = "";
		}

		UsernamePasswordAuthenticationToken authRequest = new UsernamePasswordAuthenticationToken(
				username, password);
		// Allow subclasses to set the "details" property
		setDetails(request, authRequest);

		// The configured AuthenticationManager decides the outcome and throws
		// AuthenticationException on failure.
		return this.getAuthenticationManager().authenticate(authRequest);
	}
	
	 @Override
    public String obtainUsername(HttpServletRequest request) {
        // A request attribute set earlier in the request overrides the form parameter, and any
        // object is turned into text with toString.
        Object impersonationUsername = request.getAttribute("_dqdp_login_username");
        if (impersonationUsername == null) {
            return super.obtainUsername(request);
        } else {
            return impersonationUsername.toString();
        }
    }
    @Override
    public String obtainPassword(HttpServletRequest request) {
        Object impersonationPassword = request.getAttribute("_dqdp_login_password");
        if (impersonationPassword == null){
            return super.obtainPassword(request);
        }else {
            return impersonationPassword.toString();
        }
    }
	
	@Override
	public void setPostOnly(boolean postOnly) {
		this.postOnly = postOnly;
	}
}
