/*
 * Maps one row of tb_dqdp_permission for the base DAO, keyed by code, so one code stands for one
 * stored permission. type is an Integer, so a null column stays null here; DqdpPermissionService
 * turns it into 0 when loading.
 */
package cn.com.do1.dqdp.core.permission.model;

import cn.com.do1.common.framebase.dqdp.IBaseDBVO;

/**
 * A row of tb_dqdp_permission: one permission a component declares in its permission.xml.
 */
public class TbDqdpPermission implements IBaseDBVO {
	private String code;
	private String name;
	private String componentName;
	private String model;
	/**
	 * Spelled targetUrl here and targetURL in Permission; the service copies it across in both
	 * directions.
	 */
	private String targetUrl;
	private Integer type;

	public String _getTableName() {
		return "tb_dqdp_permission";
	}

	public String _getPKColumnName() {
		return "code";
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
