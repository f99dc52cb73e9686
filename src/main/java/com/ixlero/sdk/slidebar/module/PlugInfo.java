/*
 * Describes one plugin module parsed from server JSON. getPlugInfoListFromJSONArray parses the
 * text, takes its "list" array and hands each element to getPlugInfoFromJSONObject, keeping only
 * non-null results. All seven String fields start as "" rather than null.
 */
package com.ixlero.sdk.slidebar.module;

import com.ixlero.sdk.slidebar.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlugInfo implements Serializable
{
	private static final long serialVersionUID = -6256460684296411234L;
	private String	MODULE_ID		= "";
	private String	MODULE_NAME 	= "";
	private String	MODULE_PATH 	= "";
	private String	MD5 			= "";
	private String	IS_PLUGIN 		= "";
	private String	PLUGIN_VERSION 	= "";
	private String	ICON_URL 		= "";

	public static PlugInfo getPlugInfoFromJSONObject(JSONObject o)
	{
		PlugInfo plugInfo = null;
		// The object's string form is what gets tested for emptiness; an instance is created and
		// filled only when that test passes.
		String str = "" + o;
		if (false == StringUtil.isEmpty(str))
		{
			plugInfo = new PlugInfo();
			try
			{
				// getString throws JSONException for a missing key, so if any of these six keys is
				// absent, the catch below drops the half-filled object and the method returns
				// null.
				plugInfo.MODULE_ID = (o.getString("MODULE_ID") == null) ? "" : o.getString("MODULE_ID");
				plugInfo.MODULE_NAME = (o.getString("MODULE_NAME") == null) ? "" : o.getString("MODULE_NAME");
				plugInfo.MODULE_PATH = (o.getString("MODULE_PATH") == null) ? "" : o.getString("MODULE_PATH");
				plugInfo.MD5 = (o.getString("MD5") == null) ? "" : o.getString("MD5");
				plugInfo.IS_PLUGIN = (o.getString("IS_PLUGIN") == null) ? "" : o.getString("IS_PLUGIN");
				plugInfo.PLUGIN_VERSION = (o.getString("PLUGIN_VERSION") == null) ? "" : o
						.getString("PLUGIN_VERSION");

				// ICON_URL is optional; a missing value keeps the default
				try
				{
					// The broad catch means a missing or unreadable ICON_URL never fails the whole
					// entry.
					plugInfo.ICON_URL = (o.getString("ICON_URL") == null) ? "" : o.getString("ICON_URL");
				}
				catch(Exception e)
				{
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
				plugInfo = null;
			}
		}
		return plugInfo;
	}

	
	/**
	 * Expects the text of a JSON object, not an array, and reads its "list" key; malformed text or
	 * a missing "list" ends in the catch and returns null.
	 */
	public static List<PlugInfo> getPlugInfoListFromJSONArray(String str)
	{
		try
		{
			JSONArray array;
			
			JSONObject o = new JSONObject(str);
			if(o!=null)
			{
				array = o.getJSONArray("list");
			} 
			else
			{
				return null;
			}
			
			if (false == StringUtil.isEmpty("" + array))
			{
				int leng = array.length();
				List<PlugInfo> list = new ArrayList<PlugInfo>();
				PlugInfo plugInfo = null;

				for (int i = 0; i < leng; i++)
				{
					// Example: a list of three objects where the second lacks MD5 yields a
					// two-element list, with the order kept.
					plugInfo = getPlugInfoFromJSONObject(array.optJSONObject(i));
					if (plugInfo != null)
					{
						list.add(plugInfo);
					}
				}
				return list;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public String getICON_URL()
	{
		return ICON_URL;
	}

	public String getIS_PLUGIN()
	{
		return IS_PLUGIN;
	}

	public String getMD5()
	{
		return MD5;
	}

	public String getMODULE_ID()
	{
		return MODULE_ID;
	}

	public String getMODULE_NAME()
	{
		return MODULE_NAME;
	}

	public String getMODULE_PATH()
	{
		return MODULE_PATH;
	}

	public String getPLUGIN_VERSION()
	{
		return PLUGIN_VERSION;
	}

	public void setICON_URL(String iCON_URL)
	{
		ICON_URL = iCON_URL;
	}

	public void setIS_PLUGIN(String iS_PLUGIN)
	{
		IS_PLUGIN = iS_PLUGIN;
	}

	public void setMD5(String mD5)
	{
		MD5 = mD5;
	}

	public void setMODULE_ID(String mODULE_ID)
	{
		MODULE_ID = mODULE_ID;
	}

	public void setMODULE_NAME(String mODULE_NAME)
	{
		MODULE_NAME = mODULE_NAME;
	}

	public void setMODULE_PATH(String mODULE_PATH)
	{
		MODULE_PATH = mODULE_PATH;
	}

	public void setPLUGIN_VERSION(String pLUGIN_VERSION)
	{
		PLUGIN_VERSION = pLUGIN_VERSION;
	}

}
