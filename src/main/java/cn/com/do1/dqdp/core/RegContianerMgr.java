/*
 * Links processor classes inside a component package to registries found on the classpath.
 * getInstance scans cn.com.do1 for classes annotated @RegContainer and keeps the result in static
 * state. regComponentInContainer then scans one package for @ProcesserUnit or @AutoReplaceBean
 * classes, registers each unit with every container whose interface it implements, and records
 * auto-replacement subclasses. Container objects are created lazily and cached by class name until
 * clear() drops the scan, the singleton and the cache, which FrameLoader does after all components
 * are registered.
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.annotation.bean.AutoReplaceBean;
import cn.com.do1.common.annotation.reger.ProcesserUnit;
import cn.com.do1.common.annotation.reger.RegContainer;
import cn.com.do1.common.exception.DuplicateConfigException;
import cn.com.do1.common.framebase.dqdp.IRegeContainer;
import cn.com.do1.common.util.reflation.ClassTypeUtil;
import cn.com.do1.common.util.string.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.ScannedGenericBeanDefinition;
import org.springframework.core.type.filter.AnnotationTypeFilter;

public class RegContianerMgr
{
	private final static Logger logger = LoggerFactory
			.getLogger(RegContianerMgr.class);
	/**
	 * Container class definitions from the last scan, read by doProcessReg, so getInstance must
	 * run before any registration.
	 */
	private static Set<BeanDefinition> candidateComponents;
	private static RegContianerMgr contianerMgr = null;
	/**
	 * Container instances keyed by class name, shared across all regComponentInContainer calls, so
	 * one container object collects units from every component.
	 */
	private static Map<String, IRegeContainer> regContainerObjectMap = new HashMap<String, IRegeContainer>();

	public synchronized static RegContianerMgr getInstance()
	{
		// The classpath scan happens on the first call and on the first call after clear().
		if (contianerMgr == null)
		{
			ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(
					false);
			provider.addIncludeFilter(new AnnotationTypeFilter(RegContainer.class));
			candidateComponents = provider.findCandidateComponents("cn.com.do1");
			contianerMgr = new RegContianerMgr();
		}
		return contianerMgr;
	}

	public static void clear()
	{
		if (candidateComponents != null)
		{
			// The set is emptied in place and replaced by the next getInstance scan.
			candidateComponents.clear();
		}
		contianerMgr = null;
		regContainerObjectMap.clear();
	}

	public void regComponentInContainer(String path) throws Exception,
			DuplicateConfigException
	{
		ClassPathScanningCandidateComponentProvider processer = new ClassPathScanningCandidateComponentProvider(
				false);
		processer.addIncludeFilter(new AnnotationTypeFilter(ProcesserUnit.class));
		processer.addIncludeFilter(new AnnotationTypeFilter(AutoReplaceBean.class));
		Set<BeanDefinition> processUnitSet = processer.findCandidateComponents(path);
		// Registration runs before auto-replace processing; both use the same scan, whose classes
		// may carry either annotation or both.
		doProcessReg(processUnitSet);
		doProcessAutoReplace(processUnitSet);
	}

	/**
	 * 对类的自动重载实现进行处理
	 * @param processUnitSet 注解到的处理类
	 * @throws DuplicateConfigException
	 * @throws ClassNotFoundException
	 */
	private void doProcessAutoReplace(Set<BeanDefinition> processUnitSet)
			throws ClassNotFoundException, DuplicateConfigException
	{
		for (BeanDefinition processBean : processUnitSet)
		{
			Class processerBeanClass = Class.forName(processBean.getBeanClassName());
			Annotation annotation = processerBeanClass
					.getAnnotation(AutoReplaceBean.class);
			if (annotation != null)
			{
				// An @AutoReplaceBean class is recorded under the name of its direct superclass
				// only, e.g. a class extending x.Base is stored under the key x.Base.
				ClassTypeUtil.addAutoReplaceBean(processerBeanClass.getSuperclass()
						.getName(), processerBeanClass);
			}
		}
	}

	/**
	 * 对类的注册进行处理
	 * @param processUnitSet 注解到的处理类
	 * @throws Exception
	 */
	private void doProcessReg(Set<BeanDefinition> processUnitSet) throws Exception
	{
		// Every container is visited on each call, so a component's units are offered to all
		// containers found by the scan.
		for (BeanDefinition candidateComponent : candidateComponents)
		{
			Class<?> container = Class
					.forName(candidateComponent.getBeanClassName());
			IRegeContainer regeContainer = regContainerObjectMap
					.get(candidateComponent.getBeanClassName());

			if (regeContainer == null)
			{
				Method getInstanceMethod = null;
				try
				{
					// 如果存在 getInstance方法会获得该方法，没有该方法则捕获到异常,尝使直接去创建Container类型
					getInstanceMethod = container.getMethod("getInstance");
				} catch (NoSuchMethodException e)
				{
					logger.info(candidateComponent.getBeanClassName()
							+ "\u6ca1\u6709getInstace\u65b9\u6cd5\uff0c\u5c06\u76f4\u63a5new\u5b9e\u4f8b");
				} catch (SecurityException e)
				{
					logger.error(e.getMessage(), e);
				}
				//存在getInstance就调用它，否则直接new，获取container对象
				regeContainer = (IRegeContainer) (getInstanceMethod == null ? container
						.newInstance() : getInstanceMethod.invoke(container));
				regContainerObjectMap.put(candidateComponent.getBeanClassName(),
						regeContainer);
			}
			// Container的类说明和名称
			RegContainer regContainerClass = container
					.getAnnotation(RegContainer.class);
			// The @RegContainer value names the interface its units must list, e.g. a container
			// marked @RegContainer(IFoo.class) accepts classes that declare IFoo.
			String regContainerName = regContainerClass.value().getName();

			for (BeanDefinition processBean : processUnitSet)
			{
				ScannedGenericBeanDefinition defBean = (ScannedGenericBeanDefinition) processBean;
				// Matching is by name against the interfaces this class declares itself; only
				// @ProcesserUnit classes are registered.
				String[] interfaceNames = defBean.getMetadata().getInterfaceNames();
				//如果正在处理的类（processer bean）的接口中包含目标（RegContainer）容器的注解接口(本次循环的容器)
				if (StringUtil.isInContainer(interfaceNames, regContainerName) && defBean.getMetadata().hasAnnotation(ProcesserUnit.class.getName()))
				{
					Class<?> processerBeanClass = Class.forName(processBean
							.getBeanClassName());
					// 注册unit的名称
					// The @ProcesserUnit name is the registration key.
					String regName = processerBeanClass.getAnnotation(ProcesserUnit.class).name();
					logger.info(regName + "\u88ab\u6ce8\u518c\u5230" + container.getName()
							+ ",\u5bf9\u5e94\u7684\u5904\u7406\u5355\u5143\u662f" + processerBeanClass);
					//以"regName-->bean"这样的键值对形式进行注册
					regeContainer.reg(regName, processerBeanClass);
				}
			}
		}
	}

}
