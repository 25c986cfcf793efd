/*
 * Builds a table row operation as a Link, passing the label and onclick script straight to Link's
 * constructor.
 */
package cn.com.do1.dqdp.creater.jsp.model;

/**
 * <li>@Title: ListOperation.java</li>
 * <li>@Description: 表格操作按钮</li>
 */
public class ListOperation extends Link
{
    public ListOperation(String value, String onclick)
    {
        super(value, onclick);
    }

}
