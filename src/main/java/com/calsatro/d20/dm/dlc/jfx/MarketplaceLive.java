/*
 * Adapts the generic live connection for marketplace use. It reuses a connection listener supplied
 * by the caller instead of building one, and it assigns the DM's license holder as the user.
 * License purchases are rejected, and the DM's content is refreshed after a product downloads.
 */
package com.calsatro.d20.dm.dlc.jfx;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.dlc.GMLive;
import com.calsatro.d20server.communications.messages.LicenseDetails;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.transport2.client.ConnectionListener;
import com.calsatro.transport2.common.exceptions.TransportException;

@Deprecated
final class MarketplaceLive extends GMLive {

	MarketplaceLive(DM dm, ConnectionListener connectionListener) {
		super(dm);
		_connection = connectionListener;
		assignUser(dm.peekLicenseHolder());
	}

	private final ConnectionListener _connection;

	@Override
	public void handleNewLicensePurchased(LicenseDetails license) throws TransportException {
		throw new UnsupportedOperationException("license purchase not supported");
	}

	@Override
	protected ConnectionListener buildConnectionListener() {
		// Returns the listener given to the constructor, so no new one is created here.
		return _connection;
	}

	@Override
	public void recognizeProductDownloaded(ProductMetaData product) {
		peekDM().accessMyContent().refresh();
	}
}
