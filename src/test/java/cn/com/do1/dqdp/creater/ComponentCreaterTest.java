/*
 * Drives the code generator end to end against a live database. A class-level setup empties the
 * output folder and recreates two tables: one with a primary key and one without. The main test
 * fills the creator's data map and builds the PO and VO. It then writes the whole component and
 * checks fragments of each generated file. Next it compiles the generated Java with the system
 * compiler and runs the generated service through a Spring context read from the generated
 * spring.xml. The other tests run POCreater alone and check that a keyless table is refused.
 */
package cn.com.do1.dqdp.creater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.do1.common.dac.Pager;
import cn.com.do1.dqdp.Db;
import cn.com.do1.dqdp.creater.java.POCreater;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;

/** The generator on table TB_GEN_USER (MariaDB from jdbc.properties), writing under target/gen-test/component. */
public class ComponentCreaterTest {
	/**
	 * Wiped before the class runs, so stale files from an earlier run cannot satisfy assertHas.
	 * This also keeps the compile step's count of exactly 8 sources true, since that step takes
	 * every .java under this folder.
	 */
	static final File ROOT = new File("target/gen-test/component");
	/**
	 * Package path of the generated component, relative to ROOT; Java sources and the resource
	 * folder are expected beneath it.
	 */
	static final String CP = "cn/com/do1/component/gentest/";

	/**
	 * Drops before creating, so repeated runs start from empty tables; the row counts asserted
	 * later rely on that. TB_GEN_NOKEY deliberately has no primary key.
	 */
	@BeforeClass
	public static void createTables() throws Exception {
		FileUtils.deleteQuietly(ROOT);
		Db.run("drop table if exists TB_GEN_USER", "drop table if exists TB_GEN_NOKEY",
				"create table TB_GEN_USER (ID int auto_increment primary key, USER_NAME varchar(20) not null, AGE int, BIRTHDAY datetime)",
				"create table TB_GEN_NOKEY (NAME varchar(20))");
	}

	/**
	 * Fails on the first missing fragment and prints the whole file in the message, so a template
	 * mismatch shows at once. A file that was never written makes readFileToString throw, which
	 * ends the test as an error rather than a failure.
	 */
	static void assertHas(String path, String... parts) throws Exception {
		String text = FileUtils.readFileToString(new File(ROOT, path), "UTF-8");
		for (String part : parts) {
			assertTrue(path + " lacks " + part + ":\n" + text, text.contains(part));
		}
	}

