/*
 * Copies JDOM elements into a document: each element is cloned, stripped of the declaration of its
 * own namespace and inserted at content index 1, so copying the list [A, B] leaves B ahead of A.
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.util.xml.JDomXMLUtil;

import java.util.List;

import org.jdom.Element;

public class XMLConfigUtil {
	static void copyElem(JDomXMLUtil xml, List<Element> eles) {
		copyElem(xml, xml.getRootElement(), eles);
	}

	static void copyElem(JDomXMLUtil webXML, Element parentElement,
			List<Element> eles) {
		for (Element ele : eles) {
			Element tempEle = (Element) ele.clone();
			tempEle.removeNamespaceDeclaration(tempEle.getNamespace());
			parentElement.addContent(1, tempEle);
		}
	}
}
