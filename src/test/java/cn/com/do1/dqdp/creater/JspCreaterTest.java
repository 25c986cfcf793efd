/*
 * Builds pages with the JSP generator in the default style and checks fragments of the written
 * file. One test puts every element type into one add page, plus Caption, an element defined here.
 * Person's annotations supply the fields of Form and InfoCard, and a shared ListField feeds both
 * Query and List. The Query's id links the List, the PageBar and the scripts on the page. The
 * second test writes a paged-query page through AccessPointerCreater.
 */
package cn.com.do1.dqdp.creater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.do1.common.annotation.bean.DictDesc;
import cn.com.do1.common.annotation.bean.PageView;
import cn.com.do1.common.annotation.bean.Validation;
import cn.com.do1.dqdp.creater.jsp.JspCreater;
import cn.com.do1.dqdp.creater.jsp.JspType;
import cn.com.do1.dqdp.creater.jsp.accesspointer.AccessPointerCreater;
import cn.com.do1.dqdp.creater.jsp.accesspointer.AccessType;
import cn.com.do1.dqdp.creater.jsp.accesspointer.PagerAccessData;
import cn.com.do1.dqdp.creater.jsp.model.Link;
import cn.com.do1.dqdp.creater.jsp.model.ListField;
import cn.com.do1.dqdp.creater.jsp.viewer.element.CenterToolsbar;
import cn.com.do1.dqdp.creater.jsp.viewer.element.Form;
import cn.com.do1.dqdp.creater.jsp.viewer.element.IPageElement;
import cn.com.do1.dqdp.creater.jsp.viewer.element.InfoCard;
import cn.com.do1.dqdp.creater.jsp.viewer.element.List;
import cn.com.do1.dqdp.creater.jsp.viewer.element.OperationToolsBar;
import cn.com.do1.dqdp.creater.jsp.viewer.element.PageBar;
import cn.com.do1.dqdp.creater.jsp.viewer.element.Query;
import cn.com.do1.dqdp.creater.jsp.viewer.element.Tabs;

import java.io.File;
import java.util.Observable;

import org.apache.commons.io.FileUtils;
import org.apache.velocity.VelocityContext;
import org.junit.Test;

/** Pages of the default style, written under target/gen-test/jsp. */
public class JspCreaterTest {
	static final File ROOT = new File("target/gen-test/jsp");

	/** A view object: the page fields come from its annotations. */
	public static class Person {
		/**
		 * showOrder 1 puts birthday first. The datetime showType is what brings the date picker
		 * and the Wdate class; must = true gives the * before the label, and the regex goes into
		 * the page's field script.
		 */
		@PageView(showName = "生日", showType = "datetime", showOrder = 1)
		@Validation(must = true, regex = "^\\d+$")
		String birthday;
		/**
		 * typeName sexType is expected to be gathered into the page's dictNames variable.
		 */
		@PageView(showName = "性别", showOrder = 2)
		@DictDesc(typeName = "sexType")
		String sex;
	}

	/** A page element of the caller's own: it renders from the context the creator gives it. */
	public static class Caption extends Observable implements IPageElement {
		VelocityContext context;

		/**
		 * Throws if called before setTemplateContext. The expected <h1>gen.person</h1> shows the
		 * creator sets the context first, with componentName being the name JspCreater was given.
		 */
		public String getElementHTML() {
			return "<h1>" + context.get("componentName") + "</h1>";
		}

		public void setTemplateContext(VelocityContext context) {
			this.context = context;
		}
	}

	static void assertHas(String text, String... parts) {
		for (String part : parts) {
			assertTrue(part + " not in:\n" + text, text.contains(part));
		}
	}

