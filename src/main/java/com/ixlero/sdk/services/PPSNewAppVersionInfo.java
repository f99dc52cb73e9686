/*
 * Public-field holder describing a newer app version and how the player is prompted to update.
 */
package com.ixlero.sdk.services;

/**
 * 新版本信息
 */
public class PPSNewAppVersionInfo {

	public String tip_title;

	public String tip_content;

	public String tip_url;

	public String game_version;

	public int force_update;

	public int status;

	public int version_times;
}
