/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.util.reflation;

public class BeanHelper {
	/** The field name of a column: "tb_dqdp_log" and "TB_DQDP_LOG" give "tbDqdpLog". */
	public static String getBeanFieldName(String columnName) {
		StringBuilder name = new StringBuilder();
		boolean upper = false;
		for (char c : columnName.toLowerCase().toCharArray()) {
			if (c == '_') {
				upper = name.length() > 0;
			} else {
				name.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return name.toString();
	}
}
