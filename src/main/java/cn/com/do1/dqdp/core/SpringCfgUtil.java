/*
 * Adds Spring import entries for a component to the application context XML under the class root.
 * For remote server components it also writes to WEB-INF/dispatcher-servlet.xml and the remote
 * address configuration. installSpringCfg reads applicationContext.xml, or
 * applicationContext-dqdp.xml when the former is absent, and writes the result to
 * applicationContext.xml. It needs the component's commpant entry in the app config XML.
 * addModelSpringCfg works on an existing applicationContext.xml and adds just the missing imports.
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.exception.DataConfictException;
import cn.com.do1.common.exception.DuplicateConfigException;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.FileUtil;
import cn.com.do1.common.util.string.StringUtil;
import cn.com.do1.common.util.xml.JDomXMLUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

/**
 * 处理spring配置：applicationContext.xml的文件操作，以便组件的安装及加载
 *
 */
public class SpringCfgUtil
{
	/**
	 * Set once this JVM has imported custom-spring.xml; until then it is imported when the file has
	 * no import of it.
	 */
	static boolean customSeted = false;

	/**
	 * 组件安装和更新时，添加新的spring配置
	 * @param componentName 组件名称
	 * @param springCfgXML 待安装的spring配置列表
	 * @throws Exception 见具体方法抛出异常
	 * @throws DataConfictException 见具体方法抛出异常
	 * @throws DuplicateConfigException 见具体方法抛出异常
	 */
	public static void installSpringCfg(String componentName,
			List<String> springCfgXML) throws Exception, DataConfictException,
			DuplicateConfigException
	{
		JDomXMLUtil cfgXML = DqdpAppContext.getAppCfgXml();
		File xmlFile = new File(FileUtil.buildFilePath(DqdpAppContext
				.getClassRootPath(), "applicationContext.xml"));
		JDomXMLUtil springXML = null;
		if (xmlFile.exists())
		{
			springXML = new JDomXMLUtil(FileUtil.buildFilePath(DqdpAppContext
					.getClassRootPath(), "applicationContext.xml"));
		} else
		{
			springXML = new JDomXMLUtil(FileUtil.buildFilePath(DqdpAppContext
					.getClassRootPath(), "applicationContext-dqdp.xml"));
		}
		boolean exsitd = false;
		Element remoteEle = cfgXML.getElementByNameAndAttribValue(
				"commpants.commpant", "name", componentName)[0];
		remoteEle = cfgXML.getSingleElementsByParent(remoteEle, "remote");
		for (String cfgPath : springCfgXML)
		{
			// Paths come without a prefix, e.g. cn/x/spring.xml becomes the resource
			// classpath:cn/x/spring.xml.
			cfgPath = "classpath:" + cfgPath;
			exsitd = false;
			Element[] eles = springXML.getElements("import", springXML.getNamespace(
					"http://www.springframework.org/schema/beans"));
			for (Element ele : eles)
			{
				if (cfgPath.equals(ele.getAttributeValue("resource")))
				{
					exsitd = true;
					break;
				}
			}
			//非远程组件且尚未导入，或远程服务端组件时，导入该配置
			if ((!exsitd && remoteEle == null)
					|| (remoteEle != null && "server"
							.equalsIgnoreCase(remoteEle.getAttributeValue("type"))))
			{
				// A server-type remote component gets the import even when one already exists; a
				// remote component of any other type gets none of the listed paths.
				Element tempEle = springXML.getRootElement().addContent(
						new Element("import", "http://www.springframework.org/schema/beans")
								.setAttribute("resource", cfgPath));
				tempEle.removeNamespaceDeclaration(tempEle.getNamespace());
			}
		}
		// exsitd now holds the result for the last path only, and is false when the list is empty,
		// so the remote imports below depend on that last path not being imported yet.
		if (!exsitd) //如果不存在，那么再进行查找
		{
			Element ele = cfgXML.getElementByNameAndAttribValue("commpants.commpant",
					"name", componentName)[0];
			ele = cfgXML.getSingleElementsByParent(ele, "remote");
			if (ele != null)
			{
				if ("server".equalsIgnoreCase(ele.getAttributeValue("type")))
				{
					springXML.getRootElement().addContent(
							new Element("import", "http://www.springframework.org/schema/beans")
									.setAttribute("resource", "classpath:cn/com/do1/component/"
											+ componentName + "/resource/spring-server.xml"));
					// The dispatcher file is read from the application root rather than the class
					// root, and is saved only when its import is new.
					JDomXMLUtil xmlUtil = new JDomXMLUtil(FileUtil.buildFilePath(
							DqdpAppContext.getAppRootPath(), "WEB-INF", "dispatcher-servlet.xml"));
					String path = "classpath:cn/com/do1/component/" + componentName
							+ "/resource/spring-dispacher.xml";
					Element[] eles = xmlUtil.getElements("import", xmlUtil.getNamespace(
							"http://www.springframework.org/schema/beans"));
					exsitd = false;
					for (Element ele2 : eles)
					{
						if (path.equals(ele2.getAttributeValue("resource")))
						{
							exsitd = true;
							break;
						}
					}
					if (!exsitd)
					{
						xmlUtil.getRootElement().addContent(
								new Element("import", "http://www.springframework.org/schema/beans")
										.setAttribute("resource", path));
						xmlUtil.save();
					}
					//设置组件的远程地址
					try
					{
						// Exceptions from this block are printed and not rethrown, so the Spring
						// file below is still saved.
						String serverIP = ConfigMgr.getStringCfg("remote", componentName, "");
						String currentURL = DqdpAppContext.getCurrentIP() + ":"
								+ DqdpAppContext.getCurrentPort();
						//设置组件的远程地址
						if (StringUtil.isNullEmpty(serverIP))
						{
							ConfigMgr.addCfg("remote", componentName, DqdpAppContext.getCurrentIP()
									+ ":" + DqdpAppContext.getCurrentPort());
						} else
						{
							// The remote entry is a comma-separated list of host:port values, e.g.
							// a stored hostA:80 with current hostB:80 becomes hostA:80,hostB:80,
							// while a current value already listed leaves it unchanged.
							if (!Arrays.asList(serverIP.split(",")).contains(currentURL))
							{
								ConfigMgr.updateCfgByName("remote", componentName, serverIP + ","
										+ DqdpAppContext.getCurrentIP() + ":"
										+ DqdpAppContext.getCurrentPort());
							}
						}
					} catch (DuplicateConfigException e)
					{
						e.printStackTrace();
					} catch (DataConfictException e)
					{
						e.printStackTrace();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				} else
				{
					springXML.getRootElement().addContent(
							new Element("import", "http://www.springframework.org/schema/beans")
									.setAttribute("resource", "classpath:cn/com/do1/component/"
											+ componentName + "/resource/spring-client.xml"));
				}
			}
		}

		if (!customSeted && AssertUtil.isEmpty(springXML.getElementByNameAndAttribValue("import",
				"resource", "classpath:custom-spring.xml")))
		{
			springXML.getRootElement().addContent(
					new Element("import", "http://www.springframework.org/schema/beans")
							.setAttribute("resource", "classpath:custom-spring.xml"));
			customSeted = true;
		}

		// The base read from applicationContext-dqdp.xml is written out as applicationContext.xml;
		// an existing applicationContext.xml is saved in place.
		if (!xmlFile.exists())
		{
			springXML.save(FileUtil.buildFilePath(DqdpAppContext.getClassRootPath(),
					"applicationContext.xml"));
		} else
		{
			springXML.save();
		}
	}

	/**
	 * 开发组件时，添加新的spring配置
	 * @param componentName 组件名称
	 * @param springCfgXML 待安装的spring配置列表
	 * @throws Exception 见具体方法抛出异常
	 */
	public static void addModelSpringCfg(String componentName,
			List<String> springCfgXML) throws Exception
	{
		// Has no template fallback and no remote handling; the file is saved even when every
		// import was already present.
		JDomXMLUtil springXML = new JDomXMLUtil(FileUtil.buildFilePath(DqdpAppContext
				.getClassRootPath(), "applicationContext.xml"));
		for (String cfgPath : springCfgXML)
		{
			cfgPath = "classpath:" + cfgPath;
			Element[] eles = springXML.getElementByNameAndAttribValue("import",
					"resource", cfgPath);
			if (AssertUtil.isEmpty(eles))
			{
				Element tempEle = springXML.getRootElement().addContent(
						new Element("import", "http://www.springframework.org/schema/beans")
								.setAttribute("resource", cfgPath));
				tempEle.removeNamespaceDeclaration(tempEle.getNamespace());
			}
		}
		springXML.save();
	}
}
