/*
 * Holds what installCpt applies for one component: initial SQL statements, web.xml metadata,
 * classpath paths of Struts and Spring configuration files, and its application properties. Each
 * setter stores the reference it is given.
 */
package cn.com.do1.dqdp.core;

import java.util.List;
import java.util.Properties;

public class CptConfig {
    private List<String> initSQLList;
    private WebMeta webMeta;
    private List<String> strutsCfgXML;
    private List<String> springCfgXML;
    /**
     * installCpt checks this field and the web, Struts and Spring parts for null, and skips any
     * part that is absent.
     */
    private Properties properties;

    public void setInitSQLList(List<String> initSQLList) {
        this.initSQLList = initSQLList;
    }

    public void setWebMeta(WebMeta webMeta) {
        this.webMeta = webMeta;
    }

    /**
     * @return 返回 initSQLList
     */
    public List<String> getInitSQLList() {
        return initSQLList;
    }

    /**
     * @return 返回 webMeta
     */
    public WebMeta getWebMeta() {
        return webMeta;
    }

    public void setStrutsCfgXML(List<String> strutsCfgXML) {
        this.strutsCfgXML = strutsCfgXML;
    }

    public void setSpringCfgXML(List<String> springCfgXML) {
        this.springCfgXML = springCfgXML;
    }

    /**
     * @return 返回 strutsCfgXML
     */
    public List<String> getStrutsCfgXML() {
        return strutsCfgXML;
    }

    /**
     * @return 返回 springCfgXML
     */
    public List<String> getSpringCfgXML() {
        return springCfgXML;
    }

    public void setPropertis(Properties properties) {
        this.properties = properties;
    }

    /**
     * @return 返回 properties
     */
    public Properties getProperties() {
        return properties;
    }
}
