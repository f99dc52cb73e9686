/*
 * Plain holder for a game id, auth cookie, user id, user name and phone number, filled either
 * through the five-argument constructor or through the setters.
 */
package com.ixlero.sdk.slidebar.data;

public class PPSGameappInfo {

	private String strUserName;
	private String strPhoneNum;
	private String strGameID;
	private String strUid;
	private String authcookie;

	public PPSGameappInfo() {
		super();
	}

	public PPSGameappInfo(String strGameID, String authcookie, String strUid, String strUserName, String strPhoneNum) {
		this.strGameID = strGameID;
		this.authcookie = authcookie;
		this.strUid = strUid;
		this.strUserName = strUserName;
		this.strPhoneNum = strPhoneNum;
	}

	public String getAuthcookie() {
		return authcookie;
	}

	public String getGameID() {
		return strGameID;
	}

	public String getPhoneNum() {
		return strPhoneNum;
	}

	public String getUid() {
		return strUid;
	}

	public String getUserName() {
		return strUserName;
	}

	/**
	 * The setters have package access, so only classes in this package can change a value after
	 * construction, while the getters are public.
	 */
	void setAuthcookie(String authcookie) {
		this.authcookie = authcookie;
	}

	void setGameID(String strGameID) {
		this.strGameID = strGameID;
	}

	void setPhoneNum(String strPhoneNum) {
		this.strPhoneNum = strPhoneNum;
	}

	void setUid(String strUid) {
		this.strUid = strUid;
	}

	void setUserName(String strUserName) {
		this.strUserName = strUserName;
	}

}
