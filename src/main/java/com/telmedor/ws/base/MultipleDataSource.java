/*
 * Routes each connection request to a target data source chosen by a per-thread key, so callers
 * can switch databases around a unit of work.
 */
package com.telmedor.ws.base;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 多数据源切换：当前线程设置的key（dataSource / dataSource2）决定使用哪个数据源，未设置时用默认数据源
 */
public class MultipleDataSource extends AbstractRoutingDataSource {

	private static final ThreadLocal<String> dataSourceKey = new ThreadLocal<String>();

	/**
	 * The key stays on the thread until replaced; passing null returns to the default source.
	 */
	public static void setDataSourceKey(String dataSource) {
		dataSourceKey.set(dataSource);
	}

	@Override
	protected Object determineCurrentLookupKey() {
		return dataSourceKey.get();
	}
}
