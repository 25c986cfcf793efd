/*
 * A tab container that extends BasePageViewElement and collects child page elements in insertion
 * order through addTabEle. getTabEles returns that live list, and initContext publishes the
 * container to Velocity templates under tabs.
 */
package cn.com.do1.dqdp.creater.jsp.viewer.element;

import cn.com.do1.dqdp.creater.jsp.viewer.PageElementType;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.velocity.VelocityContext;

public class Tabs extends BasePageViewElement implements IPageElement {
	/**
	 * Children may be any IPageElement, including another Tabs.
	 */
	private java.util.List<IPageElement> tabEles = new ArrayList<IPageElement>();

	public Tabs(String id, String layout) throws Exception {
		super(id, layout);
		setElementType(PageElementType.TABS);
	}

	void initContext() {
		setTemplateContext(new VelocityContext());
		context.put("tabs", this);
	}

	public java.util.List<IPageElement> getTabEles() {
		return tabEles;
	}

	public void addTabEle(IPageElement tabEle) {
		tabEles.add(tabEle);
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this, ToStringStyle.SIMPLE_STYLE);
	}
}
