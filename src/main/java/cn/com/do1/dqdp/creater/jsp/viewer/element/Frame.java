/*
 * Declares an empty class with no fields, methods or base type.
 */
package cn.com.do1.dqdp.creater.jsp.viewer.element;

public class Frame {
    
}
