/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.util.reflation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ClassUtil {
	/** The declared fields of the class, and with withSuper those of its superclasses after them. */
	public static Field[] getField(Class<?> clazz, boolean withSuper) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = withSuper ? c.getSuperclass() : null) {
			for (Field f : c.getDeclaredFields()) {
				if (!f.isSynthetic()) {
					fields.add(f);
				}
			}
		}
		return fields.toArray(new Field[fields.size()]);
	}

	/** The public methods of the class, inherited ones included. */
	public static Method[] getMethods(Class<?> clazz) {
		return clazz.getMethods();
	}
}
