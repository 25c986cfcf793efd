/*
 * A plain bean with no logic: name, value and type are stored and returned unchanged, and each
 * stays null until it is set.
 */
package cn.com.do1.dqdp.anthelper;

/***
 * @Description: params里面的一个Html参数，type为file时作为上传的文件
 */
public class Paramter {
    private String name;
    private String value;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
