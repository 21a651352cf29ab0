/*
 * Builds one shared Spring context from three classpath XML files on first use and returns it on
 * every call.
 */
package com.telmedor.ws.base;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ACConfig {

	private static ApplicationContext ac;

	public ApplicationContext config(String dataSource){
		synchronized (ACConfig.class) {
			if (ac == null) {
				ac = new ClassPathXmlApplicationContext(new String[] { "spring.xml","spring-security.xml","spring-mybatis.xml"});
			}
		}
		// This runs on every call, outside the lock, so the data source key is switched even when
		// the context already exists.
		MultipleDataSource.setDataSourceKey(dataSource); 
		return ac;
	}
	
}
