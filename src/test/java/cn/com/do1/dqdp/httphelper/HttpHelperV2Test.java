/*
 * Tests the instance-based HttpHelperV2 against one shared echo server. JUnit makes a new instance
 * per test, so h and p start fresh each time. show flattens an answer to "method path query type
 * body", and optString turns a missing query or type into an empty gap. The parts checked are
 * form, text, raw and multipart posts, cookie caching, global parameters and headers, redirects
 * and errors.
 */
package cn.com.do1.dqdp.httphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpHelperV2Test {
	static EchoServer s;
	HttpHelperV2 h = new HttpHelperV2();
	Map<String, Object> p = new HashMap<String, Object>();

	@BeforeClass
	public static void start() throws Exception {
		s = new EchoServer();
	}

	static String show(String answer) {
		JSONObject r = JSONObject.fromObject(answer);
		return r.get("method") + " " + r.get("path") + " " + r.optString("query") + " " + r.optString("type") + " "
				+ r.get("body");
	}

	@Test
	public void getPostEntityAndFile() throws Exception {
		p.put("a", "1");
		p.put("blank", " ");
		// The blank value " " is dropped from the query and the form body alike, leaving a=1.
		assertEquals("a=1", h.getJSONFromHttp(s.url + "/get", p, 0).get("query"));
		assertEquals("POST /form  application/x-www-form-urlencoded; charset=UTF-8 a=1", show(h.sendPostHttp(s.url + "/form", p)));
		// The true flag sends the same pairs as text/plain instead of as a form.
		assertEquals("POST /text  text/plain; charset=UTF-8 a=1", show(h.sendPostHttp(s.url + "/text", p, true)));
		// A caller's entity keeps its own content type.
		assertEquals("POST /raw  application/octet-stream raw",
				show(h.sendPostHttp(s.url + "/raw", new StringEntity("raw", ContentType.APPLICATION_OCTET_STREAM))));
		File f = File.createTempFile("upload", ".txt");
		FileUtils.writeStringToFile(f, "hello", "UTF-8");
		JSONObject r = JSONObject.fromObject(h.sendHttp(s.url + "/file", "f=" + f, HttpMethodType.FILE));
		assertEquals("hello f", r.get("part.f") + " " + r.get("part.descript"));
	}

	@Test
	public void uploadsCacheUpdatedAndNewCookies() throws Exception {
		// a server of its own, so its cookies are cached from the first upload on
		EchoServer t = new EchoServer();
		p.put("f", File.createTempFile("upload", ".txt").getPath());
		// Cookies expected: v2a=1, replaced by v2a=2, then v2b=3 added beside it.
		h.sendFileHttp(t.url + "/up?set=v2a=1", p);
		h.sendFileHttp(t.url + "/up?set=v2a=2", p);
		h.sendFileHttp(t.url + "/up?set=v2b=3", p);
		assertEquals("v2a=2; v2b=3", JSONObject.fromObject(h.sendGetHttp(t.url + "/page", "")).get("cookie"));
	}

	@Test
	public void globalParamsAndHeaders() throws Exception {
		// Global parameters are static and keyed by exact URL, so only /glob gets g=1, after the
		// query's own x=2 and the caller's a=1. The X-T header added to h goes with every request
		// of h, including those to /other.
		HttpHelperV2.setGlobalParam(s.url + "/glob", "g", "1");
		h.addHeader("X-T", "v");
		p.put("a", "1");
		assertEquals("GET /glob x=2&a=1&g=1  ", show(h.sendGetHttp(s.url + "/glob?x=2", p)));
		assertEquals("POST /glob  application/x-www-form-urlencoded; charset=UTF-8 a=1&g=1", show(h.sendPostHttp(s.url + "/glob", p)));
		JSONObject r = h.getJSONFromHttp(s.url + "/other", p, 0);
		assertEquals("a=1 v", r.get("query") + " " + r.get("header"));
	}

	@Test
	public void redirectFollowedAndErrorRaised() throws Exception {
		// a POST answered with 302 is followed by a GET of the Location
		assertEquals("GET /after   ", show(h.sendPostHttp(s.url + "/moved", p)));
		// A 500 is expected to raise HttpResponseException with the status.
		try {
			h.sendGetHttp(s.url + "/fail", "");
			fail();
		} catch (HttpResponseException e) {
			assertEquals(500, e.getStatusCode());
		}
	}
}
