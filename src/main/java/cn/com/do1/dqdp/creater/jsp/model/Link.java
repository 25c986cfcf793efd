/*
 * Like Button but immutable: the constructor fixes both values and there are no setters.
 */
package cn.com.do1.dqdp.creater.jsp.model;

/**
 * <li>@Description: 链接：显示的文字和点击时执行的脚本</li>
 */
public class Link
{
    private String value;
    private String onclick;

    public Link(String value, String onclick)
    {
        this.value = value;
        this.onclick = onclick;
    }

    public String getValue()
    {
        return value;
    }

    public String getOnclick()
    {
        return onclick;
    }
}
