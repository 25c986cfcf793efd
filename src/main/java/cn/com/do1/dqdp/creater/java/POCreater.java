/*
 * Reads a table's structure over JDBC and renders the style's java/model templates into PO source
 * files. create picks the table name and schema from tempDataMap when that map has entries,
 * otherwise from the setters. getTableInfo then queries the table for column metadata only, finds
 * its primary key and builds a TbInfo: the key column holds a name and a Java type, and every
 * other column also holds a ColumnMeta. The caller may supply a Connection and field annotations
 * before create, and TbInfo, tableName and tbNameJAVA are placed in the context for every
 * template.
 */
package cn.com.do1.dqdp.creater.java;

import cn.com.do1.common.dac.DBType;
import cn.com.do1.common.dac.QuickDAC;
import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.common.util.string.StringUtil;
import cn.com.do1.dqdp.creater.common.BaseCreater;
import cn.com.do1.dqdp.creater.common.ICreater;
import cn.com.do1.dqdp.creater.common.StyleManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过数据库表结构生成程序代码
 */
public class POCreater extends BaseCreater implements ICreater {
    /**
     * Passed to getPrimaryKeys as catalog on SQL Server, as schema on other databases.
     */
    String schemas;
    String tableName;
    private Properties propertiesFile;
    /**
     * When set, it is wrapped rather than opened, and getTableInfo leaves it to the caller instead
     * of releasing it.
     */
    private Connection connection;
    /**
     * Column comments keyed by column name without underscores, upper-cased, e.g. "USER_NAME" is
     * looked up as "USERNAME".
     */
    private Map<String,String> fieldAnno = null;
    private Map<String, String> tempDataMap = null;
    private static final transient Logger logger = LoggerFactory.getLogger(POCreater.class);

    public POCreater() {
    }

    public POCreater(String writeRootPath, String componentName, String _style) throws Exception {
        super(writeRootPath, componentName, _style);
        this.setFileSuffix("java");
    }

    /**
     * getTableInfo runs before the template lookup, after tempDataMap is read. It uses tableName and
     * schemas from the map when the map has entries, otherwise from the setters, and the table is
     * read even when no templates exist.
     */
    public void create() throws Exception {
        if(tempDataMap != null && !tempDataMap.isEmpty()) {
            // Map values replace those from the setters and are used as given, without the
            // CnvBigChr conversion that the setters apply.
            schemas = tempDataMap.get("jdbc.schema");
            tableName = tempDataMap.get("tableName");
            // If tbNameJAVA is absent, concatenation yields "nullPO", which becomes "NullPO".
            this.setContextValue("poName", StringUtils.capitalize(tempDataMap.get("tbNameJAVA") + "PO"));
        }
        // 获取表结构信息
        TbInfo tbInfo = this.getTableInfo();
        this.setContextValue("tbInfo", tbInfo);

        //生成PO类文件
        String templateVMPath = StyleManager.getInstance().getStylePath(this.style);
        String[] templates = this.findVMByPath(templateVMPath + "/java/model");
        // 如果没有结构体模板，则略过生成
        if (templates == null || templates.length < 1) {
            return;
        }
        this.setContextValue("tempDataMap", tempDataMap);
        this.setContextValue("tableName", tableName);
        // Recomputed from tableName on every run, so it replaces any tbNameJAVA set earlier in the
        // context.
        String tbName = StringUtil.bigFirstChar(BeanHelper.getBeanFieldName(tableName));
        this.setContextValue("tbNameJAVA", tbName);
        for (String vmTemplate : templates) {
            this.setContextValue("packageName", this.getPackageName(vmTemplate));
            this.generateCode(vmTemplate);
        }
    }

    public void setTableName(String _tableName) {
        _tableName = StringUtil.CnvBigChr(_tableName);
        this.tableName = _tableName;
    }

    public void setSchemas(String _schemas) {
        // null is kept as it is, and a null catalog or schema means JDBC does not use it to narrow
        // the key lookup.
        if (_schemas != null) {
            _schemas = StringUtil.CnvBigChr(_schemas);
        }
        this.schemas = _schemas;
    }

