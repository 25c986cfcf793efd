/*
 * Service contract over tb_dqdp_config rows: listing them whole or paged, adding single entries by
 * fields or by record, seeding a component's entries from Properties, and updating one value by
 * record or by component and name.
 */
package cn.com.do1.dqdp.core.config.service;

import cn.com.do1.common.dac.Pager;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.exception.DataConfictException;
import cn.com.do1.common.exception.DuplicateConfigException;
import cn.com.do1.common.framebase.dqdp.IBaseService;
import cn.com.do1.dqdp.core.config.model.TbDpdqConfig;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract interface IDqdpCfgService extends IBaseService {
	public abstract List<TbDpdqConfig> listAllCfg() throws SQLException,
			BaseException;

	/**
	 * In DqdpCfgService this returns the generated id and throws DuplicateConfigException when the
	 * component already has a config of that name.
	 */
	public abstract String addCfg(String componentName, String modelCode,
			String cfgName, String cfgValue)
			throws DuplicateConfigException, Exception, DataConfictException;

	public abstract void updateProperties(String componentName,
			Properties properties) throws Exception, BaseException;

	public abstract Pager listCfgPage(Pager pager, Map searchValue)
			throws Exception, BaseException;

	public abstract void addCfg(TbDpdqConfig configVO)
			throws Exception, DuplicateConfigException, DataConfictException;

	public abstract void updateProperties(TbDpdqConfig configVO)
			throws SQLException;

	public abstract void updateCfgByName(String componentName, String name,
			String value) throws SQLException;
}
