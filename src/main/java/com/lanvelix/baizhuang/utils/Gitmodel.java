package com.lanvelix.baizhuang.utils;

/**
 * Reply of the verification code request (API.gitapi): result 0 means the code was sent, msg
 * carries the server's text otherwise.
 */
public class Gitmodel {
	private int result;
	private String msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
