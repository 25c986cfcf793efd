/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.annotation.struts;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface InterfaceMethod {
	String name();

	String desc() default "";

	ReturnStruct[] returnStruct();

	/** one structure of the answer */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({})
	@interface ReturnStruct {
		DataElement[] dataElement();
	}

	/** one sample element of a structure */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({})
	@interface DataElement {
		String value();
	}
}
