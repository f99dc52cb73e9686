package com.ixlero.sdk.services;

public class PPSExitInfo {

	/**
	* 游戏Id
	*/
	private String gameId;	
	
	/**
	* 图片地址
	*/
	private String pic;	
	
	/**
	* 跳转网址按钮名称
	*/
	private String btnTxt;
	
	private int status;

	private String picUrl;

	private String btnUrl;
	
	
	/**
	* 获取游戏Id
	* @return
	*/
	public String getGameId() {
	    return gameId;
	}
	
	/**
	* 获取图片地址
	* @return
	*/
	public String getPic() {
	    return pic;
	}
	
	
	/**
	* 获取跳转网址按钮名称
	* @return
	*/
	public String getBtnTxt() {
	    return btnTxt;
	}
	
	
	/**
	* 设置游戏Id
	* @param gameId
	*/
	public void setGameId(String gameId) {
	    this.gameId = gameId;
	}
	
	/**
	* setPic
	* @param pic pic
	*/
	public void setPic(String pic) {
	    this.pic = pic;
	}
	
	/**
	* 设置跳转网址按钮名称
	* @param btnTxt
	*/
	public void setBtnTxt(String btnTxt) {
	    this.btnTxt = btnTxt;
	}

	/**
	* get method
	* @return status
	*/
	public int getStatus() {
	    return status;
	}

	/**
	* set method
	* @param status
	*/
	public void setStatus(int status) {
	    this.status = status;
	}

	/**
	* get method
	*
	* @return picUrl picUrl
	*/
	public String getPicUrl() {
	    return picUrl;
	}

	/**
	* set method
	*
	* @param picUrl
	*/
	public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;		    
	}

	/**
	* get method
	* @return btnUrl btnUrl
	*/
	public String getBtnUrl() {
	    return btnUrl;
	}

	/**
	* set method
	*
	* @param btnUrl
	*/
	public void setBtnUrl(String btnUrl) {
	    this.btnUrl = btnUrl;
	}
	
}
