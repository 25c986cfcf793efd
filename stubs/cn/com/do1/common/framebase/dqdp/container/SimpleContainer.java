/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.dqdp.container;

import cn.com.do1.common.framebase.dqdp.IRegeContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered processers per container class, so every instance of one container class
 * (the one a registry made and the one a servlet container made) sees the same processers.
 */
public class SimpleContainer<T> implements IRegeContainer<T> {
	private static final Map<Class<?>, List<Object>> processers = new ConcurrentHashMap<Class<?>, List<Object>>();

	@SuppressWarnings("rawtypes")
	public void reg(String name, Class regClz) throws IllegalAccessException, InstantiationException {
		List<Object> list = processers.get(getClass());
		if (list == null) {
			list = new CopyOnWriteArrayList<Object>();
			processers.put(getClass(), list);
		}
		list.add(regClz.newInstance());
	}

	@SuppressWarnings("unchecked")
	public List<T> getProcesserList() {
		List<Object> list = processers.get(getClass());
		return list == null ? new ArrayList<T>() : (List<T>) list;
	}
}
