/*
 * User details contract extended with a person id, a display name and an internal-user flag.
 */
package cn.com.do1.dqdp.core.permission;

import org.springframework.security.core.userdetails.UserDetails;

public interface IUser extends UserDetails{

	/**
	 * 返回用户的标志
	 */
	public String getPersonId();
	
	/**
	 * 返回用户名称
	 */
	public String getPersonName();
	
	/**
	 * 是否是内部用户
	 */
	public boolean isInternal();
}
