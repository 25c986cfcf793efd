/*
 * A paging bar that links paging to a Query. setQuery derives the name of the search function and
 * the data source id from the query's id. redrawDivIds carries the div ids listed for redrawing,
 * and initContext publishes the bar to templates under pagebar.
 */
package cn.com.do1.dqdp.creater.jsp.viewer.element;

import cn.com.do1.dqdp.creater.jsp.viewer.PageElementType;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.velocity.VelocityContext;

public class PageBar extends BaseElement implements IPageElement {
	private String searchFunc;
	/**
	 * Stays null until setRedrawDivIds is called.
	 */
	private java.util.List<String> redrawDivIds;

	public PageBar(String id, String layout) throws Exception {
		super(id, layout);
		setElementType(PageElementType.PAGEBAR);
	}

	void initContext() {
		setTemplateContext(new VelocityContext());
		context.put("pagebar", this);
	}

	/**
	 * For a query with id q1, searchFunc becomes func_q1 and the inherited dataSrcId becomes q1. A
	 * later setSearchFunc call overrides the derived name.
	 */
	public void setQuery(Query query) {
		searchFunc = "func_" + query.getId();
		this.dataSrcId = query.getId();
	}

	public String getSearchFunc() {
		return searchFunc;
	}

	public void setSearchFunc(String searchFunc) {
		this.searchFunc = searchFunc;
	}

	public java.util.List<String> getRedrawDivIds() {
		return redrawDivIds;
	}

	public void setRedrawDivIds(java.util.List<String> redrawDivIds) {
		this.redrawDivIds = redrawDivIds;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this, ToStringStyle.SIMPLE_STYLE);
	}

}
