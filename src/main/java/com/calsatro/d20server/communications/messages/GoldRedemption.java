/*
 * Carries the result of redeeming a gold voucher: the gold redeemed and the new balance.
 */
package com.calsatro.d20server.communications.messages;

import java.io.Serializable;

public class GoldRedemption implements Serializable {
	
	private int _numRedeemed;
	private int _newBalance;
	
	public GoldRedemption(int numRedeemed, int newBalance){
		this._numRedeemed=numRedeemed;
		this._newBalance=newBalance;
	}
	
	public int getNumGoldRedeemed(){
		return this._numRedeemed;
	}
	
	public int getNewBalance(){
		return this._newBalance;
	}

}
