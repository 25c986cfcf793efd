/*
 * Static helpers send GET, form-encoded POST and multipart file requests and return the answer
 * body as a string, or parse it into a JSONObject. The public entry points dispatch on an integer
 * method code (0 GET, 1 POST, 2 file), and the string-parameter overloads first turn "k=v&k=v"
 * text into a map. Cookies are shared process-wide in a static map keyed by the scheme-and-host
 * prefix of the URL. Each HttpClient request seeds a fresh cookie store from that bucket. The two
 * POST senders write the store back into the bucket after a 200 answer. Any non-200 status ends in
 * an HttpResponseException.
 */
package cn.com.do1.dqdp.httphelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpHelper {
	/**
	 * The dispatch switches match the literals 0, 1 and 2 rather than these fields, so reassigning
	 * the fields does not change which sender runs.
	 */
	public static int HTTP_METHOD_GET = 0;
	public static int HTTP_METHOD_POST = 1;
	public static int HTTP_METHOD_FILE = 2;
	// 按URL前缀保存的cookie
	static Map<String, List<Cookie>> cookiesMap = new HashMap<String, List<Cookie>>();
	/**
	 * These are the multipart framing pieces for uploadFile: each part opens with two hyphens, the
	 * boundary and CRLF, and the body closes with two hyphens, the boundary, two hyphens and CRLF.
	 */
	static String end = "\r\n";
	static String twoHyphens = "--";
	static String boundary = "*****";
	private static final Logger logger = LoggerFactory
			.getLogger(HttpHelper.class);

	/**
	 * 向远程服务器发送HTTP请求，返回一个JSONObject对象
	 *
	 * @param url
	 * @param param
	 * @param httpAccessMethod
	 * @return
	 * @throws IOException
	 */
	public static JSONObject getJSONFromHttp(String url,
			Map<String, String> param, int httpAccessMethod) throws IOException {
		// For every code the body is parsed only when it is non-empty, otherwise null is returned.
		// Code 2 goes through uploadFile, which returns "" on any exception, so a failed upload
		// also comes back as null rather than as an exception.
		String rs = null;
		switch (httpAccessMethod) {
		case 0:
			rs = sendGetHttp(url, param);
			if (rs != null && !"".equals(rs)) {
				return JSONObject.fromObject(rs);
			} else {
				return null;
			}
		case 1:
			rs = sendPostHttp(url, param);
			if (rs != null && !"".equals(rs)) {
				return JSONObject.fromObject(rs);
			} else {
				return null;
			}
		case 2:
			rs = uploadFile(url, param);
			if (rs != null && !"".equals(rs)) {
				return JSONObject.fromObject(rs);
			} else {
				return null;
			}
		default:
			throw new IllegalArgumentException("参数中的HTTP访问方式有误");
		}
	}

	/**
	 * 向远程服务器发送HTTP请求，返回一个JSONObject对象
	 *
	 * @param url
	 * @param param
	 * @param httpAccessMethod
	 * @return
	 * @throws IOException
	 */
	public static JSONObject getJSONFromHttp(String url, String param,
			int httpAccessMethod) throws IOException {

		// For example, "a=1&b=2" becomes {a=1, b=2} before dispatch.
		Map<String, String> paramMap = parseParmMap(param);
		return getJSONFromHttp(url, paramMap, httpAccessMethod);
	}

	/**
	 * 根据请求类型发送相应的请求，并返回字符串
	 *
	 * @param url
	 * @param param
	 * @param httpAccessMethod
	 * @return
	 * @throws IOException
	 */
	public static String sendHttp(String url, String param, int httpAccessMethod)
			throws IOException {
		Map<String, String> paramMap = parseParmMap(param);
		return sendHttp(url, paramMap, httpAccessMethod);
	}

	/**
	 * 根据请求类型发送相应的请求，并返回字符串
	 *
	 * @param url
	 * @param param
	 * @param httpAccessMethod
	 * @return
	 * @throws IOException
	 */
	public static String sendHttp(String url, Map<String, String> param,
			int httpAccessMethod) throws IOException {

		// Unlike getJSONFromHttp, code 2 here goes to sendFileHttp, the HttpClient multipart
		// sender, rather than uploadFile.
		switch (httpAccessMethod) {
		case 0:
			return sendGetHttp(url, param);
		case 1:
			return sendPostHttp(url, param);
		case 2:
			return sendFileHttp(url, param);
		default:
			throw new IllegalArgumentException("参数中的HTTP访问方式有误");
		}
	}

	/**
	 * Key and value must each be at least one non-& character, and neither is URL-decoded.
	 * "a=&b=2" yields only {b=2}. "a=b=c" yields key "a=b" and value "c", because the greedy key
	 * backtracks to the last "=". For a duplicate key, the later value wins.
	 */
	private static Pattern paramPat = Pattern.compile("([^&]+)=([^&]+)");

	public static Map<String, String> parseParmMap(String param) {
		Map<String, String> map = new HashMap<String, String>();
		Matcher mat = paramPat.matcher(param);
		while (mat.find()) {
			map.put(mat.group(1), mat.group(2));
		}
		return map;
	}

	/**
	 * This only exercises parseParmMap and discards the result.
	 */
	public static void main(String[] args) throws IOException {
		parseParmMap("abc=xxx&cd=bbb&mm=nn");
	}

	/**
	 * 发送get请求
	 *
	 * @param url
	 * @param param
	 * @return
	 * @throws IOException
	 */
	public static String sendGetHttp(String url, Map<String, String> param)
			throws IOException {
		// The map is encoded in UTF-8, so {q="a b"} becomes "q=a+b". A null map leaves the string
		// empty, and the string overload still appends "?" to the URL.
		StringBuilder parmStr = new StringBuilder("");
		if (param != null) {
			List<NameValuePair> parm = new ArrayList<NameValuePair>();
			for (Entry<String, String> paramEntity : param.entrySet()) {
				parm.add(new BasicNameValuePair(paramEntity.getKey(),
						paramEntity.getValue()));
			}
			parmStr.append(URLEncodedUtils.format(parm, "UTF-8"));
		}
		return sendGetHttp(url, parmStr.toString());
	}

	/**
	 * 发送get请求
	 *
	 * @param url
	 * @param param
	 *            参数格式为key=value&key=value...;
	 * @return
	 * @throws IOException
	 */
	public static String sendGetHttp(String url, String param)
			throws IOException {
		HttpClient httpclient = new DefaultHttpClient();
		// 用于保存会话信息
		HttpContext localContext = new BasicHttpContext();
		// The cookies saved for this prefix are sent, but this method never calls parseCookie, so
		// cookies set by a GET answer are not kept.
		setCookie(localContext, url);
		url += (url.indexOf("?") > 0 ? "&" + param : "?" + param);
		logger.debug("远程URL" + url);
		HttpGet request = new HttpGet(url);
		request.addHeader("Accept", "text/json");
		request.addHeader("X-Requested-With", "XMLHttpRequest");
		request.addHeader("user-agent", "android");
		HttpResponse response = httpclient.execute(request, localContext);
		// responseProc throws on any non-200 status, so the lines below run only after a 200
		// answer.
		String result = responseProc(response);
		request.abort();
		// A new client is built for every call and shut down here, so no connection is pooled
		// across calls.
		httpclient.getConnectionManager().shutdown();
		logger.debug("return is:" + result);
		return result;
	}

	/**
	 * 发送post请求
	 *
	 * @param url
	 * @param param
	 * @return
	 * @throws IOException
	 */
	public static String sendPostHttp(String url, Map<String, String> param)
			throws IOException {
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 40000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// Stale checking is off and Expect: 100-continue is disabled, so the form body is sent
		// straight after the headers without waiting for the server.
		HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		HttpProtocolParams.setUseExpectContinue(httpParameters, false);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		// 用于保存会话信息
		HttpContext localContext = new BasicHttpContext();
		// 设置cookie
		setCookie(localContext, url);

		logger.debug("远程URL" + url);
		HttpPost request = new HttpPost(url);
		request.addHeader("X-Requested-With", "XMLHttpRequest");
		request.addHeader("user-agent", "android");
		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		if (param != null) {
			for (Entry<String, String> paramEntity : param.entrySet()) {
				// Only keys are logged, not values.
				logger.debug("loginHTTP处理过程发送了参数:" + paramEntity.getKey());
				parm.add(new BasicNameValuePair(paramEntity.getKey(),
						paramEntity.getValue()));
			}
		}
		// With a null map the list stays empty and an empty form body is still sent.
		request.setEntity(new UrlEncodedFormEntity(parm, "UTF-8"));
		request.addHeader("Accept", "text/json");
		HttpResponse response = httpclient.execute(request, localContext);
		String result = responseProc(response);
		// 获取Cookie
		parseCookie(localContext, url);
		request.abort();
		httpclient.getConnectionManager().shutdown();
		logger.debug("return is:" + result);
		return result;
	}

	/**
	 * 将文件发送到服务器
	 *
	 * @param url
	 * @param param
	 * @return
	 * @throws IOException
	 */
	public static String sendFileHttp(String url, Map<String, String> param)
			throws IOException {
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 40000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		HttpProtocolParams.setUseExpectContinue(httpParameters, false);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		// 用于保存会话信息
		HttpContext localContext = new BasicHttpContext();
		// 设置cookie
		setCookie(localContext, url);

		logger.debug("远程URL" + url);
		HttpPost request = new HttpPost(url);
		request.addHeader("X-Requested-With", "XMLHttpRequest");
		request.addHeader("user-agent", "android");
		if (param != null) {
			// Each value is a file path and its key becomes the part name. A text part named
			// "descript" carrying the key is also added per entry, so two files produce two
			// "descript" parts. With a null map no entity is set.
			MultipartEntity reqEntity = new MultipartEntity();
			for (Entry<String, String> paramEntity : param.entrySet()) {
				File paramFile = new File(paramEntity.getValue());
				System.out.println(paramEntity.getKey() + ":"
						+ paramFile.exists());
				FileBody file = new FileBody(paramFile);
				StringBody descript = new StringBody(paramEntity.getKey());
				logger.debug("loginHTTP处理过程发送了参数:" + paramEntity.getKey() + "|"
						+ paramEntity.getValue());
				System.out.println("loginHTTP处理过程发送了参数:"
						+ paramEntity.getKey() + "|" + paramEntity.getValue());
				reqEntity.addPart(paramEntity.getKey(), file);
				reqEntity.addPart("descript", descript);
			}
			request.setEntity(reqEntity);
		}
		request.addHeader("Accept", "text/json");
		HttpResponse response = httpclient.execute(request, localContext);
		String result = responseProc(response);
		// 获取Cookie
		parseCookie(localContext, url);
		request.abort();
		httpclient.getConnectionManager().shutdown();
		logger.debug("return is:" + result);
		return result;
	}

	/**
	 * This builds the multipart request by hand over HttpURLConnection, sending the cookie bucket
	 * for the URL's prefix as a header. Cookies set by this answer are not saved. Any exception,
	 * including a null param map reaching writeBody, is logged and the method falls through to
	 * return "".
	 */
	private static String uploadFile(String actionUrl, Map<String, String> param) {
		InputStream is = null;
		DataOutputStream ds = null;
		HttpURLConnection con = null;
		try {
			URL url = new URL(actionUrl);
			con = (HttpURLConnection) url.openConnection();
			/**
			 * 允许Input、Output，不使用Cache
			 */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/**
			 * 设置传送的method=POST
			 */
			con.setRequestMethod("POST");
			/**
			 * 设置Content-Type
			 */
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			// getCookieStr joins the saved cookies as "a=1;b=2", or gives "" when the prefix has
			// none.
			con.setRequestProperty("Cookie", getCookieStr(actionUrl));
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			/**
			 * 设置DataOutputStream
			 */
			ds = new DataOutputStream(con.getOutputStream());
			/**
			 * 取得文件的FileInputStream
			 */
			writeBody(ds, param);
			ds.flush();
			/**
			 * 取到server的应答讯息
			 */
			is = con.getInputStream();
			// The answer is decoded as UTF-8 and copied one char at a time into the result.
			StringBuilder recive = new StringBuilder();
			int ch;
			InputStreamReader reader = new InputStreamReader(is, "UTF-8");
			while ((ch = reader.read()) != -1) {
				recive.append((char) ch);
			}
			System.out.println(recive.toString());
			return recive.toString();
		} catch (Exception e) {
			logger.error("error" + e.getMessage(), e);
		} finally {
			// Both streams are closed and the connection released whether the upload succeeded or
			// threw.
			if (ds != null)
				try {
					ds.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			if (con != null)
				con.disconnect();
		}
		return "";
	}

	// 存在的文件按文件上传，否则按普通表单字段写入
	private static void writeBody(DataOutputStream ds, Map<String, String> param)
			throws IOException {
		// Each entry becomes one part. A relative path in a value resolves against the process
		// working directory, so whether a value is sent as a file depends on where the process
		// runs.
		for (Entry<String, String> entry : param.entrySet()) {
			ds.writeBytes(twoHyphens + boundary + end);
			File tempFile = new File(entry.getValue());
			if (tempFile.exists()) {
				// writeBytes keeps only the low eight bits of each char, so names go out as single
				// bytes per char; text values are written as UTF-8.
				ds.writeBytes("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\";filename="
						+ "\"" + tempFile.getName() + "\"" + end);
				ds.writeBytes("Content-Type: application/octet-stream" + end);
				ds.writeBytes(end);
				FileInputStream fStream = new FileInputStream(tempFile);
				try {
					/**
					 * 设定每次写入1024bytes
					 */
					int bufferSize = 1024;
					// The file is copied in 1024-byte chunks. closeQuietly in finally releases it
					// even if a write throws midway.
					byte[] buffer = new byte[bufferSize];

					int length = -1;
					/**
					 * 从文件读取数据至缓冲区
					 */
					while ((length = fStream.read(buffer)) != -1) {
						/**
						 * 将资料写入DataOutputStream中
						 */
						ds.write(buffer, 0, length);
					}
				} finally {
					IOUtils.closeQuietly(fStream);
				}

			} else {
				ds.writeBytes("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + end);
				ds.writeBytes(end);
				// Field text is written as UTF-8 bytes.
				ds.write(entry.getValue().getBytes("UTF-8"));
			}
			// A CRLF ends each part's content before the next boundary line. The closing delimiter
			// follows the last part, even when the map is empty.
			ds.writeBytes(end);
		}
		ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
	}

	static Pattern urlPrePat = Pattern.compile("https?://.*?/", Pattern.CASE_INSENSITIVE);

	private static String getUrlPerfix(String url) {
		Matcher mat = urlPrePat.matcher(url);
		if (mat.find())
			return mat.group(0);
		return "";
	}

	@SuppressWarnings("deprecation")
	private static void setCookie(HttpContext localContext, String url) {
		String urlPrefix = getUrlPerfix(url);
		BasicCookieStore store = new BasicCookieStore();
		List<Cookie> cookieList = cookiesMap.get(urlPrefix);
		if (cookieList != null && cookieList.size() > 0) {
			for (Cookie cookie : cookiesMap.get(urlPrefix)) {
				store.addCookie(cookie);
			}
		}
		localContext.setAttribute(ClientContext.COOKIE_STORE, store);
	}

	/**
	 * Replaces the bucket for this prefix with the request's store: the saved cookies and those the
	 * answer set. Only the two POST senders call this, so cookies set in a GET response are never
	 * stored.
	 */
	private static void parseCookie(HttpContext localContext, String url) {
		// The cast relies on setCookie having put a cookie store into this same context, so
		// setCookie must run first.
		List<Cookie> cookies = ((CookieStore) localContext
				.getAttribute(ClientContext.COOKIE_STORE)).getCookies();
		String urlPrefix = getUrlPerfix(url);
		cookiesMap.put(urlPrefix, cookies);
	}

	private static String getCookieStr(String url) {
		String urlPrefix = getUrlPerfix(url);
		List<Cookie> cookieList = cookiesMap.get(urlPrefix);
		StringBuilder sb = new StringBuilder();
		if (cookieList != null && cookieList.size() > 0) {
			for (Cookie cookie : cookiesMap.get(urlPrefix)) {
				if (sb.length() > 0)
					sb.append(";");
				sb.append(cookie.getName()).append("=").append(cookie.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * This drops every bucket. Later requests go out without cookies until a POST stores new ones.
	 */
	public static void clearCookies() {
		cookiesMap.clear();
	}

	private static String responseProc(HttpResponse response) throws IOException {
		// Only 200 yields a body. 303 and 304 also log every header before falling through. Every
		// non-200 answer prints the status, logs any body at error level and throws
		// HttpResponseException with the status code and reason phrase.
		switch (response.getStatusLine().getStatusCode()) {
		case HttpURLConnection.HTTP_OK: // 服务正常返回
			HttpEntity entity = response.getEntity();
			return EntityUtils.toString(entity, "UTF-8");
		case HttpURLConnection.HTTP_SEE_OTHER:
		case HttpURLConnection.HTTP_NOT_MODIFIED:
			Header[] headers = response.getAllHeaders();
			for (Header header : headers) {
				logger.debug("请求的网址移动" + header.getName() + " : "
						+ header.getValue());
			}
			break;
		default:
			break;
		}
		System.out.println(response.getStatusLine().getStatusCode());
		if (response.getEntity() != null)
			logger.error(EntityUtils.toString(response.getEntity(), "UTF-8"));
		throw new HttpResponseException(response.getStatusLine().getStatusCode(),
				response.getStatusLine().getReasonPhrase());
	}

}
