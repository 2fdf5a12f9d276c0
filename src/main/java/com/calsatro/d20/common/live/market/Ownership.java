/*
 * Decides whether the current user owns a given product.
 */
package com.calsatro.d20.common.live.market;

import com.calsatro.d20server.communications.messages.ProductMetaData;

interface Ownership {
	
	public boolean isOwned(final ProductMetaData product);
	
}
