/*
 * Request kinds sendHttp dispatches on: query GET, form POST, multipart file POST.
 */
package cn.com.do1.dqdp.httphelper;

/**
 * HTTP 访问方式
 */
public enum HttpMethodType {
	GET,
	POST,
	FILE;
	
	
}
