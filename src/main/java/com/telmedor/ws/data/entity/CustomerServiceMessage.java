/*
 * Message type that extends BaseMessage with a TransInfo list of KfAccount entries, which is
 * stored and returned by reference.
 */
package com.telmedor.ws.data.entity;

import java.util.List;

public class CustomerServiceMessage extends BaseMessage {

	private List<KfAccount> TransInfo;

	public List<KfAccount> getTransInfo() {
		return TransInfo;
	}

	public void setTransInfo(List<KfAccount> transinfo) {
		TransInfo = transinfo;
	}
}
