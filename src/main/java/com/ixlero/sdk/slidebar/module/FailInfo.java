/*
 * Plain holder for one failure report: five String fields, each public and also exposed through a
 * getter and setter.
 */
package com.ixlero.sdk.slidebar.module;

public class FailInfo {
	
	/**
	 * 手机品牌
	 */
	public String phone_type;
	
	/**
	 * The public fields and their setters write the same storage, so a change through either path
	 * shows in the getters.
	 */
	public String net_type;
	/**
	 * 错误类型
	 */
	public String off_type;
	
	/**
	 * 错误时间
	 */
	public String off_time;
	
	public String off_url;

	public String getNet_type() {
		return net_type;
	}

	public String getOff_time() {
		return off_time;
	}

	public String getOff_type() {
		return off_type;
	}

	public String getOff_url() {
		return off_url;
	}

	public String getPhone_type() {
		return phone_type;
	}

	public void setNet_type(String net_type) {
		this.net_type = net_type;
	}

	public void setOff_time(String off_time) {
		this.off_time = off_time;
	}

	public void setOff_type(String off_type) {
		this.off_type = off_type;
	}

	public void setOff_url(String off_url) {
		this.off_url = off_url;
	}
	
	public void setPhone_type(String phone_type) {
		this.phone_type = phone_type;
	}

}
