/*
 * Stand-in for SQL Server and Microsoft's JDBC driver, for running and testing without a SQL Server:
 * an H2 in-memory database in MODE=MSSQLServer behind this thin driver. The URL keeps SQL Server's
 * shape, jdbc:standin:sqlserver://host;DatabaseName=NAME; so that NAME.dbo.Table resolves. On the
 * first connection to NAME it creates schema dbo, registers the T-SQL functions and the database's
 * procedures (TSql, Procedures), then runs db/schema.sql, adds the balance triggers (Balances) and runs
 * db/data.sql and db/areas.sql from the classpath. Every
 * statement passes through TSql.rewrite, so the program's T-SQL runs unchanged. With ;DataFile=FOLDER;
 * in the URL the database lives in a file NAME in that folder instead, shared by every program that names it (the web
 * program and the SOAP program), and the scripts run only while it holds no tables.
 */
package com.telmedor.ws.stub.db;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

public class StandInDriver implements Driver {

	static final String PREFIX = "jdbc:standin:sqlserver:";
	private static final Pattern DATABASE_NAME = Pattern.compile("(?i);\\s*DatabaseName\\s*=\\s*([^;]+)");
	private static final Pattern DATA_FILE = Pattern.compile("(?i);\\s*DataFile\\s*=\\s*([^;]+)");
	// H2 keywords that T-SQL takes as plain names (columns such as Year, Month, Value)
	private static final String NON_KEYWORDS = "YEAR,MONTH,DAY,HOUR,MINUTE,SECOND,VALUE,ROW,ROWNUM,INTERVAL,LIMIT,MINUS,QUALIFY,"
			+ "REGEXP,WINDOW,GROUPS,RANGE,ARRAY,LEADING,TRAILING,BOTH,NATURAL,SYMMETRIC,ASYMMETRIC,UNKNOWN,UESCAPE,LOCALTIME,"
			+ "LOCALTIMESTAMP,CURRENT_CATALOG,CURRENT_PATH,CURRENT_ROLE,CURRENT_SCHEMA";
	private static final Set<String> started = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Matcher m = DATABASE_NAME.matcher(url);
		String name = m.find() ? m.group(1).trim() : "master";
		Matcher file = DATA_FILE.matcher(url);
		String h2 = (file.find() ? "jdbc:h2:file:" + file.group(1).trim() + "/" + name + ";AUTO_SERVER=TRUE" : "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1")
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=" + NON_KEYWORDS;
		Connection target = new org.h2.Driver().connect(h2, new Properties());
		synchronized (started) {
			if (started.add(name)) {
				try {
					start(target);
				} catch (SQLException e) {
					started.remove(name);
					target.close();
					throw e;
				}
			}
		}
		try (Statement s = target.createStatement()) {
			s.execute("SET SCHEMA dbo");
		}
		return (Connection) wrap(Connection.class, target);
	}

	private static void start(Connection c) throws SQLException {
		try (Statement s = c.createStatement()) {
			s.execute("CREATE SCHEMA IF NOT EXISTS dbo");
			s.execute("SET SCHEMA dbo");
			TSql.register(s);
			Procedures.register(s);
			try (java.sql.ResultSet r = s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'dbo'")) {
				if (r.next() && r.getInt(1) > 0) {
					return;
				}
			}
		}
		runScript(c, "db/schema.sql");
		try (Statement s = c.createStatement()) {
			Balances.create(s);
		}
		runScript(c, "db/data.sql");
		runScript(c, "db/areas.sql");
	}

	private static void runScript(Connection c, String resource) throws SQLException {
		java.io.InputStream in = StandInDriver.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			return;
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			RunScript.execute(c, reader);
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
	}

	/** Proxies a connection or statement so that every SQL text is rewritten before H2 sees it. */
	static Object wrap(final Class<?> type, final Object target) {
		return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] { type },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						String name = method.getName();
						if (target instanceof Connection && name.equals("prepareCall")) {
							return Call.prepare((Connection) proxy, (Connection) target, (String) args[0]);
						}
						if (args != null && args.length > 0 && args[0] instanceof String
								&& (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch"))) {
							args[0] = TSql.rewrite((String) args[0]);
						}
						try {
							Object result = method.invoke(target, args);
							if (name.equals("createStatement")) {
								return wrap(Statement.class, result);
							}
							if (name.equals("prepareStatement")) {
								return wrap(java.sql.PreparedStatement.class, result);
							}
							return result;
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
