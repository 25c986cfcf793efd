/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.exception;

public class DataConfictException extends BaseException {
	public DataConfictException(int errCode, String errMsg) {
		super(errCode, errMsg);
	}
}
