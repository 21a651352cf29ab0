/*
 * A Tomcat WebSocket servlet that creates a new MyMessageInbound for each connection request. The
 * static copy-on-write list is shared by every servlet instance, so code that iterates it for a
 * broadcast sees a stable snapshot even while connections are added or removed.
 */
package com.telmedor.ws.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.websocket.StreamInbound;
import org.apache.catalina.websocket.WebSocketServlet;

/**
 * WebSocket 入口：每个连接由一个 MyMessageInbound 处理，已打开的连接保存在 socketList 中供广播
 */
public class SocketServlet extends WebSocketServlet {

	private static final long serialVersionUID = 1L;

	private static final List<MyMessageInbound> socketList = new CopyOnWriteArrayList<MyMessageInbound>();

	public static List<MyMessageInbound> getSocketList() {
		return socketList;
	}

	@Override
	protected StreamInbound createWebSocketInbound(String subProtocol, HttpServletRequest request) {
		return new MyMessageInbound();
	}
}
