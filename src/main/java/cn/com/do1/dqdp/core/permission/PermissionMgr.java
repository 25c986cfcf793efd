/*
 * Syncs one component's permission.xml with the permissions held by the dqdpPermissionService
 * Spring bean, and keeps a code-to-Permission cache in permissionMap. initPermission calls the
 * service's clearPermissionByComponent for the component. Only when the cache is empty does it
 * fill it from loadAllPermission. It then adds each perm code the cache lacks, and updates cached
 * permissions whose model, name or URL differ from the XML. clearCache empties the cache, so the
 * next initPermission reloads it from the service.
 */
package cn.com.do1.dqdp.core.permission;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.xml.JDomXMLUtil;
import cn.com.do1.dqdp.core.ComponentMgr;
import cn.com.do1.dqdp.core.DqdpAppContext;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;

/**
 * <b>功能说明：</b><br> 
 * 权限管理
 */
public class PermissionMgr {
	private final static Logger log = LoggerFactory.getLogger(PermissionMgr.class); 
	/**
	 * Filled by initPermission only when it is empty; permissions created through addPermission
	 * are not put into it.
	 */
	private final static Map<String,Permission> permissionMap = new ConcurrentHashMap<String,Permission> ();
	
	/**
	 *清除权限缓存
	 */
	public static void clearCache() throws Exception,BaseException {
		permissionMap.clear();
	}
	/**
    *  把权限配置信息加载到数据库中
    */
   public static void initPermission(String compoentName) throws Exception,BaseException {
	   JDomXMLUtil permXML = ComponentMgr.readComponentXML(compoentName, "permission.xml");
	   if(permXML == null){
		   return;
	   }
	   
	   IPermissionService permissionService;
	   try{
		   // Without this bean nothing can be stored, so a missing bean is logged and the method
		   // returns without touching any permission.
		   permissionService = DqdpAppContext.getSpringContext()
                    .getBean("dqdpPermissionService", IPermissionService.class);			   	   
	   }catch(BeansException ex){
		   log.warn("注意：没有找到名为dqdpPermissionService的BEAN，组件的权限初始化失败");
		   return;
	   }
	   permissionService.clearPermissionByComponent(compoentName);
	   // The cache is loaded after the clear call, so a cold cache holds what the service returns
	   // at that point; a warm cache is kept as is, so a second component reuses data loaded for
	   // the first.
	   if(permissionMap.isEmpty()){	   
		   List<Permission> permissionList = permissionService.loadAllPermission();
		   if(!AssertUtil.isEmpty(permissionList)){
			   for(Permission permission:permissionList){
				   permissionMap.put(permission.getCode(), permission);
			   }
		   }
	   }
	   Element[] permEle = permXML.getElements("perm");
	   if(AssertUtil.isEmpty(permEle))return;
	   for (Element element : permEle) {
		   String code = element.getAttributeValue("code");
		   // The key goes into a ConcurrentHashMap, which rejects null, so each perm element needs
		   // a code attribute.
		   if(!permissionMap.containsKey(code)){
			   Permission permission = new Permission();
			   permission.setCode(code);
			   permission.setName(element.getAttributeValue("name"));
			   permission.setComponent(compoentName);
			   permission.setModel(element.getAttributeValue("model"));
			   permission.setCompoentName(compoentName);
			   permission.setTargetURL(element.getAttributeValue("url"));
			   // Type 1 marks a permission with a target URL and type 0 one without; for example
			   // url="/a/list.action" gives 1, and a missing or empty url gives 0.
			   if(!AssertUtil.isEmpty(permission.getTargetURL())){
				   permission.setType(1);
			   }else{
				   permission.setType(0);
			   }
			   // A perm whose code is empty is built but never passed to addPermission.
			   if(!AssertUtil.isEmpty(permission.getCode())){
				   permissionService.addPermission(permission);
			   }
		   }else{
			   // 已存在的权限：与配置文件比较，有变化则更新
			   boolean update = false;
			   Permission permission = permissionMap.get(code);
			   // The component is set only when the stored component name is empty; a permission
			   // already owned by another component keeps its owner.
			   if(AssertUtil.isEmpty(permission.getCompoentName())){
				   if(!compoentName.equals(permission.getCompoentName())){
					   log.info("=============================compoentName");
					   permission.setComponent(compoentName);
					   update = true;
				   }
			   }
			   // An empty stored model always counts as a change, even when the XML model is also
			   // empty, so such a permission is re-saved on every run.
			   if(AssertUtil.isEmpty(permission.getModel()) || !permission.getModel().equals(element.getAttributeValue("model"))){
				   log.info("=============================model:"+permission.getModel());
				   permission.setModel(element.getAttributeValue("model"));
				   update = true;
			   }
			   
			   // Objects.equals lets a null stored name and a missing name attribute count as
			   // equal, so neither side being null forces an update.
			   if(!Objects.equals(permission.getName(), element.getAttributeValue("name"))){
				   log.info("=============================name:"+permission.getName());
				   permission.setName(element.getAttributeValue("name"));
				   update = true;
			   }
			   // URL and type are compared only when a URL is already stored; a cached permission
			   // with no URL does not pick one up from the XML here.
			   if(!AssertUtil.isEmpty(permission.getTargetURL())){
				   if(!permission.getTargetURL().equals(element.getAttributeValue("url"))){
					   log.info("=============================url");
					   update = true;
					   permission.setTargetURL(element.getAttributeValue("url"));
					   if(!AssertUtil.isEmpty(permission.getTargetURL())){
						   permission.setType(1);
					   }else{
						   permission.setType(0);
					   }
				   }
			   }
			   if(update){
				   log.info(permissionMap.get(code).toString());
				   log.info("code:" + element.getAttributeValue("code")
					+ ";[componentname]:" + compoentName
					+ ";[model]:" + element.getAttributeValue("model")
					+ ";[name]:" + element.getAttributeValue("name")
					+ ";[url]:" + element.getAttributeValue("url"));
				   // The object passed is the cached instance that was just changed, so the cache
				   // already holds the new values.
				   permissionService.updaePermission(permission);
			   }
		   }
	   }
   }
}
