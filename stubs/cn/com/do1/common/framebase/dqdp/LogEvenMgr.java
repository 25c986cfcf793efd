/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.dqdp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Collects operation log records; the records are kept in memory. */
public class LogEvenMgr {
	private static final LogEvenMgr instance = new LogEvenMgr();
	private static boolean logSearch;
	private final List<Map<String, Object>> stack = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	public static LogEvenMgr getInstance() {
		return instance;
	}

	public static void setLogSearch(boolean search) {
		logSearch = search;
	}

	public void putStack(Map<String, Object> record) {
		stack.add(record);
	}

	public List<Map<String, Object>> getStack() {
		return stack;
	}
}
