/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.dqdp;

/** Base of the services: holds the DAO they were given. */
public class BaseService implements IBaseService {
	private IBaseDAO dao;

	public void setDAO(IBaseDAO dao) {
		this.dao = dao;
	}
}
