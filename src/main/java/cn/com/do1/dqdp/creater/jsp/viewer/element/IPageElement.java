package cn.com.do1.dqdp.creater.jsp.viewer.element;

import java.util.Observer;

import org.apache.velocity.VelocityContext;

/**
 * Child elements of BaseElement implement this, and getElementHTML can recurse through nested
 * children.
 */
public interface IPageElement
{
    /**
     * @return 元素html字符串
     * @throws Exception
     */
    public String getElementHTML() throws Exception;

    /**
     * @param context 元素渲染数据模型集合
     */
    public void setTemplateContext(VelocityContext context);

    /**
     * 元素注册观察者(比如字典,权限等公共数据元素的提取)
     * 
     * @param obs
     */
    public void addObserver(Observer obs);

}
