/*
 * Carries a gold purchase update, holding the amount bought and the resulting balance, as sent to
 * UpdateHandler.handleNewGoldPurchased.
 */
package com.calsatro.d20server.communications.messages;

import java.io.Serializable;

public class GoldPurchaseUpdate implements Serializable {

	private int _numPurchased;
	private int _newBalance;

	public GoldPurchaseUpdate(int numPurchased, int newBalance) {
		this._numPurchased=numPurchased;
		this._newBalance=newBalance;
	}
	
	public int getNumPurchased() {
		return this._numPurchased;
	}
	
	public int getNewBalance() {
		return this._newBalance;
	}
	
	@Override
	public String toString() {
		// For example, values 50 and 120 give "Purchased: 50 gold, new balance: 120 gold".
		return "Purchased: " + this._numPurchased + " gold, new balance: " + this._newBalance + " gold";
	}
	
}
