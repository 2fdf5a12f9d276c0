/*
 * Adds the DM and typed views of the server stub to the live connection provider. Each peek method
 * casts the same stub from the current transport to the interface it needs, so that stub must
 * implement all four. A failing transport surfaces as LiveConnectionException. Hints are passed to
 * the DM, and subclasses decide what follows a finished download.
 */
package com.calsatro.d20.dm.dlc;

import com.calsatro.d20.common.live.LiveConnectionException;
import com.calsatro.d20.common.live.LiveConnectionProvider;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20server.communications.interfaces.CatalogServices;
import com.calsatro.d20server.communications.interfaces.DLCCreatorServices;
import com.calsatro.d20server.communications.interfaces.GoldServices;
import com.calsatro.d20server.communications.interfaces.UserHomeServices;
import com.calsatro.d20server.communications.messages.ProductMetaData;

import java.awt.Component;

/**
 * The game-master app's own link to the online server, for the Marketplace, gold, downloads and
 * the creator tools. One server stub serves every service, reached through the live link.
 */
public abstract class GMLive extends LiveConnectionProvider {
	private final DM _dm;

	protected GMLive(DM dm) {
		_dm = dm;
	}

	public final DM peekDM() {
		return _dm;
	}

	/**
	 * The stub is fetched from the transport on every call and is never stored in this class.
	 */
	public final CatalogServices peekCatalog() throws LiveConnectionException {
		return (CatalogServices) accessTransport().accessServerStub();
	}

	public final GoldServices peekGold() throws LiveConnectionException {
		return (GoldServices) accessTransport().accessServerStub();
	}

	public final DLCCreatorServices peekCreator() throws LiveConnectionException {
		return (DLCCreatorServices) accessTransport().accessServerStub();
	}

	public final UserHomeServices peekUserHome() throws LiveConnectionException {
		return (UserHomeServices) accessTransport().accessServerStub();
	}

	@Override
	public void triggerHint(String key, Component anchor) {
		_dm.triggerHint(key, anchor);
	}

	/**
	 * A product has been downloaded to this computer.
	 */
	public abstract void recognizeProductDownloaded(ProductMetaData product);
}
