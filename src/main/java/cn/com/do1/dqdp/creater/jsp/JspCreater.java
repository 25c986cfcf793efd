/*
 * Renders one JSP page from the style's jsp.vm Velocity template into a file under the write root.
 * Page elements added through addPageElement share this creator's template context and report
 * needs back through the Observer callback as maps with a type and a value. Those needs are
 * collected into dictionary, permission and script lists that the template reads through the
 * "creater" and "scriptList" context entries. The output path and the file name come from
 * tempDataMap when it is non-empty, and otherwise from the dotted component name. jspType picks
 * the file name suffix.
 */
package cn.com.do1.dqdp.creater.jsp;

import cn.com.do1.common.util.FileUtil;
import cn.com.do1.common.util.string.StringUtil;
import cn.com.do1.dqdp.creater.common.ICreater;
import cn.com.do1.dqdp.creater.common.StyleManager;
import cn.com.do1.dqdp.creater.jsp.viewer.element.IPageElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * 
 * jsp生成核心逻辑类
 * 
 */
public class JspCreater implements ICreater, Observer {

    /**
     * Elements are added through addPageElement, which also gives them the template context and
     * subscribes this creator to them.
     */
    private List<IPageElement> elementList = new ArrayList<IPageElement>();

    /**
     * Must be set before create, since getFileName switches on it.
     */
    private JspType jspType;

    /**
     * One context shared by the template and every page element, so values elements put in are
     * visible when the page is merged.
     */
    private VelocityContext context;

    private String writeRootPath;

    private String componentName;

    private String styleName;

    /**
     * Linked sets keep first-insertion order and drop repeated names.
     */
    private Set<String> dictNames = new LinkedHashSet<String>();

    private Set<String> permissions = new LinkedHashSet<String>();

    /**
     * A list, so a script added twice is listed twice.
     */
    private List<String> scriptList = new ArrayList<String>();
    
    /**
     * When non-empty, supplies componentName and moduleName for the output path and file name.
     */
    private Map<String, String> tempDataMap = null;

    public JspCreater(String writeRootPath, String componentName, String styleName) throws Exception {

        this.writeRootPath = writeRootPath;

        this.componentName = componentName;
        this.styleName = styleName;

        this.context = new VelocityContext();

        for (IPageElement pageElement : this.elementList) {
            pageElement.setTemplateContext(this.context);
        }

        this.context.put("stringUtil", new StringUtil());
        this.context.put("elementList", this.elementList);
        this.context.put("componentName", componentName);
        // Lets the template call getDictNames and getPermissions after elements have reported to
        // this creator.
        this.context.put("creater", this);
        this.context.put("scriptList", this.scriptList);
    }
    
    @Override
    public void create() throws Exception {

        // The template path depends on the style name. StyleManager sets Velocity up to read it from
        // the classpath.
        StyleManager.getInstance();
        // E.g. style "default" loads dqdp-template/default/jsp/jsp.vm.
        Template template = Velocity.getTemplate("dqdp-template/" + this.styleName + "/jsp/jsp.vm", "UTF-8");
        template.setEncoding("UTF-8");

        File writeFile = this.getWriteFile();

        if (writeFile == null) {
            throw new Exception(this.componentName + "地址格式不正确，无法自动创建对应的写入文件");
        }

        // The file is opened before the merge, so a template error leaves it truncated or partly
        // written; the writer is closed in the finally block either way.
        OutputStreamWriter sw = new OutputStreamWriter(new FileOutputStream(writeFile), "UTF-8");
        
        this.context.put("tempDataMap", tempDataMap);
        
        if (tempDataMap != null) {
            // E.g. componentName "user" gives jspName "User".
            this.context.put("jspName", StringUtils.capitalize(tempDataMap.get("componentName")));
        }
        try {
            template.merge(this.context, sw);
        } finally {
            IOUtils.closeQuietly(sw);
        }
    }

    /**
     * 增加字典引入
     */
    public void addDict(String name) {
        this.dictNames.add(name);
    }

    /**
     * 增加权限引入
     */
    public void addPermission(String permission) {
        this.permissions.add(permission);
    }

    /**
     * 增加js引入
     */
    public void addScript(String script) {
        this.scriptList.add(script);
    }

