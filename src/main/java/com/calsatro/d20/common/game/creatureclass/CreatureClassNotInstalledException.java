/*
 * User-visible error naming a creature class that is not installed; accessClass throws it when the
 * name is not in the map.
 */
package com.calsatro.d20.common.game.creatureclass;

import com.sengent.common.control.exception.UserVisibleException;

public class CreatureClassNotInstalledException extends UserVisibleException {
	
	public CreatureClassNotInstalledException( String creatureClassName ) {
		super( "The Creature Class "+creatureClassName+" is not installed" );
	}

}
