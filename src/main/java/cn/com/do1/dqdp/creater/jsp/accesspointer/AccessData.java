/*
 * Holds the settings of one access pointer: its type, target menu, scene point, HTTP method, name,
 * roles, parameters and Ajax flag, all exposed through plain getters and setters. Subclasses add
 * fields for their own kind, and AccessPointerCreater reads the type to decide what to generate.
 */
package cn.com.do1.dqdp.creater.jsp.accesspointer;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessData
{
    /**
     * Package-private with no default value; AccessPointerCreater.create switches on it, so it
     * must be set before generation runs.
     */
    AccessType accessType;
    // 菜单名称,指向的菜单
    String menuName;
    // 场景点名称
    String cpName;
    // 详细访问路径
    String httpMethod;
    // 访问指针名称
    String pointerName;
    // 访问指针角色列表
    List<String> roleList = new ArrayList<String>();
    // 参数列表
    List<String> paramList = new ArrayList<String>();
    //是否为ajax 
    boolean isAjax;

    public String getMenuName()
    {
        return menuName;
    }

    public void setMenuName(String menuName)
    {
        this.menuName = menuName;
    }

    public String getCpName()
    {
        return cpName;
    }

    public void setCpName(String cpName)
    {
        this.cpName = cpName;
    }

    public String getHttpMethod()
    {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod)
    {
        this.httpMethod = httpMethod;
    }

    public String getPointerName()
    {
        return pointerName;
    }

    public void setPointerName(String pointerName)
    {
        this.pointerName = pointerName;
    }

    public AccessType getAccessType()
    {
        return accessType;
    }

    public void setAccessType(AccessType accessType)
    {
        this.accessType = accessType;
    }

    public boolean isAjax()
    {
        return isAjax;
    }

    public void setAjax(boolean isAjax)
    {
        this.isAjax = isAjax;
    }

}
