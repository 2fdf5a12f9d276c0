/*
 * Base for products fulfilled by calling the creator services directly for a user, not by
 * returning a command. Failures surface as LiveProductCommandException.
 */
package com.calsatro.d20.common.live.content.product;

import com.calsatro.d20.common.live.content.license.UserRecord;
import com.calsatro.d20server.communications.interfaces.DLCCreatorServices;

public abstract class LiveCreatorProduct extends LiveProduct{
	
	public abstract void fulfill(DLCCreatorServices creatorServices, UserRecord forUser) throws LiveProductCommandException;
}
