/*
 * Adds a player license to the user with a fixed command, for example "al 42 Player". Its priority
 * of 900 places it after the full license.
 */
package com.calsatro.d20.common.live.content.product;

import com.calsatro.d20.common.live.content.license.UserRecord;

public class PlayerLicenseProduct extends LiveCommandProduct {

	@Override
	public String declareCommand(UserRecord record) {
		return "al "+record.getUserID()+" Player";
	}
	
	@Override
	protected int definePriority() {
		return 900;
	}
}
