/*
 * Generates value-object source files for one database table by filling the Velocity templates
 * found under the style's java/vo folder. create first calls getTableInfo, which reads the table's
 * key from JDBC metadata. It then rewrites the configured query so that it returns no rows and
 * reads each result column's name, nullability and display size into a TbInfo. The TbInfo, the
 * tempDataMap and a derived VO name go into the template context, and each template is rendered
 * with its own package name. setTempDataMap must be called before create, and setConnection and
 * setFieldAnno are optional.
 */
package cn.com.do1.dqdp.creater.java;

import cn.com.do1.common.dac.DBType;
import cn.com.do1.common.dac.QuickDAC;
import cn.com.do1.common.util.reflation.BeanHelper;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class VOCreater extends BaseCreater implements ICreater {

    /**
     * Only read and written through its getter and setter in this class.
     */
    private Properties propertiesFile;
    
    /**
     * When null, getTableInfo opens its own QuickDAC and destroys it afterwards; when set, the
     * connection is wrapped and left open for the caller.
     */
    private Connection connection;
    
    /**
     * Column comments keyed by column name with underscores removed and upper-cased, e.g.
     * user_name is looked up as USERNAME.
     */
    private Map<String, String> fieldAnno = null;
    
    /**
     * Must hold tableName, jdbc.schema and querySql for getTableInfo and tbNameJAVA for create, or
     * those calls fail on a null value.
     */
    Map<String, String> tempDataMap = null;

    /**
     * 
     * @param writeRootPath 生成的目录
     */
    public VOCreater(String writeRootPath, String componentName, String styleName) throws Exception {
        super(writeRootPath, componentName, styleName);

        // Generated files get the java suffix through the base class.
        this.setFileSuffix("java");
    }
    
    /**
     * Table info is read before the templates are looked up, so the database is queried even when
     * the style has no vo templates.
     */
    @Override
    public void create() throws Exception {
        this.setContextValue("tbInfo", this.getTableInfo());
        String stylePath = StyleManager.getInstance().getStylePath(style);
        String[] vmTemplates = this.findVMByPath(stylePath +"/java/vo");
        
        if (vmTemplates == null || vmTemplates.length < 1) {
            return;
        }
        
        this.setContextValue("tempDataMap", this.tempDataMap);
        // E.g. tbNameJAVA "userInfo" gives "UserInfoVO".
        this.setContextValue("voName", StringUtils.capitalize(this.tempDataMap.get("tbNameJAVA") + "VO"));
        for (String vmTemplate : vmTemplates) {
            // The package name is worked out separately for each template, so templates in one
            // style can target different packages.
            this.setContextValue("packageName", this.getPackageName(vmTemplate));
            this.generateCode(vmTemplate);
        }
    }
    
    /**
     * 需要：数据表名、主键名、主键类型、字段数组<br>
     * 字段数组中每个字段内有：字段名、类型、列信息（非主键字段）。
     */
    public TbInfo getTableInfo() throws Exception {
        QuickDAC quickDAC = null;
        TbInfo tbInfo = new TbInfo();
        List fieldNameList = new ArrayList();
        try{
            if(connection == null){
                quickDAC = new QuickDAC();
            }else{
                quickDAC = new QuickDAC(this.connection);
            }
            
            // Table and schema names are upper-cased before the metadata lookup, so the match
            // depends on how the database stores identifiers.
            String tableName = this.tempDataMap.get("tableName").toUpperCase();
            String schemas = this.tempDataMap.get("jdbc.schema").toUpperCase();
            String sql = this.tempDataMap.get("querySql");
            
            tbInfo.setTbName(tableName);
           
            // For SQL Server the schema value is passed as the catalog argument; for other
            // databases it is the schema pattern.
            ResultSet rs = QuickDAC.getConnection().getMetaData().getPrimaryKeys(
                    quickDAC.getDbType() == DBType.SQLSERVER ? schemas : null, 
                    quickDAC.getDbType() == DBType.SQLSERVER ? null : schemas,
                    tableName);
            
            // 只处理单主键的情况，多主键不处理
            if (rs.next()) {
                // Column 4 of a JDBC primary-key row is COLUMN_NAME; only the first row is read.
                tbInfo.setPkName(BeanHelper.getBeanFieldName(rs.getString(4)));
                rs.close();
            } else {
                rs.close();
                throw new Exception(tableName + "表没有设置主键");
            }
             
            String tempSql = sql;
            // Matches only innermost parenthesised groups, ones with no parentheses inside, e.g.
            // "(select * from tb co where co.id='a')".
            Pattern p = Pattern.compile("\\([^()]*\\)");
            Matcher m = p.matcher(tempSql);
            
            // 先将括号内的标准化
            while (m.find()) {
                String subSql = m.group();
                String subSqlSrc = m.group();
                
                // Case-insensitive: everything from where up to the closing parenthesis becomes an
                // always-false filter, e.g. "(select * from tb co where co.id='a')" becomes
                // "(select * from tb co where 1<>1)".
                subSql = subSql.replaceAll("(?i)where[^)]*", "where 1<>1");
                
                // String.replace rewrites every identical copy of the group at once, so repeated
                // sub-queries are handled by the first match.
                tempSql = tempSql.replace(subSqlSrc, subSql);
            }
            
            // 去掉后面部分的where过滤
            // The outer where is the first one outside every pair of parentheses, so a sub-query's
            // where ahead of it (in the select list or from) stays whole.
            int depth = 0;
            for (int i = 0; i < tempSql.length(); i++) {
                depth += tempSql.charAt(i) == '(' ? 1 : tempSql.charAt(i) == ')' ? -1 : 0;
                if (depth == 0 && tempSql.regionMatches(true, i, "where", 0, 5)) { // 不考虑大小写
                    // Everything after the outer where is dropped, e.g. "select a from t where a=1
                    // order by a" becomes "select a from t where 1<>1".
                    tempSql = tempSql.substring(0, i) + "where 1<>1";
                    break;
                }
            }
            
            // The always-false filter makes the query return no rows, but the result set still
            // carries column metadata.
            quickDAC.preparedSql(tempSql);
            
            ResultSetMetaData dmd = quickDAC.getResultSet().getMetaData();
            
            int order = 1;
            for(int i = 1;i <= dmd.getColumnCount();i++){
                ArrayList<Object> tempList = new ArrayList<Object>();
                // 列名为空时取列标签
                String colName = BeanHelper.getBeanFieldName(dmd.getColumnName(i) == null?dmd.getColumnLabel(i):dmd.getColumnName(i));
                // A repeated column name, e.g. from a join, is kept once and later columns with
                // that name are skipped.
                if(fieldNameList.isEmpty() || !fieldNameList.contains(colName)){
                    fieldNameList.add(colName);
                    tempList.add(colName);
                    tempList.add(this.getTypeName(dmd.getColumnClassName(i)));
                    // The key column only sets the key type; it gets no ColumnMeta and does not
                    // use up a show order.
                    if(tempList.get(0).equals(tbInfo.getPkName())){
                        tbInfo.setPkType(tempList.get(1).toString());
                    }else{
                        ColumnMeta columnMeta = new ColumnMeta();
                        columnMeta.setShowType(this.getTypeName(dmd.getColumnClassName(i)));
                        columnMeta.setLength(String.valueOf(dmd.getColumnDisplaySize(i)));
                        // Only columnNoNulls gives "true"; nullable and unknown both give "false".
                        columnMeta.setMust(dmd.isNullable(i)!= ResultSetMetaData.columnNoNulls? "false":"true");
                        // Counts non-key columns from 1, e.g. ID (key), NAME, AGE give NAME 1 and
                        // AGE 2.
                        columnMeta.setShowOrder(String.valueOf(order));
                        columnMeta.setShowName(tempList.get(0).toString());
                        columnMeta.setShowLength(String.valueOf(dmd.getColumnDisplaySize(i)));
                        
                        if (this.fieldAnno != null && StringUtils.isNotBlank(this.fieldAnno.get(dmd.getColumnName(i).replace("_", "").toUpperCase()))) {
                            columnMeta.setAnnotation(this.fieldAnno.get(dmd.getColumnName(i).replace("_", "").toUpperCase()).replace("\\", "\\\\"));
                        }
                        
                        this.parseColumShowType(columnMeta);
                        // Reads the regex after parseColumShowType has run; each backslash is
                        // doubled, e.g. \d becomes \\d.
                        columnMeta.setRegex(columnMeta.getRegex().replace("\\", "\\\\"));
                        
                        tempList.add(columnMeta);
                        
                        order ++;
                    }
                    tbInfo.addColumn(tempList);
                }
            }
        }catch(Exception e){
            // Any failure, including the missing-key exception above, is wrapped in this one
            // message with the cause kept.
            throw new Exception("数据库操作失败，可能表不存在或库不存在！", e);
        }finally{
            // 如果是设置的连接，由于调用的地方需要再次调用，所以这里不能销毁
            if (this.connection ==null){
                quickDAC.destory();
            }
        }
        
        return tbInfo;
    }
    
    private String getTypeName(String columnClassName) {
        // Returns "String" for every column class name, so all fields and the key type are String.
        return "String";
    }
    
    
    public Properties getPropertiesFile() {
        return propertiesFile;
    }

    public void setPropertiesFile(Properties propertiesFile) {
        this.propertiesFile = propertiesFile;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }
    
    /**
     * Prints each rewritten innermost group and the whole statement after every replacement for a
     * fixed sample query.
     */
    public static void main(String[] args) {
    	
    	String sql = "select dfasdfa, asdfasd, adfasdf from tb_server s, tb_server_component sc, (select * from tb_component co where co.template_id='a') c where s.server_id = sc.service_id and sc.component_id = c.component_id and s.server_name in (select se.server_name from tb_server se where se.server_desc like '%aa%')";
    		
		Pattern p = Pattern.compile("\\([^()]*\\)");
		Matcher m = p.matcher(sql);
		while (m.find()) {
			String subSql = m.group();
			String subSqlSrc = m.group();
			
			// Unlike getTableInfo, this pattern matches only lower-case where.
			subSql = subSql.replaceAll("where[^)]*", "where 1<>1");
			
			System.out.println(subSql);
			
			sql = sql.replace(subSqlSrc, subSql);
			
			System.out.println(sql);
		}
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
