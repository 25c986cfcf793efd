/*
 * Runs the configuration job against a real database: the core SQL builds tb_dqdp_config, Spring's
 * test-context.xml supplies dqdpCfgService, and ConfigMgr reads a cache loaded from that table.
 * The static service and synced list are shared by both tests, which use different component names
 * so their rows do not collide.
 */
package cn.com.do1.dqdp.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.do1.common.dac.Pager;
import cn.com.do1.common.exception.DuplicateConfigException;
import cn.com.do1.common.framebase.dqdp.IRegeContainer;
import cn.com.do1.dqdp.ClassRootLoader;
import cn.com.do1.dqdp.Db;
import cn.com.do1.dqdp.core.ConfigLoadExcetion;
import cn.com.do1.dqdp.core.ConfigMgr;
import cn.com.do1.dqdp.core.DqdpAppContext;
import cn.com.do1.dqdp.core.FrameDAC;
import cn.com.do1.dqdp.core.config.model.TbDpdqConfig;
import cn.com.do1.dqdp.core.config.service.ICfgSynProcesser;
import cn.com.do1.dqdp.core.config.service.impl.DqdpCfgService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The configuration job against MariaDB: core SQL, DqdpCfgService with DqdpDAO, ConfigMgr. */
public class ConfigJobTest {
	static DqdpCfgService service;
	/**
	 * Filled by Recorder; static because ConfigMgr creates the processer from its class, not from
	 * an instance held here.
	 */
	static List<TbDpdqConfig> synced = new ArrayList<TbDpdqConfig>();

	public static class Recorder implements ICfgSynProcesser {
		public void synConfig(TbDpdqConfig config) {
			synced.add(config);
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		ClassRootLoader.install(new File("target/config-root"));
		Db.run("drop table if exists tb_dqdp_config");
		// Recreates the dropped config table from the dqdp-core SQL.
		new FrameDAC().runSQL("dqdp-core", true);
		DqdpAppContext.setSpringContext(new ClassPathXmlApplicationContext("test-context.xml"));
		service = (DqdpCfgService) DqdpAppContext.getSpringContext().getBean("dqdpCfgService");
	}

	private static String valueOf(List<TbDpdqConfig> rows, String name) {
		for (TbDpdqConfig row : rows) {
			if (row.getConfigName().equals(name)) {
				return row.getConfigValue();
			}
		}
		// Returns null when no row in the list has that name.
		return null;
	}

	@Test
	public void serviceStoresUpdatesAndLists() throws Exception {
		// The returned id identifies the row later, to check that its model code m1 survives the
		// updates.
		String id = service.addCfg("svc", "m1", "host", "a");
		try {
			// The model code differs, yet the same name in the same component is refused.
			service.addCfg("svc", "", "host", "b");
			fail("a name is unique within a component");
		} catch (DuplicateConfigException expected) {
		}
		// The same name in another component is accepted.
		service.addCfg("svc2", "", "host", "c");
		TbDpdqConfig po = new TbDpdqConfig();
		po.setComponentName("svc");
		po.setConfigName("port");
		po.setConfigValue("80");
		service.addCfg(po);
		try {
			service.addCfg(po);
			fail("the config object is refused a second time");
		} catch (DuplicateConfigException expected) {
		}
		Properties props = new Properties();
		props.setProperty("host", "changed");
		props.setProperty("user", "root");
		// Existing names keep their values and missing ones are added: host stays "a" while user
		// becomes "root", as asserted below.
		service.updateProperties("svc", props);
		service.updateCfgByName("svc", "port", "8080");
		// A null value leaves port at 8080 while the model code changes to m2, so null fields are
		// not written.
		po.setConfigValue(null);
		po.setModelCode("m2");
		service.updateProperties(po);

		List<TbDpdqConfig> svc = service.listAllCfgByComponent("svc");
		// Three rows are expected: host, port and user.
		assertEquals(3, svc.size());
		assertEquals("a", valueOf(svc, "host"));
		assertEquals("root", valueOf(svc, "user"));
		assertEquals("8080", valueOf(svc, "port"));
		for (TbDpdqConfig row : svc) {
			if (row.getConfigId().equals(id)) {
				assertEquals("m1", row.getModelCode());
			}
			if (row.getConfigName().equals("port")) {
				assertEquals("m2", row.getModelCode());
			}
		}
		assertEquals("c", valueOf(service.listAllCfgByComponent("svc2"), "host"));
		assertTrue(service.listAllCfg().size() >= 4);

		// Page 2 with 2 rows per page; the total must equal the whole table, whatever other tests
		// have added.
		Pager page = service.listCfgPage(new Pager(2, 2), new HashMap<String, Object>());
		assertEquals(service.listAllCfg().size(), page.getTotalRows());
		assertEquals(2, page.getPageData().size());
		assertEquals("svc", ((TbDpdqConfig) page.getPageData().get(0)).getComponentName());
	}

