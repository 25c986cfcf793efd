/*
 * Sends HTTP GET, form POST and multipart file requests through one static pooled HttpClient
 * shared by every instance, and returns the UTF-8 body as text or parsed to JSON. Each send builds
 * a fresh context and loads the cached cookies for the URL's host into it. It then applies this
 * instance's headers, executes, and hands the response to responseProc, which returns the body on
 * 200 and follows a 302 with a GET. Cookies, per-URL-prefix global parameters, scheme ports, the
 * trust store and the proxy are static, so setting them through one instance changes every
 * instance in the JVM. Headers and the POST entity builder are per instance.
 */
package cn.com.do1.dqdp.httphelper;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.security.SecurityUtil;
import cn.com.do1.common.util.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import net.sf.json.JSONObject;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Title: HttpHelperV2.java
 * @Package cn.com.do1.dqdp.httphelper
 * @Description: 优化 HTTP请求对象
 * 		初始化对象时，注册了全局设置项，如：
 * 		1 http请求超时时间
 * 		2 https 证书设置
 * 		这些设置将影响到同一虚拟机内所有使用本类的对象。
 * 		此类使用单例方式，即所有同一虚拟机内的所有本类对象，都将使用同样的httpclient 对象
 * 		对象不会因为自定义，将设置的多次初始化，以减少资源开销
 * 		文件参数包含的信息 key=表单字段名,value=本地文件路径
 *      
 *      使用场景：
 *      针对设置项比较少的：可以通过对象方式操作
 *      
 * 		此类中提供了一些常用的自定义参数，支持自定义扩充参数设置。
 */
public class HttpHelperV2 {

	 private static Map<String, List<Cookie>> cookiesMap = new ConcurrentHashMap<String, List<Cookie>>();
	 /**
	  * Single client shared by all instances and threads, built once in the static block.
	  */
	 private static HttpClient httpclient;
	 /**
	  * URL prefix mapped to extra name/value pairs; appendGlobalParam adds them to any request
	  * whose URL starts with that prefix.
	  */
	 private static Map<String, Map<String, String>> globalParam = new ConcurrentHashMap<String, Map<String, String>>(5);
	 
	 /**
	  * Per-instance headers copied onto each request by setHeader; a plain HashMap, unlike the
	  * static maps.
	  */
	 private Map<String, String> headers = new HashMap<String, String>();
	 
	 private HttpHost proxy;
	 
	 private IHttpSendProvider sendProvider;
	 
	 private static final Logger logger = LoggerFactory.getLogger(HttpHelperV2.class);
	 
	 /**
	  * Matches name=value pairs split on '&'; both sides need at least one character, so "a=&b=2"
	  * yields only b=2.
	  */
	 private Pattern paramPat = Pattern.compile("([^&]+)=([^&]+)");
	 
	 /**
	  * Captures the host and optional port between the scheme and the first following slash.
	  */
	 Pattern urlPrePat =  Pattern.compile("https?://([^/]*)?/?");
	 
	 static{
		/**
		 * 最好放在项目的配置文件里配置
		 */
		final HttpParams params = new BasicHttpParams();
		// Connect timeout of 30 s and read timeout of 40 s, applied to every request of the shared
		// client.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 40000);
		final SchemeRegistry supportedSchemes = new SchemeRegistry();
		supportedSchemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        supportedSchemes.register(new Scheme("https", 443, SSLSocketFactory.getSocketFactory()));
        
        // The pool allows 100 connections in total and 100 to a single route, so one host can use
        // the whole pool.
        final PoolingClientConnectionManager ccm = new PoolingClientConnectionManager(supportedSchemes);
        
        ccm.setMaxTotal(100);
        ccm.setDefaultMaxPerRoute(100);
        
        httpclient = new DefaultHttpClient(ccm, params); 
	 }
	 
	 /**
	  * sendProvider is always null at this point, so every instance starts with CommSendProvider
	  * as its POST entity builder.
	  */
	 public HttpHelperV2(){
		 if(sendProvider == null){
			 sendProvider = new CommSendProvider(); 
		 }
	 }
	 
