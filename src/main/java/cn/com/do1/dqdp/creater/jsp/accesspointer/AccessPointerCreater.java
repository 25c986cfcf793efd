/*
 * Generates code for one access pointer. create picks a Velocity list template from the current
 * style and hands it to the base creator, then lays out the action, service and DAO target files
 * for the component. The accessData field must be assigned before create runs, because its type
 * drives the choice.
 */
package cn.com.do1.dqdp.creater.jsp.accesspointer;

import cn.com.do1.common.util.FileUtil;
import cn.com.do1.dqdp.creater.common.BaseCreater;
import cn.com.do1.dqdp.creater.common.StyleManager;

import java.io.IOException;

public class AccessPointerCreater extends BaseCreater
{
    public String cpName;
    public String accessName;
    public AccessData accessData;

    public AccessPointerCreater(String writeRootPath, String componentName, String styleName) throws Exception
    {
        super(writeRootPath, componentName, styleName);
    }

    public void create() throws Exception
    {
        String vmPath = StyleManager.getInstance().getStylePath(super.getStyle());
        String vmName = null;
        // A null accessData or a null access type throws NullPointerException here; every type
        // except PAGEQUERY falls to default and produces nothing.
        switch (accessData.getAccessType())
        {
            case PAGEQUERY :
                // The ${xxx} text is part of the literal path handed to findVMByName.
                vmName = findVMByName(vmPath + "/jsp/${xxx}_list.vm");
                generateCode(vmName);
                generateMethod();
                break;
            default :
                break;
        }
    }

    private void generateMethod() throws Exception
    {
        // The file name is appended to each folder with no separator added here. Service and dao
        // each have an interface and its implementation.
        String javaPath = FileUtil.buildFilePath("cn", "com", "do1", "component", componentName, "ui");
        String cpPath = FileUtil.buildFilePath("cn", "com", "do1", "component", componentName);
        // For componentName Order this targets the ui path plus OrderAction.java; the following
        // lines give IOrderService.java, OrderServiceImpl.java, IOrderDAO.java and
        // OrderDAOImpl.java.
        generateMethod("action", javaPath + componentName + "Action.java", "vm");
        generateMethod("service", FileUtil.buildFilePath(cpPath, "service") + "I" + componentName + "Service.java", "vm");
        generateMethod("service", FileUtil.buildFilePath(cpPath, "service", "impl") + componentName + "ServiceImpl.java", "vm");
        generateMethod("dao", FileUtil.buildFilePath(cpPath, "dao") + "I" + componentName + "DAO.java", "vm");
        generateMethod("dao", FileUtil.buildFilePath(cpPath, "dao", "impl") + componentName + "DAOImpl.java", "vm");
    }

    private void generateMethod(String className, String javaPath, String vmPath) throws IOException
    {
    }
}
