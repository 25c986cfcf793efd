/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.dac;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The database settings, read from jdbc.properties on the class path (keys jdbc.driver, jdbc.url,
 * jdbc.user, jdbc.password), and connections made from them.
 */
public class ConnectionProvider {
	public static final String SETTINGS = "jdbc.properties";
	private static ConnectionProvider instance;
	private final String driver;
	private final String url;
	private final String user;
	private final String pass;

	private ConnectionProvider(Properties settings) {
		driver = settings.getProperty("jdbc.driver");
		url = settings.getProperty("jdbc.url");
		user = settings.getProperty("jdbc.user");
		pass = settings.getProperty("jdbc.password", "");
	}

	public static synchronized ConnectionProvider getInstance() throws SQLException {
		if (instance == null) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = ConnectionProvider.class.getClassLoader();
			}
			InputStream in = loader.getResourceAsStream(SETTINGS);
			if (in == null) {
				throw new SQLException(SETTINGS + " is not on the class path");
			}
			Properties settings = new Properties();
			try {
				settings.load(in);
			} catch (IOException e) {
				throw new SQLException("cannot read " + SETTINGS, e);
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			instance = new ConnectionProvider(settings);
		}
		return instance;
	}

	/** A new connection from the settings. */
	public Connection getConnection() throws SQLException {
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("no JDBC driver " + driver, e);
		}
		return DriverManager.getConnection(url, user, pass);
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}
}
