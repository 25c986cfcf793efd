/*
 * Builds an HTML page describing interface methods: it scans classes under cn.com.do1.component
 * that can be assigned to IInterfaceAction, and for every method carrying InterfaceMethod it
 * writes its name, address, description, a parameter table and a sample return value. The whole
 * page is built in one StringBuffer, printed to standard output and then written as UTF-8 to a
 * fixed local file. main simply runs genarate.
 */
package cn.com.do1.dqdp.creater.java;

import cn.com.do1.common.annotation.bean.Validation;
import cn.com.do1.common.annotation.struts.InterfaceMethod;
import cn.com.do1.common.annotation.struts.InterfaceParam;
import cn.com.do1.common.framebase.struts.IInterfaceAction;
import cn.com.do1.common.util.reflation.ClassUtil;
import cn.com.do1.dqdp.core.ConfigMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * 该类用来生成接口参数文档
 */
@SuppressWarnings("unchecked")
public class InterfaceDocCreator {

    @SuppressWarnings("rawtypes")
    public void genarate() throws Throwable {
        ConfigMgr.setMode(ConfigMgr.MODE_PROPERTIES);
        StringBuffer classPath = new StringBuffer();
        // 扫描实现了接口类的组件
        ClassPathScanningCandidateComponentProvider processer = new ClassPathScanningCandidateComponentProvider(false);
        // With default filters off, only this type filter decides which scanned classes count as
        // candidates.
        processer.addIncludeFilter(new AssignableTypeFilter(IInterfaceAction.class));
        Set<BeanDefinition> units = processer.findCandidateComponents("cn.com.do1.component");
        StringBuffer doc = new StringBuffer();
        doc.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n<html>\n<head>\n" +
                "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                "  <meta http-equiv=\"Content-Style-Type\" content=\"text/css\">\n" +
                "  <title></title>  \n" +
                "</head>\n<body>");
        // Declared outside the loops but reset for every parameter, so annotations never carry
        // over from one parameter to the next.
        InterfaceParam ip = null;
        Validation vv = null;
        for (BeanDefinition unit : units) {
            // Loads each found class by name, which throws if it cannot be loaded; that error
            // propagates out of genarate.
            Class c = Class.forName(unit.getBeanClassName());
            Method[] methods = ClassUtil.getMethods(c);
            for (Method method : methods) {
                InterfaceMethod im = method.getAnnotation(InterfaceMethod.class);
                // 如果不是接口类的方法，跳过
                if (im == null) {
                    continue;
                }
                doc.append("</br>");
                doc.append("<span>/*********************************************************************/</span>");
                doc.append("<div>接口名：" + im.name() + "</div>");
                // The method name itself is shown as the interface address.
                doc.append("<div>接口地址：" + method.getName() + "</div>");
                doc.append("<div>命令描述：" + im.desc() + "</div>");
                doc.append("<div>请求参数：</div>");
                Annotation[][] as = method.getParameterAnnotations();
                Class[] ps = method.getParameterTypes();
                doc.append("<table border=\"1\"><tr><th>字段名</th><th>是否必须</th><th>字段类型</th><th>字段描述</th></tr>");
                // getParameterAnnotations and getParameterTypes are indexed the same way, so as[p]
                // holds the annotations of ps[p].
                for (int p = 0; p < ps.length; p++) {
                    Class paramType = ps[p];
                    // 初始化
                    ip = null;
                    vv = null;
                    // 只读取当前参数自身的注解
                    for (Annotation an : as[p]) {
                        // Every parameter is expected to carry InterfaceParam, because its name is
                        // read below without a null check; Validation is optional.
                        if (an instanceof InterfaceParam)
                            ip = (InterfaceParam) an;
                        if (an instanceof Validation)
                            vv = (Validation) an;
                    }
                    doc.append("<tr>");
                    // Example: a String parameter whose Validation has must true, name "mobile"
                    // and regex "^\d+$" gives the cells name, true, java.lang.String and
                    // "mobile<br />^\d+$"; without Validation the cells show false and an empty
                    // description. Values are inserted as raw HTML.
                    doc.append(String.format("<td>%s</td><td>%s</td><td>%s</td><td>%s</td>", ip.name(),
                            vv == null ? false : vv.must(), paramType.getName(), vv == null ? "" : vv.name() + "<br />" + vv.regex()));
                    doc.append("</tr>");
                }
                doc.append("</table>");
                // Only the first returnStruct entry and its first dataElement are read, so every
                // annotated method needs at least one of each.
                doc.append("<div><br />返回示例：<br /><p>" + im.returnStruct()[0].dataElement()[0].value() + "</p></div>");
            }
        }
        doc.append("</body>\n</html>");
        System.out.println(doc.toString());
        // The file is overwritten on each run.
        FileOutputStream out = new FileOutputStream(new File("d:\\test.html"));
        out.write(doc.toString().getBytes("UTF-8"));
        out.flush();
        out.close();
    }

    public static void main(String[] args) throws Throwable {
        InterfaceDocCreator genarater = new InterfaceDocCreator();
        genarater.genarate();
    }

}