    public TbInfo getTableInfo() throws Exception {
        QuickDAC quickDAC = null;
        DBType dbType = null;
        TbInfo tbInfo = new TbInfo();
        logger.debug("tableName:" + tableName);
        try {
        	// Tracks who owns the connection: a QuickDAC created here is destroyed in the finally
        	// block, while a supplied connection is not.
        	if (connection == null) {
        		quickDAC = new QuickDAC();
        		logger.debug("取本工程的connection");
        	} else {
        		quickDAC = new QuickDAC(connection);
        		logger.debug("传入的connection:" + connection.getMetaData().getDriverName() + "  url: " + connection.getMetaData().getURL() + "  username: " + connection.getMetaData().getUserName());
        	}
        	// 1<>1 matches no rows, so the query only yields column metadata; tableName is
        	// concatenated straight into the SQL.
        	ResultSet resultSet = quickDAC.getResultSet("select * from " + tableName + " where 1<>1");
        	ResultSetMetaData rsMeta = resultSet.getMetaData();
        	tbInfo.setTbName(tableName);
        	// 获取主键
        	dbType = quickDAC.getDbType();
        	ResultSet rs = QuickDAC.getConnection().getMetaData().getPrimaryKeys(
        			dbType == DBType.SQLSERVER ? schemas : null,
        					dbType == DBType.SQLSERVER ? null : schemas, tableName);
        	try {
        		// Column 4 of getPrimaryKeys is COLUMN_NAME; each row overwrites pkName, so only
        		// the last key column of a composite key is kept.
        		while (rs.next()) {
        			tbInfo.setPkName(BeanHelper.getBeanFieldName(rs.getString(4)));
        		}
        	} finally {
        		rs.close();
        	}
        	// This exception is also caught below and rethrown with the generic database message,
        	// with this one kept as its cause.
        	if (StringUtil.isNullEmpty(tbInfo.getPkName())) {
        		throw new Exception(tableName + "表没有设置主键");
        	}

        	// Numbers only non-key columns, starting at 1: for ID (key), NAME and AGE, NAME gets 1
        	// and AGE gets 2.
        	int showOrder = 1;
        	for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
        		List<Object> columnSet = new ArrayList<Object>();
        		// Falls back to the column label when the driver reports no column name; both are
        		// converted the same way pkName was, so the key comparison below matches.
        		String columnName = BeanHelper.getBeanFieldName(null == rsMeta.getColumnName(i) ? rsMeta.getColumnLabel(i) : rsMeta
        				.getColumnName(i));
        		columnSet.add(columnName);
        		String columnTypeName = getTypeName(rsMeta.getColumnClassName(i));
        		columnSet.add(columnTypeName);
        		if (columnSet.get(0).equals(tbInfo.getPkName())) {
        			// 主键类型
        			tbInfo.setPkType(columnSet.get(1).toString());
        		} else {
        			ColumnMeta setVo = new ColumnMeta();
        			setVo.setShowType(rsMeta.getColumnTypeName(i));
        			setVo.setLength(String.valueOf(rsMeta.getColumnDisplaySize(i)));
        			// Only columnNoNulls gives "true"; columnNullableUnknown counts as optional.
        			setVo.setMust(rsMeta.isNullable(i) == ResultSetMetaData.columnNoNulls ? "true" : "false");
        			setVo.setShowOrder(String.valueOf(showOrder));
        			setVo.setShowName(columnSet.get(0).toString());
        			setVo.setShowLength(String.valueOf(rsMeta.getColumnDisplaySize(i)));
        			if(fieldAnno != null && !fieldAnno.isEmpty()) {
        				// Blank comments are skipped; backslashes are doubled, so "a\b" is stored
        				// as "a\\b".
        				if(StringUtils.isNotBlank(fieldAnno.get(rsMeta.getColumnName(i).replace("_", "").toUpperCase()))){
        					setVo.setAnnotation(fieldAnno.get(rsMeta.getColumnName(i).replace("_", "").toUpperCase()).replace("\\", "\\\\"));
        				}
        			}
        			// Runs before the regex escaping below, so that step escapes whatever regex
        			// the ColumnMeta holds at that point.
        			parseColumShowType(setVo);
        			// 重新处理正则
        			setVo.setRegex(setVo.getRegex().replace("\\", "\\\\"));
        			columnSet.add(setVo);
        			showOrder++;
        		}
        		tbInfo.addColumn(columnSet);
        	}
        } catch (Exception e) {
        	throw new Exception("数据库操作失败，可能表不存在或库不存在！", e);
        } finally {
        	if (connection == null)
        		quickDAC.destory();
        }
        return tbInfo;
    }
    
    // 将列的类名映射为生成代码所用的 Java 类型
    private String getTypeName(String typeName) {
    	// The checks run in order: "java.math.BigDecimal" becomes "java.lang.Long",
    	// "java.sql.Timestamp" becomes "java.util.Date", "oracle.sql.TIMESTAMP" also matches after
    	// trimming and upper-casing, and "java.lang.String" is returned unchanged. A null name
    	// throws NullPointerException.
    	if (typeName.contains("BigDecimal")) {
    		return "java.lang.Long";
    	} else if (typeName.contains("java.sql.")) {
    		return "java.util.Date";
    	} else if(typeName.trim().toUpperCase().contains("ORACLE.SQL.TIMESTAMP")){
    		return "java.util.Date";
    	}
        return typeName;
    }
    
    public void setPropertiesFile(Properties properties) {
        this.propertiesFile = properties;
    }
    
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setFieldAnno(Map<String, String> fieldAnno) {
		this.fieldAnno = fieldAnno;
	}

	public Map<String, String> getTempDataMap() {
		return tempDataMap;
	}

	public void setTempDataMap(Map<String, String> tempDataMap) {
		this.tempDataMap = tempDataMap;
	}
}
