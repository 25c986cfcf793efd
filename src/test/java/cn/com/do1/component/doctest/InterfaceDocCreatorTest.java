/*
 * Checks the HTML that InterfaceDocCreator writes for an annotated action: the interface header,
 * one table row per parameter with its name, required flag, type and validation, and the return
 * sample. The file is deleted in finally whether or not the assertions pass.
 */
package cn.com.do1.component.doctest;

import static org.junit.Assert.assertTrue;

import cn.com.do1.common.annotation.bean.Validation;
import cn.com.do1.common.annotation.struts.InterfaceMethod;
import cn.com.do1.common.annotation.struts.InterfaceMethod.DataElement;
import cn.com.do1.common.annotation.struts.InterfaceMethod.ReturnStruct;
import cn.com.do1.common.annotation.struts.InterfaceParam;
import cn.com.do1.common.framebase.struts.IInterfaceAction;
import cn.com.do1.dqdp.creater.java.InterfaceDocCreator;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** In cn.com.do1.component, where InterfaceDocCreator looks for IInterfaceAction classes. */
public class InterfaceDocCreatorTest {
	public static class SampleAction implements IInterfaceAction {
		/**
		 * Only annotated methods are documented; notInterface has no annotation and must not
		 * appear in the output.
		 */
		@InterfaceMethod(name = "查用户", desc = "按名字查", returnStruct = @ReturnStruct(dataElement = @DataElement(value = "{\"code\":\"0\"}")))
		public void queryUser(@InterfaceParam(name = "userName") @Validation(name = "姓名", must = true, regex = "^\\w+$") String userName,
				@InterfaceParam(name = "page") int page) {
		}

		public void notInterface(String any) {
		}
	}

	@Test
	public void writesTableOfInterfaceMethods() throws Throwable {
		// the path the creator writes to: on Linux a file of that name in the working folder
		File doc = new File("d:\\test.html");
		try {
			new InterfaceDocCreator().genarate();
			String html = FileUtils.readFileToString(doc, "UTF-8");
			// The userName row shows the validation name and the regex joined by a line break; the
			// page row has no @Validation, so it shows false and an empty last cell.
			for (String part : new String[] { "<div>接口名：查用户</div><div>接口地址：queryUser</div><div>命令描述：按名字查</div>",
					"<tr><td>userName</td><td>true</td><td>java.lang.String</td><td>姓名<br />^\\w+$</td></tr>",
					"<tr><td>page</td><td>false</td><td>int</td><td></td></tr></table>", "<p>{\"code\":\"0\"}</p>" }) {
				assertTrue(part + " not in:\n" + html, html.contains(part));
			}
			assertTrue(!html.contains("notInterface"));
		} finally {
			doc.delete();
		}
	}
}
