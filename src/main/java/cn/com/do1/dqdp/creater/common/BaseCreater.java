/*
 * Renders Velocity templates from a dqdp-template tree into generated source and resource files
 * under writeRootPath. The constructor creates the context and seeds cpName, cpPath and two
 * string-utility objects. Callers then stage variables with setContextValue and set fileSuffix.
 * For each template path, usually found with findVMByPath or findVMByName, they call generateCode.
 * generateCode copies the staged values into the context, derives the output file and its ${var}
 * name from the template path, and merges the template into that file. getPackageName and
 * parseColumShowType are helpers that subclasses use for package names and column display
 * settings.
 */
package cn.com.do1.dqdp.creater.common;

import cn.com.do1.common.util.FileUtil;
import cn.com.do1.common.util.string.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.util.ClassUtils;

/**
 * 构建器基类 定义构建器的通用接口和方法
 * 
 */
public class BaseCreater {
	/**
	 * Shared by generateCode, which merges templates against it, and generateWriteFileName, which
	 * reads file-name variables from it; values staged in valueList reach it only when
	 * generateCode runs.
	 */
	VelocityContext context;// 模板引擎的上下文对象,所有的变量都存放在这个对象中

	protected String style; // 构建器的活动风格，对应dqdp-template下的模板文件夹的名称

	protected String writeRootPath; // 生成的文件写入时的根目录(源代码根目录)

	protected String componentName; // 构件名

	protected String fileSuffix; // 生成文件的扩展名

	/**
	 * The component name split on dots: its first element names the resource folder, and the whole
	 * array builds the output directory for non-resource files.
	 */
	protected String[] cpPath;

	/**
	 * Staging area for template variables; insertion order is kept, and a repeated key replaces
	 * the earlier value, which then overwrites that key in context on each generateCode call.
	 */
	Map<String, Object> valueList = new LinkedHashMap<String, Object>();// 保存上下文变量名和值

	/**
	 * 创建一个构建器
	 * a)定义活动风格
	 * b)定义默认的写入文件的根路径
	 * c)实例化velocity上下围对象
	 * d)将通用的工具类和变量放入velocity上下文对象中
	 * @throws Exception
	 */
	public BaseCreater(String writeRootPath, String componentName, String styleName) throws Exception {
		super();
		context = new VelocityContext();
		this.style = styleName;
		this.writeRootPath = writeRootPath;

		this.componentName = componentName;
		// cpName becomes the last element of this split, while cpPath keeps the full dotted name
		// in lower case.
		this.cpPath = StringUtil.splitString(componentName, ".");
		// These utility objects go straight into context instead of valueList, so templates can
		// call their methods.
		context.put("stringUtil", new StringUtil());
		context.put("stringUtils", new StringUtils());
		setContextValue("cpName", this.cpPath[this.cpPath.length - 1]);
		setContextValue("cpPath", componentName.toLowerCase());
	}

	/**
	 * Only valueList is initialised here; context, cpPath and the other fields stay unset.
	 */
	public BaseCreater() {
	}

	/**
	 * 将值放入上下文对象中.整个类的所有变量都需要调用这个方法
	 * @param key
	 * @param val
	 */
	public void setContextValue(String key, Object val) {
		// Only stages the value; it is copied into context at the start of generateCode, so a
		// value set after one file is generated applies to the next file.
		valueList.put(key, val);
	}

	/**
	 * 设置生成文件的文件扩展名
	 * @param suffix
	 */
	public void setFileSuffix(String suffix) {
		this.fileSuffix = suffix;
	}

	/**
	 * 根据传入的开始路径，将这个路径下(或子级路径的vm文件）扫描出来，
	 * vm文件的名称为classPath：dqdp-template/resource/*.vm 形式： 例如 jsp/xxx.jsp.vm
	 * @param startPath
	 * @return
	 * @throws IOException
	 */
	public static String[] findVMByPath(String startPath) throws IOException {
		ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		Resource[] resources = null;
		try {
			// Matches .vm files at any depth below startPath; resolver failures such as a missing
			// path are swallowed, so the method returns null instead.
			resources = resolver.getResources(startPath + "/**/*.vm");
		} catch (Exception e) {// 路径不存在，会出现异常，则返回null
		}
		if ((resources == null) || (resources.length < 1)) {
			return null;
		}
		String[] fileURIs = new String[resources.length];
		int fileIndex = 0;
		for (Resource vmFile : resources) {
			// Classpath resources already carry a relative path; for file or jar URLs the greedy
			// regex cuts everything up to the last dqdp-template/ segment, e.g.
			// /build/classes/dqdp-template/default/java/dao/X.vm becomes
			// dqdp-template/default/java/dao/X.vm.
			if (vmFile instanceof ClassPathResource) {
				fileURIs[fileIndex] = ((ClassPathResource)vmFile).getPath();
			} else {
				fileURIs[fileIndex] = vmFile.getURI().getPath().replaceAll(".*/dqdp-template/", "dqdp-template/");
			}
			fileIndex++;
		}
		return fileURIs;
	}