    /**
     * 以,拼接的字典名称
     */
    public String getDictNames() {
        // Joins in insertion order with commas, e.g. adding sex, status, sex gives "sex,status";
        // an empty set gives "".
        String names = "";
        for (String dictName : this.dictNames) {
            if (names.length() > 0) {
                names += ",";
            }
            names += dictName;
        }
        return names;
    }

    /**
     * 以,拼接的权限名称
     */
    public String getPermissions() {
        // Same joining as getDictNames: insertion order, no repeats, "" when none.
        String permissionStr = "";
        for (String permission : this.permissions) {
            if (permissionStr.length() > 0) {
                permissionStr += ",";
            }
            permissionStr += permission;
        }
        return permissionStr;
    }

    public List<String> getScriptList() {
        return scriptList;
    }

    public JspType getJspType() {
        return jspType;
    }

    public void setJspType(JspType jspType) {
        this.jspType = jspType;
    }

    /**
     * The element gets the shared context and this creator subscribes to it, so later
     * notifications reach update.
     */
    public void addPageElement(IPageElement pageElement) throws Exception {
        this.elementList.add(pageElement);
        pageElement.setTemplateContext(this.context);
        pageElement.addObserver(this);
    }

    private File getWriteFile() throws Exception {

        String filePath = null;
        if (tempDataMap != null && !tempDataMap.isEmpty()) {
            String componentName = tempDataMap.get("componentName");
            String moduleName = tempDataMap.get("moduleName");
            // The component and module folders are lower-cased; the file name keeps moduleName's
            // case.
            filePath = FileUtil.buildFilePath(writeRootPath, "jsp", "component",
                    componentName.toLowerCase(), moduleName.toLowerCase(), this.getFileName());
        } else {
            // Splits a dotted name such as "sys.user" into parts, builds a path from them and
            // lower-cases it.
            String[] paths = StringUtil.splitString(this.componentName, ".");
            filePath = FileUtil.buildFilePath(writeRootPath, "jsp", "component",
                    FileUtil.buildFilePath(paths).toLowerCase(), this.getFileName());
            System.out.println("将写入文件:" + filePath);
        }

        // A null result makes create throw its address-format exception.
        return FileUtil.openFile(filePath, true);
    }

    private String getFileName() throws Exception {
        
        if (tempDataMap != null && !tempDataMap.isEmpty()) {
            String moduleName = tempDataMap.get("moduleName");
            // E.g. moduleName "user" with EDIT gives "user_edit.jsp".
            switch (this.jspType) {
                case ADD:
                    return moduleName + "_add.jsp";
                case EDIT:
                    return moduleName + "_edit.jsp";
                case QUERYLIST:
                    return moduleName + "_list.jsp";
                case DETAIL:
                    return moduleName + "_detail.jsp";
                default:
                    throw new Exception("没有为页面指定类型");
            }
        } else {
            // The last dotted part names the file, e.g. "sys.user.role" with QUERYLIST gives
            // "role_list.jsp".
            String[] cpPath = componentName.split("\\.");
            switch (this.jspType) {
                case ADD:
                    return cpPath[cpPath.length - 1] + "_add.jsp";
                case EDIT:
                    return cpPath[cpPath.length - 1] + "_edit.jsp";
                case QUERYLIST:
                    return cpPath[cpPath.length - 1] + "_list.jsp";
                case DETAIL:
                    return cpPath[cpPath.length - 1] + "_detail.jsp";
                default:
                    throw new Exception("没有为页面指定类型");
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The argument must be a Map; type is compared ignoring case, and any type other than
        // dict, permission or script is ignored.
        Map<String, String> observerParam = (Map<String, String>) arg;

        if ("dict".equalsIgnoreCase(observerParam.get("type"))) {
            this.addDict(observerParam.get("value"));
        }

        if ("permission".equalsIgnoreCase(observerParam.get("type"))) {
            this.addPermission(observerParam.get("value"));
        }

        if ("script".equalsIgnoreCase(observerParam.get("type"))) {
            this.addScript(observerParam.get("value"));
        }

    }

    public Map<String, String> getTempDataMap() {
        return tempDataMap;
    }

    public void setTempDataMap(Map<String, String> tempDataMap) {
        this.tempDataMap = tempDataMap;
    }

}
