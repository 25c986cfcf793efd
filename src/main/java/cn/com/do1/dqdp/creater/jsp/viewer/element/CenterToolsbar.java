/*
 * Toolbar element that collects buttons and renders them through the style's toolsbar template.
 * The constructor fixes the type to TOOLSBAR, and initContext exposes the whole object to the
 * template under the key toolsbar.
 */
package cn.com.do1.dqdp.creater.jsp.viewer.element;

import cn.com.do1.dqdp.creater.jsp.model.Button;
import cn.com.do1.dqdp.creater.jsp.viewer.PageElementType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.velocity.VelocityContext;

/**
 * <li>@Title: CenterToolsbar.java</li>
 * <li>@Description: 工具条</li>
 */
public class CenterToolsbar extends BaseElement implements IPageElement
{
    List<Button> buttonList = new ArrayList<Button>();

    public CenterToolsbar(String componentName, String style) throws Exception {
        super(componentName, style);
        setElementType(PageElementType.TOOLSBAR);
    }

    void initContext()
    {
        setTemplateContext(new VelocityContext());
        context.put("toolsbar", this);
    }

    /**
     * Builds a Button from a label and an onclick script; both overloads append, so buttons keep
     * the order they were added in, and duplicates are kept.
     */
    public void addButton(String value, String onclick)
    {
        Button btn = new Button();
        btn.setValue(value);
        btn.setOnclick(onclick);
        buttonList.add(btn);
    }

    public void addButton(Button btn)
    {
        buttonList.add(btn);
    }

    public List<Button> getButtonList()
    {
        return buttonList;
    }

    @Override
    public String toString()
    {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.SIMPLE_STYLE);
    }
}
