/*
 * Holds process-wide static state for the platform: the Spring context, the class, component and
 * application root paths, the parsed dqdpConfig.xml, the machine IP and port, and a per-thread SSO
 * flag. The static initializer works out the paths from the context class loader's root and then
 * loads the config from the class root, so the path step has to come first. The Spring context
 * stays null until DqdpFrameListener sets it at startup, and the JMS sender lookups depend on it.
 * The other static helpers read the current user and check granted authority names against Spring
 * Security's context or the HTTP session.
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.framebase.jms.IJmsSender;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.FileUtil;
import cn.com.do1.common.util.string.StringUtil;
import cn.com.do1.common.util.xml.JDomXMLUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.switchuser.SwitchUserGrantedAuthority;

/**
 * 一些全局信息的引用
 */
public class DqdpAppContext {

    private static final Logger logger = LoggerFactory.getLogger(DqdpAppContext.class);

    /**
     * Stays null when dqdpConfig.xml cannot be loaded, because parseAppCfg only logs that failure.
     */
    private static JDomXMLUtil appCfgXml;

    private static ApplicationContext springContext;

    private static FrameDAC manageDAC;

    /**
     * 构件根路径
     */
    private static String componentRootPath;

    /**
     * 应用根路径
     */
    private static String appRootPath;

    /**
     * 应用类根路径
     */
    private static String classRootPath;

    /**
     * 当前机器IP
     */
    private static String currentIP;

    /**
     * 当前应用占用的端口号
     */
    private static int currentPort = 80;

    /**
     * 存储当前sso的可用性
     */
    private static ThreadLocal<String> ssoStatus = new ThreadLocal<String>();

    @Resource
    private SessionRegistry sessionRegistry;

    static {
        // Must run before parseAppCfg, which builds the config file path from the classRootPath
        // set here.
        parseAppPathInfo();
        parseAppCfg();
        // Only the thread that runs class initialisation gets "false" here. On any other thread
        // getSsoStatus returns null until a value is set, and isSsoStatus then reports false.
        setSsoStatus(false);
    }

    /**
     * 当前业务人员是否开启了sso
     */
    public static String getSsoStatus() {
        return ssoStatus.get();
    }

    public static void setSsoStatus(String ssoStatus) {
        DqdpAppContext.ssoStatus.set(ssoStatus);
    }

    public static boolean isSsoStatus() {
        // The check ignores case, so "TRUE" also counts, while null or any other text gives false.
        return "true".equalsIgnoreCase(ssoStatus.get());
    }

    public static void setSsoStatus(boolean ssoStatus) {
        if (ssoStatus) {
            setSsoStatus("true");
        } else {
            setSsoStatus("false");

        }
    }

    public static void setSpringContext(ApplicationContext springContext) {
        DqdpAppContext.springContext = springContext;
    }


    /**
     * Null until setSpringContext runs, which DqdpFrameListener does when the servlet context
     * starts.
     */
    public static ApplicationContext getSpringContext() {
        return springContext;
    }


    static FrameDAC getManageDAC() {
        return manageDAC;
    }


    static void setManageDAC(FrameDAC manageDAC) {
        DqdpAppContext.manageDAC = manageDAC;
    }


    public static String getComponentRootPath() {
        return componentRootPath;
    }


    public static String getAppRootPath() {
        return appRootPath;
    }


    public static String getClassRootPath() {
        return classRootPath;
    }


    public static JDomXMLUtil getAppCfgXml() {
        return appCfgXml;
    }


    private static void parseAppPathInfo() {
        parseAppPathInfo(Thread.currentThread().getContextClassLoader().getResource("/").getPath());
    }


    public static void parseAppPathInfo(String path) {
        // An empty argument falls back to the same class-loader root that the no-argument version
        // uses.
        if (AssertUtil.isEmpty(path)) {
            path = Thread.currentThread().getContextClassLoader().getResource("/").getPath();
        }
        // URL-encoded spaces in the resource path are turned back into real spaces so the result
        // works as a file path.
        String tempPath = path.replaceAll("%20", " ");
        componentRootPath = tempPath + FileUtil.buildFilePath("cn", "com", "do1", "component");
        classRootPath = tempPath;
        // 支持WEB-INF/classes
        appRootPath = tempPath.replaceAll("WEB-INF[/\\\\]classes[/\\\\]", "");
        // A second pass removes the form that FileUtil.buildFilePath joins, in case the regex left
        // it. After both passes a class root of "/srv/app/WEB-INF/classes/" gives "/srv/app/".
        appRootPath = StringUtil.replace(appRootPath, FileUtil.buildFilePath("WEB-INF", "classes"), "");
        // On systems whose separator is "/", a missing leading slash is added.
        if ("/".equals(FileUtil.separator) && !appRootPath.startsWith("/")) {
            appRootPath = "/" + appRootPath;
        }
    }


    private static void parseAppCfg() {
        try {
            // If this throws, appCfgXml keeps its earlier value (null at startup) and the error is
            // only logged, so callers of getAppCfgXml must allow for null.
            appCfgXml = new JDomXMLUtil(FileUtil.buildFilePath(classRootPath, "dqdpConfig.xml"));
            System.out.println("根路径为:" + classRootPath);
        } catch (Exception e) {
            System.out.println("根路径为:" + classRootPath);
            logger.error("装载平台配置出错，无法找到配置文件", e);
        }
    }

