/*
 * Each instance binds a free loopback port, so tests create several when cookies must be scoped by
 * host and port. No executor is set, so the JDK server handles requests one at a time on its own
 * thread. The handler echoes the request and picks the status and cookies from the path and query.
 */
package cn.com.do1.dqdp.httphelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: a loopback server answering each request with JSON of what it got (method, query,
 * content type, Cookie and X-T headers, body, and each part of a well-formed multipart body by
 * name), and logging "method path type body" (no body for multipart). /login sets the cookie sid=1, a query "set=n=v" sets the cookie n=v, /moved answers 302 to /after,
 * /fail answers 500, /same 304 with no body.
 */
public class EchoServer {
	/**
	 * One entry per request in arrival order; the type is cut at its first ";" and shows as "null"
	 * when no Content-Type came.
	 */
	public final List<String> log = new ArrayList<String>();
	public final String url;
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	public EchoServer() throws IOException {
		// Port 0 lets the system choose a free port; backlog 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A single context at "/" catches every path.
		server.createContext("/", this::answer);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = ex.getRequestHeaders().getFirst("Content-Type");
		// The whole body is read and decoded as UTF-8 before any answer is sent.
		String body = new String(IOUtils.toByteArray(ex.getRequestBody()), "UTF-8");
		boolean multipart = type != null && type.startsWith("multipart/");
		log.add(ex.getRequestMethod() + " " + path + " " + String.valueOf(type).replaceAll(";.*", "") + " "
				+ (multipart ? "" : body));
		JSONObject o = new JSONObject();
		o.put("method", ex.getRequestMethod());
		o.put("path", path);
		o.put("query", ex.getRequestURI().getRawQuery());
		o.put("type", type);
		o.put("cookie", ex.getRequestHeaders().getFirst("Cookie"));
		o.put("header", ex.getRequestHeaders().getFirst("X-T"));
		o.put("body", body);
		if (multipart) {
			// The leading CRLF lets the first "--boundary" line match the same delimiter as the
			// later ones. The boundary is taken from the Content-Type.
			String s = "\r\n" + body, d = "\r\n--" + type.replaceAll(".*boundary=([^;]*).*", "$1");
			int end = s.indexOf(d + "--");
			// With no closing "--boundary--", end is -1, so nothing is split and no parts are
			// added. For "--b\r\n…name=\"f\"\r\n\r\nhello\r\n--b--", the pieces are "" and the f
			// part, which gives part.f = hello. The boundary is quoted because it may hold regex
			// characters.
			for (String part : s.substring(0, Math.max(end, 0)).split(Pattern.quote(d + "\r\n"))) {
				Matcher m = NAME.matcher(part);
				// Only the first name="…" in the headers counts, and it is name when that precedes
				// filename; the value is everything after the blank line.
				if (m.find())
					o.put("part." + m.group(1), part.substring(part.indexOf("\r\n\r\n") + 4));
			}
		}
		int code = path.equals("/moved") ? 302 : path.equals("/fail") ? 500 : 200;
		if (code == 302)
			ex.getResponseHeaders().add("Location", url + "/after");
		if (path.equals("/login"))
			ex.getResponseHeaders().add("Set-Cookie", "sid=1");
		String query = ex.getRequestURI().getQuery();
		// Uses the decoded query and takes all of it after "set=", so "set=s1=1" sets the cookie
		// s1=1.
		if (query != null && query.startsWith("set="))
			ex.getResponseHeaders().add("Set-Cookie", query.substring(4));
		if (path.equals("/same")) {
			// A 304 carries no body, so -1 is passed; headers added above, such as Set-Cookie,
			// still go out.
			ex.sendResponseHeaders(304, -1);
			ex.close();
			return;
		}
		byte[] out = o.toString().getBytes("UTF-8");
		// The length is of the UTF-8 bytes, not of the string.
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
