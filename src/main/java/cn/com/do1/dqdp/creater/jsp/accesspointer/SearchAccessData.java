/*
 * Extends AccessData with the query settings carried by search-type pointers such as paged ones;
 * it stays abstract.
 */
package cn.com.do1.dqdp.creater.jsp.accesspointer;

import cn.com.do1.common.annotation.struts.SearchValueTypes;

public abstract class SearchAccessData extends AccessData
{
    //查询使用的SQL,参数在这里
    String searchSQL;
    //返回类型（entity或map）
    String searchResultType;
    //java类型映射
    SearchValueTypes searchValueTypes;
}
