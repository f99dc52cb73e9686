/*
 * Plain holder for one card entry: ten String fields, each with a getter and setter, and no
 * parsing or checks; GiftDetail keeps a list of these.
 */
package com.ixlero.sdk.slidebar.module;

public class Card {
	/**
	 * These fields are package-private, so classes in this package can read or set them without
	 * the accessors; all start as null.
	 */
	String CARD_ID;
	String CARD_NAME;
	String CARD_NUMBER;
	String FLAG;
	String IS_MOBILE_MSG;
	String REMAIN_NUM;
	String SHOW_CAPTCHA;
	String TOTAL_NUM;
	String TPL_CONTENTS;
	String USE_METHOD;

	public String getCARD_ID() {
		return CARD_ID;
	}

	public String getCARD_NAME() {
		return CARD_NAME;
	}

	public String getCARD_NUMBER() {
		return CARD_NUMBER;
	}

	public String getFLAG() {
		return FLAG;
	}

	public String getIS_MOBILE_MSG() {
		return IS_MOBILE_MSG;
	}

	public String getREMAIN_NUM() {
		return REMAIN_NUM;
	}

	public String getSHOW_CAPTCHA() {
		return SHOW_CAPTCHA;
	}

	public String getTOTAL_NUM() {
		return TOTAL_NUM;
	}

	public String getTPL_CONTENTS() {
		return TPL_CONTENTS;
	}

	public String getUSE_METHOD() {
		return USE_METHOD;
	}

	/**
	 * Each setter stores the value as given, null or empty included, with no trimming or
	 * conversion.
	 */
	public void setCARD_ID(String cARD_ID) {
		CARD_ID = cARD_ID;
	}

	public void setCARD_NAME(String cARD_NAME) {
		CARD_NAME = cARD_NAME;
	}

	public void setCARD_NUMBER(String cARD_NUMBER) {
		CARD_NUMBER = cARD_NUMBER;
	}

	public void setFLAG(String fLAG) {
		FLAG = fLAG;
	}

	public void setIS_MOBILE_MSG(String iS_MOBILE_MSG) {
		IS_MOBILE_MSG = iS_MOBILE_MSG;
	}

	public void setREMAIN_NUM(String rEMAIN_NUM) {
		REMAIN_NUM = rEMAIN_NUM;
	}

	public void setSHOW_CAPTCHA(String sHOW_CAPTCHA) {
		SHOW_CAPTCHA = sHOW_CAPTCHA;
	}

	public void setTOTAL_NUM(String tOTAL_NUM) {
		TOTAL_NUM = tOTAL_NUM;
	}

	public void setTPL_CONTENTS(String tPL_CONTENTS) {
		TPL_CONTENTS = tPL_CONTENTS;
	}

	public void setUSE_METHOD(String uSE_METHOD) {
		USE_METHOD = uSE_METHOD;
	}

}
