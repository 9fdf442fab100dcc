/*
 * Stand-in for the web framework host's business-logic base, written from the calls that package an makes.
 * It keeps the job's variables, the current table row, the returned value and the recorded errors,
 * and runs SQL on the host's connection.
 */
package org.opengion.fukurou.business;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BizLogic {
	private static final Pattern HOLDER = Pattern.compile("('?)\\{@([^}]+)\\}\\1|\\[(\\w+)\\]");

	public Connection conn;
	public final Map<String,String> vars = new HashMap<String,String>();
	/** Each error: its id, then its arguments. */
	public List<String[]> errors = new ArrayList<String[]>();
	/** The table: a header of column names, then the rows; the first field is the row's kind (A, C, D). */
	public List<String[]> table = new ArrayList<String[]>();
	public String returned;
	protected String[] row;
	private int errBase;

	/** Runs the job; true when it ended without error. */
	public boolean exec() {
		errBase = errors.size();
		return run();
	}

	protected abstract boolean run();

	/** A step ends well when it answered true and recorded no error. */
	protected boolean ok(boolean answer) {
		return answer && errors.size() == errBase;
	}

	protected String var(String key) {
		return vars.get(key);
	}

	protected int vari(String key) {
		return toInt(var(key));
	}

	protected void set(String key, String value) {
		vars.put(key, value);
	}

	protected void set(String key, int value) {
		set(key, String.valueOf(value));
	}

	protected boolean isLine(String col) {
		return column(col) > 0;
	}

	protected String line(String col) {
		int idx = column(col);
		return idx > 0 && row != null && idx < row.length ? row[idx] : null;
	}

	protected int linei(String col) {
		return toInt(line(col));
	}

	protected void sql(String text) {
		List<String> params = new ArrayList<String>();
		Matcher m = HOLDER.matcher(text);
		StringBuffer buf = new StringBuffer();
		while(m.find()) {
			String value = m.group(2) != null ? orEmpty(var(m.group(2))) : line(m.group(3));
			params.add(m.group(2) == null && "".equals(value) ? null : value);
			m.appendReplacement(buf, "?");
		}
		m.appendTail(buf);
		try(PreparedStatement ps = conn.prepareStatement(buf.toString())) {
			for(int i = 0; i < params.size(); i++) {
				ps.setString(i + 1, params.get(i));
			}
			if(!ps.execute()) {
				return;
			}
			try(ResultSet rs = ps.getResultSet()) {
				boolean found = rs.next();
				ResultSetMetaData meta = rs.getMetaData();
				for(int i = 1; i <= meta.getColumnCount(); i++) {
					set(meta.getColumnLabel(i), found ? rs.getString(i) : null);
				}
			}
		}
		catch(SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	protected int seq(String name) {
		try(PreparedStatement ps = conn.prepareStatement("select next value for " + name); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		}
		catch(SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs another job on this connection with the CON.* values and the given keys; its errors join these. */
	protected boolean call(String cls, String keys, String values) {
		BizLogic biz;
		try {
			biz = (BizLogic)Class.forName(cls).getDeclaredConstructor().newInstance();
		}
		catch(ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		biz.conn = conn;
		biz.errors = errors;
		for(Map.Entry<String,String> e : vars.entrySet()) {
			if(e.getKey().startsWith("CON.")) {
				biz.set(e.getKey(), e.getValue());
			}
		}
		String[] names = keys.split(",");
		String[] texts = values.split(",", -1);
		for(int i = 0; i < names.length; i++) {
			biz.set(names[i], text(texts[i], true));
		}
		return biz.exec();
	}

	protected void rtn(String value) {
		returned = value;
	}

	protected void error(int kind, String id, String[] args) {
		String[] err = new String[args.length + 1];
		err[0] = id;
		for(int i = 0; i < args.length; i++) {
			err[i + 1] = text(args[i], false);
		}
		errors.add(err);
	}

	/** Records an error for each empty key; true when none is empty. */
	protected boolean must(String keys) {
		boolean rtn = true;
		for(String key : keys.split(",")) {
			if(orEmpty(var(key)).length() == 0) {
				error(2, "MUST", new String[]{key});
				rtn = false;
			}
		}
		return rtn;
	}

	/** Replaces {@KEY} by the variable's text and, with cells, [COL] by the current row's cell. */
	private String text(String value, boolean cells) {
		Matcher m = HOLDER.matcher(value);
		StringBuffer buf = new StringBuffer();
		while(m.find()) {
			String rep = m.group(2) != null ? m.group(1) + orEmpty(var(m.group(2))) + m.group(1) : cells ? orEmpty(line(m.group(3))) : m.group();
			m.appendReplacement(buf, Matcher.quoteReplacement(rep));
		}
		m.appendTail(buf);
		return buf.toString();
	}

	private int column(String col) {
		return table.isEmpty() ? -1 : Arrays.asList(table.get(0)).indexOf(col);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	private static int toInt(String value) {
		return value == null || value.trim().length() == 0 ? 0 : Integer.parseInt(value.trim());
	}
}
