/*
 * Intercepts MyBatis statement preparation and turns any SELECT carrying a PagingView into a
 * counted, paged SQL Server query. intercept finds the view through findPage and strips a trailing
 * ORDER BY. It counts the remaining rows on the same connection with the same bound parameters and
 * stores the total. Then it rewrites the SQL with OFFSET and FETCH NEXT before preparation goes
 * on. Other statements pass through unchanged.
 */
package com.telmedor.ws.base;

import com.telmedor.ws.util.PagingView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;

/**
 * 分页拦截器：参数中带有PagingView（Map或@Param中名为page，或Example的pagingView）的查询，
 * 先统计总行数写入rowCount，再按pageNow、pageSize分页（SQL Server的OFFSET ... FETCH NEXT）
 */
@Intercepts({ @Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class }) })
public class PageInterceptor implements Interceptor {

	// 语句末尾的ORDER BY（其后不再有括号）
	private static final Pattern ORDER_BY = Pattern.compile("(?is)\\border\\s+by\\s+[^()]*(\\([^()]*\\)[^()]*)*$");

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		StatementHandler handler = (StatementHandler) invocation.getTarget();
		BoundSql boundSql = handler.getBoundSql();
		PagingView page = findPage(boundSql.getParameterObject());
		MetaObject meta = SystemMetaObject.forObject(handler);
		// The handler is a routing wrapper, so the mapped statement and the bound SQL are reached
		// through its delegate field.
		MappedStatement ms = (MappedStatement) meta.getValue("delegate.mappedStatement");
		if (page == null || ms.getSqlCommandType() != SqlCommandType.SELECT) {
			return invocation.proceed();
		}
		String sql = boundSql.getSql().trim();
		// Trailing semicolons are removed because the SQL is about to be nested in a subquery and
		// followed by more clauses.
		while (sql.endsWith(";")) {
			sql = sql.substring(0, sql.length() - 1).trim();
		}
		// SQL Server rejects ORDER BY inside a derived table without TOP or OFFSET, so it is split
		// off: SELECT a FROM t ORDER BY a DESC gives body SELECT a FROM t and orderBy ORDER BY a
		// DESC.
		Matcher m = ORDER_BY.matcher(sql);
		String body = sql;
		String orderBy = null;
		if (m.find()) {
			body = sql.substring(0, m.start());
			orderBy = m.group();
		}
		// 总行数
		Connection connection = (Connection) invocation.getArgs()[0];
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM (" + body + ") page_count_")) {
			// Binding uses the original BoundSql, so the placeholders left in body line up with
			// the same parameters as the paged query.
			new DefaultParameterHandler(ms, boundSql.getParameterObject(), boundSql).setParameters(ps);
			try (ResultSet rs = ps.executeQuery()) {
				page.setRowCount(rs.next() ? rs.getLong(1) : 0);
			}
		}
		// A sort set on the PagingView replaces the statement's own; name desc becomes ORDER BY
		// name desc, while text already starting with order is used as is.
		if (page.getOrderBy() != null && !page.getOrderBy().trim().isEmpty()) {
			orderBy = page.getOrderBy().trim();
			if (!orderBy.toLowerCase().startsWith("order ")) {
				orderBy = "ORDER BY " + orderBy;
			}
		} else if (orderBy == null) {
			// OFFSET ... FETCH requires an ORDER BY, so a constant sort is added when none is
			// available.
			orderBy = "ORDER BY (SELECT NULL)";
		}
		// Pages count from 1 and the product is computed in long: pageNow 3 with pageSize 20 skips
		// 40 rows and fetches the next 20.
		long offset = (long) (page.getPageNow() - 1) * page.getPageSize();
		meta.setValue("delegate.boundSql.sql", body + " " + orderBy + " OFFSET " + offset + " ROWS FETCH NEXT "
				+ page.getPageSize() + " ROWS ONLY");
		return invocation.proceed();
	}

	private PagingView findPage(Object param) {
		// Lookup order is the parameter itself, then a Map entry named page, then any other
		// PagingView value in a Map such as a multi-argument param map, then a pagingView property
		// on an object such as an Example; the first hit wins.
		if (param instanceof PagingView) {
			return (PagingView) param;
		}
		if (param instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) param;
			if (map.containsKey("page") && map.get("page") instanceof PagingView) {
				return (PagingView) map.get("page");
			}
			for (Object value : map.values()) {
				if (value instanceof PagingView) {
					return (PagingView) value;
				}
			}
			return null;
		}
		if (param != null) {
			MetaObject meta = SystemMetaObject.forObject(param);
			if (meta.hasGetter("pagingView") && meta.getValue("pagingView") instanceof PagingView) {
				return (PagingView) meta.getValue("pagingView");
			}
		}
		return null;
	}

	@Override
	public Object plugin(Object target) {
		// Only StatementHandler instances are wrapped, matching the single prepare signature
		// declared above.
		return target instanceof StatementHandler ? org.apache.ibatis.plugin.Plugin.wrap(target, this) : target;
	}

	@Override
	public void setProperties(Properties properties) {
	}
}
