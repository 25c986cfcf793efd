/*
 * A mutable bean that carries one permission between the declarations, the store and its callers.
 * The component name has two setters that write the same field. type is a primitive int, so an
 * unset type reads as 0, and toString lists every field.
 */
package cn.com.do1.dqdp.core.permission;

/**
 * 权限项：组件的 permission.xml 中的一个 perm
 */
public class Permission {
	private String code;
	private String name;
	private String compoentName;
	private String model;
	private String targetURL;
	/**
	 * Primitive, unlike the Integer in TbDqdpPermission; the service turns a null stored type into
	 * 0.
	 */
	private int type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The same value as setCompoentName.
	 */
	public void setComponent(String component) {
		this.compoentName = component;
	}

	public String getCompoentName() {
		return compoentName;
	}

	public void setCompoentName(String compoentName) {
		this.compoentName = compoentName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getTargetURL() {
		return targetURL;
	}

	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}

	/**
	 * 1 when the permission has a URL, 0 otherwise.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Permission[code=" + code + ", name=" + name + ", component=" + compoentName + ", model=" + model
				+ ", url=" + targetURL + ", type=" + type + "]";
	}
}
