/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.util.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * An XML document read with JDOM. Paths are dotted element names below the root
 * ("commpants.commpant"); without a namespace, elements match by their local name.
 */
public class JDomXMLUtil {
	private final Document document;
	private File file;

	public JDomXMLUtil(String path) throws JDOMException, IOException {
		this(new File(path));
	}

	public JDomXMLUtil(File file) throws JDOMException, IOException {
		this.document = builder().build(file);
		this.file = file;
	}

	public JDomXMLUtil(InputStream in) throws JDOMException, IOException {
		this.document = builder().build(in);
	}

	private static SAXBuilder builder() {
		SAXBuilder builder = new SAXBuilder();
		// schemas and DTDs named by a file are not fetched
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

	public Element getRootElement() {
		return document.getRootElement();
	}

	/** The namespace the root declares for the prefix ("" gives the default one), else the namespace of that URI. */
	public Namespace getNamespace(String prefixOrUri) {
		Namespace ns = getRootElement().getNamespace(prefixOrUri);
		return ns != null ? ns : Namespace.getNamespace(prefixOrUri);
	}

	public Element[] getElements(String path) {
		return getElements(path, null);
	}

	public Element[] getElements(String path, Namespace ns) {
		List<Element> found = find(getRootElement(), path.split("\\."), ns);
		return found.toArray(new Element[found.size()]);
	}

	/** The elements at the path whose attribute has the value. */
	public Element[] getElementByNameAndAttribValue(String path, String attrName, String value) {
		List<Element> found = new ArrayList<Element>();
		for (Element ele : getElements(path)) {
			if (value != null && value.equals(ele.getAttributeValue(attrName))) {
				found.add(ele);
			}
		}
		return found.toArray(new Element[found.size()]);
	}

	/** With "filter-mapping.filter-name": the filter-mapping elements whose filter-name text is the value. */
	public Element[] getElementByNameAndValue(String path, String value) {
		int last = path.lastIndexOf('.');
		String childName = path.substring(last + 1);
		List<Element> found = new ArrayList<Element>();
		for (Element ele : last < 0 ? new Element[] { getRootElement() } : getElements(path.substring(0, last))) {
			for (Element child : children(ele, childName, null)) {
				if (value != null && value.equals(child.getTextTrim())) {
					found.add(ele);
					break;
				}
			}
		}
		return found.toArray(new Element[found.size()]);
	}

	/** The first child of that name, or null. */
	public Element getSingleElementsByParent(Element parent, String name) {
		List<Element> found = children(parent, name, null);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The trimmed text of the first child of that name, or null. */
	public String getSinglePropertieByParent(Element parent, String name) {
		Element child = getSingleElementsByParent(parent, name);
		return child == null ? null : child.getTextTrim();
	}

	/**
	 * Adds a new element at the end of the path below the parent, reusing the first element of each
	 * earlier step (made when missing), and sets the attribute on it.
	 */
	public Element addElement(Element parent, String path, String attrName, String attrValue) {
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length - 1; i++) {
			Element step = getSingleElementsByParent(parent, names[i]);
			if (step == null) {
				step = new Element(names[i], parent.getNamespace());
				parent.addContent(step);
			}
			parent = step;
		}
		Element added = new Element(names[names.length - 1], parent.getNamespace());
		added.setAttribute(attrName, attrValue);
		parent.addContent(added);
		return added;
	}

	/** Writes the document back to the file it was read from. */
	public void save() throws IOException {
		if (file == null) {
			throw new IOException("the document was read from a stream and has no file to save to");
		}
		save(file.getPath());
	}

	/** Writes the document to the path. */
	public void save(String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).output(document, out);
		} finally {
			out.close();
		}
	}

	private static List<Element> find(Element from, String[] names, Namespace ns) {
		List<Element> level = new ArrayList<Element>();
		level.add(from);
		for (String name : names) {
			List<Element> next = new ArrayList<Element>();
			for (Element ele : level) {
				next.addAll(children(ele, name, ns));
			}
			level = next;
		}
		return level;
	}

	@SuppressWarnings("unchecked")
	private static List<Element> children(Element parent, String name, Namespace ns) {
		if (ns != null) {
			return new ArrayList<Element>(parent.getChildren(name, ns));
		}
		List<Element> found = new ArrayList<Element>();
		for (Element child : (List<Element>) parent.getChildren()) {
			if (child.getName().equals(name)) {
				found.add(child);
			}
		}
		return found;
	}
}
