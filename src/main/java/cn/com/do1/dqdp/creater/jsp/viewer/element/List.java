/*
 * Models a list element of a generated page: a table of display fields, row operation links, an
 * optional row check box and the delete, edit, add and view URLs. initContext publishes the
 * element to Velocity templates under the key list. getFields reflects over a class to build
 * PageViewField entries for fields carrying @PageView, ordered by their showOrder. A field with
 * @DictDesc gets an entry that borrows the display settings of its referenced field. The
 * referenced field itself is then removed from the result.
 */
package cn.com.do1.dqdp.creater.jsp.viewer.element;

import cn.com.do1.common.annotation.bean.DictDesc;
import cn.com.do1.common.annotation.bean.PageView;
import cn.com.do1.common.annotation.bean.Validation;
import cn.com.do1.common.framebase.dqdp.PageViewField;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.reflation.ClassUtil;
import cn.com.do1.dqdp.creater.jsp.model.Link;
import cn.com.do1.dqdp.creater.jsp.model.ListField;
import cn.com.do1.dqdp.creater.jsp.viewer.PageElementType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.velocity.VelocityContext;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class List extends BaseElement implements IPageElement {
	private String checkId;
	private String delURL = "";
	private String editURL = "";
	private String addURL = "";
	private String viewURL = "";
	// Turns true only through setCheckId; no method here sets it back to false.
	private Boolean useCheckBox = false;
	private java.util.List<ListField> showFields = new ArrayList<ListField>();
	private java.util.List<Link> operations = new ArrayList<Link>();

	public List(String id, String layout) throws Exception {
		super(id, layout);
		setElementType(PageElementType.LIST);
	}

	// Creates a fresh VelocityContext and exposes this element to templates under the key list.
	void initContext() {
		setTemplateContext(new VelocityContext());
		context.put("list", this);
	}

	public String getCheckId() {
		return checkId;
	}

	public Boolean getUseCheckBox() {
		return useCheckBox;
	}

	// Enables the check box column even if checkId is null.
	public void setCheckId(String checkId) {
		this.useCheckBox = true;
		this.checkId = checkId;
	}

	public void addField(ListField field) {
		showFields.add(field);
	}

	public void addOperation(Link link) {
		operations.add(link);
	}

	public java.util.List<Link> getOperations() {
		return operations;
	}

	public java.util.List<ListField> getShowFields() {
		return showFields;
	}

	public String getDelURL() {
		return delURL;
	}

	public void setDelURL(String delURL) {
		this.delURL = delURL;
	}

	public String getEditURL() {
		return editURL;
	}

	public void setEditURL(String editURL) {
		this.editURL = editURL;
	}

	public String getAddURL() {
		return addURL;
	}

	public void setAddURL(String addURL) {
		this.addURL = addURL;
	}

	public String getViewURL() {
		return viewURL;
	}

	public void setViewURL(String viewURL) {
		this.viewURL = viewURL;
	}

	// Builds the ordered display fields for clazz, merging dictionary descriptions and hiding the
	// fields they reference.
	public java.util.List<PageViewField> getFields(Class clazz) {
		java.util.List<PageViewField> fs = new ArrayList<PageViewField>();
		java.util.List<String> hiddenFields = new ArrayList<String>();
		Field[] fields = ClassUtil.getField(clazz, true);
		for (Field field : fields) {
			PageViewField pageViewField = new PageViewField();
			pageViewField.setFieldName(field.getName());
			PageView pv = field.getAnnotation(PageView.class);
			Validation va = field.getAnnotation(Validation.class);
			DictDesc dictDesc = field.getAnnotation(DictDesc.class);
			if (pv != null) {
				pageViewField.setShowName(pv.showName());
				pageViewField.setShowLength(pv.showLength());
				pageViewField.setShowType(pv.showType());
				// The index is clamped to the end of the list. With two entries, showOrder 5
				// appends at index 2 and showOrder 1 inserts at index 0, shifting the others. A
				// showOrder of 0 or less gives index -1, and add throws IndexOutOfBoundsException.
				fs.add(pv.showOrder() > fs.size() ? fs.size() : pv.showOrder() - 1, pageViewField);
				// Validation settings are read only for fields that also carry @PageView; a field
				// with only @Validation adds nothing.
				if (va != null) {
					pageViewField.setFieldType(va.fieldType());
					pageViewField.setLength(va.length());
					pageViewField.setMust(va.must());
					pageViewField.setRegex(va.regex());
				}
				super.setScript(pv.showType());
			}
			// Checked separately from @PageView, so a field with both annotations adds two entries
			// under the same field name.
			if (dictDesc != null) {
				addDictDescViewField(field, dictDesc, fields, hiddenFields, fs);
			}
		}

		// Removal waits until after the loop because a referenced field may be visited before or
		// after the @DictDesc field that hides it. Every entry with a hidden name is dropped.
		if (!AssertUtil.isEmpty(hiddenFields)) {
			Iterator<PageViewField> viewFieldIter = fs.iterator();
			while (viewFieldIter.hasNext()) {
				PageViewField viewField = viewFieldIter.next();
				if (hiddenFields.contains(viewField.getFieldName())) {
					viewFieldIter.remove();
				}
			}
		}
		return fs;
	}

	// Finds refField among the same field array and adds an entry under the @DictDesc field's own
	// name, using the referenced field's show name, type and order plus the dictionary type.
	// Length and validation are not copied.
	private void addDictDescViewField(Field field, DictDesc dictDesc, Field[] fields, java.util.List<String> hiddenFields,
			java.util.List<PageViewField> fs) {
		PageViewField pageViewField = new PageViewField();
		String refField = dictDesc.refField();
		// Recorded before the lookup, so the name is hidden even when no field matches and no
		// entry is added.
		hiddenFields.add(refField);
		Field refFieldFi = null;
		for (Field tmpField : fields) {
			if (tmpField.getName().equals(refField)) {
				refFieldFi = tmpField;
				break;
			}
		}
		if (refFieldFi != null) {
			// Requires the referenced field to carry @PageView; otherwise pv is null and the reads
			// below throw NullPointerException.
			PageView pv = refFieldFi.getAnnotation(PageView.class);
			pageViewField.setFieldName(field.getName());
			pageViewField.setShowName(pv.showName());
			pageViewField.setShowType(pv.showType());
			pageViewField.setDictType(dictDesc.typeName());
			super.addDictType(dictDesc.typeName());
			// Uses the same clamped insertion index as getFields, based on the referenced field's
			// showOrder.
			fs.add(pv.showOrder() > fs.size() ? fs.size() : pv.showOrder() - 1, pageViewField);
		}
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this, ToStringStyle.SIMPLE_STYLE);
	}
}
