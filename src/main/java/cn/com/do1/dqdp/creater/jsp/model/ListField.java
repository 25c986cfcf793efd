package cn.com.do1.dqdp.creater.jsp.model;

import cn.com.do1.common.framebase.dqdp.PageViewField;

/**
 * <li>@Description: 表格的一列</li>
 */
public class ListField extends PageViewField
{
}
