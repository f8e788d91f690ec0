/*
 * Checks ServerConfig against the configured database: looking up the password must not print its
 * value, and the getDbNow and getDbToDateTime SQL fragments must run there.
 */
package sydaria.crmdao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.Test;

public class ServerConfigTest {

	@Test
	public void passwordLookupDoesNotPrintItsValue() {
		// The first lookup happens before capture starts, so only repeat lookups are captured,
		// including the two-argument form.
		String password = ServerConfig.getProperty(ServerConfig.OPT_DB_PASSWORD);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in the finally block, so a failed assert
		// does not leave output captured.
		System.setOut(new PrintStream(printed, true));
		try {
			assertEquals(password, ServerConfig.getProperty(ServerConfig.OPT_DB_PASSWORD));
			assertEquals(password, ServerConfig.getProperty(ServerConfig.OPT_DB_PASSWORD, null));
		} finally {
			System.setOut(out);
		}
		// The key name must appear in the printed output while the value must not.
		assertTrue(printed.toString().contains(ServerConfig.OPT_DB_PASSWORD));
		assertFalse("the password value is printed", printed.toString().contains(password));
	}

	@Test
	public void sqlFragmentsRunOnTheConfiguredDatabase() throws Exception {
		try (Connection c = DriverManager.getConnection(ServerConfig.getProperty(ServerConfig.OPT_DB_URL),
				ServerConfig.getProperty(ServerConfig.OPT_DB_USERNAME), ServerConfig.getProperty(ServerConfig.OPT_DB_PASSWORD));
				PreparedStatement st = c.prepareStatement("SELECT " + ServerConfig.getDbNow() + ", " + ServerConfig.getDbToDateTime("?"))) {
			st.setString(1, "2024-01-02 13:45:10");
			try (ResultSet rs = st.executeQuery()) {
				assertTrue(rs.next());
				assertNotNull(rs.getTimestamp(1));
				// The parsed value must equal the same wall-clock time to the second.
				assertEquals(Timestamp.valueOf("2024-01-02 13:45:10"), rs.getTimestamp(2));
			}
		}
	}
}
