/*
 * Starts the platform in one sequence of steps. It loads configuration, initialising the core
 * database when loading hits a SQL error, and makes sure a platform id exists. It then installs,
 * updates and runs SQL for each enabled component listed in the app config XML, pushes component
 * properties back into configuration, loads menus, and registers component containers and
 * permissions. Component state lives in static fields: commpantsVOList is rebuilt from the XML by
 * checkComponentInit and again by buildContainer, and mustRestart, set when an install reports a
 * change, makes assertRestart wait on console input. loadFrame is called on the instance from
 * getInstance, which installs the managed FrameDAC that loadFrame destroys at its end.
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.exception.DuplicateConfigException;
import cn.com.do1.common.framebase.dqdp.LogEvenMgr;
import cn.com.do1.common.framebase.struts.BaseAction;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.xml.JDomXMLUtil;
import cn.com.do1.dqdp.core.menu.MenuMgr;
import cn.com.do1.dqdp.core.permission.PermissionChecker;
import cn.com.do1.dqdp.core.permission.PermissionMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameLoader
{
	/** logger */
	private final static Logger logger = LoggerFactory.getLogger(FrameLoader.class);
	/** 框架加载器实例 */
	private static FrameLoader loaderInstance = null;
	/** 组件的安装需要重启 */
	static boolean mustRestart = false;
	/** 组件版本管理 */
	static List<ComponentVO> commpantsVOList = new ArrayList<ComponentVO>();

	/**
	 * 获取框架加载器实例
	 * @return 框架
	 * @throws SQLException
	 */
	public synchronized static FrameLoader getInstance() throws SQLException
	{
		// Runs on every call, not only the first, so each call replaces the managed DAC with a new
		// FrameDAC even when the loader instance already exists.
		DqdpAppContext.setManageDAC(new FrameDAC());
		if (loaderInstance == null)
		{
			loaderInstance = new FrameLoader();
		}
		return loaderInstance;
	}

	/**
	 * 加载框架
	 * @throws BaseException 
	 * @throws Exception
	 */
	public void loadFrame() throws Exception, BaseException
	{
		try
		{
			//1. 加载配置文件
			ConfigMgr.loadConfig();
		} catch (SQLException e)
		{
			logger.error("\u53d1\u751f\u4ee5\u4e0b\u9519\u8bef\uff0c\u53ef\u80fd\u662f\u6570\u636e\u5e93\u8fde\u63a5\u4e0d\u4e0a\u6216\u6ca1\u6709\u8fdb\u884c\u8fc7\u521d\u59cb\u5316\uff0c\u7cfb\u7edf\u5c06\u5c1d\u8bd5\u521d\u59cb\u5316\u6570\u636e\u5e93", e);
			// On a SQL error the core SQL is run with the second flag true, its DAC is released,
			// and loading is retried once; a second failure propagates out of loadFrame.
			FrameDAC frameDB = new FrameDAC();
			frameDB.runSQL("dqdp-core", true);
			frameDB.destory();
			ConfigMgr.loadConfig();
		}

		//2. 检查权限
		PermissionChecker.check();
		//3. 检查平台是否初始化
		checkPlatformInit();
		//4. 填充和检查组件是否需要安装更新
		checkComponentInit();
		//5.补充禁用的组件
		checkComponentDisable();
		//6. 检查是否重启
		assertRestart();
		//5. 刷新在checkComponentInit可能修改过的配置
		freshConfig();
		//6. 检查平台菜单显示项
		MenuMgr.loadMenuList();
		//7. 注册容器
		buildContainer();
		//8. 初始化权限文件
		loadPermission();
		//9. 初始化后后台日志是否查询
		LogEvenMgr.setLogSearch(Boolean
				.parseBoolean(ConfigMgr.get("dqdploger", "logSearch", "false")));
		//10.初始化后注册配置Mgr
		BaseAction.setCfgMgr(ConfigMgr.getInstance());
		// Releases the managed DAC set in getInstance and drops the container registry built by
		// buildContainer, so a later getInstance and loadFrame pair starts with a new DAC and a
		// fresh classpath scan.
		DqdpAppContext.getManageDAC().destory();
		RegContianerMgr.clear();
	}

	/**
	 * 刷新在checkComponentInit可能修改过的配置到静态配置
	 * @throws Exception
	 * @throws BaseException
	 */
	private void freshConfig() throws Exception, BaseException
	{
		this.changeLog4jConversionPattern();
		// The list here is the one read in checkComponentInit, so it holds every component entry,
		// disabled ones included, but not the entries checkComponentDisable added after it was
		// read.
		for (ComponentVO _cvo : commpantsVOList)
		{
			ConfigMgr.updateDB(_cvo.getComponentName(),
					ComponentMgr.loadInitCptProperties(_cvo.getComponentName()));
		}
		// Reloads so ConfigMgr returns the component properties just written by updateDB.
		ConfigMgr.loadConfig();
		try
		{
			if (!AssertUtil.isEmpty(ConfigMgr.get("dqdp", "appRootPath")))
			{
				DqdpAppContext.parseAppPathInfo(ConfigMgr.get("dqdp", "appRootPath"));
			}
		} catch (ConfigLoadExcetion eit)
		{
			// A lookup failure on appRootPath leaves an empty entry so later lookups find a value;
			// an empty value skips path parsing.
			ConfigMgr.addCfg("dqdp", "appRootPath", "");
		}

	}

	/**
	 * 初始化各个组件的权限数据
	 * @throws Exception
	 * @throws BaseException
	 */
	private void loadPermission() throws Exception, BaseException
	{
		// Uses the list rebuilt by buildContainer, so disabled components also get initPermission
		// here, although buildContainer skipped them.
		for (ComponentVO cpVo : commpantsVOList)
		{
			PermissionMgr.initPermission(cpVo.getComponentName());
		}
		PermissionMgr.clearCache();
	}

	/**
	 * 检查平台的初化化状态
	 * @throws Exception
	 */
	private void checkPlatformInit() throws Exception
	{
		String id = null;
		try
		{
			id = ConfigMgr.get("dqdp", "id");
		} catch (ConfigLoadExcetion eit)
		{
			logger
					.info("\u6ca1\u6709\u83b7\u53d6\u5230\u5e73\u53f0ID\uff0c\u5982\u679c\u8fd9\u4e0d\u662f\u7cfb\u7edf\u7b2c\u4e00\u6b21\u542f\u52a8\uff0c\u8bf7\u6ce8\u610f\u8fd9\u53ef\u80fd\u662f\u4e00\u4e2a\u9519\u8bef\uff01");
		} catch (Exception e)
		{
			logger
					.info("\u6ca1\u6709\u83b7\u53d6\u5230\u5e73\u53f0ID\uff0c\u5982\u679c\u8fd9\u4e0d\u662f\u7cfb\u7edf\u7b2c\u4e00\u6b21\u542f\u52a8\uff0c\u8bf7\u6ce8\u610f\u8fd9\u53ef\u80fd\u662f\u4e00\u4e2a\u9519\u8bef\uff01");
		}
		//检查平台是否初始化
		if (id == null)
		{
			// One random id fills both the id and logEventObserver entries, plus an empty
			// appRootPath; if adding fails with BaseException the process waits in holdProcess
			// instead of going on without a stored id.
			id = UUID.randomUUID().toString();
			try
			{
				ConfigMgr.addCfg("dqdp", "id", id);
				ConfigMgr.addCfg("dqdp", "logEventObserver", id);
				ConfigMgr.addCfg("dqdp", "appRootPath", "");
			} catch (BaseException be)
			{
				logger.error(be.getMessage(), be);
				logger
						.info("\u6ca1\u6709\u83b7\u53d6\u5230\u5e73\u53f0ID\uff0c\u6dfb\u52a0\u65f6\u5374\u53d1\u73b0\u914d\u7f6e\u9879\u5df2\u7ecf\u5b58\u5728\uff01\u7a0b\u5e8f\u88ab\u8feb\u4e2d\u65ad");
				this.holdProcess();
			}
		}
	}

	/**
	 * 当没有检索到平台ID时，中断程序进行，要求重启，防止产生多个平台ID
	 */
	private void holdProcess()
	{
		InputStream is = null;
		try
		{
			System.out.print("\u6309\u4efb\u610f\u952e\u91cd\u542f\u5e94\u7528\uff1a");
			is = System.in;
			// read() returns -1 at end of input and 0 for a NUL byte, and in those cases the
			// method returns and startup continues; any other byte exits the JVM with status 0.
			if (is.read() > 0)
			{
				System.exit(0);
			}
		} catch (IOException e)
		{
			System.exit(0);
		} finally
		{
			// Reached only when the JVM did not exit, and closes System.in for the rest of the
			// run.
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * 将组件目录下尚未配置的组件以禁用状态加入平台配置
	 * @throws Exception
	 */
	private void checkComponentDisable() throws Exception
	{
		// Every subdirectory of the component root that has no commpant entry is added with
		// enable="false" and dqdpConfig.xml is saved. It runs after checkComponentInit, so such
		// directories are never installed during this start. A missing or empty root adds nothing.
		File rootPath = new File(DqdpAppContext.getComponentRootPath());
		if (rootPath.exists())
		{
			File[] files = rootPath.listFiles();
			if (files != null && files.length > 0)
			{
				JDomXMLUtil xmlUtil = DqdpAppContext.getAppCfgXml();
				for (File file : files)
				{
					if (file.isDirectory())
					{
						String fileName = file.getName();
						Element[] cpEle = xmlUtil.getElementByNameAndAttribValue(
								"commpants.commpant", "name", fileName);
						if (cpEle == null || cpEle.length < 1)
						{
							xmlUtil.addElement(xmlUtil.getRootElement(),
									"commpants.commpant", "name", fileName).setAttribute(
									"enable", "false");
						}
					}
				}
				// Saved once after the loop, even when no entry was added.
				xmlUtil.save();
			}
		}
	}

	/**
	 * 检查是否需要重启，如果需要重启，就等用户重启后
	 * @throws InterruptedException 
	 */
	private void assertRestart() throws InterruptedException
	{
		if (mustRestart)
		{
			logger.info("\u5e73\u53f0\u521a\u521a\u8fdb\u884c\u4e86\u7ec4\u4ef6\u7684\u6574\u5408\u64cd\u4f5c\uff0c\u8bf7\u91cd\u542f\u5e94\u7528");
			// If holdProcess returns, on end of input or a NUL byte, startup goes on with the
			// components just installed.
			this.holdProcess();
		}
	}

	/**
	 * 检查组件是否需要安装
	 * @throws Exception
	 * @throws BaseException 
	 */
	private void checkComponentInit() throws Exception, BaseException
	{
		//初始化所有组件的版本号
		commpantsVOList = this.getComponentList();
		// Disabled entries stay in the list for freshConfig but get no install, update or SQL run.
		for (ComponentVO cpVo : commpantsVOList)
		{
			logger.debug("\u5f00\u59cb\u68c0\u67e5\u7ec4\u4ef6:" + cpVo.getComponentName());
			if (cpVo.isDisabled())
			{
				continue;
			}
			if (cpVo.notInstalled())
			{
				// Only a true result from installCpt forces the restart; shouldBeUpdate is checked
				// separately, so a component can be installed and then updated in the same pass.
				boolean updateStatu = ComponentMgr.installCpt(cpVo.getComponentName());
				if (updateStatu)
				{
					mustRestart = true;
				}
			}
			if (cpVo.shouldBeUpdate())
			{
				ComponentMgr.updateCpt(cpVo.getComponentName());
			}
			//无论是否安装、升级，都运行组件的SQL
			FrameDAC frameDB = new FrameDAC();
			// Passes false, whereas the core run in loadFrame passes true; each component gets its
			// own FrameDAC, released right after its SQL.
			frameDB.runSQL(cpVo.getComponentName(), false);
			frameDB.destory();
		}

	}

	/**
	 * 注册组件的容器
	 * @throws Exception 
	 * @throws DuplicateConfigException 
	 * @throws ConfigLoadExcetion 
	 */
	private void buildContainer() throws Exception, ConfigLoadExcetion, DuplicateConfigException
	{
		// Re-read so the entries added by checkComponentDisable are known; they are disabled and
		// skipped below.
		commpantsVOList = this.getComponentList();
		for (ComponentVO cpVo : commpantsVOList)
		{
			if (cpVo.isDisabled())
			{
				continue;
			}
			// Each enabled component's package is scanned, e.g. a component named demo gives
			// cn.com.do1.component.demo.
			RegContianerMgr.getInstance().regComponentInContainer(
					"cn.com.do1.component." + cpVo.getComponentName());
		}
	}

	/**
	 * 修改 Log4j 根日志下各输出的格式
	 */
	private void changeLog4jConversionPattern()
	{
		try
		{
			Class<?> clazz = Class.forName("org.apache.log4j.Logger");
			if (clazz != null)
			{
				org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();

				// Only appenders attached directly to the root logger and using PatternLayout get
				// the new pattern; other layouts and other loggers' appenders keep theirs.
				Enumeration enu = root.getAllAppenders();
				while (enu.hasMoreElements())
				{
					Appender appender = (Appender) enu.nextElement();
					Layout lay = appender.getLayout();
					if (lay instanceof PatternLayout)
					{
						PatternLayout layout = (PatternLayout) lay;
						layout.setConversionPattern("%d{yyyy-M-d HH:mm:ss,SSS}%x"
								+ "[%5p %t](%c{5}:%3L) %m%n");
					}
				}
			}
		} catch (ClassNotFoundException e)
		{
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 获取平台中所有的组件
	 * @return 组件的信息
	 * @throws Exception 
	 * @throws ConfigLoadExcetion 
	 */
	public List<ComponentVO> getComponentList() throws Exception, ConfigLoadExcetion
	{
		Element[] cpEles = DqdpAppContext.getAppCfgXml().getElements(
				"commpants.commpant");
		// Fails instead of returning an empty list when the XML has no commpant entry.
		if (cpEles == null || cpEles.length < 1)
		{
			throw new ConfigLoadExcetion(100001002,
					"\u6ca1\u6709\u4e3a\u5e73\u53f0\u8bbe\u7f6e\u5fc5\u987b\u7684\u914d\u7f6e");
		}
		List<ComponentVO> cpList = new ArrayList<ComponentVO>(cpEles.length);
		for (Element cpEle : cpEles)
		{
			ComponentVO vo = new ComponentVO();
			vo.initFromXml(cpEle);
			// Duplicates are judged by ComponentVO.equals after initFromXml; the first duplicate
			// aborts the whole load.
			if (cpList.contains(vo))
			{
				throw new ConfigLoadExcetion(100001003,
						"\u5e73\u53f0\u7684dqdqconfig.xml\u91cc\u5b58\u5728\u91cd\u590d\u7684\u7ec4\u4ef6\u914d\u7f6e:"
								+ vo.getComponentName());
			}
			cpList.add(vo);
		}
		return cpList;
	}
}
