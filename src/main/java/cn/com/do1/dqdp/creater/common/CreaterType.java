package cn.com.do1.dqdp.creater.common;

/**
 * 构建器类型
 * 
 */
public enum CreaterType {
	/** 持久层 */
	DAO,
	/** 服务层 */
	SERVICE,
	/** 动作层 */
	ACTION,
	/** 页面层 */
	JSP,
	/** 资源层 */
	RESOURCES,
	/** 持久化对象 */
	PO,
	/** 值对象 */
	VO

}
