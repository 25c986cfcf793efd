/*
 * Base for page elements that render themselves to HTML through Velocity and report shared needs,
 * such as dictionaries, permissions and scripts, to observers. A subclass sets elementType in its
 * constructor and implements initContext to build the context. getElementHTML then renders the
 * style-specific template chosen by getElementTemplate, or, if children were added, only joins
 * their HTML. Notifications go out through Observable as small maps holding a type and a value.
 */
package cn.com.do1.dqdp.creater.jsp.viewer.element;

import cn.com.do1.dqdp.creater.common.StyleManager;
import cn.com.do1.dqdp.creater.jsp.viewer.ElementUUID;
import cn.com.do1.dqdp.creater.jsp.viewer.PageElementType;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public abstract class BaseElement extends Observable
{

    String title;
    String id;
    /**
     * CenterToolsbar, Form and InfoCard replace this in initContext on every render, so values set
     * earlier through setTemplateContext are dropped.
     */
    VelocityContext context;
    String style;
    String dataSrc;
    String dataSrcId;
    Integer width;
    Integer height;
    PageElementType elementType;
    private String elementTemplate;
    /**
     * When this list is non-empty, the element's own template is skipped and its HTML is the
     * children's HTML in insertion order.
     */
    List<IPageElement> childElements = new ArrayList<IPageElement>();

    /**
     * @param componentName 模块名称
     * @param style 样式
     * @throws Exception
     */
    public BaseElement(String componentName, String style) throws Exception
    {
        this.style = style;
        // Each element gets a new random 32-character id when built; setId can overwrite it.
        this.id = ElementUUID.getElementUUID();
    }

    public PageElementType getElementType()
    {
        return elementType;
    }

    public void setElementType(PageElementType elementType)
    {
        this.elementType = elementType;
    }

    public void addChildElement(IPageElement element)
    {
        childElements.add(element);
    }

    public Integer getHeight()
    {
        return height;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setHeight(Integer height)
    {
        this.height = height;
    }

    public String getStyle() {
		return style;
	}

	public String getDataSrcId() {
		return dataSrcId;
	}

	public void setDataSrcId(String dataSrcId) {
		this.dataSrcId = dataSrcId;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public Integer getWidth()
    {
        return width;
    }

    public void setWidth(Integer width)
    {
        this.width = width;
    }

    public void setTemplateContext(VelocityContext context)
    {
        this.context = context;
    }

    public String getDataSrc()
    {
        return dataSrc;
    }

    public void setDataSrc(String dataSrc)
    {
        this.dataSrc = dataSrc;
        // Every call to setDataSrc issues a new dataSrcId, replacing any value given earlier
        // through setDataSrcId.
        this.dataSrcId = ElementUUID.getElementUUID();
    }

    public String getElementHTML() throws Exception
    {
        if (childElements.isEmpty())
        {
            // initContext must run first so the context holds this element under its template key
            // before the merge.
            initContext();
            // The returned instance is not used; only the call itself matters here.
            StyleManager.getInstance();
            // Loads the template as UTF-8 from a path set by elementType and style, e.g. FORM with
            // style blue gives dqdp-template/blue/jsp/element/form.vm.
            Template template = Velocity.getTemplate(getElementTemplate(), "UTF-8");
            template.setEncoding("UTF-8");
            StringWriter sw = new StringWriter();
            try
            {
                template.merge(context, sw);
                return sw.toString();
            }
            finally
            {
                IOUtils.closeQuietly(sw);
            }
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            // Each child renders on its own; none of their text is wrapped in this element's
            // template.
            for (IPageElement element : childElements)
            {
                sb.append(element.getElementHTML());
            }
            return sb.toString();
        }
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void addDictType(String dictType)
    {
        addNotify("dict", dictType);
    }

    public void addPermission(String permission)
    {
        addNotify("permission", permission);
    }

    public void addNotify(String type, String value)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("value", value);
        // Observable only notifies after setChanged, and notifyObservers clears the flag again, so
        // each addNotify reaches every registered observer once.
        super.setChanged();
        super.notifyObservers(map);
    }

    abstract void initContext();

    public String getElementTemplate()
    {
        // elementType must be set first, because a null value makes this switch throw
        // NullPointerException; TREEAREA and FRAME map to null instead of a path.
        switch (elementType)
        {
            case FORM :
                return "dqdp-template/" + style + "/jsp/element/form.vm";
            case QUERY :
                return "dqdp-template/" + style + "/jsp/element/query.vm";
            case LIST :
                return "dqdp-template/" + style + "/jsp/element/list.vm";
            case INFOCARD :
                return "dqdp-template/" + style + "/jsp/element/infocard.vm";
            case TREEAREA :
                return null;
            case TOOLSBAR :
                return "dqdp-template/" + style + "/jsp/element/toolsbar.vm";
            case PAGEBAR :
                return "dqdp-template/" + style + "/jsp/element/pagebar.vm";
            case OPERATIONTOOLSBAR :
                return "dqdp-template/" + style + "/jsp/element/operationtoolsbar.vm";
            case TABS :
                return "dqdp-template/" + style + "/jsp/element/tabs.vm";
            case FRAME :
                return null;
            default :
                return "";
        }

    }
    
    public void setScript(String showType){
        // Matching ignores case, so Editor or DATETIME also add scripts, while a null or any other
        // showType adds none; each call notifies again.
        if("editor".equalsIgnoreCase(showType)){
            this.addNotify("script", "js/3rd-plug/kindeditor/kindeditor.js");
            this.addNotify("script", "js/3rd-plug/kindeditor/lang/zh_CN.js");
        }
        if("datetime".equalsIgnoreCase(showType)){
            this.addNotify("script", "js/DatePicker/WdatePicker.js");
        }
    }

    @Override
    public String toString()
    {
        // Prints all fields by reflection in SIMPLE_STYLE, which gives values only, without field
        // names.
        return ReflectionToStringBuilder.toString(this, ToStringStyle.SIMPLE_STYLE);
    }
}
