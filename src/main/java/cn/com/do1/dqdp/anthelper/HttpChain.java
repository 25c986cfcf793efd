/*
 * Describes one HTTP request set up from an Ant element and sends it. The url, method and https
 * attributes arrive through the setters, and a nested params element arrives through createParams.
 * doHttpRequest turns these into one call to HttpHelper.sendHttp. It picks GET by default, POST
 * when method is post, and the file mode when any nested parameter has type file. Parameter names
 * and values are flattened into one map for the call.
 */
package cn.com.do1.dqdp.anthelper;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.dqdp.httphelper.HttpHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/***
 * @Description: httpChain标签
 */
public class HttpChain extends Task {
    /***
     ****************************
     * params标签
     ****************************
     */
    private Params params;

    /***
     ****************************
     * 请求的url
     ****************************
     */
    private String url;

    /***
     ****************************
     * 请求的方法
     ****************************
     */
    private String method;

    /***
     ****************************
     * 是否使用https协议
     ****************************
     */
    private String https;
    /***
     ****************************
     * Http请求默认为GET
     ****************************
     */
    private int httpMehod = HttpHelper.HTTP_METHOD_GET;

    /***
     * @Description 创建params标签
     ****************************
     * @return Params
     ****************************
     * @throws
     ****************************
     */
    public Params createParams() {

        // Each new params element replaces the one before, so only the last nested params block is
        // used.
        Params msg = new Params();
        this.params = msg;
        return msg;
    }

    /***
     * @Description 获取 params
     ****************************
     * @return params
     ****************************
     * @throws
     ****************************
     */
    public Params getParams() {
    
        return params;
    }

    /***
     * @Description 设置 params
     ****************************
     * @param params 
     * @throws
     ****************************
     */
    public void setParams(Params params) {
    
        this.params = params;
    }

    /***
     * @Description 获取 https
     ****************************
     * @return https
     ****************************
     * @throws
     ****************************
     */
    public String getHttps() {
    
        return https;
    }

    /***
     * @Description 设置 https
     ****************************
     * @param https 
     * @throws
     ****************************
     */
    public void setHttps(String https) {
    
        this.https = https;
    }

    /***
     * @Description 获取 method
     ****************************
     * @return method
     ****************************
     * @throws
     ****************************
     */
    public String getMethod() {
    
        return method;
    }

    /***
     * @Description 设置 method
     ****************************
     * @param method 
     * @throws
     ****************************
     */
    public void setMethod(String method) {
    
        this.method = method;
    }

    /***
     * @Description 获取 url
     ****************************
     * @return url
     ****************************
     * @throws
     ****************************
     */
    public String getUrl() {
    
        return url;
    }

    /***
     * @Description 设置 url
     ****************************
     * @param url 
     * @throws
     ****************************
     */
    public void setUrl(String url) {
    
        this.url = url;
    }
    /***
     * @Description::   进行http请求
     ****************************
     * @throws BuildException
     * @throws
     ****************************
     */
    public void doHttpRequest() throws BuildException, IOException {
        // Only an https value that Boolean.parseBoolean reads as true ("true" in any case) is
        // refused; null, empty or any other text goes on to a plain request.
        if (null != https && Boolean.parseBoolean(https)) {
            throw new BuildException("暂时不支持HTTPS操作,如有需要请联系管理员解决");
        }
        System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        // Both url and method must be non-empty. A method other than post, such as "get" or "put",
        // does not change the selected mode.
        if (!AssertUtil.isEmpty(url) && !AssertUtil.isEmpty(method)) {
            if ("post".equalsIgnoreCase(method)) {
                httpMehod = HttpHelper.HTTP_METHOD_POST;
            }
            Map<String, String> paramMap = new HashMap<String, String>();
            // 判断是文件类型还是普通文本类型，封装成不同的参数传输POST请求的方式
            if (this.params != null) {
                for (Paramter paramter : this.params.getParamter()) {
                    // Keys are parameter names, so two parameters both named "a" leave only the
                    // later value in the map.
                    paramMap.put(paramter.getName(), paramter.getValue());
                    // File mode overrides POST. With method="post" and one parameter of type file,
                    // the loop ends with HTTP_METHOD_FILE, and the file parameter's value travels
                    // in the same map as the text parameters.
                    if ("file".equalsIgnoreCase(paramter.getType())) {
                        httpMehod = HttpHelper.HTTP_METHOD_FILE;
                    }
                }
            }
            System.out.println(url);
            HttpHelper.sendHttp(url, paramMap, httpMehod);
        } else {
            throw new BuildException("httpChain元素必须要有url和mthod属性且有值");
        }
    }

}
