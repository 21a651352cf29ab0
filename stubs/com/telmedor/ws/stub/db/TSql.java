/*
 * Part of the SQL Server stand-in (see StandInDriver): rewrites the T-SQL forms that H2's MSSQLServer
 * mode does not parse into forms it does, and registers the T-SQL functions H2 lacks as Java.
 */
package com.telmedor.ws.stub.db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TSql {

	private static final Pattern NOLOCK = Pattern.compile("(?i)(\\s*\\bwith)?\\s*\\(\\s*nolock\\s*\\)");
	private static final Pattern DATEPART = Pattern.compile("(?i)\\bdatepart\\s*\\(\\s*([a-z]+)\\s*,");
	private static final Pattern CONVERT = Pattern.compile("(?i)\\bconvert\\s*\\(");
	private static final Pattern XML_PATH = Pattern.compile("(?i)\\s*for\\s+xml\\s+path\\s*\\(\\s*''\\s*\\)");
	private static final Pattern FROM = Pattern.compile("(?i)\\sfrom\\s");
	private static final Pattern ALIAS_FIRST = Pattern.compile("(?i)(\\bselect\\s+|,)\\s*(\\w+)\\s*=\\s*\\(");

	static void register(Statement s) throws SQLException {
		String cls = TSql.class.getName();
		s.execute("CREATE ALIAS IF NOT EXISTS CONVERT_STYLE FOR \"" + cls + ".convertStyle\"");
		s.execute("CREATE ALIAS IF NOT EXISTS DATEPART FOR \"" + cls + ".datePart\"");
		s.execute("CREATE ALIAS IF NOT EXISTS STUFF FOR \"" + cls + ".stuff\"");
		s.execute("CREATE ALIAS IF NOT EXISTS ISNUMERIC FOR \"" + cls + ".isNumeric\"");
	}

	private static final Pattern QUOTED_ALIAS = Pattern.compile("(?i)\\bas\\s+'([^']+)'");
	private static final Pattern SPACED_COMPARISON = Pattern.compile("([<>!])\\s+=");
	private static final Pattern ZERO_DATE = Pattern.compile("(?i)\\b(datediff\\s*\\(\\s*\\w+\\s*,)\\s*0\\s*,");
	private static final Pattern COUNT = Pattern.compile("(?i)\\bcount\\s*\\(");
	private static final Pattern SPACED_DATE = Pattern.compile("'(\\d{4}-\\d{1,2}-\\d{1,2})\\s{2,}(\\d{1,2}:\\d{2})");
	private static final Pattern DATEADD = Pattern.compile("(?i)\\bdateadd\\s*\\(");
	private static final Pattern ISNULL = Pattern.compile("(?i)\\bisnull\\s*\\(");
	private static final Pattern BIT_LITERAL = Pattern.compile("(?i)\\b(\\w*flag|is\\w+)\\s*(=|<>)\\s*'([01])'");
	// a string or quoted name stays as it is; #name outside them is a temp table
	private static final Pattern TEMP_NAME = Pattern.compile("('[^']*'|\"[^\"]*\")|(?<!\\w)#\\w+");
	// parentheses, strings and quoted names, and the words that start a statement (or end a select list)
	private static final Pattern STATEMENT = Pattern.compile("(?i)'[^']*'|\"[^\"]*\"|[()]|\\b(insert|update|delete|drop|select|from)\\b");
	private static final Pattern INTO_TEMP = Pattern.compile("(?i)\\s+into\\s+(\"#\\w+\")");
	private static final Pattern DERIVED_FULL_JOIN = Pattern.compile("(?i)\\)\\s*(\\w+)\\s+full\\s+(outer\\s+)?join\\s*\\(");
	private static final Pattern FULL_JOIN = Pattern.compile("(?i)\\s+full\\s+(outer\\s+)?join\\s*\\(");
	private static final Pattern JOIN_ON = Pattern.compile("(?i)\\s*(\\w+)\\s+on\\s+(\\w+)\\.(\\w+)\\s*=\\s*(\\w+)\\.(\\w+)");

	public static String rewrite(String sql) {
		if (sql == null) {
			return null;
		}
		sql = NOLOCK.matcher(sql).replaceAll(" ");
		sql = DATEPART.matcher(sql).replaceAll("DATEPART('$1',");
		sql = convert(sql);
		sql = countInt(sql);
		sql = dateAddBase(sql);
		sql = isNull(sql);
		sql = fullJoin(sql);
		// SQL Server compares a bit column with a quoted digit; H2 wants the number.
		sql = BIT_LITERAL.matcher(sql).replaceAll("$1$2$3");
		// SQL Server takes 0 as its base date, 1900-01-01.
		sql = ZERO_DATE.matcher(sql).replaceAll("$1 TIMESTAMP '1900-01-01 00:00:00',");
		// SQL Server takes a date literal with more than one space before its time; H2 wants one.
		sql = SPACED_DATE.matcher(sql).replaceAll("'$1 $2");
		// SQL Server reads "< =" as "<="; H2 does not.
		sql = SPACED_COMPARISON.matcher(sql).replaceAll("$1=");
		// SQL Server takes a quoted column alias (as 'Day1'); H2 wants it in double quotes.
		sql = QUOTED_ALIAS.matcher(sql).replaceAll("as \"$1\"");
		if (!sql.trim().regionMatches(true, 0, "update", 0, 6)) {
			sql = aliasFirst(sql);
		}
		return tempTables(xmlPath(sql));
	}

	/**
	 * A batch that uses SQL Server's temp tables (#name, each the connection's own): the names go in double
	 * quotes, the batch is split into its statements, and SELECT ... INTO #name becomes
	 * CREATE LOCAL TEMPORARY TABLE "#name" AS SELECT ..., which H2 also keeps per connection.
	 */
	private static String tempTables(String sql) {
		if (sql.indexOf('#') < 0) {
			return sql;
		}
		Matcher m = TEMP_NAME.matcher(sql);
		StringBuffer quoted = new StringBuffer();
		boolean found = false;
		while (m.find()) {
			found |= m.group(1) == null;
			m.appendReplacement(quoted, m.group(1) == null ? "\"$0\"" : "$0");
		}
		if (!found) {
			return sql;
		}
		m.appendTail(quoted);
		List<String> statements = new ArrayList<String>();
		int begin = 0;
		int depth = 0;
		boolean from = false;
		for (m = STATEMENT.matcher(quoted); m.find();) {
			String token = m.group().toLowerCase();
			String before = quoted.substring(begin, m.start()).trim().toLowerCase();
			depth += token.equals("(") ? 1 : token.equals(")") ? -1 : 0;
			if (depth > 0 || m.group(1) == null || before.isEmpty()) {
				continue;
			} else if (token.equals("from")) {
				from = true;
			} else if (!token.equals("select") || from && !before.matches("(?s).*\\b(union|all|except|intersect)")) {
				statements.add(quoted.substring(begin, m.start()).trim());
				begin = m.start();
				from = false;
			}
		}
		statements.add(quoted.substring(begin).trim());
		for (int i = 0; i < statements.size(); i++) {
			Matcher into = INTO_TEMP.matcher(statements.get(i));
			if (statements.get(i).matches("(?is)(select|with)\\b.*") && into.find()) {
				statements.set(i, "CREATE LOCAL TEMPORARY TABLE " + into.group(1) + " TRANSACTIONAL AS "
						+ statements.get(i).substring(0, into.start()) + statements.get(i).substring(into.end()));
			}
		}
		return String.join(";\n", statements);
	}

	/**
	 * Derived tables joined by FULL JOIN on equal columns, (...) a FULL JOIN (...) b ON a.X = b.Y, which H2 does not
	 * parse, become the union of their join keys left-joined to each:
	 * (SELECT X FROM (...) a UNION SELECT Y FROM (...) b) full_keys LEFT JOIN (...) a ON a.X = full_keys.X
	 * LEFT JOIN (...) b ON b.Y = full_keys.X. Each key gives one row, with the columns of the tables that hold it.
	 */
	private static String fullJoin(String sql) {
		Matcher m = DERIVED_FULL_JOIN.matcher(sql);
		int from = 0;
		while (m.find(from)) {
			from = m.end();
			int depth = 0;
			int open = -1;
			boolean quoted = false;
			for (int i = m.start(); i >= 0 && open < 0; i--) {
				char c = sql.charAt(i);
				if (c == '\'') {
					quoted = !quoted;
				} else if (!quoted && (c == ')' || c == '(')) {
					depth += c == ')' ? 1 : -1;
					open = depth == 0 ? i : -1;
				}
			}
			List<String> tables = new ArrayList<String>();
			List<String> aliases = new ArrayList<String>();
			List<String> columns = new ArrayList<String>();
			tables.add(sql.substring(open + 1, m.start()));
			aliases.add(m.group(1));
			columns.add(null);
			int begin = m.end();
			int end = -1;
			int close = open < 0 ? -1 : split(sql, begin, new ArrayList<String>());
			Matcher on = JOIN_ON.matcher(sql);
			while (close > 0 && on.region(close + 1, sql.length()).lookingAt()) {
				// on l.X = r.Y: r is the table just joined, l one joined before it
				int own = on.group(2).equalsIgnoreCase(on.group(1)) ? 2 : 4;
				int other = aliases.indexOf(on.group(6 - own));
				if (other < 0) {
					break;
				}
				columns.set(other, columns.get(other) == null ? on.group(7 - own) : columns.get(other));
				tables.add(sql.substring(begin, close));
				aliases.add(on.group(1));
				columns.add(on.group(own + 1));
				end = on.end();
				Matcher next = FULL_JOIN.matcher(sql).region(end, sql.length());
				begin = next.lookingAt() ? next.end() : -1;
				close = begin < 0 ? -1 : split(sql, begin, new ArrayList<String>());
			}
			if (columns.contains(null)) {
				continue;
			}
			StringBuilder keys = new StringBuilder();
			StringBuilder joins = new StringBuilder();
			for (int i = 0; i < tables.size(); i++) {
				keys.append(i == 0 ? "(SELECT " : " UNION SELECT ").append(columns.get(i)).append(" FROM (").append(tables.get(i)).append(") ").append(aliases.get(i));
				joins.append(" LEFT JOIN (").append(tables.get(i)).append(") ").append(aliases.get(i)).append(" ON ").append(aliases.get(i)).append('.')
						.append(columns.get(i)).append(" = full_keys.").append(columns.get(0));
			}
			sql = sql.substring(0, open) + keys + ") full_keys" + joins + sql.substring(end);
			from = open;
			m = DERIVED_FULL_JOIN.matcher(sql);
		}
		return sql;
	}

	/** DATEADD(part, n, N) with an integer date N counts from SQL Server's base date: N days after 1900-01-01. */
	private static String dateAddBase(String sql) {
		Matcher m = DATEADD.matcher(sql);
		int from = 0;
		while (m.find(from)) {
			List<String> args = new ArrayList<String>();
			int end = split(sql, m.end(), args);
			from = m.end();
			if (end > 0 && args.size() == 3 && args.get(2).trim().matches("-?\\d+")) {
				String date = java.time.LocalDate.of(1900, 1, 1).plusDays(Long.parseLong(args.get(2).trim())) + " 00:00:00";
				String call = sql.substring(m.start(), end - args.get(2).length()) + " TIMESTAMP '" + date + "')";
				sql = sql.substring(0, m.start()) + call + sql.substring(end + 1);
				m = DATEADD.matcher(sql);
			}
		}
		return sql;
	}

	/**
	 * ISNULL(x, number) keeps the type of x, as on SQL Server: the number goes in quotes, which H2 ranks
	 * below every other type, so that a text column stays text and a number column stays a number.
	 */
	private static String isNull(String sql) {
		Matcher m = ISNULL.matcher(sql);
		int from = 0;
		while (m.find(from)) {
			List<String> args = new ArrayList<String>();
			int end = split(sql, m.end(), args);
			from = m.end();
			if (end > 0 && args.size() == 2 && args.get(1).trim().matches("-?\\d+(\\.\\d+)?")) {
				sql = sql.substring(0, end - args.get(1).length()) + "'" + args.get(1).trim() + "'" + sql.substring(end);
				m = ISNULL.matcher(sql);
			}
		}
		return sql;
	}

	/** COUNT(x) becomes CAST(COUNT(x) AS INT): SQL Server's COUNT is an int, the code casts it to one. */
	private static String countInt(String sql) {
		Matcher m = COUNT.matcher(sql);
		int from = 0;
		while (m.find(from)) {
			int end = split(sql, m.end(), new ArrayList<String>());
			if (end < 0 || sql.substring(end + 1).trim().toLowerCase().startsWith("over")) {
				from = m.end();
				continue;
			}
			String cast = "CAST(" + sql.substring(m.start(), end + 1) + " AS INT)";
			sql = sql.substring(0, m.start()) + cast + sql.substring(end + 1);
			from = m.start() + cast.length();
			m = COUNT.matcher(sql);
		}
		return sql;
	}

	/** CONVERT(varchar(n), x, style) becomes CONVERT_STYLE('varchar(n)', x, style). */
	private static String convert(String sql) {
		Matcher m = CONVERT.matcher(sql);
		int from = 0;
		while (m.find(from)) {
			List<String> args = new ArrayList<String>();
			int end = split(sql, m.end(), args);
			if (end < 0 || args.size() != 3) {
				from = m.end();
				continue;
			}
			String call = "CONVERT_STYLE('" + args.get(0).trim() + "', " + convert(args.get(1)) + ", " + args.get(2).trim() + ")";
			from = m.start() + call.length();
			sql = sql.substring(0, m.start()) + call + sql.substring(end + 1);
			m = CONVERT.matcher(sql);
		}
		return sql;
	}

	/** A select item written name = (expression) becomes (expression) AS name. */
	private static String aliasFirst(String sql) {
		Matcher m = ALIAS_FIRST.matcher(sql);
		int from = 0;
		while (m.find(from)) {
			int close = split(sql, m.end(), new ArrayList<String>());
			if (close < 0) {
				break;
			}
			String item = sql.substring(m.end() - 1, close + 1) + " AS " + m.group(2);
			sql = sql.substring(0, m.end(1)) + item + sql.substring(close + 1);
			from = m.end(1) + item.length();
			m = ALIAS_FIRST.matcher(sql);
		}
		return sql;
	}

	/** Splits the arguments after an opening parenthesis at start; returns the index of the closing one. */
	private static int split(String sql, int start, List<String> args) {
		int depth = 0;
		boolean quoted = false;
		int begin = start;
		for (int i = start; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (quoted) {
				continue;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				if (depth == 0) {
					args.add(sql.substring(begin, i));
					return i;
				}
				depth--;
			} else if (c == ',' && depth == 0) {
				args.add(sql.substring(begin, i));
				begin = i + 1;
			}
		}
		return -1;
	}

	/** (SELECT list FROM ... FOR XML PATH('')) becomes (SELECT LISTAGG(list, '') FROM ...). */
	private static String xmlPath(String sql) {
		Matcher m = XML_PATH.matcher(sql);
		while (m.find()) {
			int depth = 0;
			int open = -1;
			for (int i = m.start() - 1; i >= 0 && open < 0; i--) {
				char c = sql.charAt(i);
				if (c == ')') {
					depth++;
				} else if (c == '(') {
					if (depth == 0) {
						open = i;
					}
					depth--;
				}
			}
			String inner = sql.substring(open + 1, m.start());
			Matcher select = Pattern.compile("(?i)^\\s*select\\s").matcher(inner);
			Matcher from = FROM.matcher(inner);
			if (open < 0 || !select.find() || !from.find()) {
				break;
			}
			inner = "SELECT LISTAGG(" + inner.substring(select.end(), from.start()) + ", '')" + inner.substring(from.start());
			sql = sql.substring(0, open + 1) + inner + sql.substring(m.end());
			m = XML_PATH.matcher(sql);
		}
		return sql;
	}

	/** The value arrives as text (H2 casts a datetime to 'yyyy-MM-dd hh:mm:ss.fff'); a datetime is formatted by style. */
	public static String convertStyle(String type, String text, int style) {
		if (text == null) {
			return null;
		}
		java.util.Date value = null;
		try {
			value = text.length() > 10 ? java.sql.Timestamp.valueOf(text) : java.sql.Date.valueOf(text);
		} catch (IllegalArgumentException e) {
			// not a datetime: the text stays as it is
		}
		if (value != null) {
			String pattern;
			switch (style) {
			case 108:
			case 8:
				pattern = "HH:mm:ss";
				break;
			case 112:
				pattern = "yyyyMMdd";
				break;
			case 23:
				pattern = "yyyy-MM-dd";
				break;
			case 20:
			case 120:
				pattern = "yyyy-MM-dd HH:mm:ss";
				break;
			case 111:
				pattern = "yyyy/MM/dd";
				break;
			default:
				pattern = "yyyy-MM-dd HH:mm:ss.SSS";
			}
			text = new SimpleDateFormat(pattern).format(value);
		}
		Matcher length = Pattern.compile("\\((\\d+)\\)").matcher(type);
		if (length.find() && text.length() > Integer.parseInt(length.group(1))) {
			text = text.substring(0, Integer.parseInt(length.group(1)));
		}
		return text;
	}

	public static Integer datePart(String part, java.sql.Timestamp value) {
		if (value == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(value);
		switch (part.toLowerCase()) {
		case "yy":
		case "yyyy":
		case "year":
			return c.get(Calendar.YEAR);
		case "q":
		case "qq":
		case "quarter":
			return c.get(Calendar.MONTH) / 3 + 1;
		case "m":
		case "mm":
		case "month":
			return c.get(Calendar.MONTH) + 1;
		case "dy":
		case "y":
		case "dayofyear":
			return c.get(Calendar.DAY_OF_YEAR);
		case "wk":
		case "ww":
		case "week":
			return c.get(Calendar.WEEK_OF_YEAR);
		case "dw":
		case "weekday":
			return c.get(Calendar.DAY_OF_WEEK);
		case "hh":
		case "hour":
			return c.get(Calendar.HOUR_OF_DAY);
		case "mi":
		case "n":
		case "minute":
			return c.get(Calendar.MINUTE);
		case "ss":
		case "s":
		case "second":
			return c.get(Calendar.SECOND);
		default:
			return c.get(Calendar.DAY_OF_MONTH);
		}
	}

	public static String stuff(String text, int start, int length, String insert) {
		if (text == null || start < 1 || start > text.length()) {
			return null;
		}
		int end = Math.min(text.length(), start - 1 + length);
		return text.substring(0, start - 1) + (insert == null ? "" : insert) + text.substring(end);
	}

	public static int isNumeric(String text) {
		if (text == null) {
			return 0;
		}
		try {
			new BigDecimal(text.trim());
			return 1;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
