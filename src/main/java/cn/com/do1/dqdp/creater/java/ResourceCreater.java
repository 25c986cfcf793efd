/*
 * Renders non-Java resource files and then conf files from two template folders of the current
 * style. A non-empty tempDataMap first adds the table's Java name, the map itself and resName
 * (taken from moduleName) to the context. Each resource template gets its own packageName; the
 * conf templates are rendered afterwards with whatever context is left.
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
 * 资源文件生成
 */
public class ResourceCreater extends BaseCreater implements ICreater {
    private Map<String, String> tempDataMap = null;
    
    public ResourceCreater(String writeRootPath, String componentName, String _style) throws Exception {
        super(writeRootPath, componentName, _style);
        // The empty suffix lets the generated files keep the extension set by their own templates.
        this.setFileSuffix("");
    }

    public void create() throws Exception {
        // Unlike the other creators, this sets the context before looking up templates, so the
        // values are set even when nothing is rendered.
        if(tempDataMap != null && !tempDataMap.isEmpty()) {
            String tbName = tempDataMap.get("tableName");
            if(StringUtils.isNotEmpty(tbName)){
                this.setContextValue("tbNameJAVA", StringUtil.bigFirstChar(BeanHelper.getBeanFieldName(tbName)));
            }
            this.setContextValue("tempDataMap", tempDataMap);
            this.setContextValue("resName", tempDataMap.get("moduleName"));
        }
    	String actionVMPath = StyleManager.getInstance().getStylePath(this.style);
        String[] templates = this.findVMByPath(actionVMPath + "/resource");
        
        // 如果没有结构体模板，则略过生成
        if (templates == null || templates.length < 1) {
            // Returning here also skips the conf templates, so they are only rendered when
            // resource templates exist.
            return;
        }
        for (String vmTemplate : templates) {
            this.setContextValue("packageName", this.getPackageName(vmTemplate));
            this.generateCode(vmTemplate);
        }
        // 生成 conf 模板对应的文件
        templates = this.findVMByPath(actionVMPath + "/java/conf");
        
        // 如果没有结构体模板，则略过生成
        if (templates == null || templates.length < 1) {
            return;
        }
        // packageName is not reset here, so conf templates see the value set for the last resource
        // template.
        for (String vmTemplate : templates) {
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
