/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.exception;

public class DuplicateConfigException extends BaseException {
	public DuplicateConfigException(int errCode, String errMsg) {
		super(errCode, errMsg);
	}
}
