/*
 * Tests the configuration merges against a throwaway web application under target. setUp writes a
 * dqdpConfig with three components, empty Spring files and a web.xml with one filter. It also
 * makes WEB-INF/classes the class root, sets a Spring context and rebuilds tb_dqdp_config from the
 * dqdp-core scripts. Every test in the class shares these files and that table, and nothing resets
 * them between tests.
 */
package cn.com.do1.dqdp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.do1.common.dac.ConnectionProvider;
import cn.com.do1.common.util.xml.JDomXMLUtil;
import cn.com.do1.dqdp.ClassRootLoader;
import cn.com.do1.dqdp.Db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The merges as public calls, on files under target/cfg-merge/: rs is a remote server component,
 * rc a remote client, pl a plain one; none has resources. tv has only update scripts.
 */
public class CfgMergeTest {
	private static final File APP = new File("target/cfg-merge");
	private static final String BEANS = "<beans xmlns=\"http://www.springframework.org/schema/beans\"/>";
	private static final String WEB = "<web-app><filter><filter-name>f1</filter-name></filter></web-app>";

	@BeforeClass
	public static void setUp() throws Exception {
		FileUtils.deleteQuietly(APP);
		// Installed first, so the class root already points at this folder when any platform class
		// looks it up.
		ClassRootLoader.install(new File(APP, "WEB-INF/classes/"));
		write("WEB-INF/classes/dqdpConfig.xml", "<dqdp><commpants><commpant name=\"rs\"><remote type=\"server\"/></commpant>"
				+ "<commpant name=\"rc\"><remote type=\"client\"/></commpant><commpant name=\"pl\"/></commpants></dqdp>");
		write("WEB-INF/classes/applicationContext.xml", BEANS);
		write("WEB-INF/dispatcher-servlet.xml", BEANS);
		write("WEB-INF/web.xml", WEB);
		DqdpAppContext.setSpringContext(new ClassPathXmlApplicationContext("test-context.xml"));
		Db.run("drop table if exists tb_dqdp_config");
		// The table is dropped just before this, so the scripts rebuild it fresh for each run.
		new FrameDAC().runSQL("dqdp-core", true);
	}

	@Test
	public void installSpringCfgForRemoteServerAndClient() throws Exception {
		SpringCfgUtil.installSpringCfg("rs", Collections.singletonList("rs/spring.xml"));
		SpringCfgUtil.installSpringCfg("rc", Collections.singletonList("rc/spring.xml"));
		String spring = read("WEB-INF/classes/applicationContext.xml");
		assertTrue(spring.contains("\"classpath:rs/spring.xml\""));
		assertTrue(spring.contains("\"classpath:cn/com/do1/component/rs/resource/spring-server.xml\""));
		assertTrue(spring.contains("\"classpath:cn/com/do1/component/rc/resource/spring-client.xml\""));
		// The client's own path is not imported; for rc only spring-client.xml goes in.
		assertFalse(spring.contains("rc/spring.xml"));
		assertTrue(read("WEB-INF/dispatcher-servlet.xml").contains("\"classpath:cn/com/do1/component/rs/resource/spring-dispacher.xml\""));
		// Installing the server component stores one row under the component name remote: rs and
		// this host's IP with port 80.
		assertEquals("rs," + DqdpAppContext.getCurrentIP() + ":80",
				Db.rows("select config_name, config_value from tb_dqdp_config where component_name='remote'"));

		// addModelSpringCfg adds to the same file, once
		SpringCfgUtil.addModelSpringCfg("rc", Arrays.asList("rc/model.xml", "rc/model.xml"));
		SpringCfgUtil.addModelSpringCfg("rc", Collections.singletonList("rc/model.xml"));
		// split gives 2 parts when the text occurs exactly once, so three additions of one path
		// leave a single import.
		assertEquals(2, read("WEB-INF/classes/applicationContext.xml").split("classpath:rc/model.xml").length);
	}

	@Test
	public void installSpringCfgImportsTheNewPathsAfterAnImportedOne() throws Exception {
		SpringCfgUtil.installSpringCfg("pl", Collections.singletonList("pl/a.xml"));
		SpringCfgUtil.installSpringCfg("pl", Arrays.asList("pl/a.xml", "pl/b.xml"));
		String spring = read("WEB-INF/classes/applicationContext.xml");
		// Again 2 parts: reinstalling with a.xml already imported adds only b.xml.
		assertEquals(2, spring.split("classpath:pl/a.xml").length);
		assertTrue(spring.contains("\"classpath:pl/b.xml\""));
	}

	@Test
	public void updateScriptsRunInVersionOrderAndAFailedOneAgain() throws Exception {
		// 1.9.sql and 1.10.sql insert into tb_tv_t, missing at first
		Db.run("drop table if exists tb_tv_t");
		// The first run fails on the missing table. The second, after the create, applies both
		// scripts, and the third has nothing left to run, so each value is inserted once.
		new FrameDAC().runSQL("tv", false);
		Db.run("create table tb_tv_t (id int auto_increment primary key, v int)");
		new FrameDAC().runSQL("tv", false);
		new FrameDAC().runSQL("tv", false);
		// Version order puts 1.9 before 1.10, so 19 gets the lower id; a text sort would run 1.10
		// first.
		assertEquals("19;110", Db.rows("select v from tb_tv_t order by id"));
		// The last version applied is kept as the config value _lastUpdateVersion of tv.
		assertEquals("1.10", ConfigMgr.get("tv", "_lastUpdateVersion"));
	}

	@Test
	public void updateWebMetaRefusesDuplicateFilterAndKeepsWebXml() throws Exception {
		JDomXMLUtil cpt = new JDomXMLUtil(new ByteArrayInputStream(("<web-app><filter><filter-name>f1</filter-name></filter>"
				+ "<filter-mapping><filter-name>f1</filter-name><url-pattern>/new/*</url-pattern></filter-mapping></web-app>").getBytes()));
		WebMeta meta = new WebMeta();
		meta.addFilterMapArray(cpt.getElements("filter-mapping"));
		meta.addFilterArray(cpt.getElements("filter"));
		try {
			// f1 is already declared in web.xml, so the update must fail with a message naming
			// filter:f1 and leave web.xml exactly as written.
			WebMetaUtil.updateWebMeta("dup", meta);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("filter:f1"));
		}
		assertEquals(WEB, read("WEB-INF/web.xml"));
	}

	@Test
	public void componentWithoutApplicationPropertiesRefused() throws Exception {
		try {
			ComponentMgr.installCpt("rc");
			fail();
		} catch (FileNotFoundException e) {
			// rc has no application properties, so the install throws FileNotFoundException before
			// dqdpConfig gets a lastVer.
			assertFalse(read("WEB-INF/classes/dqdpConfig.xml").contains("lastVer"));
		}
	}

	@Test
	public void frameDacMainReportsConnection() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output is captured here and restored in finally, so later tests print normally.
		System.setOut(new PrintStream(out, true));
		try {
			FrameDAC.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// The output must begin with the connection URL followed by the database type in
		// parentheses.
		assertTrue(out.toString().startsWith("connected: " + ConnectionProvider.getInstance().getUrl() + " (MYSQL)"));
	}

	/**
	 * Paths are relative to APP and written as UTF-8, the same encoding read uses.
	 */
	private static void write(String path, String text) throws Exception {
		FileUtils.writeStringToFile(new File(APP, path), text, "UTF-8");
	}

	private static String read(String path) throws Exception {
		return FileUtils.readFileToString(new File(APP, path), "UTF-8");
	}
}
