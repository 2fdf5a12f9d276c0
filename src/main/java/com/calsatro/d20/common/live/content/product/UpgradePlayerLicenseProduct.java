/*
 * Upgrades the first player license found on the user by reusing AddGuestSeatsProduct's
 * update-command format with a guest count of 2. It throws when the user holds no player license.
 * Its priority of 800 places it after both license products.
 */
package com.calsatro.d20.common.live.content.product;

import com.calsatro.d20.common.live.content.license.LicenseRecord;
import com.calsatro.d20.common.live.content.license.UserRecord;

public class UpgradePlayerLicenseProduct extends LiveCommandProduct {
	@Override
	public String declareCommand(UserRecord record) throws LiveProductCommandException {
		for(LicenseRecord license:record.getLicenses()){
			if(license.isPlayer()){
				//giving the Player license 2 Guest Seats upgrades it to Full
				return AddGuestSeatsProduct.updateCommand(record, license, 2);
			}
		}
		throw new LiveProductCommandException(record, "No Player License found to receive upgrade to Full.");
	}
	
	@Override
	protected int definePriority() {
		return 800;
	}
}
