/*
 * Implements IDqdpDAO on BaseDAOImpl, fetching each statement through getSqlByID with an ID equal
 * to the name of the matching constant in IDqdpDAO.
 */
package cn.com.do1.dqdp.core.config.dao.impl;

import cn.com.do1.common.dac.Pager;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.BaseDAOImpl;
import cn.com.do1.dqdp.core.config.dao.IDqdpDAO;
import cn.com.do1.dqdp.core.config.model.TbDpdqConfig;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DqdpDAO extends BaseDAOImpl implements IDqdpDAO {
	public List<TbDpdqConfig> getAllCfg() throws SQLException, BaseException {
		return super.getList(getSqlByID("QUERY_ALL_CFG"), TbDpdqConfig.class);
	}

	public Pager listCfgPage(Pager pager, Map searchValue) throws Exception,
			BaseException {
		return super.pageSearchByField(TbDpdqConfig.class,
				getSqlByID("COUNT_ALL_CFG"), getSqlByID("PAGE_ALL_CFG"),
				searchValue, pager);
	}

	public List<TbDpdqConfig> listAllCfgByComponent(String componentName)
			throws SQLException, BaseException {
		// The statement is prepared first, then componentName is bound to its placeholder, and
		// getList with no SQL argument runs that prepared statement, so these three calls depend
		// on their order.
		super.preparedSql(getSqlByID("QUERY_ALL_COMPONENT_CFG"));
		super.setPreValue("componentName", componentName);
		return getList(TbDpdqConfig.class);
	}
}