	public static String[] findVMByPath(String startPath, String condition) throws IOException {
		ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		Resource[] resources = null;
		try {
			resources = resolver.getResources(startPath + condition);
		} catch (Exception e) {// 路径不存在，会出现异常，则返回null
		}
		if ((resources == null) || (resources.length < 1)) {
			return null;
		}
		String[] fileURIs = new String[resources.length];
		int fileIndex = 0;
		for (Resource vmFile : resources) {
			if (vmFile instanceof ClassPathResource) {
				fileURIs[fileIndex] = ((ClassPathResource)vmFile).getPath();
			} else {
				fileURIs[fileIndex] = vmFile.getURI().getPath().replaceAll(".*/dqdp-template/", "dqdp-template/");
			}
			fileIndex++;
		}
		return fileURIs;
	}

	/**
	 * 根据vm的文件名，查找文件对应的class Path路径：去掉classpath:或classpath*:前缀，
	 * 例如 classpath*:dqdp-template/default/jsp/${xxx}_list.vm 得到 dqdp-template/default/jsp/${xxx}_list.vm；
	 * 类路径上没有该文件时返回null。
	 * 
	 * @param fileName
	 * @return
	 */
	public String findVMByName(String fileName) {
		// For example, classpath:/a/b.vm and classpath*:a/b.vm both reduce to a/b.vm, which is
		// then probed with the default class loader.
		String path = fileName.replaceFirst("^classpath\\*?:/?", "");
		return ClassUtils.getDefaultClassLoader().getResource(path) == null ? null : path;
	}

	/**
	 * 代码生成的主流程
	 * @param vmAbFilePath vm文件的相对路径(相对于spring ResourcePatternResolver的classpath）
	 * @throws Exception
	 */
	public void generateCode(String vmAbFilePath) throws Exception {
		// The name is resolved by the static Velocity engine's resource loader, not by this
		// class's own lookup methods.
		Template template = Velocity.getTemplate(vmAbFilePath, "UTF-8");
		template.setEncoding("UTF-8");
		// Staged values are copied before getWriteFile runs because generateWriteFileName reads
		// ${...} variables from context.
		for (Map.Entry<String, Object> setEntry : this.valueList.entrySet()) {
			context.put(setEntry.getKey(), setEntry.getValue());
		}

		//获得写入文件
		File writeFile = getWriteFile(vmAbFilePath, false);
		// The source layout is tried first; templates with no directory below the template-type
		// folder fail it and fall back to the resource layout, e.g.
		// dqdp-template/default/resource/x.properties.vm.
		if (writeFile == null) {
			writeFile = getWriteFile(vmAbFilePath, true);
		}
		if (writeFile == null) {
			throw new Exception(vmAbFilePath + "地址格式不正确，无法自动创建对应的写入文件");
		}

		//指定输出文件的编码方式
		OutputStreamWriter sw = new OutputStreamWriter(new FileOutputStream(writeFile), "UTF-8");
		try {
			template.merge(context, sw);
		} finally {
			// Closing in finally releases the file even when merge throws; close errors are
			// ignored.
			IOUtils.closeQuietly(sw);
		}
	}

