/*
 * Boots a real web application in embedded Tomcat from files the test writes under
 * target/platform-start, with DqdpFrameListener doing the platform start after Spring's
 * ContextLoaderListener. The first start must install: it fills tb_dqdp_config and
 * tb_dqdp_permission, runs the test component's SQL, and rewrites dqdpConfig.xml, web.xml,
 * struts.xml and applicationContext.xml. The context is then stopped and started again after ta's
 * version and permissions change, which must run only the new script and resync the permissions.
 * Standard input is replaced before each start because the install path reads it to the end.
 */
package cn.com.do1.dqdp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.do1.common.util.reflation.ClassTypeUtil;
import cn.com.do1.component.ta.TaUnits;
import cn.com.do1.dqdp.Db;
import cn.com.do1.dqdp.core.config.model.TbDpdqConfig;
import cn.com.do1.dqdp.core.menu.MenuMgr;
import cn.com.do1.dqdp.core.permission.Permission;
import cn.com.do1.dqdp.core.permission.PermissionChecker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * The platform started by DqdpFrameListener in Tomcat: the test component ta is listed, tb is
 * listed disabled and declares one of ta's permission codes, tz is an unlisted folder.
 */
public class PlatformStartTest {
	private static final File APP = new File("target/platform-start/app");
	private static final String TA = "WEB-INF/classes/cn/com/do1/component/ta/resource/";

