/*
 * Holds one payment channel as plain string fields plus an optional list of child channels. The
 * comma-separated amount list in pay_money is read back by getMoney and searched by existMoney.
 * setType stores the type and also derives the icon name kept in qudao_pic. withChildren uses the
 * Cloneable support to make a copy with a different child list.
 */
package com.ixlero.sdk.adapter;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PPSQudao implements Serializable, Cloneable{

	private static final long serialVersionUID = 7000923559741444383L;

	
	/**
	 * Scans pay_money for an entry equal to money and stops at the first match. Traced with
	 * "10,abc,50" and money 50: 10 gives no match, "abc" throws NumberFormatException which is
	 * printed and skipped, then 50 matches and true is returned. Entries are not trimmed, so "10,
	 * 50" never matches 50. Null or empty pay_money returns false.
	 */
	public boolean existMoney(int money) {
		
		boolean exist = false;
		
		if (!TextUtils.isEmpty(pay_money)) {
			
			String[] monies = pay_money.split(",");
			
			for (String temp : monies) {
				
				try {
					int value = Integer.parseInt(temp);
					
					if (value == money)
						exist = true;
					else
						exist = false;
					
					if (exist)
						break;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		
		return exist;
	}
	
	
	// 子渠道
	private boolean dlink;
	/**
	 * Child channels; null until setChildrenQudao or withChildren supplies a list.
	 */
	private List<PPSQudao> childrenQudao;

	private String qudao_id;
	private String qudao_name;
	private String qudao_pic;
	private String pay_money;
	private String pay_rate;
	private String type;

	// 获取支付币种比例
	private String bank_code;// 渠道商
	private String bi_per_rmb;
	private String bi_name;
	private Map<String, String> moneyMap;// 自定义面值

	private String moneyName;

	private boolean isPost;

	public String getBank_code() {
		return bank_code;
	}

	public String getBi_name() {
		return bi_name;
	}

	public String getBi_per_rmb() {
		return bi_per_rmb;
	}

	public List<PPSQudao> getChildrenQudao() {
		return childrenQudao;
	}

	public boolean getDlink() {
		return dlink;
	}

	/**
	 * Same comma split as existMoney but without parsing or trimming; pay_money must be set before
	 * this is called.
	 */
	public String[] getMoney() {
		return pay_money.split(",");
	}
	

	public Map<String, String> getMoneyMap() {
		return moneyMap;
	}

	public String getMoneyName() {
		return moneyName;
	}

	public String getPay_money() {
		return pay_money;
	}

	public String getPay_rate() {
		return pay_rate;
	}

	public String getQudao_id() {
		return qudao_id;
	}

	public String getQudao_name() {
		return qudao_name;
	}

	public String getQudao_pic() {
		return qudao_pic;
	}

	public String getType() {
		return type;
	}

	public boolean isPost() {
		return isPost;
	}

	public void setBank_code(String bank_code) {
		this.bank_code = bank_code;
	}

	public void setBi_name(String bi_name) {
		this.bi_name = bi_name;
	}

	public void setBi_per_rmb(String bi_per_rmb) {
		this.bi_per_rmb = bi_per_rmb;
	}

	public void setChildrenQudao(List<PPSQudao> childrenQudao) {
		this.childrenQudao = childrenQudao;
	}

	// 同一渠道，只带这次可选的子渠道；服务器下发的渠道本身不变
	public PPSQudao withChildren(List<PPSQudao> childrenQudao) {
		try {
			// Object.clone makes a shallow copy, so the copy shares every other field, moneyMap
			// included, with this object, and only the copy's childrenQudao differs. The class
			// implements Cloneable, so the catch is there only to satisfy the checked exception.
			PPSQudao copy = (PPSQudao) clone();
			copy.childrenQudao = childrenQudao;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setDlink(boolean dlink) {
		this.dlink = dlink;
	}
	
	public void setMoneyMap(Map<String, String> moneyMap) {
		this.moneyMap = moneyMap;
	}

	public void setMoneyName(String moneyName) {
		this.moneyName = moneyName;
	}

	public void setPay_money(String pay_money) {
		this.pay_money = pay_money;
	}

	public void setPay_rate(String pay_rate) {
		this.pay_rate = pay_rate;
	}

	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}

	public void setQudao_id(String qudao_id) {
		this.qudao_id = qudao_id;
	}

	public void setQudao_name(String qudao_name) {
		this.qudao_name = qudao_name;
	}

	public void setQudao_pic(String qudao_pic) {
		this.qudao_pic = qudao_pic;
	}

	// 设置通道的图片
	public void setType(String type) {
		this.type = type;
		// Later checks override earlier ones, and any type not listed, null included, falls back
		// to "ppsgame_payment"; e.g. "UPMP" yields "ppsgame_yinlian". Because this overwrites
		// qudao_pic, a setQudao_pic meant to stick must come after setType.
		String drawable = "MO9".equals(type) ? "ppsgame_mo9" : "ppsgame_payment";
		drawable = "UPMP".equals(type) ? "ppsgame_yinlian" : drawable;
		drawable = "TENPAYWAP".equals(type) ? "ppsgame_caifutong" : drawable;
		drawable = "ALIPAYWAP".equals(type) ? "ppsgame_alipay_wap" : drawable;
		drawable = "ALIPAYSECURE".equals(type) ? "ppsgame_alipay" : drawable;
		setQudao_pic(drawable);
	}
}