    // SPEL上下文
    public static StandardEvaluationContext getSpelContext() {
        return spelContext;
    }

    /**
     * One evaluation context is shared by the whole process, so every caller of getSpelContext
     * sees the same instance and its variables.
     */
    private static StandardEvaluationContext spelContext = new StandardEvaluationContext();


    /**
     * 从Authorities中判断是否同时存在一个或多个授权
     *
     * @param user        用户对象
     * @param permissions [角色1, 角色2,...]
     * @return 布尔值
     */
    public static boolean checkPermissionAND(UserDetails user, String... permissions) {
        // Without a user or any authorities, the check passes only when no permission is asked
        // for.
        if (user == null || AssertUtil.isEmpty(user.getAuthorities())) {
            return AssertUtil.isEmpty(permissions);
        }
        // The names are collected once, so each required permission becomes a plain string lookup.
        List<String> grantedAuthorities = new ArrayList<String>();
        for (GrantedAuthority authority : user.getAuthorities()) {
            grantedAuthorities.add(authority.getAuthority());
        }

        // Every listed permission must be held. With authorities ROLE_A and ROLE_B, asking for
        // ROLE_A and ROLE_C returns false at ROLE_C. An empty list passes.
        for (String role : permissions) {
            if (!grantedAuthorities.contains(role)) {
                return false;
            }
        }

        return true;
    }


    /**
     * 从Authorities中判断是否存在其中任一授权
     *
     * @param user        用户对象
     * @param permissions [角色1, 角色2,...]
     * @return 布尔值
     */
    public static boolean checkPermissionOR(UserDetails user, String... permissions) {
        if (user == null || AssertUtil.isEmpty(user.getAuthorities())) {
            return AssertUtil.isEmpty(permissions);
        }
        List<String> grantedAuthorities = new ArrayList<String>();
        for (GrantedAuthority authority : user.getAuthorities()) {
            grantedAuthorities.add(authority.getAuthority());
        }
        // The first held permission returns true. The same ROLE_A, ROLE_B user asking for ROLE_A
        // or ROLE_C gets true, and an empty list gives false here.
        for (String role : permissions) {
            if (grantedAuthorities.contains(role)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从安全上下文中获取当前用户
     *
     * @return 用户对象
     */
    public static UserDetails getCurrentUser() {
        try {
            // A missing authentication makes this chain throw NullPointerException, which becomes
            // null below. A principal that is not a UserDetails, such as a plain name, also gives
            // null.
            Object obj = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
            if (!(obj instanceof UserDetails)) {
                return null;
            }
            return (UserDetails) obj;
        } catch (NullPointerException e) {
            return null;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取切换之前用户
     *
     * @return 之前用户
     */
    public static UserDetails findSwitchedUser() {
        // A switched login carries a SwitchUserGrantedAuthority whose source is the original
        // authentication, and that source's principal is returned. Null means no switch is in
        // effect.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        for (GrantedAuthority auth : authentication.getAuthorities()) {
            if (auth instanceof SwitchUserGrantedAuthority) {
                SwitchUserGrantedAuthority switchUserGrantedAuthority = (SwitchUserGrantedAuthority) auth;
                return (UserDetails) switchUserGrantedAuthority.getSource().getPrincipal();
            }
        }
        return null;
    }


    /**
     * 从session中获取当前用户
     *
     * @return 用户对象
     */
    public static UserDetails getCurrentUser(HttpServletRequest request) {
        try {
            // Reads the user stored under "_dqdp_user_session". getSession() creates a session
            // when none exists, and a value of another type is logged and turned into null.
            return (UserDetails) request.getSession().getAttribute("_dqdp_user_session");
        } catch (ClassCastException e) {
            logger.warn(e.getMessage());
            return null;
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return null;
        }
    }


    public static String getCurrentIP() {
        // The address is resolved once and cached. If resolution fails the field stays null and
        // the next call tries again.
        if (currentIP != null) {
            return currentIP;
        }
        try {
            InetAddress addr = InetAddress.getLocalHost();
            setCurrentIP(addr.getHostAddress());
        } catch (UnknownHostException e) {
            logger.error(e.getMessage(), e);
        }

        return currentIP;
    }


    public static void setCurrentIP(String currentIP) {
        DqdpAppContext.currentIP = currentIP;
    }


    /**
     * Stays 80 unless setCurrentPort has been called.
     */
    public static int getCurrentPort() {
        return currentPort;
    }


    public static void setCurrentPort(int currentPort) {
        DqdpAppContext.currentPort = currentPort;
    }


    public static IJmsSender getJmsQueuenSender() {
        // Looks the sender up by bean name on every call. It needs the Spring context from
        // setSpringContext, and Spring throws when no such bean exists.
        return getSpringContext().getBean("jmsQueueSender", IJmsSender.class);
    }


    public static IJmsSender getJmsTopticSender() {
        return getSpringContext().getBean("jmsTopticSender", IJmsSender.class);
    }
}
