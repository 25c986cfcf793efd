/*
 * Maps one row of tb_dqdp_config for the base DAO, which takes the table name and the primary key
 * column from the two underscore methods. Every field is a plain string with no default, including
 * the key.
 */
package cn.com.do1.dqdp.core.config.model;

import cn.com.do1.common.framebase.dqdp.IBaseDBVO;

/**
 * A row of tb_dqdp_config: one configuration value of a component.
 */
public class TbDpdqConfig implements IBaseDBVO {
	/**
	 * Value of config_id, the primary key column named by _getPKColumnName.
	 */
	private String configId;
	private String componentName;
	private String configName;
	private String configValue;
	private String modelCode;

	public String _getTableName() {
		return "tb_dqdp_config";
	}

	public String _getPKColumnName() {
		return "config_id";
	}

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getConfigValue() {
		return configValue;
	}

	public void setConfigValue(String configValue) {
		this.configValue = configValue;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}
}
