/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.dqdp;

/** A container that processer classes are registered into by name. */
public interface IRegeContainer<T> {
	@SuppressWarnings("rawtypes")
	void reg(String name, Class regClz) throws IllegalAccessException, InstantiationException;
}
