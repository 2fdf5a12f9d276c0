/*
 * Builds a text command that raises the guest-seat count on one of the user's licenses by a
 * configured amount. The command is built only for the first license that is neither a trial nor a
 * player license. The static command format is also used by UpgradePlayerLicenseProduct. Its
 * priority of 10 puts it near the end of the sort order.
 */
package com.calsatro.d20.common.live.content.product;

import com.calsatro.d20.common.live.content.license.LicenseRecord;
import com.calsatro.d20.common.live.content.license.UserRecord;

public class AddGuestSeatsProduct extends LiveCommandProduct {

	@Deprecated()
	public AddGuestSeatsProduct() {
		// Starts with -1 seats until setGuestSeats supplies a value.
		this(-1);
	}
	
	public AddGuestSeatsProduct(int guestSeats){
		_guestSeats = guestSeats;
	}
	
	@Override
	public String declareCommand(UserRecord record) throws LiveProductCommandException {
		// Licenses are scanned in list order. For example, a license holding 4 guests with 3 seats
		// configured gives "ul <userID> <licenseID> 7".
		for(LicenseRecord license:record.getLicenses()){
			if(!license.isTrial() && !license.isPlayer()){
				int newNumGuests = license.getNumGuests() + _guestSeats;
				return updateCommand(record, license, newNumGuests);
			}
		}
		// Reached when the user has no licenses, or when every license is a trial or player
		// license.
		throw new LiveProductCommandException(record, "No Full License found to receive Guest Seats.");
	}

	public static String updateCommand( UserRecord record, LicenseRecord license, int newNumGuests ) {
		return "ul " + record.getUserID() + " " + license.getLicenseID() + " " + newNumGuests;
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
		return _guestSeats == ((AddGuestSeatsProduct)p2)._guestSeats;
	}
	
	@Override
	public String toString() {
		return super.toString()+"+"+_guestSeats;
	}

	@Override
	protected int definePriority() {
		return 10;
	}
}
