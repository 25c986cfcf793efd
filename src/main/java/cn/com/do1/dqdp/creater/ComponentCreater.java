package cn.com.do1.dqdp.creater;

import cn.com.do1.dqdp.creater.common.CreaterFactory;
import cn.com.do1.dqdp.creater.common.CreaterType;
import cn.com.do1.dqdp.creater.common.ICreater;
import cn.com.do1.dqdp.creater.java.ActionCreater;
import cn.com.do1.dqdp.creater.java.DAOCreater;
import cn.com.do1.dqdp.creater.java.POCreater;
import cn.com.do1.dqdp.creater.java.ResourceCreater;
import cn.com.do1.dqdp.creater.java.ServiceCreater;
import cn.com.do1.dqdp.creater.java.VOCreater;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *<b>功能说明：</b><br> 
 * 组件生成器
 */
public class ComponentCreater {
	/**
	 * Generates DAO, service, action, PO, VO and resource sources for one component under
	 * writeRootPath.
	 */
	String componentName;
	String styleName;
	String writeRootPath;
	String daoPackage;
	String servicePackage;
	File propertiesFile = null;
	Connection connection;
	/**
	 * Each entry is {schema, tableName}. Index 0 is the schema and index 1 the table name.
	 */
	List<String[]> tableList = new ArrayList<String[]>();
	/**
	 * Stays null until setTempDataMap. buildFunctionDao/Service/Action read it whenever tableList
	 * is empty, so it must be set first.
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

	/**
	 * Runs the Java code, then JSP, then resources. PO and VO are not built here.
	 */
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
		// Loading the driver class registers it with DriverManager before the connection is
		// opened.
		Class.forName(drv);
		// Held open until destory(). buildVO and buildPO pass it on, and it is null unless this
		// ran first.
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
		String[] tableName;
		// A null or empty map builds one PO per entry in tableList. Otherwise exactly one PO is
		// built from the keys tableName and jdbc.schema, and tableList is ignored.
		if(tempDataMap == null || tempDataMap.isEmpty()){
			POCreater poCreater;
			Iterator<String[]> tbIterator = tableList.iterator();
			while (tbIterator.hasNext()) {
				tableName = tbIterator.next();
				poCreater = (POCreater) getPOCreater();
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

	public void buildJspCode() {

	}

	public void buildFunctionDao() throws Exception {
		// Seeds tableList from the keys schemas and tableName only when no table was added.
		// buildPO reads jdbc.schema instead.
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
		// Each build call gets fresh creators from CreaterFactory, so no state carries between
		// calls.
		DAOCreater daoCreater = (DAOCreater) getDAOCreater();
		daoCreater.setTempDataMap(tempDataMap);
		daoCreater.create();
		ServiceCreater serviceCreater = (ServiceCreater) getServiceCreater();
		serviceCreater.setTempDataMap(tempDataMap);
		serviceCreater.create();
		ActionCreater actionCreater = (ActionCreater) getActionCreater();
		actionCreater.setTempDataMap(tempDataMap);
		// Only the action creator receives table names, taken from index 1 of each entry.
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

	public static void main(String[] args) throws Exception {
		ComponentCreater createrTester = new ComponentCreater(
				"D:\\test\\src\\main\\java", "pageConfig.codePage", "default");
		// An empty map sends buildPO down the per-table path. The added table also stops
		// buildFunction* from reading the map.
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

	/**
	 * Does nothing when setDbProperties was never called.
	 */
	public void destory() throws SQLException {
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
