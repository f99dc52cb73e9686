/*
 * Holds one set of recharge options as a Serializable bean: the recharge channel list, the
 * minimum, maximum and default amounts, and a status value. The getters and setters only read and
 * write the fields.
 */
package com.ixlero.sdk.services;

import com.ixlero.sdk.adapter.PPSQudao;

import java.io.Serializable;
import java.util.List;

/**
 * 充值信息集合
 * 
 */
public class PPSPayment implements Serializable {

    private static final long serialVersionUID = 5011484260851832823L;

    // 充值渠道
    private List<PPSQudao> channelList;

    /**
     * The defaults are 5 for the minimum, 99999 for the maximum and 0 for the default amount. They
     * stay in effect until a setter overrides them.
     */
    private int moenyMin = 5;

    private int moneyMax = 99999;

    private int moneyDefault = 0;

    private int statue;
    
    
    public List<PPSQudao> getChannelList() {
        return channelList;
    }

    public int getMoenyMin() {
        return moenyMin;
    }

    public int getMoneyDefault(){
    	return moneyDefault;
    }
    
    public int getMoneyMax() {
        return moneyMax;
    }

    public int getStatue() {
        return statue;
    }

    public void setChannelList(List<PPSQudao> channelList) {
        this.channelList = channelList;
    }

    public void setMoenyMin(int moenyMin) {
        this.moenyMin = moenyMin;
    }

    public void setMoneyDefault(int moneyDefault) {
		this.moneyDefault = moneyDefault;
	}

	public void setMoneyMax(int moneyMax) {
        this.moneyMax = moneyMax;
    }

    public void setStatue(int statue) {
        this.statue = statue;
    }
}
