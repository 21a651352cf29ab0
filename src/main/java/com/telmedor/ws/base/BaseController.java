package com.telmedor.ws.base;

/**
 * 控制器的基类
 */
public class BaseController {
}
