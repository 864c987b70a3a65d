/*
 * Holds one bulletin as a plain bean with an id, the bulletin's message id and its text, each set
 * and read without any checks.
 */
package com.solneren.android.models;

/**
 * The latest system bulletin, as stored by DaoSystemBulletin.
 */
public class SystemBulletin {
	private int id;
	private int msgID;
	private String msgContent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
}
