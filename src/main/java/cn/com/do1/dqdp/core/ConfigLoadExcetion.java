/*
 * Configuration-loading error that hands its integer code to BaseException as a string, so
 * 100001001 becomes "100001001".
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.exception.BaseException;

public class ConfigLoadExcetion extends BaseException {
    public ConfigLoadExcetion(int errCode,String errMsg){
        super(String.valueOf(errCode),errMsg);
    }
}
