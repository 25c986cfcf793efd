/*
 * Empty interface used as the return type of PageFactory.buildSimplePage.
 */
package cn.com.do1.dqdp.factory;

public interface IPage {
}
