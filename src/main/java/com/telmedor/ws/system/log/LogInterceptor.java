package com.telmedor.ws.system.log;

/**
 * 日志类别：业务日志以本类的名称输出
 */
public class LogInterceptor {
}
