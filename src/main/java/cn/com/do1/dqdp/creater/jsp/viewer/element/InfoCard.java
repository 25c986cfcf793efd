/*
 * Card element that shows view-object fields through the style's infocard template, with itself
 * put in the context as infoCard; the column count defaults to 2 and is only stored here.
 */
package cn.com.do1.dqdp.creater.jsp.viewer.element;

import cn.com.do1.dqdp.creater.jsp.viewer.PageElementType;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.velocity.VelocityContext;

public class InfoCard extends BasePageViewElement implements IPageElement {

	private int columSize=2;
	
	public InfoCard(String componentName, String style) throws Exception {
		super(componentName, style);
		setElementType(PageElementType.INFOCARD);
	}
	
	public void setColumSize(int columSize) {
		this.columSize = columSize;
	}

	public int getColumSize() {
		return columSize;
	}

	void initContext() {
		setTemplateContext(new VelocityContext());
		context.put("infoCard", this);
		
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this,ToStringStyle.SIMPLE_STYLE);
	}

}
