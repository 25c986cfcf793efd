/*
 * Installs and upgrades a component whose resources sit on the classpath under
 * cn/com/do1/component/<name>/resource. Installation first gathers a CptConfig from that folder:
 * application.properties, web.xml, and fixed struts.xml and spring.xml paths. It then runs the
 * component's SQL through FrameDAC and hands each non-null part to its installer. Last, it records
 * the component.xml version as lastVer in the application XML. Updates only rerun the SQL and
 * record the version, and isNeedUpdateCpt compares the two versions to tell whether an update is
 * due.
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.xml.JDomXMLUtil;
import cn.com.do1.dqdp.core.config.service.IDqdpCfgService;

import com.opensymphony.xwork2.util.ClassLoaderUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.jdom.Element;
import org.jdom.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.util.ResourceUtils;

public class ComponentMgr {
    private static final Logger logger = LoggerFactory.getLogger(ComponentMgr.class);
    
    public static boolean installCpt(String componentName) throws Exception, IOException,
            BaseException {
        // The config is built before any SQL runs, so a missing application.properties or a
        // malformed web.xml throws before the database is touched.
        CptConfig cfg = getInitCptConfigByName(componentName);
        FrameDAC frameDB = new FrameDAC();
        frameDB.runSQL(componentName, false);
        // FrameDAC is released right after the script, before any configuration store is updated.
        frameDB.destory();
        // Properties are never null here, because loading throws instead of returning null.
        // WebMeta is null when the component has no web.xml. The Struts and Spring lists always
        // hold one path, so those two installers always run.
        if(cfg.getProperties()!=null){
            IDqdpCfgService dqdpCfgService = (IDqdpCfgService) DqdpAppContext.getSpringContext().getBean("dqdpCfgService");
            dqdpCfgService.updateProperties(componentName, cfg.getProperties());
        }
        if(cfg.getWebMeta()!=null){
            WebMetaUtil.updateWebMeta(componentName, cfg.getWebMeta());
        }
        if(cfg.getStrutsCfgXML()!=null){
            StrutsCfgUtil.installStrutsCfg(componentName, cfg.getStrutsCfgXML());
        }
        if(cfg.getSpringCfgXML()!=null){
            SpringCfgUtil.installSpringCfg(componentName, cfg.getSpringCfgXML());
        }
        // The version is stamped only after every step above has succeeded; an exception earlier
        // leaves lastVer as it was.
        updateCptVer(componentName);
        return true;
    }
    
    public static CptConfig getInitCptConfigByName(String componentName) throws Exception, ConfigLoadExcetion{
        CptConfig cfg = new CptConfig();
        cfg.setPropertis(loadInitCptProperties(componentName));
        // Always an empty list here; installCpt does not read it.
        cfg.setInitSQLList(new ArrayList<String>());
        cfg.setWebMeta(getInitCptWebMeta(componentName));
        cfg.setStrutsCfgXML(getInitStrutsCfg(componentName));
        cfg.setSpringCfgXML(getInitSpringCfg(componentName));
        return cfg;
    }
    
    /**
     * 更新组件版本号
     *
     * @return void
     * @throws
     */
    private static void updateCptVer(String componentName) throws Exception{
        // Takes the first commpants.commpant element whose name attribute matches; save() writes
        // the changed attribute back.
        Element appEle= DqdpAppContext.getAppCfgXml().getElementByNameAndAttribValue("commpants.commpant", "name", componentName)[0];
        appEle.setAttribute("lastVer", getCptFreshVer(componentName));
        DqdpAppContext.getAppCfgXml().save();
    }

    public static boolean isNeedUpdateCpt(String componentName) throws Exception{
        Element appEle= DqdpAppContext.getAppCfgXml().getElementByNameAndAttribValue("commpants.commpant", "name", componentName)[0];
        // Returns true when the recorded lastVer differs from the component.xml version, ignoring case.
        return !getCptFreshVer(componentName).equalsIgnoreCase(appEle.getAttributeValue("lastVer"));
    }
    
    public static String getCptFreshVer(String componentName) throws Exception{
        // readComponentXML returns null for a missing or unreadable file, so this call needs
        // component.xml to exist and parse.
        JDomXMLUtil xml = readComponentXML(componentName, "component.xml");
        return xml.getRootElement().getAttributeValue("version");
    }
    
    /**
     * 更新组件
     * 
     * @return boolean
     * @throws
     */
    public static boolean updateCpt(String componentName) throws Exception, BaseException{
        FrameDAC frameDB = new FrameDAC();
        frameDB.runSQL(componentName, false);
        frameDB.destory();
        updateCptVer(componentName);
        return true;
    }
    
    /**
     * 根据组件名获取struts初始的配置文件
     * @param componentName
     * @return List<String>
     * @throws Exception 
     * @throws
     */
    private static List<String> getInitStrutsCfg(String componentName) throws Exception{
        List<String> rList = new ArrayList<String>();
        // Only the conventional path is returned, without checking that the file exists.
        rList.add("cn/com/do1/component/"+componentName+"/resource/struts.xml");
        return rList;
    }
    
    /**
     * 根据组件名获取spring初始的配置文件
     * @param componentName
     * @return List<String>
     * @throws Exception 
     * @throws
     */
    private static List<String> getInitSpringCfg(String componentName) throws Exception{
        List<String> rList = new ArrayList<String>();
        rList.add("cn/com/do1/component/"+componentName+"/resource/spring.xml");
        return rList;
    }
    
    private static List<String> checkFileByRoot(String componentName,String rootName) throws Exception{
        File fileDir = ResourceUtils.getFile("classpath:cn/com/do1/component/"+componentName+"/resource");
        List<String> rList = new ArrayList<String>();
        if(fileDir.exists()){
        	File[] files = fileDir.listFiles();
        	if(AssertUtil.isEmpty(files)){
        		return null;
        	}
            for(File file:files){
                if(file.getName().endsWith(".xml")){
                    JDomXMLUtil xml = new JDomXMLUtil(file);
                    if(rootName.equals(xml.getRootElement().getName())){
                        rList.add("cn/com/do1/component/"+componentName+"/resource/"+file.getName());
                    }
                }
            }
            return rList;
        }else{
            return rList;
        }
    }

    /**
     * 根据组营名读取初始化配置文件
     * @param componentName 组件名
     * @return
     * @throws IOException 
     */
    public static Properties loadInitCptProperties(String componentName) throws IOException{
        Resource cfgResource =
                new ClassPathResource("cn/com/do1/component/" + componentName
                        + "/resource/application.properties");
        // A missing file surfaces as an IOException, not an empty result. ConfigMgr.getConfigItem
        // relies on this and turns the IOException into null.
        return PropertiesLoaderUtils.loadProperties(cfgResource);
    }

    /**
     * 根据组件名获取组件的初始的WebMeta信息
     * 
     * @param componentName
     * @return WebMeta
     * @throws ConfigLoadExcetion
     * @throws IOException
     * @throws URISyntaxException
     */
    public static WebMeta getInitCptWebMeta(String componentName) throws ConfigLoadExcetion,
            IOException, URISyntaxException {
        JDomXMLUtil webXML = readComponentXML(componentName, "web.xml");
        // A missing web.xml is normal and gives null, which installCpt treats as no web settings
        // to apply. A parse error also lands here, because readComponentXML logs it and returns
        // null.
        if(webXML==null){
            logger.info("组件"+componentName+"下没有web.xml");
            return null;
        }
        WebMeta webMeta = new WebMeta();
        // The namespace bound to the empty prefix is fetched once and passed to every element
        // lookup below.
        Namespace namespace = webXML.getNamespace("");
        try {
            webMeta.addFilterArray(webXML.getElements("filter", namespace));
            webMeta.addFilterMapArray(webXML.getElements("filter-mapping", namespace));
            webMeta.addServletArray(webXML.getElements("servlet", namespace));
            webMeta.addServletMapArray(webXML.getElements("servlet-mapping", namespace));
            // Taglibs are read from the nested jsp-config.taglib path; the other five kinds are
            // top-level elements.
            webMeta.addTaglibArray(webXML.getElements("jsp-config.taglib", namespace));
            webMeta.addListenerArray(webXML.getElements("listener", namespace));
            return webMeta;
        } catch (Exception e) {
            // Any failure while adding elements is reported as a ConfigLoadExcetion with code
            // 100001001.
            throw new ConfigLoadExcetion(100001001, "组件" + componentName + "下的web.xml有误，无法装载成功");
        }
    }
    
    /**
     * 根据组件名读取组件下的.xml
     * @param componentName
     * @param fileName
     * @return JDomXMLUtil
     * @throws
     */
    public static JDomXMLUtil readComponentXML(String componentName,String fileName){
        // Resolved through ClassLoaderUtil with String.class as the calling class. A resource that
        // is not found gives null, which is returned as is.
        InputStream webXMLFile = ClassLoaderUtil
                .getResourceAsStream("cn/com/do1/component/"
                        + componentName
                        + "/resource/"+fileName,
                        String.class);
        if(webXMLFile==null){
            return null;
        }
        try {
            return new JDomXMLUtil(webXMLFile);
        } catch (Exception e) {
            logger.error(componentName+"组件下的"+fileName+"读入错误",e);
            return null;
        }finally{
            // The stream is closed quietly after both the parsed and the failed path, so no caller
            // has to close it.
            IOUtils.closeQuietly(webXMLFile);
        }
    }
}
