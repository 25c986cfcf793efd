/*
 * Each call opens its own QuickDAC and releases it in finally, even when a statement or a read
 * throws.
 */
package cn.com.do1.dqdp;

import cn.com.do1.common.dac.QuickDAC;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Test helper: runs statements on the test database and reads rows as text. */
public class Db {
	public static void run(String... sqls) throws SQLException {
		QuickDAC dac = new QuickDAC();
		try {
			for (String sql : sqls) {
				dac.preparedSql(sql);
				dac.executeUpdate();
			}
		} finally {
			dac.destory();
		}
	}

	/** Rows as "a,b;c,d". */
	public static String rows(String sql) throws SQLException {
		QuickDAC dac = new QuickDAC();
		try {
			ResultSet rs = dac.getResultSet(sql);
			StringBuilder out = new StringBuilder();
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// Every row after the first begins with a semicolon, and every column after
					// the first in a row with a comma; a null value prints as null. The rows (1,a)
					// and (2,b) give 1,a;2,b.
					out.append(i == 1 ? (out.length() == 0 ? "" : ";") : ",").append(rs.getString(i));
				}
			}
			return out.toString();
		} finally {
			dac.destory();
		}
	}
}