	/**
	 * PO, VO from a query whose select list has a sub-query with a where (holding a call) ahead of the outer one,
	 * DAO, service, action, resources and the four JSPs; the Java compiles and runs through spring.xml.
	 */
	@Test
	public void createsComponentOfTable() throws Exception {
		// The generator's inputs; the expected paths below pair moduleName "user" with
		// jsp/component/gentest/user/user_*.jsp.
		Map<String, String> map = new HashMap<String, String>();
		map.put("tableName", "TB_GEN_USER");
		map.put("jdbc.schema", "test");
		map.put("tbNameJAVA", "tbGenUser");
		map.put("componentName", "gentest");
		map.put("moduleName", "user");
		// The VO is expected to get a String field older from the sub-query alias OLDER. So the
		// inner where, with its coalesce call, must not be read as the end of the select list.
		map.put("querySql", "select u.*, (select count(1) from TB_GEN_USER o where o.AGE > coalesce(u.AGE, 0)) as OLDER from TB_GEN_USER u"
				+ " where u.ID in (select ID from TB_GEN_USER where AGE > 1)");
		ComponentCreater creater = new ComponentCreater(ROOT.getPath(), "gentest", "default");
		creater.setTempDataMap(map);
		// Labels are keyed by column name with the underscore removed (USERNAME for USER_NAME);
		// the PO is expected to carry the label as a Javadoc line. buildVO gets no labels.
		creater.buildPO(Collections.singletonMap("USERNAME", "姓名"));
		creater.buildVO(null);
		creater.createComponent();

		// Table name and key are returned as plain strings; the datetime column is expected as
		// java.util.Date and the nullable int column as Integer.
		assertHas(CP + "model/TbGenUserPO.java", "class TbGenUserPO implements IBaseDBVO", "return \"TB_GEN_USER\";",
				"return \"id\";", "/** 姓名 */", "private java.util.Date birthday;", "public void setAge(Integer age)");
		// The not-null varchar(20) column is expected to give must = true and length "20".
		assertHas(CP + "vo/TbGenUserVO.java", "public class TbGenUserVO", "private String older;",
				"@Validation(name = \"userName\", must = true, length = \"20\", fieldType = \"pattern\", regex = \"^.*$\")");
		// PAGE_ALL is the bare table select, not the querySql given above.
		assertHas(CP + "dao/IGentestDAO.java", "interface IGentestDAO extends IBaseDAO", "PAGE_ALL = \"select * from TB_GEN_USER\"");
		assertHas(CP + "dao/impl/GentestDAOImpl.java", "class GentestDAOImpl extends BaseDAOImpl implements IGentestDAO");
		assertHas(CP + "service/IGentestService.java", "TbGenUserPO getTbGenUser(String id)");
		assertHas(CP + "service/impl/GentestServiceImpl.java", "class GentestServiceImpl extends BaseService implements IGentestService");
		assertHas(CP + "ui/GentestAction.java", "class GentestAction extends BaseAction", "getBean(\"gentestService\")");
		assertHas(CP + "conf/GentestConfig.java", "COMPONENT = \"gentest\"");
		assertHas(CP + "resource/struts.xml", "namespace=\"/gentest\"",
				"<action name=\"gentest_*\" class=\"cn.com.do1.component.gentest.ui.GentestAction\" method=\"{1}\"/>");
		assertHas(CP + "resource/application.properties", "pageSize=10");
		assertHas(CP + "resource/component.xml", "<component name=\"gentest\" version=\"1.0\"/>");
		String jsp = "jsp/component/gentest/user/user_";
		// The not-null column brings the required attribute and the leading *; the datetime column
		// brings the date picker script. The int column gets ^\d*$, written with doubled
		// backslashes inside the page's JavaScript string.
		assertHas(jsp + "add.jsp", "/gentest/gentest_add.action", "name=\"tbGenUserPO.userName\" maxlength=\"20\" required",
				"/js/DatePicker/WdatePicker.js", "<th>*userName</th>", "\"tbGenUserPO.age\": \"^\\\\d*$\"");
		// The edit page posts to update, keeps the key in a hidden field and loads the record
		// through the view action.
		assertHas(jsp + "edit.jsp", "/gentest/gentest_update.action", "<input type=\"hidden\" name=\"tbGenUserPO.id\"/>",
				"/gentest/gentest_view.action");
		// List rows are keyed by record["id"], and that id is passed to the edit page and the
		// delete action.
		assertHas(jsp + "list.jsp", "/gentest/gentest_list.action", "<th>userName</th>", "record[\"id\"]", "user_edit.jsp?id=",
				"/gentest/gentest_delete.action");
		assertHas(jsp + "detail.jsp", "<th>age</th><td data-field=\"age\"></td>", "/gentest/gentest_view.action");

		// Classes go to a folder outside ROOT. The class path is Surefire's test class path when
		// present, else java.class.path, so the generated code sees the same libraries as the
		// test.
		File classes = new File("target/gen-test/classes");
		classes.mkdirs();
		List<String> args = new ArrayList<String>(Arrays.asList("-encoding", "UTF-8", "-d", classes.getPath(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
		Files.walk(ROOT.toPath()).filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
		// The first 6 arguments are options, so the rest are sources. The 8 expected are the PO,
		// VO, DAO interface and impl, service interface and impl, action and config.
		assertEquals(8, args.size() - 6);
		// 0 means success. Null streams send compiler errors to the console; getSystemJavaCompiler
		// gives null on a runtime without a compiler.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

		// spring.xml wires the DAO into the service, which adds, finds by a PO field and deletes rows
		URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader());
		// The context resolves bean classes through a child loader over the fresh classes folder,
		// so the loader must be set before load and refresh.
		GenericXmlApplicationContext spring = new GenericXmlApplicationContext();
		spring.setClassLoader(loader);
		spring.load(new FileSystemResource(new File(ROOT, CP + "resource/spring.xml")));
		spring.refresh();
		Object service = spring.getBean("gentestService");
		Class<?> poClass = loader.loadClass("cn.com.do1.component.gentest.model.TbGenUserPO");
		// Reflection and BeanWrapper are used because the generated types do not exist when the
		// test compiles. This loop inserts two users, u30 and u31, with ages 30 and 31.
		for (int age = 30; age < 32; age++) {
			BeanWrapper po = PropertyAccessorFactory.forBeanPropertyAccess(poClass.newInstance());
			po.setPropertyValue("userName", "u" + age);
			po.setPropertyValue("age", age);
			service.getClass().getMethod("addTbGenUser", poClass).invoke(service, po.getWrappedInstance());
		}
		Map<String, Object> search = new HashMap<String, Object>();
		search.put("userName", "u31");
		// Searching by userName u31 must find exactly one row, which holds only because
		// createTables left the table empty.
		Pager pager = (Pager) service.getClass().getMethod("pageTbGenUser", Map.class, Pager.class).invoke(service, search, new Pager(1, 10));
		assertEquals(1, pager.getTotalRows());
		// The service's delete takes the key as a String.
		Object id = PropertyAccessorFactory.forBeanPropertyAccess(pager.getPageData().get(0)).getPropertyValue("id");
		service.getClass().getMethod("deleteTbGenUser", String.class).invoke(service, id.toString());
		// An empty search map lists every row; after u31 is deleted, only u30 with age 30 remains.
		pager = (Pager) service.getClass().getMethod("pageTbGenUser", Map.class, Pager.class).invoke(service, new HashMap<String, Object>(), new Pager(1, 10));
		assertEquals(1, pager.getTotalRows());
		assertEquals(30, PropertyAccessorFactory.forBeanPropertyAccess(pager.getPageData().get(0)).getPropertyValue("age"));
		spring.close();
	}

	/** POCreater alone reads the table that its tempDataMap names. */
	@Test
	public void buildsPOOfTableInMap() throws Exception {
		// Only tableName and schema are given, yet the file is expected as TbGenUserPO, so the
		// name comes from the table.
		Map<String, String> map = new HashMap<String, String>();
		map.put("tableName", "TB_GEN_USER");
		map.put("jdbc.schema", "test");
		// Its own root, outside ROOT, so this PO never adds a ninth source to the compile step
		// above.
		POCreater creater = new POCreater("target/gen-test/po", "gentest", "default");
		creater.setTempDataMap(map);
		creater.create();
		String po = FileUtils.readFileToString(new File("target/gen-test/po/" + CP + "model/TbGenUserPO.java"), "UTF-8");
		assertTrue(po, po.contains("return \"TB_GEN_USER\";") && po.contains("private Integer age;"));
	}

	@Test
	public void refusesTableWithoutKey() throws Exception {
		ComponentCreater creater = new ComponentCreater(ROOT.getPath(), "gentest", "default");
		// The table name is given in lower case with a null first element; the failure message is
		// still expected to start with the upper-case name.
		creater.addTable(new String[] { null, "tb_gen_nokey" });
		try {
			creater.buildPO();
			fail("a table without a key makes no PO");
		} catch (Exception e) {
			// The reason is checked on the wrapped cause; only the message prefix is fixed.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("TB_GEN_NOKEY"));
		}
		// A refused table must leave no partial PO file behind.
		assertTrue(!new File(ROOT, CP + "model/TbGenNokeyPO.java").exists());
	}
}
