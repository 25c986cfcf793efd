package cn.com.do1.dqdp.creater.common;

/**
 * 构造器的接口 所有的构造器实现这个接口
 * 
 */
public interface ICreater {
	/** 开始构造 */
	void create() throws Exception;
}
