/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.do1.dqdp.framehelper;

public class SequenceFactory {

}
