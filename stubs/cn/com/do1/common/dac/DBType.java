/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.dac;

/** The kind of database behind a connection. */
public enum DBType {
	MYSQL, ORACLE, SQLSERVER, OTHER
}
