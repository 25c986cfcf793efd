/*
 * Connects servlet container events to the platform. On startup it publishes the Spring web
 * context into DqdpAppContext, loads the platform through FrameLoader, and then passes the event
 * to each IAppListener held by the inherited container. Session creation and removal, and session
 * attribute changes, are logged and forwarded the same way. Each forwarded call outside startup
 * has its own try block, so a failing listener is logged and the rest still run. Dictionary
 * initialisation runs after startup whether or not the platform loaded.
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.annotation.reger.RegContainer;
import cn.com.do1.common.dictionary.DictionaryMap;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.IAppListener;
import cn.com.do1.common.framebase.dqdp.IRegeContainer;
import cn.com.do1.common.framebase.dqdp.container.SimpleContainer;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 平台监听器,它将自动装载平台
 */
@RegContainer(IAppListener.class)
public class DqdpFrameListener extends SimpleContainer<IAppListener> implements ServletContextListener, HttpSessionListener,
        HttpSessionAttributeListener, IRegeContainer<IAppListener> {

    private final static Logger logger = LoggerFactory.getLogger(DqdpFrameListener.class);


    @Override
    public void contextInitialized(ServletContextEvent sce) {
        try {
            // 基础平台一些环境的初始化
            ServletContext context = sce.getServletContext();
            // Throws when no Spring web context is registered for this servlet context. That is
            // caught below, and the platform load and the listeners are then skipped.
            ApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(context);
            // Set first, so everything run after it in this method can get Spring beans through
            // DqdpAppContext.
            DqdpAppContext.setSpringContext(ctx);
            FrameLoader loader = FrameLoader.getInstance();
            loader.loadFrame();
            // Unlike the other callbacks, these listeners share one try block, so the first one
            // that throws stops the ones after it.
            for (IAppListener listener : this.getProcesserList()) {
                listener.contextInitialized(sce);
            }
        } catch (BaseException configLoadExcetion) {
            logger.error(configLoadExcetion.getMessage(), configLoadExcetion);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        try {
            // This has its own try block, so dictionaries still load when the platform load above
            // failed.
            DictionaryMap.init();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // Each listener is shut down in its own try block, so one failure does not keep the others
        // from running.
        for (IAppListener listener : this.getProcesserList()) {
            try {
                listener.contextDestroyed(sce);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void sessionCreated(HttpSessionEvent se) {
        logger.info("新会话创建,id:" + se.getSession().getId());
        for (IAppListener listener : this.getProcesserList()) {
            try {
                listener.sessionCreated(se);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        logger.info("会话被移除,id:" + se.getSession().getId());
        for (IAppListener listener : this.getProcesserList()) {
            try {
                listener.sessionDestroyed(se);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void attributeAdded(HttpSessionBindingEvent sbe) {
        // Attribute changes are logged at debug level, while session creation and removal are
        // logged at info.
        logger.debug("id为" + sbe.getSession().getId() + "的会话中增加了属性:" + sbe.getName());
        for (IAppListener listener : this.getProcesserList()) {
            try {
                listener.attributeAdded(sbe);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void attributeRemoved(HttpSessionBindingEvent sbe) {
        logger.debug("id为" + sbe.getSession().getId() + "的会话中属性:" + sbe.getName() + "被移除了");
        for (IAppListener listener : this.getProcesserList()) {
            try {
                listener.attributeRemoved(sbe);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void attributeReplaced(HttpSessionBindingEvent sbe) {
        logger.debug("id为" + sbe.getSession().getId() + "的会话中属性:" + sbe.getName() + "值被刷新了");
        for (IAppListener listener : this.getProcesserList()) {
            try {
                listener.attributeReplaced(sbe);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }
}
