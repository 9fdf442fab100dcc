package an;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Before;

import host.Main;

/** Runs jobs through the start, on a fresh in-memory database for each test class. */
public abstract class JobTest {
	static final String REAL_PATH = new File("target/testdata").getAbsolutePath() + File.separator;

	@Before
	public void database() {
		System.setProperty("REAL_PATH", REAL_PATH);
		// Each test class gets its own named H2 database. DB_CLOSE_DELAY=-1 keeps it alive between
		// connections, so the tests of one class share their rows.
		System.setProperty("DB_URL", "jdbc:h2:mem:" + getClass().getSimpleName() + ";DB_CLOSE_DELAY=-1");
	}

	/** Runs a job (class, then KEY=VALUE) with the rows on standard input; checks its exit code, answers what it printed. */
	protected String run(int code, String rows, String... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int rc = Main.run(args, new ByteArrayInputStream(rows.getBytes(StandardCharsets.UTF_8)), new PrintStream(out, true, "UTF-8"));
		String text = out.toString("UTF-8").trim();
		// The printed text is the assertion message, so a wrong exit code shows what the job said.
		assertEquals(text, code, rc);
		return text;
	}

	/** Runs plain SQL; a query answers the first column of its first row. */
	protected String sql(String text) throws Exception {
		try(Connection con = Main.open(); Statement st = con.createStatement()) {
			// A false result means an update count, not a result set.
			if(!st.execute(text)) {
				return null;
			}
			ResultSet rs = st.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
