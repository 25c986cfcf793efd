/*
 * Subclass of Ant's SQLExec whose one addition, clearSql, has an empty body.
 */
package cn.com.do1.dqdp.core;

import org.apache.tools.ant.taskdefs.SQLExec;

public class SQLRunner extends SQLExec{

	public void clearSql()
	{
	}
}
