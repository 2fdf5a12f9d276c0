/*
 * A callback interface for pushed updates: one method for a newly bought license and one for a
 * gold purchase.
 */
package com.calsatro.d20server.communications.interfaces;

import com.calsatro.d20server.communications.messages.GoldPurchaseUpdate;
import com.calsatro.d20server.communications.messages.LicenseDetails;
import com.calsatro.transport2.common.exceptions.TransportException;

public interface UpdateHandler {

	void handleNewLicensePurchased(LicenseDetails licenseDetails) throws TransportException;

	void handleNewGoldPurchased(GoldPurchaseUpdate goldPurchased) throws TransportException;

}
