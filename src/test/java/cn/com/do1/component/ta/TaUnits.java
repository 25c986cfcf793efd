/*
 * Test units of the component ta that record the calls reaching them in a shared static list, so a
 * test can check which callbacks the container made. The listener records only context start and
 * session creation; its other callbacks do nothing. Replacement is an auto-replace subclass of
 * Permission.
 */
package cn.com.do1.component.ta;

import cn.com.do1.common.annotation.bean.AutoReplaceBean;
import cn.com.do1.common.annotation.reger.ProcesserUnit;
import cn.com.do1.common.framebase.dqdp.IAppListener;
import cn.com.do1.dqdp.core.config.model.TbDpdqConfig;
import cn.com.do1.dqdp.core.config.service.ICfgSynProcesser;
import cn.com.do1.dqdp.core.permission.Permission;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;

/** The test component ta's units, which RegContianerMgr finds in cn.com.do1.component.ta; they note what reaches them. */
public class TaUnits {
	/**
	 * Copy-on-write, so units called on other threads can append while a test reads. Nothing here
	 * clears it, so entries build up across tests in one JVM.
	 */
	public static final List<String> events = new CopyOnWriteArrayList<String>();

	@ProcesserUnit(name = "taListener")
	public static class Listener implements IAppListener {
		public void contextInitialized(ServletContextEvent sce) {
			events.add("contextInitialized");
		}

		public void sessionCreated(HttpSessionEvent se) {
			events.add("sessionCreated");
		}

		public void contextDestroyed(ServletContextEvent sce) {
		}

		public void sessionDestroyed(HttpSessionEvent se) {
		}

		public void attributeAdded(HttpSessionBindingEvent sbe) {
		}

		public void attributeRemoved(HttpSessionBindingEvent sbe) {
		}

		public void attributeReplaced(HttpSessionBindingEvent sbe) {
		}
	}

	@ProcesserUnit(name = "taSyn")
	public static class Syn implements ICfgSynProcesser {
		public void synConfig(TbDpdqConfig config) {
			// Records the config name, for example synConfig x for a config named x.
			events.add("synConfig " + config.getConfigName());
		}
	}

	@AutoReplaceBean
	public static class Replacement extends Permission {
	}

	/** Declares a container's interface but is no @ProcesserUnit: not registered. */
	@AutoReplaceBean
	public static class SynReplacement extends Syn implements ICfgSynProcesser {
	}
}
