/*
 * Form element whose fields come from BasePageViewElement and render through the style's form
 * template, with the whole Form put in the context under form. The column count defaults to 2; the
 * action URL, method and include-file flag are plain settings with no defaults, so the Boolean
 * flag can be null.
 */
package cn.com.do1.dqdp.creater.jsp.viewer.element;

import cn.com.do1.common.framebase.dqdp.PageViewField;
import cn.com.do1.dqdp.creater.jsp.viewer.PageElementType;

import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.velocity.VelocityContext;

/**
 * <li>@Title: Form.java</li>
 * <li>@Description: 表单</li>
 */
public class Form extends BasePageViewElement implements IPageElement {
	private int columSize = 2;
	private String actionURL;
	private Boolean isIncludeFile;
	private String method;

	public Form(String componentName, String style) throws Exception {
		super(componentName, style);
		setElementType(PageElementType.FORM);
	}

	@Override
	public List<PageViewField> getFields() {
		return super.getFields();
	}

	public int getColumSize() {
		return columSize;
	}

	public void setColumSize(int columSize) {
		this.columSize = columSize;
	}

	void initContext() {
		setTemplateContext(new VelocityContext());
		context.put("form", this);
	}

	public String getActionURL() {
		return actionURL;
	}

	public void setActionURL(String actionURL) {
		this.actionURL = actionURL;
	}

	public Boolean getIncludeFile() {
		return isIncludeFile;
	}

	public void setIncludeFile(Boolean isIncludeFile) {
		this.isIncludeFile = isIncludeFile;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this,
				ToStringStyle.SIMPLE_STYLE);
	}
}
