/*
 * Part of the SQL Server stand-in (see StandInDriver): a CallableStatement for
 * {call [dbo.]name(?, ...)} that runs the procedure as Java (Procedures) on the H2 connection,
 * hands back its result rows and its OUT / INOUT parameters.
 */
package com.telmedor.ws.stub.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Call implements InvocationHandler {

	private static final Pattern CALL = Pattern.compile("(?is)\\s*\\{\\s*call\\s+(?:\\w+\\.)?(\\w+)\\s*(?:\\((.*)\\))?\\s*\\}\\s*");

	private final Connection proxy;
	private final Connection target;
	private final Method procedure;
	private final Object[] params;
	private ResultSet resultSet;
	private boolean wasNull;
	private boolean closed;

	private Call(Connection proxy, Connection target, Method procedure, int count) {
		this.proxy = proxy;
		this.target = target;
		this.procedure = procedure;
		this.params = new Object[count];
	}

	static CallableStatement prepare(Connection proxy, Connection target, String sql) throws SQLException {
		Matcher m = CALL.matcher(sql);
		if (!m.matches()) {
			throw new SQLException("Not a procedure call: " + sql);
		}
		Method procedure = null;
		for (Method method : Procedures.class.getMethods()) {
			if (method.getName().equalsIgnoreCase(m.group(1)) && method.getParameterTypes().length == 2
					&& method.getParameterTypes()[1] == Object[].class) {
				procedure = method;
			}
		}
		if (procedure == null) {
			throw new SQLException("Could not find stored procedure '" + m.group(1) + "'.");
		}
		String args = m.group(2) == null ? "" : m.group(2);
		// The parameter count is the number of '?' marks, so literal arguments written into the
		// call text are never passed on, unlike a real driver.
		int count = args.length() - args.replace("?", "").length();
		return (CallableStatement) Proxy.newProxyInstance(Call.class.getClassLoader(),
				new Class<?>[] { CallableStatement.class }, new Call(proxy, target, procedure, count));
	}

	@Override
	public Object invoke(Object self, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		switch (name) {
		case "execute":
		case "executeQuery":
		case "executeUpdate":
			try {
				resultSet = (ResultSet) procedure.invoke(null, target, params);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			// executeUpdate returns 0 whatever the procedure changed, where JDBC returns the
			// affected row count.
			return name.equals("execute") ? Boolean.valueOf(resultSet != null)
					: name.equals("executeQuery") ? resultSet : Integer.valueOf(0);
		case "getResultSet":
			ResultSet rs = resultSet;
			resultSet = null;
			return rs;
		case "getMoreResults":
			// Only one result is kept, so there is never a next one, while a SQL Server procedure
			// may return several result sets.
			return Boolean.FALSE;
		case "getUpdateCount":
			return Integer.valueOf(-1);
		case "getConnection":
			return proxy;
		// Registration is ignored: any parameter can be read back without the registerOutParameter
		// call that JDBC requires before execution.
		case "registerOutParameter":
		case "setQueryTimeout":
		case "setFetchSize":
		case "setEscapeProcessing":
		case "clearWarnings":
			return null;
		case "clearParameters":
			java.util.Arrays.fill(params, null);
			return null;
		case "getWarnings":
			return null;
		case "close":
			// Only a flag is set; later calls still work, where JDBC throws SQLException on a
			// closed statement.
			closed = true;
			return null;
		case "isClosed":
			return Boolean.valueOf(closed);
		case "wasNull":
			return Boolean.valueOf(wasNull);
		case "hashCode":
			return Integer.valueOf(System.identityHashCode(self));
		case "equals":
			return Boolean.valueOf(self == args[0]);
		case "toString":
			return "{call " + procedure.getName() + "}";
		default:
		}
		if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
			params[(Integer) args[0] - 1] = name.equals("setNull") ? null : args[1];
			return null;
		}
		if (name.startsWith("get") && args != null && args.length == 1 && args[0] instanceof Integer) {
			Object value = params[(Integer) args[0] - 1];
			wasNull = value == null;
			return convert(value, method.getReturnType());
		}
		throw new SQLFeatureNotSupportedException(name);
	}

	private static Object convert(Object value, Class<?> type) {
		if (type == Object.class) {
			return value;
		}
		if (type == String.class) {
			return value == null ? null : value.toString();
		}
		if (type == BigDecimal.class) {
			return value == null ? null : new BigDecimal(value.toString());
		}
		Number number = value == null ? Integer.valueOf(0) : value instanceof Number ? (Number) value : new BigDecimal(value.toString());
		if (type == int.class) {
			return number.intValue();
		}
		if (type == long.class) {
			return number.longValue();
		}
		if (type == short.class) {
			return number.shortValue();
		}
		if (type == byte.class) {
			return number.byteValue();
		}
		if (type == double.class) {
			return number.doubleValue();
		}
		if (type == float.class) {
			return number.floatValue();
		}
		if (type == boolean.class) {
			return number.intValue() != 0;
		}
		// Getters of other types, such as getTimestamp, hand back the stored object unconverted.
		return value;
	}
}
