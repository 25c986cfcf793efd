/*
 * Contract that sendPostHttp uses to turn filtered name-value pairs, a charset and a text-body
 * flag into the POST request entity.
 */
package cn.com.do1.dqdp.httphelper;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * @Title: IHttpSendProvider.java
 * @Package cn.com.do1.dqdp.httphelper
 * @Description 根据参数生成请求实体
 */
public interface IHttpSendProvider {
   HttpEntity generyEntity(List<NameValuePair> parm, String charset, boolean postRequestBody) throws Exception;
}
