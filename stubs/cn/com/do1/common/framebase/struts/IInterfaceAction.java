/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.struts;

/** Marks an action whose @InterfaceMethod methods are documented as interfaces. */
public interface IInterfaceAction {
}
