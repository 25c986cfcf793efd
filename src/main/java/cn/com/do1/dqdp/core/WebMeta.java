/*
 * Collects the web.xml fragments a component contributes, as six separate lists of JDOM elements:
 * filters, filter mappings, servlets, servlet mappings, tag libraries and listeners. Each add
 * method appends every element of the given array to its list, in array order. Each getter returns
 * the live list itself, so anything changed through a getter is what WebMetaUtil.updateWebMeta
 * later reads.
 */
package cn.com.do1.dqdp.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

public class WebMeta {
	List<Element> filterList = new ArrayList<Element>();

	List<Element> filterMapList = new ArrayList<Element>();

	List<Element> servletList = new ArrayList<Element>();

	List<Element> servletMapList = new ArrayList<Element>();

	List<Element> taglibList = new ArrayList<Element>();

	List<Element> listenerList = new ArrayList<Element>();

	public WebMeta() {

	}

	public void addFilterArray(Element eles[]) {
		Collections.addAll(filterList, eles);
	}

	public void addFilterMapArray(Element eles[]) {
		Collections.addAll(filterMapList, eles);
	}

	public void addServletArray(Element eles[]) {
		Collections.addAll(servletList, eles);
	}

	public void addServletMapArray(Element eles[]) {
		Collections.addAll(servletMapList, eles);
	}

	public void addTaglibArray(Element eles[]) {
		Collections.addAll(taglibList, eles);
	}

	public void addListenerArray(Element eles[]) {
		Collections.addAll(listenerList, eles);
	}

	public List<Element> getFilterList() {
		return filterList;
	}

	public List<Element> getFilterMapList() {
		return filterMapList;
	}

	public List<Element> getServletList() {
		return servletList;
	}

	public List<Element> getServletMapList() {
		return servletMapList;
	}

	public List<Element> getTaglibList() {
		return taglibList;
	}

	public List<Element> getListenerList() {
		return listenerList;
	}
}
