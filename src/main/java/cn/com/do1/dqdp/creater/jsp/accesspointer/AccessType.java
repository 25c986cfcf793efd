package cn.com.do1.dqdp.creater.jsp.accesspointer;

/**
 * create acts only on PAGEQUERY; every other value generates nothing.
 */
public enum AccessType
{
    Query,          //简单的查询
    PAGEQUERY, 	    //分页查询
    ADD, 		    //新增
    UPDATE, 	    //修改
    REMOVE;         //删除
}
