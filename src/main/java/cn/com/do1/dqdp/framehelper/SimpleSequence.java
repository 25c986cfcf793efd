package cn.com.do1.dqdp.framehelper;

import cn.com.do1.common.dac.ISequenceGenerator;

import java.util.HashMap;
import java.util.Map;

public class SimpleSequence implements ISequenceGenerator {

	/**
	 * Static, so every instance shares one map of counters keyed by name.
	 */
	private static Map<String, Long> sequence = new HashMap<String, Long>();

	/**
	 * An unknown key starts at 0; each call returns the current number and advances it.
	 */
	public long getSequence(String key) {
		Long num = sequence.get(key);
		if (num == null) {
			num = 0L;
		}
		sequence.put(key, num + 1);
		return num;
	}

	/**
	 * format must take one long argument. For example, "%05d" with 0 gives "00000".
	 */
	public String getSequenceStr(String key, String format) {
		return String.format(format, getSequence(key));
	}

}