	@Test
	public void firstStartInstallsAndNextStartUpdates() throws Exception {
		// Removes both the app folder and the Tomcat base dir, so every run is a first start.
		FileUtils.deleteQuietly(APP.getParentFile());
		// Listeners start in declaration order, so Spring's context exists before
		// DqdpFrameListener runs.
		write("WEB-INF/web.xml", "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"4.0\"><context-param>"
				+ "<param-name>contextConfigLocation</param-name><param-value>classpath:test-context.xml</param-value></context-param>"
				+ "<listener><listener-class>org.springframework.web.context.ContextLoaderListener</listener-class></listener>"
				+ "<listener><listener-class>cn.com.do1.dqdp.core.DqdpFrameListener</listener-class></listener></web-app>");
		// Lists ta as enabled and tb as disabled; tz appears only as a folder and is expected to
		// be added to this file, disabled.
		write("WEB-INF/classes/dqdpConfig.xml",
				"<dqdp><commpants><commpant name=\"ta\"/><commpant name=\"tb\" enable=\"false\"/></commpants></dqdp>");
		write("WEB-INF/classes/applicationContext.xml", "<beans xmlns=\"http://www.springframework.org/schema/beans\"/>");
		write("WEB-INF/classes/struts-dqdp.xml", "<struts/>");
		// An empty properties file is enough for the tz folder to be found.
		write("WEB-INF/classes/cn/com/do1/component/tz/resource/application.properties", "");
		// Dropping the platform tables is what makes this start an install rather than an update.
		Db.run("drop table if exists tb_dqdp_config", "drop table if exists tb_dqdp_permission", "drop table if exists tb_ta_t");
		StringWriter log = new StringWriter();
		// Captures PermissionChecker's log so the duplicate-code warning for dup.p can be checked.
		Logger.getLogger(PermissionChecker.class).addAppender(new WriterAppender(new SimpleLayout(), log));

		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir("target/platform-start/tomcat");
		Context ctx = tomcat.addWebapp("/t", APP.getAbsolutePath());
		// FrameLoader.holdProcess reads standard input after an install: at its end, the start goes on
		System.setIn(new ByteArrayInputStream(new byte[0]));
		tomcat.start();
		try {
			// Db.rows joins columns with commas and rows with semicolons, as the expected strings
			// show.
			assertEquals("appRootPath;id;logEventObserver", Db.rows("select config_name from tb_dqdp_config"
					+ " where component_name='dqdp' order by 1"));
			// A count of 1 means id and logEventObserver were stored with the same value.
			assertEquals("1", Db.rows("select count(distinct config_value) from tb_dqdp_config"
					+ " where config_name in ('id', 'logEventObserver')"));
			// tb's config is stored even though tb is listed disabled.
			assertEquals("ta,taKey,taValue;tb,tbKey,tbValue", Db.rows("select component_name, config_name, config_value"
					+ " from tb_dqdp_config where config_name like 't%' order by 1"));
			// The value 10 comes from ta's install SQL, which ran once.
			assertEquals("10", Db.rows("select v from tb_ta_t"));
			// After the install, ta records lastVer 1.0, and tz has been appended as disabled.
			assertTrue(read("WEB-INF/classes/dqdpConfig.xml").matches("(?s).*\"ta\" lastVer=\"1.0\".*\"tz\" enable=\"false\".*"));
			assertTrue(read("WEB-INF/web.xml").matches("(?s).*<filter-name>taFilter</filter-name>.*/ta/\\*.*"));
			assertTrue(read("WEB-INF/classes/struts.xml").contains("<include file=\"cn/com/do1/component/ta/resource/struts.xml\""));
			// ta's spring.xml import is written ahead of the custom-spring.xml import.
			assertTrue(read("WEB-INF/classes/applicationContext.xml").matches("(?s).*\"classpath:cn/com/do1/component/ta/"
					+ "resource/spring.xml\" />\\s*<import resource=\"classpath:custom-spring.xml\".*"));
			assertEquals(1, MenuMgr.getMenuList().size());
			// dup.p: logged, and the first component keeps it
			assertEquals("ta", PermissionChecker.permMap.get("dup.p"));
			assertTrue(log.toString().contains("dup.p"));
			// tb's permission tb.p1 is loaded too, and dup.p keeps ta as its component.
			assertEquals("dup.p,D,ta;ta.p1,P1,ta;ta.p2,P2,ta;tb.p1,B1,tb", permissions());

			// Creating a session is expected to reach ta's listener as a sessionCreated event.
			ctx.getManager().createSession(null);
			TbDpdqConfig cfg = new TbDpdqConfig();
			cfg.setComponentName("ta");
			cfg.setConfigName("taKey");
			// Only the component and name are set; the cache update reaches ta's synConfig hook
			// with that name.
			ConfigMgr.updateCache(cfg);
			assertEquals(Arrays.asList("contextInitialized", "sessionCreated", "synConfig taKey"), TaUnits.events);
			// ta registered a replacement class for Permission that ClassTypeUtil now hands out.
			assertEquals(TaUnits.Replacement.class, ClassTypeUtil.getAutoReplaceBean(Permission.class.getName()));

			// next start: ta's version raised with a 1.1 script, its permission.xml changed (dup.p without its model)
			write(TA + "component.xml", "<component version=\"1.1\"/>");
			write(TA + "sql/mysql/1.1.sql", "insert into tb_ta_t values (11);");
			write(TA + "permission.xml", "<perms><perm code=\"ta.p1\" name=\"P1b\" model=\"m\" url=\"/ta/p1\"/>"
					+ "<perm code=\"dup.p\" name=\"D\"/></perms>");
			// The restart reads standard input again, and the earlier stream is already used up.
			System.setIn(new ByteArrayInputStream(new byte[0]));
			ctx.stop();
			ctx.start();
			// Indexes 0 to 2 hold the first start's events, so index 3 is the second
			// contextInitialized.
			assertEquals("contextInitialized", TaUnits.events.get(3));
			// Only the 1.1 script runs on the update; the 10 from the install is not inserted a
			// second time.
			assertEquals("10;11", Db.rows("select v from tb_ta_t order by v"));
			assertTrue(read("WEB-INF/classes/dqdpConfig.xml").contains("\"ta\" lastVer=\"1.1\""));
			// ta.p2, gone from the new file, is removed; ta.p1 takes its new name; dup.p stays
			// with ta.
			assertEquals("dup.p,D,ta;ta.p1,P1b,ta;tb.p1,B1,tb", permissions());
		} finally {
			// Runs even when an assertion fails, so the port and threads do not outlive the test.
			tomcat.stop();
			tomcat.destroy();
		}
	}

	private static String permissions() throws Exception {
		return Db.rows("select code, name, component_name from tb_dqdp_permission order by code");
	}

	private static void write(String path, String text) throws Exception {
		FileUtils.writeStringToFile(new File(APP, path), text, "UTF-8");
	}

	private static String read(String path) throws Exception {
		return FileUtils.readFileToString(new File(APP, path), "UTF-8");
	}
}
