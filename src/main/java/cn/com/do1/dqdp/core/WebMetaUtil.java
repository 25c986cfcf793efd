/*
 * Merges one component's WebMeta into the application's WEB-INF/web.xml, starting from
 * WEB-INF/web-dqdp.xml when web.xml does not exist yet. Each category is first checked against
 * what the document already holds and then copied in by XMLConfigUtil.copyElem, in a fixed order:
 * filter mappings, filters, listeners, servlet mappings, servlets, then tag libraries under
 * jsp-config. The document is written only after every check has passed, so a conflict exception
 * leaves the file on disk as it was.
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.util.FileUtil;
import cn.com.do1.common.util.xml.JDomXMLUtil;

import java.io.File;

import org.jdom.Element;

public class WebMetaUtil extends XMLConfigUtil {
	/**
	 * cpName is used only as the prefix of the error messages that name the conflicting entry.
	 */
	public static void updateWebMeta(String cpName, WebMeta webMeta)
			throws Exception {
		JDomXMLUtil webXML = null;
		File xmlFile = new File(FileUtil.buildFilePath(
				DqdpAppContext.getAppRootPath(), "WEB-INF", "web.xml"));

		if (xmlFile.exists()) {
			webXML = new JDomXMLUtil(FileUtil.buildFilePath(
					DqdpAppContext.getAppRootPath(), "WEB-INF", "web.xml"));
		} else {
			webXML = new JDomXMLUtil(FileUtil.buildFilePath(
					DqdpAppContext.getAppRootPath(), "WEB-INF", "web-dqdp.xml"));
		}

		Element eles[];
		for (Element element : webMeta.getFilterMapList()) {

			eles = webXML.getElementByNameAndValue("filter-mapping.filter-name",
					webXML.getSinglePropertieByParent(element, "filter-name"));
			// A mapping conflicts only when an existing filter-mapping has both the same
			// filter-name and the same url-pattern; for example, adding filter f on /b passes when
			// f is already mapped only to /a.
			if ((eles != null) && (eles.length > 0)) {
				String map = webXML
						.getSingleElementsByParent(element, "url-pattern")
						.getValue();
				for (Element ele : eles) {
					if (map.equals(webXML.getSinglePropertieByParent(ele,
							"url-pattern")))
						throw new Exception(cpName
								+ "组件下的web.xml配置有误！filter-map:"
								+ webXML.getSinglePropertieByParent(element,
										"filter-name") + "!" + map);
				}
			}
		}
		copyElem(webXML, webMeta.getFilterMapList());

		// Filters, unlike mappings, conflict on filter-name alone. Checks compare only against the
		// document, so two equal entries inside the same incoming list are both copied.
		for (Element element : webMeta.getFilterList()) {

			eles = webXML.getElementByNameAndValue("filter.filter-name",
					webXML.getSinglePropertieByParent(element, "filter-name"));
			if ((eles != null) && (eles.length > 0))
				throw new Exception(cpName
						+ "组件下的web.xml配置有误！filter:"
						+ webXML.getSinglePropertieByParent(element,
								"filter-name"));
		}
		copyElem(webXML, webMeta.getFilterList());
		for (Element element : webMeta.getListenerList()) {

			eles = webXML.getElementByNameAndValue("listener.listener-class",
					webXML.getSinglePropertieByParent(element, "listener-class"));
			if ((eles != null) && (eles.length > 0))
				throw new Exception(cpName
						+ "组件下的web.xml配置有误！listener:"
						+ webXML.getSinglePropertieByParent(element,
								"listener-class"));
		}
		copyElem(webXML, webMeta.getListenerList());

		for (Element element : webMeta.getServletMapList()) {

			eles = webXML
					.getElementByNameAndValue("servlet-mapping.servlet-name",
							webXML.getSinglePropertieByParent(element,
									"servlet-name"));
			if ((eles != null) && (eles.length > 0)) {
				String map = webXML
						.getSingleElementsByParent(element, "url-pattern")
						.getValue();
				for (Element ele : eles) {
					if (map.equals(webXML.getSinglePropertieByParent(ele,
							"url-pattern")))
						throw new Exception(cpName
								+ "组件下的web.xml配置有误！servlet-map:"
								+ webXML.getSinglePropertieByParent(element,
										"servlet-name") + "!" + map);
				}
			}
		}
		copyElem(webXML, webMeta.getServletMapList());

		for (Element element : webMeta.getServletList()) {

			eles = webXML.getElementByNameAndValue("servlet.servlet-name",
					webXML.getSinglePropertieByParent(element, "servlet-name"));
			if ((eles != null) && (eles.length > 0)) {
				throw new Exception(cpName
						+ "组件下的web.xml配置有误！servlet:"
						+ webXML.getSinglePropertieByParent(element,
								"servlet-name"));
			}
		}
		copyElem(webXML, webMeta.getServletList());

		copyElem(webXML, webXML.getSingleElementsByParent(
				webXML.getRootElement(), "jsp-config"), webMeta.getTaglibList());

		// When web.xml was missing, the merged result is written to a new web.xml path rather than
		// over the web-dqdp.xml it was loaded from.
		if (!xmlFile.exists())
			webXML.save(FileUtil.buildFilePath(
					DqdpAppContext.getAppRootPath(), "WEB-INF", "web.xml"));
		else
			webXML.save();
	}
}
