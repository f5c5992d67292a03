/*
 * Stand-in for the phone maker's SMS message class (com.samsung.util.SM), which only the phone
 * itself provides. It holds what SmsSender sets on it: the destination and the text.
 */
package com.samsung.util;

public class SM {
	private String destAddress;
	private String data;

	public void setDestAddress(String destAddress) {
		this.destAddress = destAddress;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDestAddress() {
		return destAddress;
	}

	public String getData() {
		return data;
	}
}
