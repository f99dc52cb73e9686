/*
 * Parses a JSON string whose nested upgrade object carries an upgrade flag, version, URL, MD5 and
 * extra JSON text, and holds these in a bean with plain getters and setters.
 */
package com.ixlero.sdk.slidebar.util;

import org.json.JSONObject;

public class Upgrade {
	private boolean IS_UPGRADE= false;
	private int VERSION     = -1;
	private String URL      ="";
	private String JSON     ="";
	private String MD5  ="";
	/**
	 * Returns null for blank input, invalid JSON or a missing upgrade object, because
	 * getJSONObject throws into the catch. Absent keys get the opt defaults false, 0 and "", so
	 * VERSION becomes 0, not -1.
	 */
	public static Upgrade getUpgradeFromJson(String result) {
		Upgrade update = null;
		if (!StringUtil.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				 obj = obj.getJSONObject("upgrade");
				 if (obj!=null) {
					 update=new Upgrade();
					 update.setIS_UPGRADE(obj.optBoolean("IS_UPGRADE"));
					 update.setVERSION(obj.optInt("VERSION"));
					 update.setURL(obj.optString("URL"));
					 update.setMD5(obj.optString("MD5"));
					 update.setJSON(obj.optString("JSON"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return update;
	}
	public boolean getIS_UPGRADE() {
		return IS_UPGRADE;
	}

	public String getJSON() {
		return JSON;
	}

	public String getMD5() {
		return MD5;
	}

	public String getURL() {
		return URL;
	}

	public int getVERSION() {
		return VERSION;
	}

	public void setIS_UPGRADE(boolean iS_UPGRADE) {
		IS_UPGRADE = iS_UPGRADE;
	}

	public void setJSON(String jSON) {
		JSON = jSON;
	}

	public void setMD5(String mD5) {
		MD5 = mD5;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public void setVERSION(int vERSION) {
		VERSION = vERSION;
	}

}
