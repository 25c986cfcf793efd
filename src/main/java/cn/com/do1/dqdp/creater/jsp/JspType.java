package cn.com.do1.dqdp.creater.jsp;

/**
 * 
 * <p>jsp页面类型，用于生成文件对应的类型. </p>
 */
public enum JspType {

    /**
     * 新增类型的页面
     */
    ADD,
    /**
     * 
     * 编辑类型的页面
     */
    EDIT,
    /**
     * 
     * 查询（列表）类型的页面
     */
    QUERYLIST,
    /**
     * 
     * 详情类型的页面
     */
    DETAIL;

}
