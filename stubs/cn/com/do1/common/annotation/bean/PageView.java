/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.annotation.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PageView {
	String showName();

	String showType() default "input";

	String showLength() default "";

	/** 1-based column order */
	int showOrder() default 1;
}
