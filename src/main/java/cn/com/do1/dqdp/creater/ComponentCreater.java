/*
 * Generates a component's Java, JSP and resource files under writeRootPath, using creaters made
 * fresh by CreaterFactory for each step. Tables come from tableList as {schema, table} pairs. When
 * tempDataMap is non-null and non-empty, the PO and JSP builders use one table taken from its
 * "jdbc.schema" and "tableName" entries instead. setDbProperties must run before buildPO, buildVO
 * or buildJspCode, because these read table metadata over the connection, and destory closes that
 * connection. createComponent runs buildJavaCode, buildJspCode and buildResources in that order.
 */
package cn.com.do1.dqdp.creater;

import cn.com.do1.common.framebase.dqdp.PageViewField;
import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.dqdp.creater.common.BaseCreater.ColumnMeta;
import cn.com.do1.dqdp.creater.common.CreaterFactory;
import cn.com.do1.dqdp.creater.common.CreaterType;
import cn.com.do1.dqdp.creater.common.ICreater;
import cn.com.do1.dqdp.creater.java.ActionCreater;
import cn.com.do1.dqdp.creater.java.DAOCreater;
import cn.com.do1.dqdp.creater.java.POCreater;
import cn.com.do1.dqdp.creater.java.ResourceCreater;
import cn.com.do1.dqdp.creater.java.ServiceCreater;
import cn.com.do1.dqdp.creater.java.TbInfo;
import cn.com.do1.dqdp.creater.java.VOCreater;
import cn.com.do1.dqdp.creater.jsp.JspCreater;
import cn.com.do1.dqdp.creater.jsp.JspType;
import cn.com.do1.dqdp.creater.jsp.model.ListField;
import cn.com.do1.dqdp.creater.jsp.viewer.element.BaseElement;
import cn.com.do1.dqdp.creater.jsp.viewer.element.BasePageViewElement;
import cn.com.do1.dqdp.creater.jsp.viewer.element.Form;
import cn.com.do1.dqdp.creater.jsp.viewer.element.IPageElement;
import cn.com.do1.dqdp.creater.jsp.viewer.element.InfoCard;
import cn.com.do1.dqdp.creater.jsp.viewer.element.PageBar;
import cn.com.do1.dqdp.creater.jsp.viewer.element.Query;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *<b>功能说明：</b><br> 
 * 组件生成器
 */
public class ComponentCreater {
	String componentName;
	String styleName;
	String writeRootPath;
	String daoPackage;
	String servicePackage;
	File propertiesFile = null;
	Connection connection;
	/**
	 * Each entry is {schema, tableName}; index 1 is the table passed to POCreater and
	 * ActionCreater.
	 */
	List<String[]> tableList = new ArrayList<String[]>();
	/**
	 * When non-null and non-empty it switches PO and JSP building to its single table; it is also
	 * handed to every creater.
	 */
	Map<String,String> tempDataMap = null;

	/**
	 *<b>功能说明：</b>
	 * 初始化文件存储根路径、组件名称和样式名称
	 */
	public ComponentCreater(String writeRootPath, String componentName,
			String styleName) {
		super();
		this.componentName = componentName;
		this.styleName = styleName;
		this.writeRootPath = writeRootPath;
	}

	public void createComponent() throws Exception {
		buildJavaCode();
		buildJspCode();
		buildResources();
	}

	public File getPropertiesFile() {
		return propertiesFile;
	}

	public void setPropertiesFile(File propertiesFile) {
		this.propertiesFile = propertiesFile;
	}

	public void addTable(String[] tableName) {
		tableList.add(tableName);
	}

	/**
	 *<b>功能说明：</b>
	 *	设置连接信息
	 */
	public void setDbProperties(String drv, String url,
	                            String usr, String pwd) throws ClassNotFoundException,
			SQLException {
		// Loads the JDBC driver class so DriverManager can open the URL; the connection is then
		// shared by every creater that reads table metadata.
		Class.forName(drv);
		connection = DriverManager.getConnection(url, usr, pwd);
	}
	
