/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.dac;

/** Named counters. */
public interface ISequenceGenerator {
	long getSequence(String key);

	String getSequenceStr(String key, String format);
}
