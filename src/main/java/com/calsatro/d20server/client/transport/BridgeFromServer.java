/*
 * Forwards the server's update callbacks to a handler that is set after construction. This lets
 * the transport config take the bridge before the GUI exists.
 */
package com.calsatro.d20server.client.transport;

import com.calsatro.d20server.communications.interfaces.UpdateHandler;
import com.calsatro.d20server.communications.messages.GoldPurchaseUpdate;
import com.calsatro.d20server.communications.messages.LicenseDetails;

public class BridgeFromServer implements UpdateHandler
	{
		/**
		 * Null until setUpdateHandler runs, and until then each forwarding call throws
		 * NullPointerException.
		 */
		UpdateHandler _handlerToBridge;


		public void setUpdateHandler(UpdateHandler handler)
			{
				_handlerToBridge = handler;
			}


		public void handleNewLicensePurchased(LicenseDetails newLicenseInfo)
			{
				_handlerToBridge.handleNewLicensePurchased(newLicenseInfo);
			}


		public void handleNewGoldPurchased(GoldPurchaseUpdate goldUpdate)
			{
				_handlerToBridge.handleNewGoldPurchased(goldUpdate);
			}
	}
