/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.dqdp;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/** Row access for IBaseDBVO objects. */
public interface IBaseDAO {
	/** The rows of the object's table whose columns equal the values, ordered by orderBy when it is not empty. */
	<T> List<T> searchByField(Class<T> clazz, String[] columns, Object[] values, String orderBy) throws SQLException;

	void insert(IBaseDBVO po) throws SQLException;

	/** Updates the row with the object's key; with ignoreNull, null fields are left as they are. */
	void update(IBaseDBVO po, boolean ignoreNull) throws SQLException;

	/** Runs an update with :name parameters taken from the map; each call commits at once, whatever commit says. */
	int updateByField(String sql, Map<String, Object> values, boolean commit) throws SQLException;
}
