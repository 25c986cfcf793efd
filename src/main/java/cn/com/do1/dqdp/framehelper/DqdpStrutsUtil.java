/*
 * getAccessPath takes a request URI and yields null for any input.
 */
package cn.com.do1.dqdp.framehelper;

public class DqdpStrutsUtil {

    public static String getAccessPath(String uri) {
        return null;
    }

}
