/*
 * Turns a list of name/value pairs into an HTTP request entity, either a form or plain text.
 */
package cn.com.do1.dqdp.httphelper;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * @Description 默认的请求实体：表单，或以文本方式发送的请求体
 */
public class CommSendProvider implements IHttpSendProvider {
    /**
     * A form entity of the pairs; with postRequestBody, the pairs as "name=value&..." text.
     */
    public HttpEntity generyEntity(List<NameValuePair> parm, String charset, boolean postRequestBody) throws Exception {
        if (!postRequestBody) {
            return new UrlEncodedFormEntity(parm, charset);
        }
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : parm) {
            // Names and values are joined as they are, without URL encoding: a=1 and b=x y give
            // the text a=1&b=x y. The & is left out only while the builder is still empty.
            body.append(body.length() == 0 ? "" : "&").append(pair.getName()).append('=').append(pair.getValue());
        }
        return new StringEntity(body.toString(), ContentType.create("text/plain", charset));
    }
}
