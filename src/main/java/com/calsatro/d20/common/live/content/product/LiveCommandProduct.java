/*
 * Base for products fulfilled by a text command built from the user's record. The command may
 * throw when the record can't take it.
 */
package com.calsatro.d20.common.live.content.product;

import com.calsatro.d20.common.live.content.license.UserRecord;

public abstract class LiveCommandProduct extends LiveProduct{
	
	public abstract String declareCommand(UserRecord record) throws LiveProductCommandException;
}
