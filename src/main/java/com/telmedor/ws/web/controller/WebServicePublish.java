/*
 * Standalone entry point that reads the endpoint address from the config bundle, builds
 * WebServiceApi through the Spring context so its dependencies are injected, and publishes it as a
 * JAX-WS endpoint.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.impl.WebServiceApi;
import com.telmedor.ws.base.ACConfig;

import java.util.ResourceBundle;

import javax.xml.ws.Endpoint;

/**
 * 发布一个webservice服务
 */
public class WebServicePublish {
    
    public static void main(String[] args) {
        //服务地址
        String address = ResourceBundle.getBundle("config").getString("webservice.address");
        //实例化一个webservice服务，其服务由程序的配置注入
        WebServiceApi api = new ACConfig().config("dataSource").getAutowireCapableBeanFactory().createBean(WebServiceApi.class);
        Endpoint.publish(address, api);
        System.out.println("发布webservice成功!");
    }
}
