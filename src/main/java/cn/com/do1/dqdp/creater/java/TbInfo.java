package cn.com.do1.dqdp.creater.java;

import java.util.ArrayList;
import java.util.List;

/**
 * 表信息
 * 
 * 
 */
public class TbInfo {
    /**
     * 表名
     */
    public String tbName;

    /**
     * 主键名称
     */
    public String pkName;

    /**
     * 列表 List<List<Object>> 内容：<br>
     * name|type(Java Type)|ColumnMeta(非主键列)
     */
    public List<List<Object>> columnList = new ArrayList<List<Object>>();

    /**
     * Java type name of the key column, as produced by getTypeName. The key column's list in
     * columnList carries only name and type, with no ColumnMeta.
     */
    private String pkType;
    
    /**
     * @return the tbName
     */
    public String getTbName() {
        return tbName;
    }

    /**
     * @param tbName
     *            the tbName to set
     */
    public void setTbName(String tbName) {
        this.tbName = tbName;
    }

    /**
     * @return the pkName
     */
    public String getPkName() {
        return pkName;
    }

    /**
     * @param pkName
     *            the pkName to set
     */
    public void setPkName(String pkName) {
        this.pkName = pkName;
    }

    /**
     * @return the columnList
     */
    public List<List<Object>> getColumnList() {
        return columnList;
    }

    /**
     * @param columnList
     *            the columnList to set
     */
    public void setColumnList(List<List<Object>> columnList) {
        // Replaces the list reference, so later addColumn calls add to the list passed in.
        this.columnList = columnList;
    }

    /**
     * Columns are appended in result-set order, and the key column keeps its place in that order.
     */
    public void addColumn(List<Object> columnSet) {
        this.columnList.add(columnSet);
    }

    public void setPkType(String type) {
        this.pkType = type;
    }

    public String getPkType() {
        return pkType;
    }
}
