/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.dictionary;

/** Plain stand-in: the maker's dictionary cache is not rebuilt; init does nothing. */
public class DictionaryMap {
	public static void init() {
	}
}
