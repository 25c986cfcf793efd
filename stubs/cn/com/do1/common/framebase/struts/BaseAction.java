/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.struts;

import cn.com.do1.common.framebase.dqdp.IConfigMgr;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * Base of the actions: a result code and description with named JSON objects, written as
 * {"code":..,"desc":..,"data":{..}}; and the platform's config manager.
 */
public class BaseAction {
	private static IConfigMgr cfgMgr;
	private String code;
	private String desc;
	private final JSONObject data = new JSONObject();

	public static void setCfgMgr(IConfigMgr mgr) {
		cfgMgr = mgr;
	}

	public void setActionResult(int code, String desc) {
		setActionResult(String.valueOf(code), desc);
	}

	public void setActionResult(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public void addJsonObj(String name, Object value) {
		data.element(name, value == null ? "" : value);
	}

	public void doJsonOut(HttpServletResponse response) throws IOException {
		JSONObject out = new JSONObject();
		out.element("code", code);
		out.element("desc", desc);
		out.element("data", data);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(out.toString());
		response.getWriter().flush();
	}
}
