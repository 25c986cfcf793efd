/*
 * Makes a fresh random id: a UUID with its four hyphens removed, leaving 32 hex characters.
 */
package cn.com.do1.dqdp.creater.jsp.viewer;

import java.util.UUID;

public class ElementUUID {

	public static String getElementUUID(){
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
}
