/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.dqdp;

/** Typed reads of a component's configuration. */
public interface IConfigMgr {
	int getInt(String cpName, String configName, int defaultSize);

	float getFloat(String cpName, String configName, int defaultFloat);

	String getString(String cpName, String configName, String defaultStr);

	boolean getBoolean(String cpName, String configName, String defaultBoolean);
}
