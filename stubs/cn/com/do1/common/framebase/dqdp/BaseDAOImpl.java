/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.dqdp;

import cn.com.do1.common.dac.Pager;
import cn.com.do1.common.dac.QuickDAC;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.common.util.reflation.ClassUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the DAOs. SQL constants are found by name on the DAO's interfaces (getSqlByID); rows map
 * to an object's fields by column name (config_id to configId). Each call runs on a connection of
 * its own from the settings.
 */
public class BaseDAOImpl implements IBaseDAO {
	/** The statement set by preparedSql and its values, per thread, until getList(Class) runs it. */
	private final ThreadLocal<Object[]> prepared = new ThreadLocal<Object[]>();

	/** The value of the String constant of that name on the interfaces this DAO implements. */
	public String getSqlByID(String id) {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			String sql = findConstant(c.getInterfaces(), id);
			if (sql != null) {
				return sql;
			}
		}
		throw new IllegalArgumentException("no SQL named " + id + " on " + getClass().getName());
	}

	private static String findConstant(Class<?>[] interfaces, String id) {
		for (Class<?> i : interfaces) {
			try {
				return (String) i.getField(id).get(null);
			} catch (NoSuchFieldException e) {
				String sql = findConstant(i.getInterfaces(), id);
				if (sql != null) {
					return sql;
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	public void preparedSql(String sql) {
		prepared.set(new Object[] { sql, new HashMap<String, Object>() });
	}

	@SuppressWarnings("unchecked")
	public void setPreValue(String name, Object value) {
		((Map<String, Object>) prepared.get()[1]).put(name, value);
	}

	/** Runs the statement set by preparedSql with the values given since. */
	@SuppressWarnings("unchecked")
	public <T> List<T> getList(Class<T> clazz) throws SQLException, BaseException {
		Object[] statement = prepared.get();
		prepared.remove();
		return query((String) statement[0], (Map<String, Object>) statement[1], clazz, true);
	}

	public <T> List<T> getList(String sql, Class<T> clazz) throws SQLException, BaseException {
		return query(sql, new HashMap<String, Object>(), clazz, true);
	}

	public <T> List<T> searchByField(Class<T> clazz, String[] columns, Object[] values, String orderBy) throws SQLException {
		StringBuilder sql = new StringBuilder("select * from ").append(po(clazz)._getTableName());
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < columns.length; i++) {
			sql.append(i == 0 ? " where " : " and ").append(columns[i]).append("=:p").append(i);
			params.put("p" + i, values[i]);
		}
		if (orderBy != null && orderBy.trim().length() > 0) {
			sql.append(" order by ").append(orderBy);
		}
		return query(sql.toString(), params, clazz, true);
	}

	/**
	 * Fills the pager: the total from countSql and the rows of its page from pageSql, both with the
	 * search values as :name parameters.
	 */
	public Pager pageSearchByField(Class<?> clazz, String countSql, String pageSql, Map<String, Object> searchValue, Pager pager)
			throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		if (searchValue != null) {
			params.putAll(searchValue);
		}
		List<Object> count = query(countSql, params, Object.class, false);
		pager.setTotalRows(((Number) count.get(0)).longValue());
		params.put("_pageStart", (pager.getCurrentPage() - 1) * pager.getPageSize());
		params.put("_pageSize", pager.getPageSize());
		pager.setPageData(query(pageSql + " limit :_pageStart, :_pageSize", params, clazz, true));
		return pager;
	}

	public void insert(IBaseDBVO po) throws SQLException {
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		Map<String, Object> params = new HashMap<String, Object>();
		for (Field f : columnFields(po.getClass())) {
			cols.append(cols.length() == 0 ? "" : ",").append(columnName(f));
			marks.append(marks.length() == 0 ? ":" : ",:").append(f.getName());
			params.put(f.getName(), read(f, po));
		}
		update("insert into " + po._getTableName() + " (" + cols + ") values (" + marks + ")", params);
	}

	public void update(IBaseDBVO po, boolean ignoreNull) throws SQLException {
		StringBuilder sets = new StringBuilder();
		Map<String, Object> params = new HashMap<String, Object>();
		String keyField = BeanHelper.getBeanFieldName(po._getPKColumnName());
		for (Field f : columnFields(po.getClass())) {
			Object value = read(f, po);
			params.put(f.getName(), value);
			if (f.getName().equals(keyField) || (ignoreNull && value == null)) {
				continue;
			}
			sets.append(sets.length() == 0 ? "" : ",").append(columnName(f)).append("=:").append(f.getName());
		}
		if (sets.length() > 0) {
			update("update " + po._getTableName() + " set " + sets + " where " + po._getPKColumnName() + "=:" + keyField, params);
		}
	}

	public int updateByField(String sql, Map<String, Object> values, boolean commit) throws SQLException {
		return update(sql, values);
	}

	private int update(String sql, Map<String, Object> params) throws SQLException {
		QuickDAC dac = new QuickDAC();
		try {
			dac.preparedSql(sql);
			for (Map.Entry<String, Object> e : params.entrySet()) {
				dac.setPreValue(e.getKey(), e.getValue());
			}
			return dac.executeUpdate();
		} finally {
			dac.destory();
		}
	}

	/** Rows as objects of the class, or, without mapping, the first column of each row. */
	@SuppressWarnings("unchecked")
	private <T> List<T> query(String sql, Map<String, Object> params, Class<T> clazz, boolean mapRows) throws SQLException {
		QuickDAC dac = new QuickDAC();
		try {
			dac.preparedSql(sql);
			for (Map.Entry<String, Object> e : params.entrySet()) {
				dac.setPreValue(e.getKey(), e.getValue());
			}
			ResultSet rs = dac.getResultSet();
			ResultSetMetaData meta = rs.getMetaData();
			List<T> rows = new ArrayList<T>();
			Map<String, Field> fields = new HashMap<String, Field>();
			for (Field f : columnFields(clazz)) {
				fields.put(f.getName(), f);
			}
			while (rs.next()) {
				if (!mapRows) {
					rows.add((T) rs.getObject(1));
					continue;
				}
				T row = clazz.newInstance();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Field f = fields.get(BeanHelper.getBeanFieldName(meta.getColumnLabel(i)));
					if (f != null) {
						f.set(row, convert(rs.getObject(i), f.getType()));
					}
				}
				rows.add(row);
			}
			return rows;
		} catch (InstantiationException e) {
			throw new SQLException("cannot make a " + clazz.getName(), e);
		} catch (IllegalAccessException e) {
			throw new SQLException("cannot fill a " + clazz.getName(), e);
		} finally {
			dac.destory();
		}
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		if (type == String.class) {
			return value.toString();
		}
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == Integer.class || type == int.class) {
				return n.intValue();
			}
			if (type == Long.class || type == long.class) {
				return n.longValue();
			}
			if (type == Double.class || type == double.class) {
				return n.doubleValue();
			}
			if (type == Float.class || type == float.class) {
				return n.floatValue();
			}
			if (type == BigDecimal.class) {
				return new BigDecimal(n.toString());
			}
		}
		if (value instanceof java.util.Date && type == java.util.Date.class) {
			return new java.util.Date(((java.util.Date) value).getTime());
		}
		return value;
	}

	private static IBaseDBVO po(Class<?> clazz) throws SQLException {
		try {
			return (IBaseDBVO) clazz.newInstance();
		} catch (Exception e) {
			throw new SQLException(clazz.getName() + " is not a row object", e);
		}
	}

	private static List<Field> columnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : ClassUtil.getField(clazz, true)) {
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	/** configId gives config_id. */
	private static String columnName(Field f) {
		return f.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
	}

	private static Object read(Field f, Object po) throws SQLException {
		try {
			return f.get(po);
		} catch (IllegalAccessException e) {
			throw new SQLException(e);
		}
	}
}
