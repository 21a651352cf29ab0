package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.impl.WebServiceApi;

import javax.xml.ws.Endpoint;

/**
 * 发布一个webservice服务
 */
public class WebServicePublish {
    
    public static void main(String[] args) {
        //服务地址
        String address = "http://192.168.0.190:8091/api/3zuapi";
        //实例化一个webservice服务
        Endpoint.publish(address, new WebServiceApi());
        System.out.println("发布webservice成功!");
    }
}
