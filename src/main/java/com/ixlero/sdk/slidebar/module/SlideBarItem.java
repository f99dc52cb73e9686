/*
 * Holds one sidebar button: id, name, icon, jump URL, APK name, usage code and activity name, set
 * through the seven-argument constructor or the setters.
 */
package com.ixlero.sdk.slidebar.module;

/**
 * 侧边栏按钮元素
 */
public class SlideBarItem
{
	/** 按钮ID */
	private String	strBtnID;
	/** 按钮名 */
	private String	strBtnName;
	/** Icon图标 */
	private String	strBtnIcon;

	/** 点击后跳转的Url */
	private String	strJumpUrl;

	/** 需要启动的Apk名 */
	private String	strApkName;

	/** 按钮用途 */
	private int		nBtnUsage;

	/** 需要启动的Activity名 */
	private String	strActivityName;

	/**
	 * Package-private, so only this package can make an empty item; its String fields then stay
	 * null and nBtnUsage stays 0.
	 */
	SlideBarItem()
	{
	}

	/**
	 * Six of the seven parameters are Strings, so passing them out of order still compiles but
	 * stores values in the wrong fields.
	 */
	public SlideBarItem(String strBtnID, String strBtnName, String strBtnIcon, String strJumpUrl, String strApkName, int nBtnUsage,
			String strActivityName)
	{
		this.strBtnID = strBtnID;
		this.strBtnName = strBtnName;
		this.strBtnIcon = strBtnIcon;
		this.strJumpUrl = strJumpUrl;
		this.strApkName = strApkName;
		this.nBtnUsage = nBtnUsage;
		this.strActivityName = strActivityName;
	}
	
	public String getActivityName()
	{
		return strActivityName;
	}	
	
	public String getApkName()
	{
		return strApkName;
	}

	public String getBtnID()
	{
		return strBtnID;
	}

	public String getBtnIcon()
	{
		return strBtnIcon;
	}

	public String getBtnName()
	{
		return strBtnName;
	}	

	/**
	 * Returned as stored; the class gives no meaning to particular usage values.
	 */
	public int getBtnUsage()
	{
		return nBtnUsage;
	}	

	public String getJumpUrl()
	{
		return strJumpUrl;
	}

	public void setActivityName(String strActivityName)
	{
		this.strActivityName = strActivityName;
	}

	public void setApkName(String strApkName)
	{
		this.strApkName = strApkName;
	}

	public void setBtnID(String strBtnID)
	{
		this.strBtnID = strBtnID;
	}

	public void setBtnIcon(String strBtnIcon)
	{
		this.strBtnIcon = strBtnIcon;
	}

	public void setBtnName(String strBtnName)
	{
		this.strBtnName = strBtnName;
	}

	public void setBtnUsage(int nBtnUsage)
	{
		this.nBtnUsage = nBtnUsage;
	}	

	public void setJumpUrl(String strJumpUrl)
	{
		this.strJumpUrl = strJumpUrl;
	}
}
