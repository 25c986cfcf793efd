/*
 * Parses one component element and answers whether it is disabled, whether it is installed and
 * whether it needs an update. equals and hashCode use only the name through String.valueOf, so two
 * entries without a name are equal, and a set keeps one entry per name.
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.util.AssertUtil;

import org.jdom.Element;

/**
 * One commpant entry of dqdpConfig.xml. Two are equal when their names are.
 */
public class ComponentVO {
	private String componentName;
	private String lastVer;
	private boolean disabled;

	/**
	 * Reads name, enable ("false" disables) and lastVer (absent when not installed).
	 */
	public void initFromXml(Element cpEle) {
		componentName = cpEle.getAttributeValue("name");
		// Only an explicit false, in any case, disables; a missing enable attribute leaves the
		// component enabled.
		disabled = "false".equalsIgnoreCase(cpEle.getAttributeValue("enable"));
		lastVer = cpEle.getAttributeValue("lastVer");
	}

	public String getComponentName() {
		return componentName;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean notInstalled() {
		return AssertUtil.isEmpty(lastVer);
	}

	public boolean shouldBeUpdate() throws Exception {
		return ComponentMgr.isNeedUpdateCpt(componentName);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ComponentVO && String.valueOf(componentName).equals(String.valueOf(((ComponentVO) obj).componentName));
	}

	@Override
	public int hashCode() {
		return String.valueOf(componentName).hashCode();
	}
}
