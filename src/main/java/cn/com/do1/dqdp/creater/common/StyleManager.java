/*
 * Sets up the static Velocity engine once and hands out a single instance. Because getInstance is
 * synchronized, the properties are set and init has run before any caller receives the instance.
 * getStylePath only builds a location string; it does not check that the location exists.
 */
package cn.com.do1.dqdp.creater.common;

import org.apache.velocity.app.Velocity;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.Log4JLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * 模板风格管理：风格即 dqdp-template 下的文件夹。首次取实例时设置 Velocity 从 classpath 以 UTF-8 读取模板，日志交给 log4j。
 */
public class StyleManager {
	private static StyleManager instance;

	public static synchronized StyleManager getInstance() {
		// The Velocity setup happens only in this branch, so a template call made before the first
		// getInstance runs without these settings.
		if (instance == null) {
			Velocity.setProperty(RuntimeConstants.RESOURCE_LOADER, "class");
			Velocity.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
			Velocity.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
			Velocity.setProperty(RuntimeConstants.OUTPUT_ENCODING, "UTF-8");
			// Velocity logs through log4j's logger of that name instead of a velocity.log file of its own
			Velocity.setProperty(Log4JLogChute.RUNTIME_LOG_LOG4J_LOGGER, "org.apache.velocity");
			Velocity.init();
			instance = new StyleManager();
		}
		return instance;
	}

	/**
	 * The location that findVMByPath searches for the style: "default" gives
	 * "classpath*:dqdp-template/default".
	 */
	public String getStylePath(String style) {
		return "classpath*:dqdp-template/" + style;
	}
}
