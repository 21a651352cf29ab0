/*
 * Holds one String value behind a getter and setter.
 */
package com.telmedor.ws.data.entity;

public class KfAccount {
	private String KfAccount;

	public String getKfAccount() {
		return KfAccount;
	}

	public void setKfAccount(String kfaccount) {
		// The bare name KfAccount means the field, not the class, because Java prefers a variable
		// when a simple name could mean either.
		KfAccount = kfaccount;
	} 
}
