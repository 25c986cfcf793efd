/*
 * A query element holding the search fields and a search URL. addQueryField keeps fields in
 * insertion order, and getQueryField returns the live list. initContext exposes the element to
 * templates under query. PageBar.setQuery reads this element's id to name its search function.
 */
package cn.com.do1.dqdp.creater.jsp.viewer.element;

import cn.com.do1.common.framebase.dqdp.PageViewField;
import cn.com.do1.dqdp.creater.jsp.viewer.PageElementType;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.velocity.VelocityContext;

public class Query extends BaseElement implements IPageElement {
	private java.util.List<PageViewField> queryField = new ArrayList<PageViewField>();
	/**
	 * Null until setSearchURL is called.
	 */
	private String searchURL;

	public Query(String id, String layout) throws Exception {
		super(id, layout);
		setElementType(PageElementType.QUERY);
	}

	void initContext() {
		setTemplateContext(new VelocityContext());
		context.put("query", this);
	}

	public void addQueryField(PageViewField field) {
		queryField.add(field);
	}

	public java.util.List<PageViewField> getQueryField() {
		return queryField;
	}

	public String getSearchURL() {
		return searchURL;
	}

	public void setSearchURL(String searchURL) {
		this.searchURL = searchURL;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this, ToStringStyle.SIMPLE_STYLE);
	}

}
