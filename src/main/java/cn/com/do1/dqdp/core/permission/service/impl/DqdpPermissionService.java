/*
 * Converts between the Permission beans its callers use and the TbDqdpPermission rows the DAO
 * stores. Loading turns each row into a bean. Adding and updating turn the bean back into a row
 * with toPO. Clearing compares a component's stored rows with the codes its permission.xml
 * declares. The DAO arrives through the annotated setter, which gives the same instance to
 * BaseService.
 */
package cn.com.do1.dqdp.core.permission.service.impl;

import cn.com.do1.common.framebase.dqdp.BaseService;
import cn.com.do1.common.util.xml.JDomXMLUtil;
import cn.com.do1.dqdp.core.ComponentMgr;
import cn.com.do1.dqdp.core.permission.IPermissionService;
import cn.com.do1.dqdp.core.permission.Permission;
import cn.com.do1.dqdp.core.permission.dao.IPermissionDAO;
import cn.com.do1.dqdp.core.permission.model.TbDqdpPermission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.jdom.Element;
import org.springframework.stereotype.Service;

/**
 * The platform's permission store: tb_dqdp_permission, one row per permission code.
 */
@Service("dqdpPermissionService")
public class DqdpPermissionService extends BaseService implements IPermissionService {
	private IPermissionDAO dqdpPermissionDAO;

	@Resource
	public void setDqdpPermissionDAO(IPermissionDAO dqdpPermissionDAO) {
		// Must run before any other method, since they all use the field without a null check.
		super.setDAO(dqdpPermissionDAO);
		this.dqdpPermissionDAO = dqdpPermissionDAO;
	}

	/**
	 * Deletes the component's stored permissions that its permission.xml no longer declares. The
	 * declared ones stay: PermissionMgr.initPermission loads its cache once per start, after the
	 * first component's clear, and counts every cached code as stored, so they would not come back.
	 */
	public void clearPermissionByComponent(String componentName) throws Exception {
		Set<String> declared = new HashSet<String>();
		// A component without a permission.xml declares nothing, so every stored row of that
		// component is deleted.
		JDomXMLUtil permXML = ComponentMgr.readComponentXML(componentName, "permission.xml");
		if (permXML != null) {
			for (Element element : permXML.getElements("perm")) {
				// Example: stored codes a, b and c with declared codes a and c delete only b.
				declared.add(element.getAttributeValue("code"));
			}
		}
		for (TbDqdpPermission po : this.dqdpPermissionDAO.listPermissionByComponent(componentName)) {
			if (!declared.contains(po.getCode())) {
				this.dqdpPermissionDAO.deletePermission(po.getCode());
			}
		}
	}

	public List<Permission> loadAllPermission() throws Exception {
		List<Permission> list = new ArrayList<Permission>();
		for (TbDqdpPermission po : this.dqdpPermissionDAO.getAllPermission()) {
			Permission permission = new Permission();
			permission.setCode(po.getCode());
			permission.setName(po.getName());
			permission.setCompoentName(po.getComponentName());
			permission.setModel(po.getModel());
			permission.setTargetURL(po.getTargetUrl());
			// A null type column becomes 0 instead of failing on unboxing.
			permission.setType(po.getType() == null ? 0 : po.getType());
			list.add(permission);
		}
		return list;
	}

	public void addPermission(Permission permission) throws Exception {
		this.dqdpPermissionDAO.insert(toPO(permission));
	}

	public void updaePermission(Permission permission) throws Exception {
		this.dqdpPermissionDAO.update(toPO(permission), false);
	}

	/**
	 * Copies every field one to one. The int type boxes into the Integer, so a row written from
	 * here never has a null type.
	 */
	private static TbDqdpPermission toPO(Permission permission) {
		TbDqdpPermission po = new TbDqdpPermission();
		po.setCode(permission.getCode());
		po.setName(permission.getName());
		po.setComponentName(permission.getCompoentName());
		po.setModel(permission.getModel());
		po.setTargetUrl(permission.getTargetURL());
		po.setType(permission.getType());
		return po;
	}
}
