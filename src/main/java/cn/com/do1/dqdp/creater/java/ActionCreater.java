/*
 * Generates controller-layer source files by rendering every template found under the style's
 * java/ui folder. The constructor fills the shared template context with package patterns built
 * from the lower-cased component name, and it registers poList under the key "poList" while the
 * list is still empty. addTable and setTables only append PO class names to that list. When
 * setTempDataMap was given a non-empty map, create copies table and action names into the context,
 * then gives each template its own packageName before rendering it.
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
 * 控制层代码生成
 */
public class ActionCreater extends BaseCreater implements ICreater {
    /**
     * PO class names, one per table passed to addTable or setTables, kept in call order;
     * duplicates are not filtered out.
     */
    List<String> poList = new ArrayList<String>();
    /**
     * Optional per-run values; null or empty means create adds no table or action names to the
     * context.
     */
    private Map<String, String> tempDataMap = null;
    
    public ActionCreater(String writeRootPath, String componentName, String _style) throws Exception {
        super(writeRootPath, componentName, _style);
        // Example: component "Order" gives "cn.com.do1.component.order.dao.*"; the three entries
        // below follow the same pattern.
        this.setContextValue("daoPackage", "cn.com.do1.component." + componentName.toLowerCase() + ".dao.*");
        this.setContextValue("servicePackage", "cn.com.do1.component." + componentName.toLowerCase() + ".service.*");
        this.setContextValue("poPackage", "cn.com.do1.component." + componentName.toLowerCase() + ".model.*");
        this.setContextValue("voPackage", "cn.com.do1.component." + componentName.toLowerCase() + ".vo.*");
        // Registered once here; create never sets "poList" again.
        this.setContextValue("poList", this.poList);
        this.setFileSuffix("java");
    }

    /**
     * Returns before touching the context when the style has no ui templates, so setTempDataMap
     * has no effect in that case.
     */
    public void create() throws Exception {
        String actionVMPath = StyleManager.getInstance().getStylePath(this.style);
        String[] templates = this.findVMByPath(actionVMPath + "/java/ui");
        // 如果没有结构体模板，则略过生成
        if (templates == null || templates.length < 1) {
            return;
        }
        if(tempDataMap != null && !tempDataMap.isEmpty()) {
            String tbName = tempDataMap.get("tableName");
            if(StringUtils.isNotEmpty(tbName)){
                this.setContextValue("tbNameJAVA", StringUtil.bigFirstChar(BeanHelper.getBeanFieldName(tbName)));
            }
            this.setContextValue("tempDataMap", tempDataMap);
            // commons-lang capitalize changes only the first letter, e.g. "userAction" becomes
            // "UserAction", and returns null when the key is absent.
            this.setContextValue("actionName", StringUtils.capitalize(tempDataMap.get("actionName")));
        }
        for (String vmTemplate : templates) {
            // Set per template so that each rendered file gets the package derived from its own
            // template.
            this.setContextValue("packageName", this.getPackageName(vmTemplate));
            this.generateCode(vmTemplate);
        }
    }

    public void addTable(String beanName) throws Exception {
        String TbBeanName = BeanHelper.getBeanFieldName(beanName);
        // The suffix is added before the first letter is raised, so the name always ends in "PO".
        TbBeanName = StringUtil.bigFirstChar(TbBeanName + "PO");
        poList.add(TbBeanName);
    }

    /**
     * A null list throws NullPointerException at the loop; entries are appended to any names
     * already added by addTable.
     */
    public void setTables(List<String> Tables) throws Exception {
        for (String tablename : Tables) {
            String TbBeanName = BeanHelper.getBeanFieldName(tablename);
            TbBeanName = StringUtil.bigFirstChar(TbBeanName + "PO");
            poList.add(TbBeanName);
        }
    }

	public Map<String, String> getTempDataMap() {
		return tempDataMap;
	}

	public void setTempDataMap(Map<String, String> tempDataMap) {
		this.tempDataMap = tempDataMap;
	}
}
