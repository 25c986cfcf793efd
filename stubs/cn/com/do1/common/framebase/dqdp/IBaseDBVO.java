/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.dqdp;

/** A row object: the table it maps to and its key column (fields map to columns by name, configId to config_id). */
public interface IBaseDBVO {
	String _getTableName();

	String _getPKColumnName();
}
