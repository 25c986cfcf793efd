/*
 * Spring service for tb_dqdp_config that delegates storage to IDqdpDAO. The DAO must be injected
 * through setDqdpDAO before any method runs, since every method reads the dqdpDAO field and the
 * setter also hands the same DAO to BaseService. Adding goes through a lookup on component and
 * config name and rejects duplicates. Seeding from Properties inserts only missing keys, and
 * updates rewrite existing rows.
 */
package cn.com.do1.dqdp.core.config.service.impl;

import cn.com.do1.common.dac.Pager;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.exception.DataConfictException;
import cn.com.do1.common.exception.DuplicateConfigException;
import cn.com.do1.common.framebase.dqdp.BaseService;
import cn.com.do1.dqdp.core.config.dao.IDqdpDAO;
import cn.com.do1.dqdp.core.config.model.TbDpdqConfig;
import cn.com.do1.dqdp.core.config.service.IDqdpCfgService;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("dqdpCfgService")
public class DqdpCfgService extends BaseService implements IDqdpCfgService {
	private IDqdpDAO dqdpDAO;

	@Resource
	public void setDqdpDAO(IDqdpDAO dqdpDAO) {
		super.setDAO(dqdpDAO);
		this.dqdpDAO = dqdpDAO;
	}

	public List<TbDpdqConfig> listAllCfg() throws SQLException, BaseException {
		return this.dqdpDAO.getAllCfg();
	}

	public String addCfg(String componentName, String modelCode,
			String cfgName, String cfgValue) throws DuplicateConfigException,
			Exception, DataConfictException {
		// The lookup matches on both COMPONENT_NAME and CONFIG_NAME, so the same config name may
		// exist once per component.
		List cfgList = this.dqdpDAO.searchByField(TbDpdqConfig.class,
				new String[] { "COMPONENT_NAME", "CONFIG_NAME" }, new Object[] {
						componentName, cfgName }, "");

		if ((cfgList != null) && (cfgList.size() > 0)) {
			throw new DuplicateConfigException(100001003, "错误");
		}

		TbDpdqConfig configPO = new TbDpdqConfig();
		configPO.setComponentName(componentName);
		// Ids are fresh random UUID strings, never taken from the input.
		configPO.setConfigId(UUID.randomUUID().toString());
		configPO.setConfigName(cfgName);
		configPO.setConfigValue(cfgValue);
		configPO.setModelCode(modelCode);

		this.dqdpDAO.insert(configPO);

		return configPO.getConfigId();
	}

	public void updateProperties(String componentName, Properties properties)
			throws Exception, BaseException {
		List<TbDpdqConfig> list = listAllCfgByComponent(componentName);

		// Each key is looked up by a linear scan of the component's stored configs; keys already
		// stored are skipped and keep their stored value. For example, stored {a=1} with
		// properties {a=2, b=3} inserts only b=3, and a stays 1. Records inserted here carry no
		// model code.
		for (Map.Entry<Object, Object> propertieObj : properties.entrySet()) {

			boolean exsits = false;
			for (TbDpdqConfig configPO : list) {
				if (!propertieObj.getKey().toString()
						.equals(configPO.getConfigName()))
					continue;
				exsits = true;
				break;
			}

			if (exsits)
				continue;
			TbDpdqConfig configPO = new TbDpdqConfig();
			configPO.setComponentName(componentName);
			configPO.setConfigId(UUID.randomUUID().toString());
			configPO.setConfigName(propertieObj.getKey().toString());
			configPO.setConfigValue(propertieObj.getValue().toString());

			this.dqdpDAO.insert(configPO);
		}
	}

	public List<TbDpdqConfig> listAllCfgByComponent(String componentName)
			throws SQLException, BaseException {
		return this.dqdpDAO.listAllCfgByComponent(componentName);
	}

	public Pager listCfgPage(Pager pager, Map searchValue) throws Exception,
			BaseException {
		return this.dqdpDAO.listCfgPage(pager, searchValue);
	}

	public void addCfg(TbDpdqConfig configVO) throws Exception,
			DuplicateConfigException, DataConfictException {
		List cfgList = this.dqdpDAO.searchByField(TbDpdqConfig.class,
				new String[] { "COMPONENT_NAME", "CONFIG_NAME" }, new Object[] {
						configVO.getComponentName(), configVO.getConfigName() },
				"");

		if ((cfgList != null) && (cfgList.size() > 0)) {
			throw new DuplicateConfigException(100001003, "错误");
		}

		// Any configId already set on configVO is replaced before the insert.
		configVO.setConfigId(UUID.randomUUID().toString());
		this.dqdpDAO.insert(configVO);
	}

	public void updateProperties(TbDpdqConfig configVO) throws SQLException {
		this.dqdpDAO.update(configVO, true);
	}

	public void updateCfgByName(String componentName, String name, String value)
			throws SQLException {
		// The map keys must match the :configValue, :componentName and :configName placeholders;
		// the statement is the same text as IDqdpDAO.UPDATE_BY_NAME, written inline.
		Map searchMap = new HashMap();
		searchMap.put("componentName", componentName);
		searchMap.put("configName", name);
		searchMap.put("configValue", value);

		this.dqdpDAO.updateByField(
				"update tb_dqdp_config set config_value=:configValue where component_name=:componentName and config_name=:configName",
				searchMap, true);
	}
}
