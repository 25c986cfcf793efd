/*
 * Serves component configuration values by component and name from one of two sources chosen by
 * setMode. One source is an in-memory cache filled from dqdpCfgService; the other is each
 * component's application.properties, read on every lookup. loadConfig fills the cache at startup,
 * addCfg and updateCache keep it current, and updateCache also passes each change to the
 * ICfgSynProcesser objects registered through reg. The typed getters wrap get and fall back to a
 * default when an item is missing. All state is static, so the getInstance singleton only adapts
 * the static methods to IConfigMgr.
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.annotation.reger.RegContainer;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.exception.DataConfictException;
import cn.com.do1.common.exception.DuplicateConfigException;
import cn.com.do1.common.framebase.dqdp.IConfigMgr;
import cn.com.do1.common.framebase.dqdp.IRegeContainer;
import cn.com.do1.common.framebase.spring.SecretPropertyPlaceholderConfigurer;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.dqdp.core.config.model.TbDpdqConfig;
import cn.com.do1.dqdp.core.config.service.ICfgSynProcesser;
import cn.com.do1.dqdp.core.config.service.IDqdpCfgService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RegContainer(ICfgSynProcesser.class)
public class ConfigMgr implements IConfigMgr,IRegeContainer {
    private static final Logger logger = LoggerFactory.getLogger(ConfigMgr.class);
    /**
     * Cache keyed first by component and then by config name. Each value is a two-slot array:
     * index 0 holds the config id and index 1 the stored value.
     */
    private static Map<String,Map<String,String[]>> customerConfigMap = new HashMap<String, Map<String,String[]>>();
    private static IConfigMgr instance;
    public static final int MODE_DB = 0;
    public static final int MODE_PROPERTIES = 1;
    /**
     * Defaults to the database cache; MODE_PROPERTIES makes every lookup skip the cache and read
     * the properties file.
     */
    private static int readMode = MODE_DB;
    /**
     * Filled by reg; updateCache notifies them in registration order.
     */
    private static List<ICfgSynProcesser> synProcessers = new ArrayList<ICfgSynProcesser>();

    public static void setMode(int mode) {
        readMode = mode;
    }

    private static void setAndUpdateCache(TbDpdqConfig config) {
        if(config==null){
            return;
        }
        setAndUpdateCache(config.getComponentName(),config.getConfigName(),config.getConfigId(),config.getConfigValue());
    }

    private static void setAndUpdateCache(String componentName, String configName,String configId,
            String configValue) {
        // The component's inner map is created on first use. A repeated config name overwrites the
        // earlier id and value.
        Map<String,String[]> temp = customerConfigMap.get(componentName);
        if(temp==null){
            temp = new HashMap<String, String[]>();
        }
        temp.put(configName, new String[]{configId,configValue});
        customerConfigMap.put(componentName,temp);
    }

    public static void updateCache(TbDpdqConfig configVO) {
        setAndUpdateCache(configVO);
        // A change to dqdp's appRootPath also reparses the application path information.
        if (configVO.getComponentName().equals("dqdp") && configVO.getConfigName().equals("appRootPath")) {
            DqdpAppContext.parseAppPathInfo(configVO.getConfigValue());
        }
        // Processors run after the cache is updated, so any of them that reads through ConfigMgr
        // in database mode sees the new value.
        for (ICfgSynProcesser synProcesser : synProcessers) {
            synProcesser.synConfig(configVO);
        }
    }

    public static void loadConfig() throws BaseException, SQLException {
        IDqdpCfgService dqdpCfgService = (IDqdpCfgService) DqdpAppContext.getSpringContext().getBean("dqdpCfgService");
        // Loading adds or overwrites entries but does not remove cached entries that are absent
        // from the database.
        List<TbDpdqConfig> cfgList = dqdpCfgService.listAllCfg();
        for (TbDpdqConfig tbDpdqConfig : cfgList) {
            setAndUpdateCache(tbDpdqConfig);
        }
    }

    /***
     ****************************
     * <p/>
     * 根据组建名和配置名获取对应的配置值
     * <p/>
     ****************************
     *
     * @param componentName 组件名
     * @param cfgName       配置名
     * @return String 配置值
     ****************************
     * @throws ConfigLoadExcetion 配置项不存在时抛出
     */
    public static String get(String componentName, String cfgName) throws ConfigLoadExcetion {
        String[] rs = getConfigItem(componentName, cfgName);
        // Unlike the three-argument overload, a missing item is an error here, with code
        // 100001001.
        if (rs == null) {
            throw new ConfigLoadExcetion(100001001,componentName + "下找不到名为" + cfgName + "的配置项");
        }
        return rs[1];
    }

    public static String get(String componentName, String cfgName, String defaultValue) {
        String[] rs = getConfigItem(componentName, cfgName);
        // defaultValue is returned only when the item is missing; an item whose stored value is
        // null returns null.
        return rs==null?defaultValue:rs[1];
    }

    public static String[] getConfigItem(String componentName, String cfgName) {
        // In this mode the id slot, index 0, stays null and only the value is filled. A missing
        // properties file or name gives null.
        if(readMode==MODE_PROPERTIES){
            Properties properties = null;
            try {
                properties = ComponentMgr.loadInitCptProperties(componentName);
                if (!properties.containsKey(cfgName)) {
                    return null;
                }
                String[] configStr = new String[2];
                // Values from the properties file go through decrypt keyed by the config name,
                // just as cached values do.
                configStr[1] = SecretPropertyPlaceholderConfigurer.decrypt(cfgName,properties.getProperty(cfgName));
                return configStr;
            } catch (IOException e) {
                logger.error(componentName+"模块下没有配置文件");
                return null;
            }
        }else{
            Map<String,String[]> temp = customerConfigMap.get(componentName);
            // An unknown or empty component gives null, and a known component asked for an unknown
            // name also ends in null through temp.get.
            if(!AssertUtil.isEmpty(temp)){
                String[] props = temp.get(cfgName);
                if(!AssertUtil.isEmpty(props)){
                    props[1] = SecretPropertyPlaceholderConfigurer.decrypt(cfgName,props[1]);
                }
                return props;
            }
        }
        return null;
    }

    /***
     ****************************
     * <p/>
     * 增加一条配置
     * <p/>
     ****************************
     *
     * @param componentName
     *            组件名
     * @param cfgName
     *            配置项名字
     * @param cfgValue
     *            配置值
     * @return void
     ****************************
     * @throws
     */
    public static void addCfg(String componentName, String cfgName, String cfgValue)
            throws DuplicateConfigException, Exception, DataConfictException {
        IDqdpCfgService dqdpCfgService = (IDqdpCfgService) DqdpAppContext.getSpringContext().getBean("dqdpCfgService");
        // The database insert runs first, with an empty second argument. Only the id it returns
        // goes into the cache, so a failed insert leaves the cache as it was.
        String id = dqdpCfgService.addCfg(componentName, "", cfgName, cfgValue);
        setAndUpdateCache(componentName, cfgName,id, cfgValue);
    }

    /**
     * 获取配置管理器实例
     */
    public static synchronized IConfigMgr getInstance() {
        // Synchronized so that concurrent first calls create only one instance.
        if (instance == null) {
            instance = new ConfigMgr();
        }
        return instance;
    }
    /*
     * IconfigMgr 方法实现
     */
    public int getInt(String cpName, String configName, int defaultSize) {
        return getIntCfg(cpName, configName, defaultSize);
    }
    public float getFloat(String cpName, String configName, int defaultFloat) {
        return getFloatCfg(cpName, configName, defaultFloat);
    }
    public String getString(String cpName, String configName, String defaultStr) {
        return getStringCfg(cpName, configName, defaultStr);
    }
    public boolean getBoolean(String cpName, String configName, String defaultBoolean) {
        return getBooleanCfg(cpName, configName, defaultBoolean);
    }

    /**
     * 更新配置项的值。
     * @param componentName
     *            要更新的组件
     * @param name
     *            更新的项名称
     * @param value
     *            更新的项值
     */
    public static void updateCfgByName(String componentName, String name, String value)
            throws SQLException {
        IDqdpCfgService dqdpCfgService = (IDqdpCfgService) DqdpAppContext.getSpringContext().getBean("dqdpCfgService");
        // Writes only to the database; the in-memory cache is not changed by this method.
        dqdpCfgService.updateCfgByName(componentName, name, value);
    }

    /**
     * 返回配置项的整型值。
     * @param cpName
     *            模块名字
     * @param configName
     *            配置项名字
     * @param defaultSize
     *            未找到情况下返回的默认值
     * @return int 返回的整型数值
     */
    public static int getIntCfg(String cpName, String configName, int defaultSize) {
        // The default is turned into text and parsed back. getIntCfg("x","y",5) with no such item
        // returns 5, while a stored non-numeric value throws NumberFormatException.
        return Integer.parseInt(get(cpName, configName, String.valueOf(defaultSize)));
    }
    public static float getFloatCfg(String cpName, String configName, int defaultFloat) {
        // The int default is widened to float, so 3 becomes 3.0f.
        return getFloatCfg(cpName,configName,(float) defaultFloat);
    }
    public static float getFloatCfg(String cpName, String configName, float defaultFloat) {
        String value;
        try {
            value = get(cpName, configName);
        } catch (ConfigLoadExcetion excetion) {
            // A missing item returns the default, and so does a stored null; text that is not a
            // number throws NumberFormatException.
            return defaultFloat;
        }
        if(value==null){
            return defaultFloat;
        }
        return Float.parseFloat(value);
    }

    public static String getStringCfg(String cpName, String configName, String defaultStr) {
        return get(cpName, configName, defaultStr);
    }
    public static boolean getBooleanCfg(String cpName, String configName, String defaultBoolean) {
        // The default is parsed as a string, so anything other than "true" in any case, null
        // included, becomes false.
        return getBooleanCfg(cpName,configName,Boolean.parseBoolean(defaultBoolean));
    }
    public static boolean getBooleanCfg(String cpName, String configName, boolean defaultBoolean) {
        String value;
        try {
            value = get(cpName, configName);
        } catch (ConfigLoadExcetion excetion) {
            return defaultBoolean;
        }
        if(value==null){
            return defaultBoolean;
        }
        // Only "true", ignoring case, gives true; values such as "1" or "yes" give false.
        return Boolean.parseBoolean(value);
    }

    public static void updateDB(String cpName, Properties properties) throws Exception, BaseException {
        IDqdpCfgService dqdpCfgService = (IDqdpCfgService) DqdpAppContext.getSpringContext().getBean("dqdpCfgService");
        // Writes a whole Properties set for the component through the service; the cache is not
        // changed here.
        dqdpCfgService.updateProperties(cpName, properties);
    }

    @Override
    public void reg(String name, Class regClz) throws IllegalAccessException, InstantiationException {
        // Spring's autowire-capable factory creates the processor so its dependencies are
        // injected; newInstance is used only if that call returns null.
        Object processer = DqdpAppContext.getSpringContext().getAutowireCapableBeanFactory().createBean(regClz);
        synProcessers.add((ICfgSynProcesser) (processer==null?regClz.newInstance():processer));
    }

    public static Set<String> getAllConfigName(String componentName) {
        Map<String,String[]> temp = customerConfigMap.get(componentName);
        if(!AssertUtil.isEmpty(temp)){
            // Returns the cache map's own key set, not a copy; an unknown or empty component gives
            // null.
            return temp.keySet();
        }
        return null;
    }
}
