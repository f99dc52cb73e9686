/*
 * Holds the region switch; defaultCountry is a mutable static that getUserVerification reads when
 * choosing the login check URL.
 */
package com.ixlero.sdk.platform;

public class PPSPlatformConstans {

	/**
	 * 平台所在地区：大陆或台湾
	 */
	public enum Country {
		China, Taiwan
	}

	/**
	 * 当前地区，默认大陆
	 */
	public static Country defaultCountry = Country.China;
}
