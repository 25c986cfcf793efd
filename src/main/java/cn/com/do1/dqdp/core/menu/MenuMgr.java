/*
 * Keeps a static list of the menu elements of the enabled components. loadMenuList fills a local
 * list and then swaps it into the field in a single assignment, so a caller is not handed the list
 * while it is being filled. getMenuList returns the stored list itself, not a copy.
 */
package cn.com.do1.dqdp.core.menu;

import cn.com.do1.common.util.xml.JDomXMLUtil;
import cn.com.do1.dqdp.core.ComponentMgr;
import cn.com.do1.dqdp.core.ComponentVO;
import cn.com.do1.dqdp.core.DqdpAppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 平台菜单：启用组件的 resource/menu.xml 中的 menu 项
 */
public class MenuMgr {
	private static final Logger logger = LoggerFactory.getLogger(MenuMgr.class);
	/**
	 * Empty until loadMenuList first runs.
	 */
	private static List<Element> menuList = new ArrayList<Element>();

	/**
	 * Reloads the list from the menu.xml of each enabled component in dqdpConfig.xml; a component
	 * without one adds none.
	 */
	public static synchronized void loadMenuList() {
		List<Element> menus = new ArrayList<Element>();
		for (Element cpEle : DqdpAppContext.getAppCfgXml().getElements("commpants.commpant")) {
			ComponentVO vo = new ComponentVO();
			vo.initFromXml(cpEle);
			// Disabled components are skipped without reading their files, and a null result adds
			// no entries.
			JDomXMLUtil menuXML = vo.isDisabled() ? null : ComponentMgr.readComponentXML(vo.getComponentName(), "menu.xml");
			if (menuXML != null) {
				Collections.addAll(menus, menuXML.getElements("menu"));
			}
		}
		menuList = menus;
		logger.info("menu entries loaded: " + menus.size());
	}

	public static List<Element> getMenuList() {
		return menuList;
	}
}