	/**
	 * 根据vm模板的路径，获得写入文件的地址及文件名。
	 * @param vmTemplatePath
	 * @return
	 * @throws Exception
	 */
	private File getWriteFile(String vmTemplatePath, boolean isResourceFile) throws Exception {
		// 将传入的路径表达式的模板文件拆分为：dqdp-template/style（风格）/模板类型template/写入文件的中间路径/写入后的文件名
		Pattern writePathPrn = null;
		if (isResourceFile) {
			// Resource layout: only the style segment after dqdp-template is skipped; the middle
			// path is captured but the resource branch below does not use it.
			writePathPrn = Pattern.compile(".*?dqdp-template/.*?/(.*)/(.*)\\.vm");
		} else {
			// Source layout: style and template type are skipped, e.g.
			// dqdp-template/default/java/dao/impl/${cpName}DAO.vm gives middle path dao/impl and
			// name ${cpName}DAO, because the greedy first group runs to the last slash.
			writePathPrn = Pattern.compile(".*?dqdp-template/.*?/.*?/(.*)/(.*)\\.vm");
		}
		Matcher matcher = writePathPrn.matcher(vmTemplatePath);
		String writeMidlePath = "";// 模版文件目录到vm文件之间的中间部分的路径地址
		String fileName = ""; // 写入的文件名(模板文件的文件名去掉.vm后缀)

		if (!matcher.find()) {
			return null;
		}
		writeMidlePath = matcher.group(1);
		fileName = matcher.group(2);
		fileName = this.generateWriteFileName(fileName);

		// 合成文件的绝对路径
		String filePaht = null;
		if (isResourceFile) {
			// Resource files go to one flat resource folder named after the first component
			// segment, lower-cased.
			filePaht = FileUtil.buildFilePath(writeRootPath, "cn", "com", "do1", "component", this.cpPath[0].toLowerCase(), "resource",
					fileName);
		} else {
			// Other files go under the directory built from every component segment, lower-cased,
			// followed by the template's middle path.
			filePaht = FileUtil.buildFilePath(this.writeRootPath, "cn", "com", "do1", "component",
					FileUtil.buildFilePath(cpPath).toLowerCase(), writeMidlePath, fileName);
		}
		System.out.println("将写入文件:" + filePaht);

		/*
		 * Windows 设备名不能作为目录名：CON , PRN , AUX , CLOCK$ , NUL , COM1 ~ COM9 , LPT1
		 */
		String[] extPaths = { FileUtil.separator + "CON" + FileUtil.separator, FileUtil.separator + "PRN" + FileUtil.separator,
				FileUtil.separator + "AUX" + FileUtil.separator, FileUtil.separator + "CLOCK$" + FileUtil.separator,
				FileUtil.separator + "NUL" + FileUtil.separator, FileUtil.separator + "COM1" + FileUtil.separator,
				FileUtil.separator + "COM2" + FileUtil.separator, FileUtil.separator + "COM3" + FileUtil.separator,
				FileUtil.separator + "COM4" + FileUtil.separator, FileUtil.separator + "COM5" + FileUtil.separator,
				FileUtil.separator + "COM6" + FileUtil.separator, FileUtil.separator + "COM7" + FileUtil.separator,
				FileUtil.separator + "COM8" + FileUtil.separator, FileUtil.separator + "COM9" + FileUtil.separator,
				FileUtil.separator + "LPT1" + FileUtil.separator };

		// Each entry is wrapped in separators, so only a whole directory segment that equals a
		// device name exactly, in upper case, is rejected.
		for (String extPath : extPaths) {
			if (filePaht.contains(extPath)) {
				throw new Exception(extPath + " 为windows设备名，不能作为目录名。");
			}
		}

		return FileUtil.openFile(filePaht, true);
	}

	/**
	 * Captures the text between ${ and } in a template file name.
	 */
	static Pattern writeFilePrn = Pattern.compile("\\$\\{(.*)\\}");

