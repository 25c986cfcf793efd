/*
 * Lists the three page targets that PageFactory.buildSimplePage switches on.
 */
package cn.com.do1.dqdp.factory;

public enum PageType {
	WEBPAGE, WAPPAGE, PHONEPAGE
}
