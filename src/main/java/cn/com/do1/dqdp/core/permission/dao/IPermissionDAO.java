/*
 * Keeps the permission SQL as constants beside the methods that run them: all rows, the rows of
 * one component, and deletion by code. The named parameters :componentName and :code are bound by
 * name in the implementation.
 */
package cn.com.do1.dqdp.core.permission.dao;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.IBaseDAO;
import cn.com.do1.dqdp.core.permission.model.TbDqdpPermission;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for the stored permissions.
 */
public interface IPermissionDAO extends IBaseDAO {
	public static final String QUERY_ALL_PERMISSION = "select * from tb_dqdp_permission";

	public static final String QUERY_COMPONENT_PERMISSION = "select * from tb_dqdp_permission where component_name=:componentName";

	public static final String DELETE_PERMISSION = "delete from tb_dqdp_permission where code=:code";

	public List<TbDqdpPermission> getAllPermission() throws SQLException, BaseException;

	public List<TbDqdpPermission> listPermissionByComponent(String componentName) throws SQLException,
			BaseException;

	public void deletePermission(String code) throws SQLException;
}
