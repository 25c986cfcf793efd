/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.dqdp;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;

/** Receives the web application's context and session events. */
public interface IAppListener {
	void contextInitialized(ServletContextEvent sce);

	void contextDestroyed(ServletContextEvent sce);

	void sessionCreated(HttpSessionEvent se);

	void sessionDestroyed(HttpSessionEvent se);

	void attributeAdded(HttpSessionBindingEvent sbe);

	void attributeRemoved(HttpSessionBindingEvent sbe);

	void attributeReplaced(HttpSessionBindingEvent sbe);
}
