/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.do1.dqdp.creater.jsp.viewer.element;

public class Tree {

}