	@Test
	public void writesPageOfEveryElementWithDictionariesAndScriptsOfFields() throws Exception {
		// The page is expected at jsp/component/gen/person/person_add.jsp: the dotted name becomes
		// folders, and its last part plus the ADD type forms the file name.
		String cp = "gen.person";
		JspCreater jsp = new JspCreater(ROOT.getPath(), cp, "default");
		jsp.setJspType(JspType.ADD);
		Form form = new Form(cp, "default");
		form.setViewObj("person", new Person());
		form.setActionURL("/gen/person/person_add.action");
		Query query = new Query(cp, "default");
		query.setSearchURL("/gen/person/person_list.action");
		ListField sex = new ListField();
		sex.setFieldName("sex");
		sex.setShowName("性别");
		query.addQueryField(sex);
		List list = new List(cp, "default");
		// The list is expected to listen for the event data_ followed by the query's id.
		list.setDataSrc(query.getId());
		list.addField(sex);
		list.addOperation(new Link("看", "view(this)"));
		PageBar pageBar = new PageBar(cp, "default");
		// The page bar's buttons are expected to call func_ followed by the query's id, with the
		// page wrapped in Math.max.
		pageBar.setQuery(query);
		CenterToolsbar toolsbar = new CenterToolsbar(cp, "default");
		toolsbar.addButton("新增", "add()");
		OperationToolsBar operations = new OperationToolsBar(cp, "default");
		operations.addButton("删除", "del()");
		InfoCard card = new InfoCard(cp, "default");
		card.setViewObj("person", new Person());
		Tabs tabs = new Tabs(cp, "default");
		// The title is set before the toolbar goes into the tabs and is expected as the tab's link
		// text.
		toolsbar.setTitle("工具");
		tabs.addTabEle(toolsbar);
		for (IPageElement element : new IPageElement[] { form, query, list, pageBar, operations, card, tabs, new Caption() }) {
			jsp.addPageElement(element);
		}
		jsp.create();

		String page = FileUtils.readFileToString(new File(ROOT, "jsp/component/gen/person/person_add.jsp"), "UTF-8");
		// form and card both ask for the date picker: the page loads it once
		assertEquals(2, page.split("/js/DatePicker/WdatePicker.js").length);
		assertHas(page, "var dictNames = \"sexType\";",
				"<form id=\"" + form.getId() + "\" action=\"${pageContext.request.contextPath}/gen/person/person_add.action\" method=\"post\">",
				"<th>*生日</th>", "name=\"person.birthday\" class=\"Wdate\"", "\"person.birthday\": \"^\\\\d+$\"",
				"function func_" + query.getId() + "(page)", "<label>性别 <input type=\"text\" name=\"sex\"/></label>",
				"document.addEventListener(\"data_" + query.getId() + "\"", "<th>性别</th>", "onclick=\"view(this)\">看</a>",
				"onclick=\"func_" + query.getId() + "(Math.max(", "<input type=\"button\" value=\"删除\" onclick=\"del()\"/>",
				"<th>生日</th><td data-field=\"birthday\"></td>", ">工具</a>", "<input type=\"button\" value=\"新增\" onclick=\"add()\"/>", "<h1>gen.person</h1>");
	}

	/** PAGEQUERY writes jsp/${xxx}_list.vm with the xxx and suffix its caller gives, into the component's resource folder. */
	@Test
	public void accessPointerWritesListPage() throws Exception {
		// Expected output for xxx = "search" and suffix jsp: the file resource/Search_list.jsp in
		// the component folder named by the first part of gen.person. Its title is search and its
		// action is person_search.
		AccessPointerCreater creater = new AccessPointerCreater(ROOT.getPath(), "gen.person", "default");
		creater.accessData = new PagerAccessData();
		creater.accessData.setAccessType(AccessType.PAGEQUERY);
		creater.setContextValue("xxx", "search");
		creater.setFileSuffix("jsp");
		creater.create();
		String page = FileUtils.readFileToString(new File(ROOT, "cn/com/do1/component/gen/resource/Search_list.jsp"), "UTF-8");
		assertHas(page, "<title>search</title>", "${pageContext.request.contextPath}/gen/person/person_search.action");
	}
}
