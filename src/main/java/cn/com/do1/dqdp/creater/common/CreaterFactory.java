/*
 * Maps each generator kind to a concrete ICreater built with the same write root, component name
 * and style. JSP has no case, so like any unlisted kind it reaches the default branch and throws.
 * A null type makes the switch throw NullPointerException.
 */
package cn.com.do1.dqdp.creater.common;

import cn.com.do1.dqdp.creater.java.ActionCreater;
import cn.com.do1.dqdp.creater.java.DAOCreater;
import cn.com.do1.dqdp.creater.java.POCreater;
import cn.com.do1.dqdp.creater.java.ResourceCreater;
import cn.com.do1.dqdp.creater.java.ServiceCreater;
import cn.com.do1.dqdp.creater.java.VOCreater;

/**
 * 构建器的工厂类，通过构建器类型获得相应的构造器
 * 
 */
public class CreaterFactory {

	public static ICreater buildCreater(CreaterType type, String writeRootPath, String componentName, String styleName) throws Exception {
		switch (type) {

		case DAO:
			return new DAOCreater(writeRootPath, componentName, styleName);
		case SERVICE:
			return new ServiceCreater(writeRootPath, componentName, styleName);
		case ACTION:
			return new ActionCreater(writeRootPath, componentName, styleName);
		case RESOURCES:
			return new ResourceCreater(writeRootPath, componentName, styleName);
		case PO:
			return new POCreater(writeRootPath, componentName, styleName);
		case VO:
			return new VOCreater(writeRootPath, componentName, styleName);
		default:
			throw new Exception("错误的构建器类型");
		}
	}
}
