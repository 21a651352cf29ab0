/*
 * Servlet context listener that only prints banner lines when the application starts and stops.
 * The request field is never assigned or read in this class.
 */
package com.telmedor.ws.system;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServletRequest;

/**
 * 项目启动初始化信息
 */
public class ProjectInit implements ServletContextListener {

    HttpServletRequest request;

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        System.out.println("==========初始化信息进行销毁==========");
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
        System.out.println("==========系统初始化==========");
        System.out.println("==========..........==========");
    }
}
