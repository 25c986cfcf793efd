/*
 * Implements the permission queries on the base DAO, looking up each SQL text by the name of its
 * constant through getSqlByID.
 */
package cn.com.do1.dqdp.core.permission.dao.impl;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.BaseDAOImpl;
import cn.com.do1.dqdp.core.permission.dao.IPermissionDAO;
import cn.com.do1.dqdp.core.permission.model.TbDqdpPermission;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionDAO extends BaseDAOImpl implements IPermissionDAO {
	public List<TbDqdpPermission> getAllPermission() throws SQLException, BaseException {
		return super.getList(getSqlByID("QUERY_ALL_PERMISSION"), TbDqdpPermission.class);
	}

	public List<TbDqdpPermission> listPermissionByComponent(String componentName) throws SQLException,
			BaseException {
		// Prepare, bind, then getList: the bind applies to the statement prepared just before it,
		// so these three calls must stay in this order.
		super.preparedSql(getSqlByID("QUERY_COMPONENT_PERMISSION"));
		super.setPreValue("componentName", componentName);
		return getList(TbDqdpPermission.class);
	}

	public void deletePermission(String code) throws SQLException {
		Map<String, Object> values = new HashMap<String, Object>();
		// The key must match the :code parameter in DELETE_PERMISSION.
		values.put("code", code);
		super.updateByField(getSqlByID("DELETE_PERMISSION"), values, true);
	}
}
