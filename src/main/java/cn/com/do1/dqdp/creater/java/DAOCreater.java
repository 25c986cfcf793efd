/*
 * Generates data-access source files by rendering each template in the style's java/dao folder. An
 * optional tempDataMap, set before create, adds the table's Java name, the whole map and a
 * capitalized daoName to the shared context. Each template then gets its own packageName before
 * generateCode writes a .java file.
 */
package cn.com.do1.dqdp.creater.java;

import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.common.util.string.StringUtil;
import cn.com.do1.dqdp.creater.common.BaseCreater;
import cn.com.do1.dqdp.creater.common.ICreater;
import cn.com.do1.dqdp.creater.common.StyleManager;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据访问层代码生成
 */
public class DAOCreater extends BaseCreater implements ICreater {
    /**
     * Optional; null or empty leaves the context without tbNameJAVA, tempDataMap and daoName.
     */
    private Map<String, String> tempDataMap = null;
    
    public DAOCreater(String writeRootPath, String componentName, String _style) throws Exception {
        super(writeRootPath, componentName, _style);
        this.setFileSuffix("java");
    }

    /**
     * Exits before reading tempDataMap when no dao templates exist.
     */
    public void create() throws Exception {
        String daoVMPath = StyleManager.getInstance().getStylePath(this.style);
        String[] templates = this.findVMByPath(daoVMPath + "/java/dao");
        // 如果没有结构体模板，则略过生成
        if (templates == null || templates.length < 1) {
            return;
        }
        if(tempDataMap != null && !tempDataMap.isEmpty()) {
            String tbName = tempDataMap.get("tableName");
            // tbNameJAVA is set only for a non-empty tableName, so an earlier value in the context
            // is left in place otherwise.
            if(StringUtils.isNotEmpty(tbName)){
                this.setContextValue("tbNameJAVA", StringUtil.bigFirstChar(BeanHelper.getBeanFieldName(tbName)));
            }
            this.setContextValue("tempDataMap", tempDataMap);
            // Example: "orderDao" becomes "OrderDao"; a missing key gives null.
            this.setContextValue("daoName", StringUtils.capitalize(tempDataMap.get("daoName")));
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
