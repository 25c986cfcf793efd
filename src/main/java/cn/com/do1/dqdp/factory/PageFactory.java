/*
 * Dispatches on PageType. WEBPAGE delegates to buildSimpleWeb, while WAPPAGE and PHONEPAGE break
 * out to the final null return.
 */
package cn.com.do1.dqdp.factory;

import cn.com.do1.common.framebase.dqdp.IBaseDBVO;

public class PageFactory {
	@SuppressWarnings("incomplete-switch")
	public static IPage buildSimplePage(IBaseDBVO baseVO, PageType type) {
		switch (type) {
		case WEBPAGE:
			return buildSimpleWeb();
		case WAPPAGE:
			break;
		case PHONEPAGE:
			break;
		}
		return null;
	}

	private static IPage buildSimpleWeb() {
		return null;
	}
}