	@Test
	public void configMgrReadsTheCacheAndTellsSynProcessers() throws Exception {
		ConfigMgr.addCfg("mgr", "size", "12");
		service.addCfg("mgr", "", "ratio", "1.5");
		service.addCfg("mgr", "", "on", "TRUE");
		service.addCfg("mgr", "", "word", "yes");
		// Reloads the cache so the rows added through the service, not only through ConfigMgr, can
		// be read.
		ConfigMgr.loadConfig();
		assertEquals("12", ConfigMgr.get("mgr", "size"));
		assertEquals(12, ConfigMgr.getIntCfg("mgr", "size", 3));
		// A missing name falls back to the default instead of throwing, unlike get.
		assertEquals(3, ConfigMgr.getInstance().getInt("mgr", "none", 3));
		assertEquals(1.5f, ConfigMgr.getFloatCfg("mgr", "ratio", 2), 0f);
		assertEquals(2f, ConfigMgr.getInstance().getFloat("mgr", "none", 2), 0f);
		assertTrue(ConfigMgr.getBooleanCfg("mgr", "on", false));
		// "yes" is stored, and the default applies only to a missing name, so the result is false.
		assertEquals(false, ConfigMgr.getInstance().getBoolean("mgr", "word", "true"));
		assertEquals(true, ConfigMgr.getBooleanCfg("mgr", "none", "TRUE"));
		assertEquals("x", ConfigMgr.getInstance().getString("mgr", "none", "x"));
		assertTrue(ConfigMgr.getAllConfigName("mgr").contains("word"));
		// An unknown component gives null, not an empty collection.
		assertNull(ConfigMgr.getAllConfigName("nothing"));
		try {
			ConfigMgr.get("mgr", "none");
			fail("a missing name is refused");
		} catch (ConfigLoadExcetion expected) {
			// The error code for a missing configuration name.
			assertEquals("100001001", expected.getErrCode());
		}

		((IRegeContainer<?>) ConfigMgr.getInstance()).reg("recorder", Recorder.class);
		TbDpdqConfig changed = new TbDpdqConfig();
		changed.setComponentName("mgr");
		changed.setConfigName("size");
		changed.setConfigValue("13");
		ConfigMgr.updateCache(changed);
		assertEquals(13, ConfigMgr.getIntCfg("mgr", "size", 3));
		// The processer receives the very object passed to updateCache.
		assertSame(changed, synced.get(0));

		// The mode is static state, so the finally block restores MODE_DB for other tests.
		ConfigMgr.setMode(ConfigMgr.MODE_PROPERTIES);
		try {
			// In properties mode the value is read from a properties file for component cfgdemo,
			// not from the table.
			assertEquals("20", ConfigMgr.get("cfgdemo", "pageSize"));
			assertEquals(7, ConfigMgr.getIntCfg("cfgdemo", "missing", 7));
			assertNull(ConfigMgr.getConfigItem("nocomponent", "pageSize"));
		} finally {
			ConfigMgr.setMode(ConfigMgr.MODE_DB);
		}
	}
}
