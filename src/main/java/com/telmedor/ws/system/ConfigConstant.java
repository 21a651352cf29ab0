/*
 * Servlet whose init loads every WConfig row into the static DEFWCONFIGS list. Other code can then
 * read it and applicationContext without going through Spring.
 */
package com.telmedor.ws.system;

import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.service.impl.WConfigService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/*
 * 配置参数类
 */

public class ConfigConstant extends HttpServlet {
	public static ApplicationContext applicationContext =null;
	public static String INTERFACEOUT_VIP = "WEESEE";
	public static String INTERFACEOUT_ORDER = "WEESEE";
	/*
	 * 默认参数数组
	 */
	public static List<WConfig> DEFWCONFIGS =new ArrayList<WConfig>();


	/** 初始化方法 **/
	@Override
	public void init() {
		// The context is built from the three XML files only when none exists yet. Each later init
		// reuses it but still reloads the config list.
		if(applicationContext==null){
			applicationContext =	new ClassPathXmlApplicationContext(new String[] { "spring.xml", "spring-security.xml", "spring-mybatis.xml" });
		}
		WConfigService wConfigService = (WConfigService) applicationContext.getBean("WConfigService");
		WConfigExample wConfigExample = new WConfigExample();
		// An empty criteria applies no filter, so all rows are selected.
		wConfigExample.createCriteria();
		DEFWCONFIGS =  wConfigService.selectByExample(wConfigExample);
	}
}