	 /**
	  * @Title getJSONFromHttp
	  * @Description 发送HTTP 指定方式到请求到指定地址， 并解析消息为 JSON格式
	  * @param url 发送地址
	  * @param param 参数
	  * @param method 访问方式，0:GET、1:POST、2:FILE
	  * @return JSONObject
	  * @throws Exception
	  */
	 public JSONObject getJSONFromHttp(String url,Map<String,Object> param,int method) throws Exception{
		 String rs = null;
		 // Method codes are 0 for query GET, 1 for form POST and 2 for multipart file POST;
		 // anything else throws. A null or empty body gives null instead of a JSON object.
		 switch (method) {
			case 0:
				rs = sendGetHttp(url, param);
				logger.debug("return is:"+rs);
				return (rs!=null&&!"".equals(rs))?JSONObject.fromObject(rs):null;
	
			case 1:
				rs = sendPostHttp(url, param, false);
				logger.debug("return is:"+rs);
				return (rs!=null&&!"".equals(rs))?JSONObject.fromObject(rs):null;
			case 2:
				rs = sendFileHttp(url, param);
				logger.debug("return is:"+rs);
				return (rs!=null&&!"".equals(rs))?JSONObject.fromObject(rs):null;
			default:
				throw new IllegalArgumentException("参数中的HTTP访问方式有误");
			}
	 }
	
	/**
	 * @Title getJSONFromHttp
	 * @Description 向指定URL发送指定方式的HTTP请求，并解析返回数据为JSON
	 * @param url URL
	 * @param param 参数字符串，将被解析为 Map，此处的参数格式为： key1=value1&key2=value2&key3=valu3
	 * @param method 访问方法
	 * @return JSONObject
	 * @throws Exception
	 * @see #getJSONFromHttp(String, Map, int)
	 */
	public JSONObject getJSONFromHttp(String url,String param,int method) throws Exception{
		// The string is split by parseParmMap first, so "a=1&b=2" sends the same request as the
		// map {a=1, b=2}.
		return getJSONFromHttp(url, parseParmMap(param),method);
	}
	
	public String sendHttp(String url, String param, HttpMethodType method) throws Exception{
		return sendHttp(url, parseParmMap(param),method);
		
	}
	
	/**
	 * Same dispatch as getJSONFromHttp, but chosen by enum and returning the raw body; POST always
	 * passes postTxtBody as false.
	 */
	public String sendHttp(String url, Map<String,Object> param, HttpMethodType method) throws Exception{
		switch (method) {
			case GET:
				return sendGetHttp(url,param);
			case POST:
				return sendPostHttp(url,param,false);
				
			case FILE:
				return sendFileHttp(url,param);
				
			default:
				throw new IllegalArgumentException("参数中的HTTP访问方式有误");
		}
	}
	
	/**
	 * @Title parseParmMap
	 * @Description 解析自定好的参数
	 * @param param key1=value1&key2=value2&key2=value2
	 * @return Map<String,Object>
	 */
	public Map<String,Object> parseParmMap(String param){
		Map<String, Object> map = new HashMap<String,Object>();
		// A null param throws from matcher. Duplicate keys keep the last value, and because the
		// name is greedy, "a=b=c" gives key "a=b" with value "c".
		Matcher mat = paramPat.matcher(param);
		while(mat.find())
			map.put(mat.group(1), mat.group(2));
		
		return map; 
	}
	
