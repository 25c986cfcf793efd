/*
 * Declares data access for tb_dqdp_config rows, mapped to TbDpdqConfig, with the SQL texts kept as
 * constants. Named placeholders such as :componentName are filled from bound parameter names or
 * map keys supplied by the caller.
 */
package cn.com.do1.dqdp.core.config.dao;

import cn.com.do1.common.dac.Pager;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.IBaseDAO;
import cn.com.do1.dqdp.core.config.model.TbDpdqConfig;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public abstract interface IDqdpDAO extends IBaseDAO {
	public static final String UPDATE_BY_NAME = "update tb_dqdp_config set config_value=:configValue where component_name=:componentName and config_name=:configName";

	public static final String QUERY_ALL_CFG = "select * from tb_dqdp_config";

	public static final String COUNT_ALL_CFG = "select count(1) from tb_dqdp_config";

	/**
	 * Paged listing uses this together with COUNT_ALL_CFG, which supplies the total row count for
	 * the pager.
	 */
	public static final String PAGE_ALL_CFG = "select * from tb_dqdp_config order by component_name, config_name";

	public static final String QUERY_ALL_COMPONENT_CFG = "select * from tb_dqdp_config where component_name=:componentName";

	public abstract List<TbDpdqConfig> getAllCfg() throws SQLException,
			BaseException;

	public abstract Pager listCfgPage(Pager pager, Map searchValue)
			throws Exception, BaseException;

	public abstract List<TbDpdqConfig> listAllCfgByComponent(
			String componentName) throws SQLException, BaseException;
}
