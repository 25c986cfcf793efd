/*
 * A plain bean with no logic: the text and the script are stored and returned unchanged, and each
 * is null until set.
 */
package cn.com.do1.dqdp.creater.jsp.model;

/**
 * <li>@Description: 工具栏按钮：显示的文字和点击时执行的脚本</li>
 */
public class Button
{
    private String value;
    private String onclick;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getOnclick()
    {
        return onclick;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }
}
