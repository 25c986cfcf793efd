/*
 * Adds include entries for a component's Struts configuration files to struts.xml under the class
 * root, reading struts-dqdp.xml as the base when struts.xml does not exist yet.
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.FileUtil;
import cn.com.do1.common.util.xml.JDomXMLUtil;

import java.io.File;
import java.util.List;

import org.jdom.Element;

/**
 * 处理Struts配置：struts.xml，以便组件的安装及加载
 *
 */
public class StrutsCfgUtil {

    /**
     * 组件安装和更新时，添加新的Struts配置
     * @param componentName 组件名称
     * @param strutsCfgXML 待安装的Struts配置列表
     * @throws Exception  见具体方法抛出异常
     */
    public static void installStrutsCfg(String componentName,
            List<String> strutsCfgXML) throws Exception {
        File xmlFile = new File(FileUtil.buildFilePath(DqdpAppContext
                .getClassRootPath(), "struts.xml"));
        JDomXMLUtil strutsXML = null;
        if (xmlFile.exists()) {
            strutsXML = new JDomXMLUtil(FileUtil.buildFilePath(DqdpAppContext
                    .getClassRootPath(), "struts.xml"));
        } else {
            strutsXML = new JDomXMLUtil(FileUtil.buildFilePath(DqdpAppContext
                    .getClassRootPath(), "struts-dqdp.xml"));
        }
        for (String cfgPath : strutsCfgXML) {
            // Paths are compared as given, with no prefix, so only an include with exactly the
            // same file value counts as present.
            Element[] eles = strutsXML.getElementByNameAndAttribValue(
                    "include", "file", cfgPath);
            if (AssertUtil.isEmpty(eles)) {
                Element tempEle = strutsXML.addElement(strutsXML.getRootElement(), 
                        "include", "file", cfgPath);
                tempEle.removeNamespaceDeclaration(tempEle.getNamespace());
            }
        }
        // A base read from struts-dqdp.xml is saved as struts.xml; an existing struts.xml is saved
        // in place.
        if (!xmlFile.exists())
        {
            strutsXML.save(FileUtil.buildFilePath(DqdpAppContext
                    .getClassRootPath(), "struts.xml"));
        } else
        {
            strutsXML.save();
        }
    }
}