	 /**
	 * 创建VO
	 */
	public void buildVO(Map<String,String> fieldAnno) throws Exception {
		VOCreater voCreater = (VOCreater) getVOCreater();
		voCreater.setConnection(connection);
		voCreater.setFieldAnno(fieldAnno);
		voCreater.setTempDataMap(tempDataMap);
		voCreater.create();
	}

	public void buildPO() throws Exception {
		buildPO(null);
	}
	/**
	 * 创建Bean类
	 */
	public void buildPO(Map<String,String> fieldAnno) throws Exception {
		// Without data in tempDataMap, one PO is generated per tableList entry; otherwise only the
		// table named in tempDataMap is used and tableList is ignored.
		if(tempDataMap == null || tempDataMap.isEmpty()){
			for (String[] tableName : tableList) {
				POCreater poCreater = (POCreater) getPOCreater();
				poCreater.setTableName(tableName[1]);
				poCreater.setSchemas(tableName[0]);
				poCreater.setConnection(connection);
				poCreater.setFieldAnno(fieldAnno);
				poCreater.create();
			}
		}else{
			POCreater poCreater = (POCreater) getPOCreater();
			poCreater.setTableName(tempDataMap.get("tableName"));
			poCreater.setSchemas(tempDataMap.get("jdbc.schema"));
			poCreater.setConnection(connection);
			poCreater.setFieldAnno(fieldAnno);
			poCreater.setTempDataMap(tempDataMap);
			poCreater.create();
			
		}
	}

	/**
	 * 创建资源文件
	 */
	public void buildResources() throws Exception {
		ResourceCreater resCreater = (ResourceCreater) getResCreater();
		resCreater.setTempDataMap(tempDataMap);
		resCreater.create();
	}

