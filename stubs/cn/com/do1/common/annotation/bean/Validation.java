/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.annotation.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Validation {
	String name() default "";

	String fieldType() default "pattern";

	String length() default "";

	boolean must() default false;

	String regex() default "";
}
