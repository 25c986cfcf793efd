/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.exception;

/** A failure carrying an error code beside its message. */
public class BaseException extends Exception {
	private final String errCode;

	public BaseException(String errCode, String errMsg) {
		super(errMsg);
		this.errCode = errCode;
	}

	public BaseException(int errCode, String errMsg) {
		this(String.valueOf(errCode), errMsg);
	}

	public String getErrCode() {
		return errCode;
	}
}
