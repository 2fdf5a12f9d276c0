/*
 * Fulfils a marketplace product by gifting the content named by a specifier string to the user
 * through the creator services. Every failure, from a blank specifier to a service error, is
 * rethrown as a LiveProductCommandException. Its priority of 5 puts it last among the product
 * types here.
 */
package com.calsatro.d20.common.live.content.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.live.content.license.UserRecord;
import com.calsatro.d20server.communications.exceptions.PurchaseException;
import com.calsatro.d20server.communications.interfaces.DLCCreatorServices;

import org.apache.logging.log4j.Logger;

public class MarketplaceContentProduct extends LiveCreatorProduct {
	private static final Logger lg = LoggingManager.getLogger(MarketplaceContentProduct.class);
	
	@Deprecated()
	public MarketplaceContentProduct() {
		// Starts with an empty specifier, which fulfill rejects until setSpecifier supplies one.
		this("");
	}
	
	public MarketplaceContentProduct(String specifier){
		_specifier = specifier;
	}
	
	@Override
	public void fulfill(DLCCreatorServices creatorServices, UserRecord forUser) throws LiveProductCommandException {
		// Blank or whitespace-only specifiers are rejected before any service call is made.
		if(_specifier.trim().isEmpty()) throw new LiveProductCommandException(forUser, "No specifier to fulfill");
		
		//now we give it to them
		try {
			// The cast narrows the user ID to the int that giftProductToUser takes.
			creatorServices.giftProductToUser((int) forUser.getUserID(), _specifier);
		} catch (PurchaseException pe) {
			throw new LiveProductCommandException(forUser, pe.getMessage());
		} catch (Exception e) {
			String msg = "Failed to gift: "+_specifier+" to: "+forUser;
			lg.error(msg, e);
			throw new LiveProductCommandException(forUser, msg);
		}
	}
	

	protected int definePriority() {
		return 5;
	}

	private String _specifier;

	public String getSpecifier() {
		return _specifier;
	}

	public void setSpecifier(String specifier) {
		_specifier = specifier;
	}

	@Override
	protected boolean equalsHelper(LiveProduct p2) {
		// Two marketplace products are equal only when their specifier text matches exactly,
		// including case and surrounding spaces.
		return _specifier.equals(((MarketplaceContentProduct)p2)._specifier);
	}
	
	@Override
	public String toString() {
		return super.toString()+'('+_specifier+')';
	}
	
}