	/**
	 * 创建JSP：每种JspType一个页面，字段取自buildPO所读的表（主键为隐藏字段），
	 * 请求地址按生成的struts.xml：/组件路径/cpName_方法.action
	 */
	public void buildJspCode() throws Exception {
		List<String[]> tables = tableList;
		// Uses the same table choice as buildPO, so the pages match the generated POs.
		if (tempDataMap != null && !tempDataMap.isEmpty()) {
			tables = new ArrayList<String[]>();
			tables.add(new String[] { tempDataMap.get("jdbc.schema"), tempDataMap.get("tableName") });
		}
		// For componentName "pageConfig.codePage", cpPath is {"pageConfig","codePage"} and action
		// becomes "/pageconfig/codepage/codePage_", giving for example
		// "/pageconfig/codepage/codePage_list.action".
		String[] cpPath = componentName.split("\\.");
		String action = "/" + componentName.toLowerCase().replace('.', '/') + "/" + cpPath[cpPath.length - 1] + "_";
		// The reference check tells the two modes apart: tableList mode names pages after the last
		// component segment (for example "codePage_add.jsp"), and tempDataMap mode uses its
		// "moduleName" entry.
		String page = tables == tableList ? cpPath[cpPath.length - 1] : tempDataMap.get("moduleName");
		for (String[] table : tables) {
			POCreater poCreater = (POCreater) getPOCreater();
			poCreater.setTableName(table[1]);
			poCreater.setSchemas(table[0]);
			poCreater.setConnection(connection);
			// Table columns are read through a POCreater over the shared connection, so the
			// connection must already be set.
			TbInfo tbInfo = poCreater.getTableInfo();
			for (JspType type : JspType.values()) {
				JspCreater jspCreater = new JspCreater(writeRootPath, componentName, styleName);
				jspCreater.setJspType(type);
				jspCreater.setTempDataMap(tempDataMap);
				List<BaseElement> elements = new ArrayList<BaseElement>();
				if (type == JspType.QUERYLIST) {
					Query query = new Query(componentName, styleName);
					query.setSearchURL(action + "list.action");
					cn.com.do1.dqdp.creater.jsp.viewer.element.List list = new cn.com.do1.dqdp.creater.jsp.viewer.element.List(componentName, styleName);
					list.setDataSrc(query.getId());
					list.setCheckId(tbInfo.getPkName());
					list.setAddURL(page + "_add.jsp");
					list.setViewURL(page + "_detail.jsp");
					list.setEditURL(page + "_edit.jsp");
					list.setDelURL(action + "delete.action");
					PageBar pageBar = new PageBar(componentName, styleName);
					pageBar.setQuery(query);
					// Each column is a list with the field name at index 0; only columns that also
					// carry a ColumnMeta at index 2 become query and list fields.
					for (List<Object> column : tbInfo.getColumnList()) {
						if (column.size() > 2) {
							query.addQueryField(toField(column, new PageViewField()));
							list.addField(toField(column, new ListField()));
						}
					}
					Collections.addAll(elements, query, list, pageBar);
				} else {
					// DETAIL gets a read-only InfoCard and every other page type gets a Form; only
					// ADD and EDIT forms get a submit URL.
					BasePageViewElement element = type == JspType.DETAIL ? new InfoCard(componentName, styleName) : new Form(componentName, styleName);
					if (type == JspType.ADD) {
						((Form) element).setActionURL(action + "add.action");
					} else if (type == JspType.EDIT) {
						((Form) element).setActionURL(action + "update.action");
					}
					// Every page except ADD loads its record from view.action.
					if (type != JspType.ADD) {
						element.setDataSrc(action + "view.action");
					}
					element.setObjName(BeanHelper.getBeanFieldName(tbInfo.getTbName()) + "PO");
					for (List<Object> column : tbInfo.getColumnList()) {
						// Columns without metadata appear only on EDIT pages, where toField makes
						// them hidden fields, so the record's key is posted back on update.
						if (column.size() > 2 || type == JspType.EDIT) {
							element.addField(toField(column, new PageViewField()));
						}
					}
					elements.add(element);
				}
				for (BaseElement element : elements) {
					jspCreater.addPageElement((IPageElement) element);
				}
				// 字段的显示类型所需的脚本（日期、编辑器）由页面引入
				for (List<Object> column : tbInfo.getColumnList()) {
					if (column.size() > 2) {
						// Scripts are attached to the first element (the query on list pages, the
						// form or card otherwise); each branch adds at least one element, so index
						// 0 always exists.
						elements.get(0).setScript(((ColumnMeta) column.get(2)).getShowType());
					}
				}
				jspCreater.create();
			}
		}
	}

	/**
	 * 页面字段：列的字段名，及非主键列的ColumnMeta；主键列为隐藏字段
	 */
	private static <T extends PageViewField> T toField(List<Object> column, T field) {
		// The column name is the default label and the field is hidden, unless metadata at index 2
		// overrides both.
		field.setFieldName((String) column.get(0));
		field.setShowName((String) column.get(0));
		field.setShowType("hidden");
		if (column.size() > 2) {
			ColumnMeta meta = (ColumnMeta) column.get(2);
			// The column annotation is preferred as the label; the metadata show name is used only
			// when the annotation is null.
			field.setShowName(meta.getAnnotation() == null ? meta.getShowName() : meta.getAnnotation());
			field.setShowType(meta.getShowType());
			field.setShowLength(meta.getShowLength());
			field.setFieldType(meta.getFieldType());
			field.setLength(meta.getLength());
			// Only the exact string "true" makes the field required; null or "TRUE" do not.
			field.setMust("true".equals(meta.getMust()));
			field.setRegex(meta.getRegex());
		}
		return field;
	}

	public void buildFunctionDao() throws Exception {
		// With no tables added, the table from tempDataMap ("schemas", "tableName") is added, so
		// tempDataMap must be set. Because the list is then non-empty, later calls add nothing.
		if (tableList.size() < 1) {
			tableList.add(new String[] { tempDataMap.get("schemas"),
					tempDataMap.get("tableName") });
		}
		DAOCreater daoCreater = (DAOCreater) getDAOCreater();
		daoCreater.setTempDataMap(tempDataMap);
		daoCreater.create();
	}

