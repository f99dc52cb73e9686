/*
 * Serializable value for one daily notification: the constructor sets the fields once and the
 * getters only read them. The constructor does not check that mark lies in 0-23.
 */
package com.android.shengame.ttsg.QPushAgent;

import java.io.Serializable;

/**
 * 一条定时推送：每天mark点整（0-23）以title、message发出通知
 */
public class NotificationModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int mark;
	private String titleStr;
	private String message;

	public NotificationModel(int mark, String titleStr, String message) {
		this.mark = mark;
		this.titleStr = titleStr;
		this.message = message;
	}

	public int getMark() {
		return mark;
	}

	public String getTitleStr() {
		return titleStr;
	}

	public String getMessage() {
		return message;
	}
}