	/**
	 * 组织生成的文件的文件名称。可以使用${变量}的形式，将变量值作为文件的成员进行返回
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	public String generateWriteFileName(String fileName) throws Exception {
		Matcher matcher = writeFilePrn.matcher(fileName);
		if (matcher.find()) {
			String matName = matcher.group(1);
			// Reads from context, not valueList, so it relies on generateCode having copied the
			// staged values first; a non-String value fails the cast.
			String matValue = (String)this.context.get(matName);
			if (matValue == null) {
				throw new Exception("没有为文件名中的变量指定值！");
			}
			// 如果变量在fileName中使用${xxx}表示，同时作为生成文件的文件名，文件名首字母需要大写
			matValue = StringUtil.bigFirstChar(matValue);

			// replaceAll swaps out the whole ${...} match, e.g. ${cpName}DAO with cpName user and
			// suffix java yields UserDAO.java.
			fileName = matcher.replaceAll(matValue);
		}
		// The suffix must be set before generating; an empty one (resource files) adds nothing.
		if (StringUtils.isNotEmpty(this.fileSuffix)) {
			fileName += "." + this.fileSuffix;
		}
		return fileName;
	}

	/**
	 * 根据vm模板的路径，反解析package名称
	 * @param vmTemplate
	 * @return
	 */
	protected String getPackageName(String vmTemplate) {
		// Same source-layout pattern as getWriteFile but case-insensitive, e.g.
		// dqdp-template/default/java/dao/impl/X.vm with component Sys gives
		// cn.com.do1.component.sys.dao.impl; no match returns null.
		Pattern writePathPrn = Pattern.compile(".*?dqdp-template/.*?/.*?/(.*)/(.*)\\.vm", Pattern.CASE_INSENSITIVE);
		Matcher matcher = writePathPrn.matcher(vmTemplate);
		String writeMidlePath = "";// 模版文件目录到vm文件之间的中间部分的路径地址

		if (!matcher.find()) {
			return null;
		}
		writeMidlePath = matcher.group(1);
		String[] midlePaths = StringUtil.splitString(writeMidlePath, "/");
		return "cn.com.do1.component." + this.componentName.toLowerCase() + "." + StringUtil.uniteArry(midlePaths, ".");
	}

	/**
	 * 根据数据库字段类型，对显示属性进行设置
	 * @param columnMeta
	 */
	protected void parseColumShowType(ColumnMeta columnMeta) {

		// showType must be non-null on entry; it is read as the column's database type and
		// overwritten with a display type.
		String type = columnMeta.getShowType().toLowerCase();
		// 设置记录对象字段的默认字段类型和字段的正则验证
		if (type.contains("blob") || type.contains("clob")) { //大字段用编辑器处理
			columnMeta.setShowType("editor");
			columnMeta.setFieldType("pattern");
			columnMeta.setRegex("^\\w*" + "$");
		} else if (type.contains("date")) {
			columnMeta.setShowType("datetime");
			columnMeta.setFieldType("datetime");
			columnMeta.setRegex("");

		} else if (type.contains("numeric") || type.contains("int") || type.contains("float") || type.contains("double")
				|| type.contains("integer") || type.contains("bigdecimal") || columnMeta.getShowType().contains("Long")) {
			// int also covers names such as bigint and integer; Long is matched in its original
			// case, e.g. java.lang.Long, while a lower-case long falls through to the last branch.
			columnMeta.setShowType("input");
			columnMeta.setFieldType("pattern");
			columnMeta.setRegex("^\\d*" + "$");

		} else {
			// Anything unmatched becomes a plain input with a match-anything pattern.
			columnMeta.setShowType("input");
			columnMeta.setFieldType("pattern");
			columnMeta.setRegex("^.*$");
		}
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getWriteRootPath() {
		return writeRootPath;
	}

	public void setWriteRootPath(String writeRootPath) {
		this.writeRootPath = writeRootPath;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public static void main(String[] args) throws FileNotFoundException {

	}

	/**
	 * Holds one column's metadata as strings; parseColumShowType rewrites showType, fieldType and
	 * regex together.
	 */
	public static class ColumnMeta {
		private String must;
		private String length;
		private String fieldType;
		private String regex;
		private String showName;
		private String showType;
		private String showLength;
		private String showOrder;

		private String annotation;

		public String getFieldType() {
			return fieldType;
		}

		public void setFieldType(String fieldType) {
			this.fieldType = fieldType;
		}

		public String getLength() {
			return length;
		}

		public void setLength(String length) {
			this.length = length;
		}

		public String getMust() {
			return must;
		}

		public void setMust(String must) {
			this.must = must;
		}

		public String getRegex() {
			return regex;
		}

		public void setRegex(String regex) {
			this.regex = regex;
		}

		public String getShowLength() {
			return showLength;
		}

		public void setShowLength(String showLength) {
			this.showLength = showLength;
		}

		public String getShowName() {
			return showName;
		}

		public void setShowName(String showName) {
			this.showName = showName;
		}

		public String getShowOrder() {
			return showOrder;
		}

		public void setShowOrder(String showOrder) {
			this.showOrder = showOrder;
		}

		public String getShowType() {
			return showType;
		}

		public void setShowType(String showType) {
			this.showType = showType;
		}

		public String getAnnotation() {
			return annotation;
		}

		public void setAnnotation(String annotation) {
			this.annotation = annotation;
		}

	}
}
