/*
 * Drives HttpHelper's static calls against three echo servers. a serves the basic methods and the
 * login cookie. b shows that a's cookie is not sent to another port. c collects cookies set by
 * successive posts. Cookies persist between calls, so later requests to a server carry what it set
 * before. A temp file holding "hello" serves for every upload.
 */
package cn.com.do1.dqdp.httphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.HttpResponseException;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpHelperTest {
	static EchoServer a, b, c;
	static String file;

	@BeforeClass
	public static void start() throws Exception {
		a = new EchoServer();
		b = new EchoServer();
		c = new EchoServer();
		File f = File.createTempFile("upload", ".txt");
		FileUtils.writeStringToFile(f, "hello", "UTF-8");
		file = f.getPath();
	}

	/**
	 * The echo answer is parsed back into JSON for the checks.
	 */
	static JSONObject send(String url, String param, int method) throws Exception {
		return JSONObject.fromObject(HttpHelper.sendHttp(url, param, method));
	}

	@Test
	public void getPostAndFile() throws Exception {
		// parseParmMap: a pair needs both sides, a repeated name keeps its last value
		JSONObject r = send(a.url + "/get", "a=1&b=&a=x y", HttpHelper.HTTP_METHOD_GET);
		// Worked example: b= is dropped for its empty value, and the second a wins; "x y" arrives
		// encoded as x+y.
		assertEquals("GET a=x+y", r.get("method") + " " + r.get("query"));
		r = send(a.url + "/post", "n=v", HttpHelper.HTTP_METHOD_POST);
		assertEquals("POST n=v", r.get("method") + " " + r.get("body"));
		// "f=path" is expected to send the file content in part f, plus a part descript holding
		// the name f.
		r = send(a.url + "/file", "f=" + file, HttpHelper.HTTP_METHOD_FILE);
		assertEquals("hello f", r.get("part.f") + " " + r.get("part.descript"));
		// Method 0 is expected to put the parameters in the query.
		assertEquals("q=x", HttpHelper.getJSONFromHttp(a.url + "/json", "q=x", 0).get("query"));
	}

	@Test
	public void uploadThroughGetJSONFromHttpAndCookiesPerPrefix() throws Exception {
		// The /login answer sets sid=1, which the next GET to the same server must carry.
		send(a.url + "/login", "", HttpHelper.HTTP_METHOD_POST);
		assertEquals("sid=1", send(a.url + "/page", "", HttpHelper.HTTP_METHOD_GET).get("cookie"));
		Map<String, String> param = new HashMap<String, String>();
		param.put("f", file);
		param.put("t", "text");
		// an existing file goes as a file part, any other value as a text field
		JSONObject r = HttpHelper.getJSONFromHttp(a.url + "/upload", param, 2);
		assertEquals("hello text sid=1", r.get("part.f") + " " + r.get("part.t") + " " + r.get("cookie"));
		// A different port counts as another site, so no cookie is sent.
		assertFalse(send(b.url + "/page", "", HttpHelper.HTTP_METHOD_GET).has("cookie"));
	}

	@Test
	public void cookiesOfLaterPostsKeptUtf8UploadAndAnswerWithoutBody() throws Exception {
		send(c.url + "/one?set=s1=1", "", HttpHelper.HTTP_METHOD_POST);
		send(c.url + "/two?set=s2=2", "", HttpHelper.HTTP_METHOD_POST);
		// A cookie set by a later answer is added to those already kept, not swapped for them.
		assertEquals("s1=1; s2=2", send(c.url + "/page", "", HttpHelper.HTTP_METHOD_GET).get("cookie"));
		Map<String, String> param = new HashMap<String, String>();
		param.put("t", "中文");
		// Method 2 uploads multipart; the text field must arrive as UTF-8 intact.
		assertEquals("中文", HttpHelper.getJSONFromHttp(c.url + "/upload", param, 2).get("part.t"));
		try {
			// 304 is expected to be raised as HttpResponseException, not returned.
			HttpHelper.sendHttp(c.url + "/same", "", HttpHelper.HTTP_METHOD_GET);
			fail();
		} catch (HttpResponseException e) {
			assertEquals(304, e.getStatusCode());
		}
	}
}
