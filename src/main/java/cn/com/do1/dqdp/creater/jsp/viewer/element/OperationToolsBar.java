/*
 * A CenterToolsbar subclass that changes the element type to OPERATIONTOOLSBAR and exposes itself
 * to Velocity under operationtoolsbar. It keeps the rest of the toolbar behavior it inherits.
 */
package cn.com.do1.dqdp.creater.jsp.viewer.element;

import cn.com.do1.dqdp.creater.jsp.viewer.PageElementType;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.velocity.VelocityContext;

public class OperationToolsBar extends CenterToolsbar {

	public OperationToolsBar(String id, String layout) throws Exception {
		super(id, layout);
		setElementType(PageElementType.OPERATIONTOOLSBAR);
	}

	void initContext() {
		setTemplateContext(new VelocityContext());
		context.put("operationtoolsbar", this);
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this, ToStringStyle.SIMPLE_STYLE);
	}
}