	 public static void setHttpPort(int httpPort){
		 // Replacing the "http" scheme changes the default port used for http URLs that carry no
		 // explicit port, for every instance.
		 httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("http",httpPort,PlainSocketFactory.getSocketFactory()));    
	 }
	 
	 public static void setHttpsPort(int httpsPort, String secType) throws KeyManagementException, NoSuchAlgorithmException{
		// secType names the protocol, e.g. "TLS"; init with nulls uses the JVM's default key and
		// trust managers.
		SSLContext ctx = SSLContext.getInstance(secType);
        ctx.init(null, null, null);
        SSLSocketFactory ssf = new SSLSocketFactory(ctx, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		 
        // Replaces the https scheme for all instances, including any trust store installed earlier
        // by setHttpsParam.
        httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", httpsPort, ssf));
     
	 }
	 
	 public static void setHttpsParam(String password, String certPath, int httpsPort) throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyManagementException{
		 // Loads the keystore file at certPath with password and uses it as the trust store for
		 // https on httpsPort; the stream is closed even when load fails.
		 KeyStore trustStore  = KeyStore.getInstance(KeyStore.getDefaultType());

	    FileInputStream instream = new FileInputStream(new File(certPath));
	    try {
	        trustStore.load(instream, password.toCharArray());
	    } finally {
	        instream.close();
	    }
	   
	    SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);

	    Scheme sch = new Scheme("https",httpsPort, socketFactory);
	    httpclient.getConnectionManager().getSchemeRegistry().register(sch);
	 }
	 
	 
	 /**
	  * GET方式请求
	  * @param url
	  * @param param
	  * @return
	  * @throws IOException
	  */
	 public String sendGetHttp(String url,Map<String,Object> param) throws IOException{
		StringBuilder parmStr = new StringBuilder();
		// Null or blank values are dropped and the rest are URL-encoded as UTF-8, e.g. {q="a b",
		// x=""} becomes "q=a+b"; a null or empty map sends no query.
		if(!AssertUtil.isEmpty(param)){
		 List<NameValuePair> parm = new ArrayList<NameValuePair>(param.size());

		 for(Entry<String, Object> paramEntity : param.entrySet()){
			 Object value = paramEntity.getValue();
			 if(value == null || !StringUtil.hasText(value.toString()))
				 continue;
			 
		 	parm.add(new BasicNameValuePair(paramEntity.getKey(), value.toString()));
		 }
		
		parmStr.append(URLEncodedUtils.format(parm, "UTF-8"));
		}
		return sendGetHttp(url, parmStr.toString());

	}

	public String sendGetHttp(String url, String param) throws IOException{
		HttpContext localContext = new BasicHttpContext();
	
		// Cookies are looked up by host before the URL is extended, so the query never affects the
		// lookup.
		setCookie(localContext, url);
		
		HttpResponse response = null;
		if(!StringUtil.isNullEmpty(param)){
			url+= url.indexOf("?")>0?("&"+param):("?"+param);
		}
		
		// param is a String here, so matching global parameters are appended to the URL text
		// rather than to a list.
		url = appendGlobalParam(url, param);
		
		logger.debug("远程URL:{}", url);
		HttpGet request = new HttpGet(url);
		setHeader(request);
		System.out.println("####################"+System.currentTimeMillis());
		response =  httpclient.execute(request,localContext);
		System.out.println("*****************************"+System.currentTimeMillis());
		String result;
		// reset runs even when responseProc throws, so the request's hold on its pooled connection
		// is dropped either way.
		try{
			result = responseProc(response);
		}finally{
			request.reset();
		}
		return result;
	}
	
	/**
	 * Checks every prefix in globalParam with startsWith, so one URL can pick up pairs from
	 * several prefixes. A List param receives BasicNameValuePairs and the URL comes back
	 * unchanged; any other param gets the pairs appended to the URL as name=value, as given.
	 */
	private String appendGlobalParam(String url,Object param){
		for(Entry<String,Map<String,String>> stringMapEntry : globalParam.entrySet()){
			// 如果URL以该地址开头
			if(url.startsWith(stringMapEntry.getKey())){
				for(Entry<String,String> paramEntry : stringMapEntry.getValue().entrySet()){
					logger.debug("HTTP处理过程发送了参数:"+paramEntry.getKey() + "|" + paramEntry.getValue());
					if(param instanceof List){
						((List) param).add(new BasicNameValuePair(paramEntry.getKey(), paramEntry.getValue()));
					}else{
						url += (url.indexOf("?")>0 ? "&" : "?") + paramEntry.getKey() + "=" + paramEntry.getValue(); 
					}
				}
			}
		}
		return url;
	}

	/**
	 * @Title sendPostHttp
	 * @Description 发送POST请求到指定的URL 默认使用 UTF-8字符集进行传输
	 * @param url URL
	 * @param param 参数，匹配成对 key=[value]
	 * @param postTxtBody 是否以文本方式发送请求体
	 * @return String
	 * @throws Exception
	 */
	public String sendPostHttp(String url,Map<String,Object> param, boolean postTxtBody) throws Exception{
		HttpContext localContext = new BasicHttpContext();
		setCookie(localContext, url);
		logger.debug("远程URL:{}", url); 
		HttpPost request = new HttpPost(url);
		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		// Pairs with null or blank values are left out, as on the GET path.
		if(!AssertUtil.isEmpty(param))
			for(Entry<String, Object> paramEntity : param.entrySet()){
				Object value = paramEntity.getValue();
				if(value == null || !StringUtil.hasText(value.toString()))
					continue;
				logger.debug("HTTP处理过程发送了参数:"+paramEntity.getKey() + "|" + value);
				parm.add(new BasicNameValuePair(paramEntity.getKey(), value.toString()));
			}
		// parm is a List, so the global parameters join the form pairs and the returned URL is not
		// needed.
		appendGlobalParam(url, parm);
		try{
			// The provider builds the body from the pairs with UTF-8, and postTxtBody is passed
			// through unchanged; a failure is logged and rethrown.
			request.setEntity(sendProvider.generyEntity(parm, "UTF-8", postTxtBody));
		}catch(Exception e){
			logger.error(e.getMessage());
			throw e;
		}
		setHeader(request);
		
		HttpResponse response = httpclient.execute(request, localContext);
		String result;
		try{
			result = responseProc(response);
		}finally{
			request.reset();
		}
		logger.debug("return is:"+result);
		return result;
	}
	
	
	public String sendPostHttp(String url,Map<String,Object> param) throws Exception{
		return sendPostHttp( url, param, false);
	}
	
	/**
	 * Sends a caller-built entity as is; this path adds no global parameters.
	 */
	public String sendPostHttp(String url,HttpEntity entity) throws IOException{
		HttpContext localContext  = new BasicHttpContext();
		setCookie(localContext, url);
		logger.debug("远程URL:{}", url);
		HttpPost request = new HttpPost(url);
		
		request.setEntity(entity);
		
		setHeader(request);
		
		HttpResponse response = httpclient.execute(request, localContext);
		String result ;
		try{
			result = responseProc(response);
		}finally{
			request.reset();
		}
		
		
		logger.debug("return is:"+result);
		return result;
	}
	
	/**
	 * 
	 * @param param Map<String,Object>，包含的信息 key=表单字段名,value=本地文件路径
	 * @return
	 * @throws IOException
	 */	
	public String sendFileHttp(String url,Map<String,Object> param) throws IOException{
		HttpContext localContext = new BasicHttpContext();
		
		setCookie(localContext, url);
		logger.debug("远程URL:{}", url);
		HttpPost request = new HttpPost(url);
		setHeader(request);
		// Each entry adds a file part named by its key, read from the path in its value, plus a
		// "descript" text part holding the key, so n files give n "descript" parts. A null value
		// throws, and a null map sends a POST with no body.
		if(param!=null){
			MultipartEntity reqEntity = new MultipartEntity();
			for(Entry<String, Object> paramEntity : param.entrySet()){
				File paramFile = new File(paramEntity.getValue().toString());
				FileBody file = new FileBody(paramFile);
				StringBody descript = new StringBody(paramEntity.getKey());
				logger.debug("loginHTTP处理过程发送了参数:"+paramEntity.getKey() + "|" + paramEntity.getValue());
				reqEntity.addPart(paramEntity.getKey(), file);
				reqEntity.addPart("descript", descript);
			}
			request.setEntity(reqEntity);
		}
		HttpResponse response = httpclient.execute(request, localContext);
		String result;
		try{
			result = responseProc(response);
			// Of the send methods, only this one stores response cookies back into the cache
			// through parseCookie, and only after responseProc returns.
			parseCookie(localContext, url);
		}finally{
			request.reset();
		}
		logger.debug("return is:"+result);
		return result;
	}
	
	
	/**
	 * @Title getUrlPerfix
	 * @Description 返回访问URL的前缀，即域名
	 * @param url
	 * @return String
	 */
	private String getUrlPerfix(String url){
		Matcher mat = urlPrePat.matcher(url);
		if(mat.find()){
			return mat.group(1);
		}
		return "";
	}

	/**
	 * @Title setCookie
	 * @Description 从缓存读取Cookie，并放到请求上下文中
	 * @param localContext
	 */
	private void setCookie(HttpContext localContext,String url){
		String urlPrefix = getUrlPerfix(url);
		
		// A fresh store receives a copy of the cached cookies only when some exist; otherwise no
		// store is set and the client's own cookie store applies.
		CookieStore store = new BasicCookieStore();
		List<Cookie> cookieList = cookiesMap.get(urlPrefix);
		// 本地缓存的Cookie对象
		if (cookieList != null && cookieList.size() > 0){
			for (Cookie cookie:cookiesMap.get(urlPrefix)) {
				store.addCookie(cookie);
			}
			localContext.setAttribute(ClientContext.COOKIE_STORE, store);
		}
	}

	/**
	 * @Title parseCookie
	 * @Description 解析Cookie，并将信息放到缓存中
	 * @param localContext 请求上下文：有缓存Cookie时，应答的Cookie在其store中，否则在httpclient的store中
	 */
	private void parseCookie(HttpContext localContext,String url){
		// With a context store set by setCookie, the response cookies are read from it; without
		// one they come from the shared client's store.
		CookieStore store = (CookieStore)localContext.getAttribute(ClientContext.COOKIE_STORE);
		List<Cookie> cookies = (store == null ? ((DefaultHttpClient)httpclient).getCookieStore() : store).getCookies();
		
		String urlPrefix = getUrlPerfix(url);
		
		List<Cookie> oldCookies = cookiesMap.get(urlPrefix);
		// 本地缓存的Cookie对象
		if (oldCookies !=null){
			for (Cookie cookie:cookies) {
				for (Cookie oldCookie : oldCookies) {
					if(cookie.getName().equals(oldCookie.getName())){
						oldCookies.remove(oldCookie);
						break;
					}
				}
				oldCookies.add(cookie);
	        }
		}else{
			cookiesMap.put(urlPrefix, new CopyOnWriteArrayList<Cookie>(cookies));
		}
	}

	/**
	 * @Title getCookieStr
	 * @Description 把Cookie信息拼装成字符串
	 * @param url
	 * @return String
	 */
	private String getCookieStr(String url) {
		String urlPrefix = getUrlPerfix(url);
		List<Cookie> cookieList = cookiesMap.get(urlPrefix);
		StringBuilder sb = new StringBuilder();
		if (cookieList != null && cookieList.size() > 0) {
			for (Cookie cookie : cookiesMap.get(urlPrefix)) {
				sb.append(cookie.getName()).append(":");
				sb.append(cookie.getValue()).append(";");
			}
		}
		return sb.toString();
	}

	/**
	 * @Title clearCookies
	 * @Description 清除Cookie信息
	 */
	public void clearCookies(){
		// Empties the cache shared by every instance, not only this one's.
		cookiesMap.clear();
	}
	
	private String responseProc(HttpResponse response) throws IOException{
		
		// 200 returns the body as UTF-8 text. 302 is followed by a GET to the Location header with
		// no extra query, recursing through responseProc. 303 and 304 only log the headers and
		// then, like every other status, end in an HttpResponseException with the code and reason.
		switch (response.getStatusLine().getStatusCode()) {
		case HttpURLConnection.HTTP_OK:
			HttpEntity entity = response.getEntity();
			System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$"+System.currentTimeMillis());
			return EntityUtils.toString(entity, "UTF-8");
		case HttpURLConnection.HTTP_MOVED_TEMP:
			return sendGetHttp(response.getFirstHeader("location").getValue(), "");
		case HttpURLConnection.HTTP_SEE_OTHER:
		case HttpURLConnection.HTTP_NOT_MODIFIED:
			Header[] list = response.getAllHeaders();
			for(Header header:list){
				logger.debug(header.getName()+" : "+header.getValue());
			}
			break;
		
		}
		throw new HttpResponseException(response.getStatusLine().getStatusCode(),
				response.getStatusLine().getReasonPhrase());
	}
	
	/**
	 * @Title setGlobalParam
	 * @Description 当Url 请求地址 以 url 标识的字符开头时，将增加相对应的全局参数
	 * @param url 字符开头
	 * @param name 参数名
	 * @param value 参数值
	 */
	public static void setGlobalParam(String url, String name, String value){
		Map<String, String> map = globalParam.get(url);
		if(map == null) map  = new ConcurrentHashMap<String, String>();
		
		map.put(name, value);
		globalParam.put(url, map);
	}
	
	/**
	 * @Title setHeader
	 * @Description 把本对象的自定义Header 信息设置到请求上
	 * @param request
	 */
	public void setHeader(HttpRequestBase request){
		// setHeader replaces any same-named header already on the request.
		for (Entry<String, String> headerEntry : this.headers.entrySet()) {
			request.setHeader(headerEntry.getKey(), headerEntry.getValue());
		}
	}

	/**
	 * @Title getProxy
	 * @Description 返回默认的代理服务器
	 * @return HttpHost
	 */
	public HttpHost getProxy() {
		return proxy;
	}


	/** 
	 * @Title setProxy
	 * @Description 设置并更新默认的代理服务器
	 * @param proxy
	 */
	public void setProxy(HttpHost proxy) {
		this.proxy = proxy;
		 // Sets the default proxy on the shared client's params, so every instance uses it, not
		 // only this one.
		 httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

	}

	/**
	 * @Title addCookie
	 * @Description 增加访问URL 的 COOKI信息，此信息存入全局的缓存Cookie
	 * @param url
	 * @param cookie
	 */
	public void addCookie(String url,Cookie cookie){
		// The key is stored as given, but setCookie looks cookies up by host[:port], so pass
		// "h.example:8080" rather than a full URL for the cookie to be sent.
		List<Cookie> cookieList = cookiesMap.get(url);
		if(cookieList == null) {
			cookieList = new CopyOnWriteArrayList<Cookie>();
			cookiesMap.put(url, cookieList);
		}
		
		cookieList.add(cookie);
	}
	
	/**
	 * @Title addHeader
	 * @Description 增加自定义的Header 信息
	 * @param name
	 * @param value
	 */
	public void addHeader(String name, String value){
		headers.put(name, value);
	}

	/**
	 * @Title getCookies
	 * @Description 返回地址对应的Cookie信息
	 * @param url 仅匹配 域名部分信息，即不包含 http(s)及路径参数
	 * @return List<Cookie>
	 */
	public List<Cookie> getCookies(String url){
		// Same key rule as addCookie; returns the cached list itself, or null for an unknown host.
		return cookiesMap.get(url);
	}

	/**
	 * @Title getHeaders
	 * @Description 返回自定义的Header 信息
	 * @return Map<String,String>
	 */
	public Map<String, String> getHeaders() {
		// Returns the map itself, so changes to it affect later requests from this instance.
		return headers;
	}
	
	
	public static void main(String[] args) throws Exception {
		HttpHelperV2 httpHelperV2 = new HttpHelperV2();
		String tempType = "4";
		String tempTargets = "10000000000";
		
		String tempmsgContent = "{\"message\":\"示例推送测试\"}";
		
		String tempKey = "YOUR_SIGN_KEY";

		// The signature is the MD5 of content, targets and key concatenated, and it is sent as the
		// sign form field.
		String tempsign = SecurityUtil.getMD5String(tempmsgContent+tempTargets+tempKey);

		
		System.out.println(tempsign);		
		
		Map<String,Object> param = new HashMap<>();
		param.put("account", "demo_account");
		param.put("pwd", "YOUR_PASSWORD");
		param.put("targetType", tempType);
		param.put("targets", tempTargets);
		param.put("msgContent", tempmsgContent);
		param.put("sign", tempsign);
		
		httpHelperV2.sendPostHttp("http://im.example:8080/im/interface/spinterface!pushSysMsg.action",param);
		
		System.out.println(tempmsgContent);	
	}
}
