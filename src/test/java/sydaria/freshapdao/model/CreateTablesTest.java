/*
 * Checks that CreateTables.main builds every table in TABLES on the configured database, and that
 * it replaces a table already present with another layout.
 */
package sydaria.freshapdao.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import sydaria.crmdao.util.ServerConfig;

public class CreateTablesTest {

	/**
	 * Names are compared in lower case, because the names read back from SHOW TABLES are
	 * lowercased before the check.
	 */
	static final List<String> TABLES = Arrays.asList("fap_action_log", "fap_add_account", "fap_application", "fap_code",
			"fap_company", "fap_country", "fap_device", "fap_device_pos_ident", "fap_language", "fap_licence", "fap_lic_msg", "fap_market", "fap_prepared_msg",
			"fap_product", "fap_product_def_app", "fap_product_def_service", "fap_product_description",
			"fap_service", "fap_service_description", "fap_session", "fap_session_data", "fap_sms");

	@Test
	public void createsAllTablesAndReplacesStaleOnes() throws Exception {
		try (Connection c = DriverManager.getConnection(ServerConfig.getProperty("db.url"),
				ServerConfig.getProperty("db.username"), ServerConfig.getProperty("db.password"));
				Statement st = c.createStatement()) {
			// Every table is dropped first so the run starts from the same state whatever earlier
			// tests left behind.
			for (String t : TABLES)
				st.execute("DROP TABLE IF EXISTS " + t);
			// a table left from an older schema must be replaced, not kept
			st.execute("CREATE TABLE fap_code (stale INT)");

			CreateTables.main(new String[0]);

			TreeSet<String> found = new TreeSet<>();
			// SHOW TABLES is not standard SQL, so the database in db.url has to accept it.
			try (ResultSet rs = st.executeQuery("SHOW TABLES")) {
				while (rs.next())
					found.add(rs.getString(1).toLowerCase());
			}
			// containsAll allows extra tables; on failure the message lists what was found.
			assertTrue(found.toString(), found.containsAll(TABLES));
			// The column akod proves that fap_code now has the new layout, and the missing column
			// stale checked next proves that the old table was dropped rather than kept.
			try (ResultSet rs = c.getMetaData().getColumns(c.getCatalog(), null, "fap_code", "akod")) {
				assertTrue(rs.next());
			}
			try (ResultSet rs = c.getMetaData().getColumns(c.getCatalog(), null, "fap_code", "stale")) {
				assertEquals(false, rs.next());
			}
		}
	}
}
