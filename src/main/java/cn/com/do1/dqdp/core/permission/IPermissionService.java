/*
 * The storage contract for permissions: clear one component's, load all, add one and update one.
 * Every method may throw, so the caller handles failures.
 */
package cn.com.do1.dqdp.core.permission;

import java.util.List;

/**
 * 权限的存储，平台的实现是名为 dqdpPermissionService 的 bean
 */
public interface IPermissionService {
	void clearPermissionByComponent(String componentName) throws Exception;

	List<Permission> loadAllPermission() throws Exception;

	void addPermission(Permission permission) throws Exception;

	void updaePermission(Permission permission) throws Exception;
}
