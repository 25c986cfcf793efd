package cn.com.do1.dqdp.creater.jsp.accesspointer;

//分页访问指针属性
public class PagerAccessData extends SearchAccessData
{
    //分页访问指针的delegate方法名
    String delegeClassName;
    //最大纪录数(用于用户不传参数的时候)
    int maxInPage;
}
