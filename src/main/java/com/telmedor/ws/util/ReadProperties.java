/*
 * Opens and parses config.properties from the web application's WEB-INF/classes directory on every
 * call, and returns the named value, or null when the key is absent.
 */
package com.telmedor.ws.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * 读取properties文件
 *
 */
public class ReadProperties {
	/**
	 * 读取properties文件
	 * @param name 属性名
	 * @param request 页面请求
	 * @return 属性值
	 * @throws IOException
	 */
	public String readPro(String name,HttpServletRequest request) throws IOException{
		String path = request.getSession().getServletContext().getRealPath("/WEB-INF/classes/config.properties");
		Properties prop = new Properties();
		try (InputStream fis = new FileInputStream(path)) {
			prop.load(fis);
		}
		return prop.getProperty(name);
	}
}
