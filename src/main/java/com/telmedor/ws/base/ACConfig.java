package com.telmedor.ws.base;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ACConfig {

	public ApplicationContext config(String dataSource){
		ApplicationContext ac = new ClassPathXmlApplicationContext(new String[] { "spring.xml","spring-security.xml","spring-mybatis.xml"});
		MultipleDataSource.setDataSourceKey(dataSource); 
		return ac;
	}
	
}