	public void buildFunctionService() throws Exception {
		if (tableList.size() < 1) {
			tableList.add(new String[] { tempDataMap.get("schemas"),
					tempDataMap.get("tableName") });
		}
		ServiceCreater serviceCreate = (ServiceCreater) getServiceCreater();
		serviceCreate.setTempDataMap(tempDataMap);
		serviceCreate.create();
	}

	public void buildFunctionAction() throws Exception {
		if (tableList.size() < 1) {
			tableList.add(new String[] { tempDataMap.get("schemas"),
					tempDataMap.get("tableName") });
		}
		ActionCreater actionCreater = (ActionCreater) getActionCreater();
		actionCreater.setTempDataMap(tempDataMap);
		actionCreater.create();
	}

	/**
	 * 创建Java代码
	 */
	public void buildJavaCode() throws Exception {
		// DAO, then service, then action; only the action creater receives the table names from
		// tableList.
		DAOCreater daoCreater = (DAOCreater) getDAOCreater();
		daoCreater.setTempDataMap(tempDataMap);
		daoCreater.create();
		ServiceCreater serviceCreater = (ServiceCreater) getServiceCreater();
		serviceCreater.setTempDataMap(tempDataMap);
		serviceCreater.create();
		ActionCreater actionCreater = (ActionCreater) getActionCreater();
		actionCreater.setTempDataMap(tempDataMap);
		if (tableList.size() > 0) {
			for (String[] table : tableList) {
				actionCreater.addTable(table[1]);
			}
		}
		actionCreater.create();
	}

	private ICreater getPOCreater() throws Exception {
		return CreaterFactory.buildCreater(CreaterType.PO, writeRootPath,
				componentName, styleName);
	}

	private ICreater getDAOCreater() throws Exception {
		return CreaterFactory.buildCreater(CreaterType.DAO, writeRootPath,
				componentName, styleName);
	}

	public ICreater getServiceCreater() throws Exception {
		return CreaterFactory.buildCreater(CreaterType.SERVICE, writeRootPath,
				componentName, styleName);
	}

	public ICreater getActionCreater() throws Exception {
		return CreaterFactory.buildCreater(CreaterType.ACTION, writeRootPath,
				componentName, styleName);
	}

	public ICreater getResCreater() throws Exception {
		return CreaterFactory.buildCreater(CreaterType.RESOURCES,
				writeRootPath, componentName, styleName);
	}

	public ICreater getVOCreater() throws Exception {
		return CreaterFactory.buildCreater(CreaterType.VO,
				writeRootPath, componentName, styleName);
	}

	/**
	 * Runs with an empty tempDataMap, so the builders use the one table added to tableList.
	 * destory runs even when a build step throws, because the exception is caught above it.
	 */
	public static void main(String[] args) throws Exception {
		ComponentCreater createrTester = new ComponentCreater(
				"D:\\test\\src\\main\\java", "pageConfig.codePage", "default");
		createrTester.setTempDataMap(new HashMap<String,String>());
		createrTester.addTable(new String[] { "dqdp", "tb_dqdp_log" });
		try {
			createrTester.buildPO(null);
			createrTester.buildResources();
			createrTester.buildFunctionDao();
			createrTester.buildFunctionService();
			createrTester.buildFunctionAction();
			createrTester.buildJavaCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		createrTester.destory();
	}

	public void destory() throws SQLException {
		// A null connection means setDbProperties was never called, so there is nothing to close.
		if (connection != null) {
			connection.close();
		}
	}
	
	public Map<String, String> getTempDataMap() {
		return tempDataMap;
	}
	public void setTempDataMap(Map<String, String> tempDataMap) {
		this.tempDataMap = tempDataMap;
	}
}
