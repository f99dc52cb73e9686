/*
 * Holds one game's details and its list of Card entries; the fields are public, and several
 * accessors use names that differ from the field they touch.
 */
package com.ixlero.sdk.slidebar.module;

import java.util.List;

public class GiftDetail {
	public String GAME_ICON;
	public String GAME_DESC_SHORT;
	public String bbs_id;
	public String GAME_NAME;
	public String GAME_ID;
	public String GAME_CLASS;
	public String GAME_FLAG;
	public String GAME_SIZE;

	public String game_download;
	public String game_hash;

	/**
	 * Reached through getCARD_LIST and setCARD_LIST; the setter stores the given list reference,
	 * so later changes to that list show through the getter.
	 */
	public List<Card> PACKS_LIST;

	public String getBbs_id() {
		return bbs_id;
	}

	public List<Card> getCARD_LIST() {
		return PACKS_LIST;
	}

	public String getGAME_FLAG() {
		return GAME_FLAG;
	}

	public String getGame_class() {
		return GAME_CLASS;
	}

	public String getGame_download() {
		return game_download;
	}

	public String getGame_hash() {
		return game_hash;
	}

	public String getGame_id() {
		return GAME_ID;
	}

	public String getGame_name() {
		return GAME_NAME;
	}

	public String getGame_short_desc() {
		return GAME_DESC_SHORT;
	}

	public String getGame_size() {
		return GAME_SIZE;
	}

	/**
	 * getPic_dir and setPic_dir read and write GAME_ICON, and getGame_short_desc pairs with
	 * GAME_DESC_SHORT, so renaming a field means keeping these pairs in step.
	 */
	public String getPic_dir() {
		return GAME_ICON;
	}

	public void setBbs_id(String bbs_id) {
		this.bbs_id = bbs_id;
	}

	public void setCARD_LIST(List<Card> cARD_LIST) {
		PACKS_LIST = cARD_LIST;
	}

	public void setGAME_FLAG(String gAME_FLAG) {
		GAME_FLAG = gAME_FLAG;
	}

	public void setGame_class(String game_class) {
		GAME_CLASS = game_class;
	}

	public void setGame_download(String game_download) {
		this.game_download = game_download;
	}

	public void setGame_hash(String game_hash) {
		this.game_hash = game_hash;
	}

	public void setGame_id(String game_id) {
		GAME_ID = game_id;
	}

	public void setGame_name(String game_name) {
		GAME_NAME = game_name;
	}

	public void setGame_short_desc(String game_short_desc) {
		GAME_DESC_SHORT = game_short_desc;
	}

	public void setGame_size(String game_size) {
		GAME_SIZE = game_size;
	}

	public void setPic_dir(String pic_dir) {
		GAME_ICON = pic_dir;
	}

}
