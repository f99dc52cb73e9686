/*
 * Pair of role id and zone id, both set once by the constructor. The zone id is kept as a String
 * and is not checked to be numeric.
 */
package com.ixbevan.pay.login;

/**
 * 玩家游戏数据（角色、区服），由游戏在进入游戏后设置
 */
public class IXUserGameData {
	private String userRoleId;
	private String userZoneId;

	/**
	 * @param userRoleId 角色ID
	 * @param userZoneId 区服ID，数字
	 */
	public IXUserGameData(String userRoleId, String userZoneId) {
		this.userRoleId = userRoleId;
		this.userZoneId = userZoneId;
	}

	public String getUserRoleId() {
		return userRoleId;
	}

	public String getUserZoneId() {
		return userZoneId;
	}
}
