/*
 * Adds a field list to a page element, taken either from fields added by hand or from annotations
 * on a bound view object. getFields reads PageView, Validation and DictDesc on the view object's
 * fields, orders them by showOrder and, along the way, notifies observers of dictionary types and
 * needed scripts. addObserver calls getFields right after registering, so a new observer receives
 * those notifications at once.
 */
package cn.com.do1.dqdp.creater.jsp.viewer.element;

import cn.com.do1.common.annotation.bean.DictDesc;
import cn.com.do1.common.annotation.bean.PageView;
import cn.com.do1.common.annotation.bean.Validation;
import cn.com.do1.common.framebase.dqdp.PageViewField;
import cn.com.do1.common.util.reflation.ClassUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public abstract class BasePageViewElement extends BaseElement {

	private Object viewObj;
	private String objName;
	private String jspType;
	List<PageViewField> fieldList = new ArrayList<PageViewField>();

	public BasePageViewElement(String componentName, String style) throws Exception {
		super(componentName, style);
	}
	
	public void addField(PageViewField field){
		if(this.fieldList == null){
			this.fieldList = new ArrayList<PageViewField>();
		}
		this.fieldList.add(field);
	}
	
	public List<PageViewField> getFields(){
		// Without a view object the hand-added list is returned as is, and no notifications are
		// sent.
		if(this.viewObj == null&&this.fieldList!=null&&!this.fieldList.isEmpty()){
			return fieldList;
		}
		if(this.viewObj == null){
			return fieldList;
		}
		// With a view object the list is rebuilt on every call, and any hand-added fields are
		// ignored.
		List<PageViewField> list = new ArrayList<PageViewField>();
		Field[] flds = ClassUtil.getField(viewObj.getClass(), true);
		for (Field f : flds) {
			PageViewField field = new PageViewField();
			PageView pageView = f.getAnnotation(PageView.class);
			Validation validation = f.getAnnotation(Validation.class);
			DictDesc dictDesc = f.getAnnotation(DictDesc.class);
			// Fields without PageView are left out entirely, even if they carry Validation or
			// DictDesc.
			if (pageView != null) {

				// 这个顺序是按序生成
				field.setFieldName(f.getName());
				field.setShowName(pageView.showName());
				field.setShowLength(pageView.showLength());
				field.setShowType(pageView.showType());

				// Inserts at showOrder - 1, or appends when showOrder exceeds the current size:
				// with orders 2 then 1, the first goes to index 0 (2 > 0) and the second also to
				// index 0, giving 1, 2. A showOrder of 0 or less yields a negative index, and add
				// throws IndexOutOfBoundsException.
				list.add(pageView.showOrder() > list.size() ? list.size() : pageView
						.showOrder() - 1, field);
				if (validation != null) {
					field.setFieldType(validation.fieldType());
					field.setLength(validation.length());
					field.setMust(validation.must());
					// Doubles each backslash, so a regex written as \d+ is stored as \\d+.
					field.setRegex(validation.regex().replace("\\", "\\\\"));
				}

				if (dictDesc != null) {
					field.setDictType(dictDesc.typeName());
					super.addDictType(dictDesc.typeName());
				}
				
				super.setScript(pageView.showType());

			}
		}
		return list;
	}
	
	@Override
	public synchronized void addObserver(Observer o) {
		super.addObserver(o);
		// Later getFields calls repeat these notifications, so observers can receive the same dict
		// or script value more than once.
		this.getFields();//只为了触发事件
	}
		

	public Object getViewObj() {
		return viewObj;
	}

	public void setViewObj(String objName,Object viewObj) {
		this.objName = objName;
		this.viewObj = viewObj;
		
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}
	
	public String getJspType() {
		return jspType;
	}

	public void setJspType(String jspType) {
		this.jspType = jspType;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this,
				ToStringStyle.SIMPLE_STYLE);
	}
}
