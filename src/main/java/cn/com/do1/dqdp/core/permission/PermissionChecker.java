/*
 * Checks that no two components declare the same permission code. For each component from the
 * FrameLoader, it reads the component's permission.xml and records each perm code in permMap,
 * mapped to the first component that declared it. A later code that is already in the map is
 * logged as an error, with both component names, and is not stored.
 */
package cn.com.do1.dqdp.core.permission;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.xml.JDomXMLUtil;
import cn.com.do1.dqdp.core.ComponentMgr;
import cn.com.do1.dqdp.core.ComponentVO;
import cn.com.do1.dqdp.core.ConfigLoadExcetion;
import cn.com.do1.dqdp.core.FrameLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>功能说明：</b><br>
 * 权限检查器
 * <b>使用相关注意事项：</b><br>
 *      检查各组件中权限是否重复<br>
 */
public class PermissionChecker{
	private static Logger logger = LoggerFactory
			.getLogger(PermissionChecker.class);
	
	/**
	 * Maps a permission code to the name of the first component that declared it; check() only
	 * adds entries and never clears it, so the map is shared by every call.
	 */
	public static Map<String, String> permMap = new HashMap<String, String>();

	/**
	 * 权限检查器
	 */
	public static void check() throws Exception,ConfigLoadExcetion {
		FrameLoader loader = FrameLoader.getInstance();
		List<ComponentVO> componentList = loader.getComponentList();
		JDomXMLUtil permXML = null;
		String code = null,componentName = null;
		for (ComponentVO componentVO : componentList) {
			componentName = componentVO.getComponentName();
			permXML = ComponentMgr.readComponentXML(componentName,
					"permission.xml");
			// A component with no permission.xml is only warned about and skipped, so the check
			// goes on for the other components.
			if (permXML == null) {
				logger.warn(String.format("%s组件没有权限配置文件，请确认这是否是个问题！！！", componentName));
				continue;
			}
			Element[] permEle = permXML.getElements("perm");
			if (AssertUtil.isEmpty(permEle)) {
				continue;
			}
			for (Element element : permEle) {
				code = element.getAttributeValue("code");
				// On a clash the first owner stays in the map, so every later duplicate of that
				// code is reported against the same original component.
				if(permMap.containsKey(code)){
					logger.error(String.format("%s组件的%s权限与%s组件的%s权限同名，请解决此问题，否则会导致权限配置失效等问题", componentName,code,permMap.get(code),code));
				}else{
					permMap.put(code, componentName);
				}
			}
		}
		logger.info("权限项重复项检查已完成");
	}
	
}
