/*
 * Holds one static list of BaseElement children, so that list is shared by all PageElement
 * instances rather than kept per object.
 */
package cn.com.do1.dqdp.creater.jsp.viewer;

import cn.com.do1.dqdp.creater.jsp.viewer.element.BaseElement;

import java.util.ArrayList;
import java.util.List;

/**
 * <li>@Title: PageElement.java</li>
 * <li>@Description: 页面元素</li>
 */
public class PageElement
{
    private static List<BaseElement> childElements = new ArrayList<BaseElement>();

}
