/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.framebase.jms;

/** Sends messages to a JMS destination; the project only looks the beans up by this type. */
public interface IJmsSender {
}
