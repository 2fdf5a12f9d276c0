/*
 * Declares an add-license command for a full license that carries a guest-seat count. Its priority
 * of 1000 sorts it ahead of every other product type here.
 */
package com.calsatro.d20.common.live.content.product;

import com.calsatro.d20.common.live.content.license.UserRecord;

public class FullLicenseProduct extends LiveCommandProduct {

	@Deprecated()
	public FullLicenseProduct() {
		this(-1);
	}
	
	public FullLicenseProduct(int guestSeats){
		_guestSeats = guestSeats;
	}
	
	@Override
	public String declareCommand(UserRecord record) {
		// Needs no existing license. For example, user 42 with 3 seats gives "al 42 Full+3".
		return "al "+record.getUserID()+" Full+"+_guestSeats;
	}

	private int _guestSeats;

	public int getGuestSeats() {
		return _guestSeats;
	}

	public void setGuestSeats(int guestSeats) {
		_guestSeats = guestSeats;
	}

	@Override
	protected boolean equalsHelper(LiveProduct p2) {
		return _guestSeats == ((FullLicenseProduct)p2)._guestSeats;
	}
	
	@Override
	public String toString() {
		return super.toString()+"+"+_guestSeats;
	}

	@Override
	protected int definePriority() {
		return 1000;
	}
}
