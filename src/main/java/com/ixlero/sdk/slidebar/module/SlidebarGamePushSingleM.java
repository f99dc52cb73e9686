/*
 * Models one pushed game message and parses a batch of them from a server response. The list
 * parser reads the response-level status and last_updated, then builds one object per element of
 * "list" through the single-entry parser, which copies both values into each result. isRead and
 * isNeedOpen never come from JSON; they stay 0 and false until a caller sets them.
 */
package com.ixlero.sdk.slidebar.module;

import com.ixlero.sdk.slidebar.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidebarGamePushSingleM implements Serializable
{
	private static final long serialVersionUID = 2839635421573381041L;
	/**
	 * Response-level code from the top-level "status" key, read by getStatus; it is distinct from
	 * STATUS, the entry's own "STATUS" string, which getSTATUS returns.
	 */
	private int status;
	private String last_updated;
	private String GAME_ID = "";
	/**
	 * Filled from the JSON key "ID", not "MESSAGE_ID".
	 */
	private String MESSAGE_ID = "";
	private String TITLE = "";
	private String PUBLISH_TIME = "";
	private String OPEN_TYPE = "";
	private String ICON_URL = "";
	private String CLICK_URL = "";
	private String CONTENT = "";
	private String STATUS = "";
	private String GAME_FLAG = "";
	private String GAME_DOWNLOAD = "";
	private String FREQUENCY = "";
	/**
	 * Read state kept as an int, 0 by default; neither parser changes it.
	 */
	private int isRead = 0;
	/**
	 * 是否需要自动弹出
	 */
	private boolean isNeedOpen = false;

	/**
	 * status and last_updated are set before parsing, but a failure drops the whole object: if any
	 * of the twelve keys is missing, getString throws and the method returns null. Unlike
	 * PlugInfo, ICON_URL is required here.
	 */
	public static SlidebarGamePushSingleM getSlidebarGamePushSingleMFromJSONObject(JSONObject o,int status,String last_updated)
	{
		SlidebarGamePushSingleM gamePushSingleM = new SlidebarGamePushSingleM();
		gamePushSingleM.setStatus(status);
		gamePushSingleM.setLast_updated(last_updated);
		try
		{
			gamePushSingleM.GAME_ID = (o.getString("GAME_ID") == null) ? "" : o.getString("GAME_ID");
			gamePushSingleM.MESSAGE_ID = (o.getString("ID") == null) ? "" : o.getString("ID");
			gamePushSingleM.TITLE = (o.getString("TITLE") == null) ? "" : o.getString("TITLE");
			gamePushSingleM.PUBLISH_TIME = (o.getString("PUBLISH_TIME") == null) ? "" : o
					.getString("PUBLISH_TIME");
			gamePushSingleM.OPEN_TYPE = (o.getString("OPEN_TYPE") == null) ? "" : o.getString("OPEN_TYPE");
			gamePushSingleM.ICON_URL = (o.getString("ICON_URL") == null) ? "" : o.getString("ICON_URL");
			gamePushSingleM.CLICK_URL = (o.getString("CLICK_URL") == null) ? "" : o.getString("CLICK_URL");
			gamePushSingleM.CONTENT = (o.getString("CONTENT") == null) ? "" : o.getString("CONTENT");
			gamePushSingleM.STATUS = (o.getString("STATUS") == null) ? "" : o.getString("STATUS");
			gamePushSingleM.GAME_FLAG = (o.getString("GAME_FLAG") == null) ? "" : o.getString("GAME_FLAG");
			gamePushSingleM.FREQUENCY = (o.getString("FREQUENCY") == null) ? "" : o.getString("FREQUENCY");
			gamePushSingleM.setGAME_DOWNLOAD((o.getString("GAME_DOWNLOAD") == null) ? "" : o.getString("GAME_DOWNLOAD"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			gamePushSingleM = null;
		}
		return gamePushSingleM;
	}	
	
	/**
	 * Returns null for a null or empty object, or when "status" is missing or cannot be read as an
	 * int, or "last_updated" or "list" is missing; otherwise it returns a list, possibly empty.
	 */
	public static List<SlidebarGamePushSingleM> getSlidebarGamePushSingleMListFromJSONObject(JSONObject o)
	{
		if(o == null || StringUtil.isEmpty(o.toString()))
		{
			return null;
		}
		
		JSONArray array = null; 
		try
		{
			int status = o.getInt("status");
			String last_updated = o.getString("last_updated");
			array = o.getJSONArray("list");
			
			if(array==null&&StringUtil.isEmpty(array.toString())){
				return null;
			}
			List<SlidebarGamePushSingleM> list = new ArrayList<SlidebarGamePushSingleM>();
			SlidebarGamePushSingleM message = null;
			int leng = array.length();
			// Prints the element count to standard output on every call.
			System.out.println("array.length()="+leng);
			for (int i = 0; i < leng; i++)
			{
				// Example: {"status":1,"last_updated":"t","list":[a,b]} with b lacking TITLE gives
				// one message, a, whose getStatus() is 1 and getLast_updated() is "t".
				message = getSlidebarGamePushSingleMFromJSONObject(array.optJSONObject(i),status,last_updated);
				if (message != null)
				{
					list.add(message);
				}
			}
			return list;
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}	
	
	public String getCLICK_URL()
	{
		return CLICK_URL;
	}

	public String getCONTENT()
	{
		return CONTENT;
	}
	
	public String getFREQUENCY()
	{
		return FREQUENCY;
	}

	public String getGAME_DOWNLOAD()
	{
		return GAME_DOWNLOAD;
	}
	
	public String getGAME_FLAG()
	{
		return GAME_FLAG;
	}

	public String getGAME_ID()
	{
		return GAME_ID;
	}

	public String getICON_URL()
	{
		return ICON_URL;
	}

	public int getIsRead()
	{
		return isRead;
	}
	
	public String getLast_updated()
	{
		return last_updated;
	}

	public String getMESSAGE_ID()
	{
		return MESSAGE_ID;
	}

	public String getOPEN_TYPE()
	{
		return OPEN_TYPE;
	}

	public String getPUBLISH_TIME()
	{
		return PUBLISH_TIME;
	}
	
	public String getSTATUS()
	{
		return STATUS;
	}

	public int getStatus()
	{
		return status;
	}
	
	public String getTITLE()
	{
		return TITLE;
	}

	public boolean isNeedOpen() {
		return isNeedOpen;
	}

	public void setCLICK_URL(String cLICK_URL)
	{
		CLICK_URL = cLICK_URL;
	}

	public void setCONTENT(String cONTENT)
	{
		CONTENT = cONTENT;
	}
	
	public void setFREQUENCY(String fREQUENCY)
	{
		FREQUENCY = fREQUENCY;
	}
	
	public void setGAME_DOWNLOAD(String gAME_DOWNLOAD) {
		GAME_DOWNLOAD = gAME_DOWNLOAD;
	}
	
	public void setGAME_FLAG(String gAME_FLAG)
	{
		GAME_FLAG = gAME_FLAG;
	}
	
	public void setGAME_ID(String gAME_ID)
	{
		GAME_ID = gAME_ID;
	}

	public void setICON_URL(String iCON_URL)
	{
		ICON_URL = iCON_URL;
	}
	
	public void setIsRead(int isRead)
	{
		this.isRead = isRead;
	}

	public void setLast_updated(String last_updated)
	{
		this.last_updated = last_updated;
	}

	public void setMESSAGE_ID(String mESSAGE_ID)
	{
		MESSAGE_ID = mESSAGE_ID;
	}
	
	public void setNeedOpen(boolean isNeedOpen)
	{
		this.isNeedOpen = isNeedOpen;
	}

	public void setOPEN_TYPE(String oPEN_TYPE)
	{
		OPEN_TYPE = oPEN_TYPE;
	}
	
	public void setPUBLISH_TIME(String pUBLISH_TIME)
	{
		PUBLISH_TIME = pUBLISH_TIME;
	}

	public void setSTATUS(String sTATUS)
	{
		STATUS = sTATUS;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setTITLE(String tITLE)
	{
		TITLE = tITLE;
	}
}
