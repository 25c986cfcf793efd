/*
 * Checks that RegContianerMgr, after clear(), can register component ta again so that a ConfigMgr
 * cache update still reaches ta's synConfig hook.
 */
package cn.com.do1.dqdp.core;

import static org.junit.Assert.assertEquals;

import cn.com.do1.component.ta.TaUnits;
import cn.com.do1.dqdp.ClassRootLoader;
import cn.com.do1.dqdp.core.config.model.TbDpdqConfig;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/** Container registration again after clear(), as FrameLoader leaves it at the end of a start. */
public class RegContianerMgrTest {
	@Test
	public void registersAgainAfterClear() throws Exception {
		ClassRootLoader.install(new File("target/reg-root"));
		GenericApplicationContext spring = new GenericApplicationContext();
		// An empty Spring context must be refreshed before DqdpAppContext can hand it out.
		spring.refresh();
		DqdpAppContext.setSpringContext(spring);
		RegContianerMgr.getInstance();
		// getInstance runs first so that clear() empties a manager that already exists.
		RegContianerMgr.clear();
		RegContianerMgr.getInstance().regComponentInContainer("cn.com.do1.component.ta");
		TbDpdqConfig cfg = new TbDpdqConfig();
		cfg.setComponentName("ta");
		cfg.setConfigName("k");
		ConfigMgr.updateCache(cfg);
		// Only the synConfig event is expected, so the registration itself must not fire any
		// events.
		assertEquals(Arrays.asList("synConfig k"), TaUnits.events);
	}
}
