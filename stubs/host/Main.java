/*
 * Stand-in for the web framework host's screen: starts one business-logic class of package an.
 * java -jar an.jar an.CLASS KEY=VALUE ...   (a table job reads its rows from standard input:
 * tab-separated, a header line of column names, each row's first field its kind A, C or D)
 */
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.stream.Collectors;

import org.opengion.fukurou.business.BizLogic;
import org.opengion.fukurou.business.BizLogic_TABLE;
import org.opengion.hayabusa.common.HybsSystem;

public final class Main {
	private Main() {}

	public static void main(String[] args) throws Exception {
		System.exit(run(args, System.in, System.out));
	}

	/** Opens the database, creating the schema when it is missing. */
	public static Connection open() throws SQLException {
		Connection con = DriverManager.getConnection(HybsSystem.sys("DB_URL").replace("{@REAL_PATH}", HybsSystem.sys("REAL_PATH")));
		try(Statement st = con.createStatement()) {
			st.execute("runscript from 'classpath:/schema.sql'");
		}
		return con;
	}

	/** Runs the job named by args[0]; prints the returned value and the errors; answers the exit code. */
	public static int run(String[] args, InputStream in, PrintStream out) throws Exception {
		BizLogic biz = (BizLogic)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		String pgid = args[0].substring(args[0].lastIndexOf('.') + 1);
		biz.vars.put("CON.YMDH", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		biz.vars.put("CON.PGID", pgid);
		biz.vars.put("CON.PGPID", pgid);
		for(String arg : Arrays.copyOfRange(args, 1, args.length)) {
			biz.vars.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		if(biz instanceof BizLogic_TABLE) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			biz.table = reader.lines().filter(l -> !l.isEmpty()).map(l -> l.split("\t", -1)).collect(Collectors.toList());
		}
		boolean ok = false;
		try(Connection con = open()) {
			con.setAutoCommit(false);
			biz.conn = con;
			try {
				ok = biz.exec();
			}
			catch(RuntimeException e) {
				out.println(e);
			}
			if(ok) {
				con.commit();
			}
			else {
				con.rollback();
			}
		}
		if(ok && biz.returned != null) {
			out.println(biz.returned);
		}
		Properties messages = messages();
		for(String[] err : biz.errors) {
			out.println(err[0] + " " + MessageFormat.format(messages.getProperty(err[0], ""), (Object[])Arrays.copyOfRange(err, 1, err.length)));
		}
		return ok ? 0 : 1;
	}

	private static Properties messages() throws IOException {
		Properties messages = new Properties();
		try(InputStream in = Main.class.getResourceAsStream("/message.properties")) {
			messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return messages;
	}
}
