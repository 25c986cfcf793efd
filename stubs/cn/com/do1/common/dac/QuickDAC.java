/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.dac;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs SQL with :name parameters on one connection: its own, opened from ConnectionProvider and
 * closed by destory(), or one it is given, which the caller closes. The connection of the DAC
 * made last on a thread is that thread's getConnection().
 */
public class QuickDAC {
	private static final ThreadLocal<Connection> current = new ThreadLocal<Connection>();
	private final Connection connection;
	private final boolean own;
	private String sql;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private final List<PreparedStatement> statements = new ArrayList<PreparedStatement>();

	public QuickDAC() throws SQLException {
		this(ConnectionProvider.getInstance().getConnection(), true);
	}

	public QuickDAC(Connection connection) {
		this(connection, false);
	}

	private QuickDAC(Connection connection, boolean own) {
		this.connection = connection;
		this.own = own;
		current.set(connection);
	}

	public static Connection getConnection() {
		return current.get();
	}

	/** MariaDB and MySQL are MYSQL. */
	public DBType getDbType() throws SQLException {
		String product = connection.getMetaData().getDatabaseProductName().toLowerCase();
		if (product.contains("mysql") || product.contains("mariadb")) {
			return DBType.MYSQL;
		}
		if (product.contains("oracle")) {
			return DBType.ORACLE;
		}
		if (product.contains("sql server")) {
			return DBType.SQLSERVER;
		}
		return DBType.OTHER;
	}

	/** Sets the statement that the next getResultSet() or executeUpdate() runs, with no values. */
	public void preparedSql(String sql) {
		this.sql = sql;
		values.clear();
	}

	/** The value of the parameter :name of the prepared statement. */
	public void setPreValue(String name, Object value) {
		values.put(name, value);
	}

	public ResultSet getResultSet(String sql) throws SQLException {
		preparedSql(sql);
		return getResultSet();
	}

	public ResultSet getResultSet() throws SQLException {
		return prepare().executeQuery();
	}

	/** Runs the prepared statement and answers the number of rows changed. */
	public int executeUpdate() throws SQLException {
		return prepare().executeUpdate();
	}

	private PreparedStatement prepare() throws SQLException {
		List<String> names = new ArrayList<String>();
		PreparedStatement stmt = connection.prepareStatement(parse(sql, names));
		statements.add(stmt);
		for (int i = 0; i < names.size(); i++) {
			stmt.setObject(i + 1, values.get(names.get(i)));
		}
		return stmt;
	}

	/** Turns each :name outside quotes into ? and collects the names in order. */
	static String parse(String sql, List<String> names) {
		StringBuilder out = new StringBuilder();
		char quote = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"' || c == '`') {
				quote = c;
			} else if (c == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))
					&& (i == 0 || sql.charAt(i - 1) != ':')) {
				int end = i + 1;
				while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
					end++;
				}
				names.add(sql.substring(i + 1, end));
				out.append('?');
				i = end - 1;
				continue;
			}
			out.append(c);
		}
		return out.toString();
	}

	/** Closes the statements, and the connection when it is the DAC's own. */
	public void destory() {
		for (PreparedStatement stmt : statements) {
			try {
				stmt.close();
			} catch (SQLException ignored) {
			}
		}
		statements.clear();
		if (current.get() == connection) {
			current.remove();
		}
		if (own) {
			try {
				connection.close();
			} catch (SQLException ignored) {
			}
		}
	}
}
