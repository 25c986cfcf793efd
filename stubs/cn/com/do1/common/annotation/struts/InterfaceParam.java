/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.annotation.struts;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface InterfaceParam {
	String name();
}
