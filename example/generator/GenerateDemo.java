/*
 * Runs the code generator end to end on a freshly made demo table. It drops and recreates the
 * table through a QuickDAC, taking the schema from that connection's catalog. It then fills the
 * settings map handed to ComponentCreater: the table, the schema, the Java name, the query behind
 * the VO, and the component and module names. The PO and VO are built before createComponent, and
 * the creater is destroyed even when a build step throws. Last, it prints every regular file under
 * the output folder, sorted by path.
 */
import cn.com.do1.common.dac.ConnectionProvider;
import cn.com.do1.common.dac.QuickDAC;
import cn.com.do1.dqdp.creater.ComponentCreater;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The generator example: makes table TB_GEN_DEMO in the database of jdbc.properties (class path)
 * and generates the component "gendemo" for it into target/generator-demo: PO, VO from a query,
 * DAO, service, action, resources and the JSPs.
 */
public class GenerateDemo {
	public static void main(String[] args) throws Exception {
		String schema;
		QuickDAC dac = new QuickDAC();
		try {
			// The catalog of the connection just opened is passed on below as jdbc.schema.
			schema = QuickDAC.getConnection().getCatalog();
			// upper case: POCreater reads the table by its upper-case name
			for (String sql : new String[] { "drop table if exists TB_GEN_DEMO", "create table TB_GEN_DEMO (ID int auto_increment"
					+ " primary key, TITLE varchar(50) not null, AMOUNT int, CREATE_TIME datetime, NOTE text)" }) {
				dac.preparedSql(sql);
				dac.executeUpdate();
			}
		} finally {
			// Runs even when the drop or the create throws, so the DAC is always released.
			dac.destory();
		}
		File out = new File("target/generator-demo");
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("tableName", "TB_GEN_DEMO");
		settings.put("jdbc.schema", schema);
		settings.put("tbNameJAVA", "tbGenDemo");
		// The query yields every column of the table plus BIGGER, the count of rows with a larger
		// AMOUNT, so the VO gets one column more than the PO.
		settings.put("querySql", "select d.*, (select count(1) from TB_GEN_DEMO b where b.AMOUNT > d.AMOUNT) as BIGGER"
				+ " from TB_GEN_DEMO d where d.AMOUNT > 0");
		settings.put("componentName", "gendemo");
		settings.put("moduleName", "demo");
		Map<String, String> comments = new HashMap<String, String>();
		comments.put("TITLE", "标题");
		ConnectionProvider db = ConnectionProvider.getInstance();
		ComponentCreater creater = new ComponentCreater(out.getPath(), "gendemo", "default");
		// The same connection settings ConnectionProvider holds, so the generator reads the table
		// that was just recreated.
		creater.setDbProperties(db.getDriver(), db.getUrl(), db.getUser(), db.getPass());
		creater.setTempDataMap(settings);
		try {
			creater.buildPO(comments);
			creater.buildVO(comments);
			creater.createComponent();
		} finally {
			creater.destory();
		}
		System.out.println("Generated:");
		Files.walk(out.toPath()).filter(Files::isRegularFile).sorted().forEach(f -> System.out.println("  " + f));
	}
}
