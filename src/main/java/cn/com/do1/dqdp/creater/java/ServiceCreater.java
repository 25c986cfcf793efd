/*
 * Generates service-layer source files from the style's java/service templates. The constructor
 * adds the DAO package pattern, built from the lower-cased component name, to the shared context.
 * create stops early when there are no templates; otherwise a non-empty tempDataMap adds the
 * table's Java name, the map and a capitalized serviceName, and each template gets its own
 * packageName.
 */
package cn.com.do1.dqdp.creater.java;

import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.common.util.string.StringUtil;
import cn.com.do1.dqdp.creater.common.BaseCreater;
import cn.com.do1.dqdp.creater.common.ICreater;
import cn.com.do1.dqdp.creater.common.StyleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 服务层代码生成
 * 
 */
public class ServiceCreater extends BaseCreater implements ICreater {
	/**
	 * Starts with one empty-string entry added by the constructor.
	 */
	List<String> springFileList = new ArrayList<String>();
	private Map<String, String> tempDataMap = null;

	public ServiceCreater(String writeRootPath, String componentName, String _style) throws Exception {
		super(writeRootPath, componentName, _style);
		// Example: component "Order" gives "cn.com.do1.component.order.dao.*".
		this.setContextValue("daoPackage", "cn.com.do1.component." + componentName.toLowerCase() + ".dao.*");
		this.setFileSuffix("java");
		springFileList.add("");
	}

	public void create() throws Exception {
		String actionVMPath = StyleManager.getInstance().getStylePath(this.style);
		String[] templates = this.findVMByPath(actionVMPath + "/java/service");
		if (templates == null || templates.length < 1) {
			return;
		}
		// Read only after templates are found, so with no templates the context is left unchanged.
		if (tempDataMap != null && !tempDataMap.isEmpty()) {
			String tbName = tempDataMap.get("tableName");
			if (StringUtils.isNotEmpty(tbName)) {
				this.setContextValue("tbNameJAVA", StringUtil.bigFirstChar(BeanHelper.getBeanFieldName(tbName)));
			}
			this.setContextValue("tempDataMap", tempDataMap);
			// "orderService" becomes "OrderService"; a missing key gives null.
			this.setContextValue("serviceName", StringUtils.capitalize(tempDataMap.get("serviceName")));
		}
		for (String vmTemplate : templates) {
			this.setContextValue("packageName", this.getPackageName(vmTemplate));
			this.generateCode(vmTemplate);
		}
	}

	public Map<String, String> getTempDataMap() {
		return tempDataMap;
	}

	public void setTempDataMap(Map<String, String> tempDataMap) {
		this.tempDataMap = tempDataMap;
	}
}
