package cn.com.do1.dqdp.creater.jsp.viewer;

/**
 * <li>@Title: PageElementType.java</li>
 * <li>@Description: 页面元素分类</li>
 */
public enum PageElementType
{
	/**
	 * Each value picks a template in BaseElement.getElementTemplate. TREEAREA and FRAME get null.
	 */
	FORM,// <form><input type=text/input></form>
    QUERY, // <query></query>
	LIST,// <table></table>
    INFOCARD,
	TREEAREA, //左测树状区域
	TOOLSBAR,//工具条 
	PAGEBAR, //分页组件
	OPERATIONTOOLSBAR, //操作工具条
	TABS,
    FRAME;
}
