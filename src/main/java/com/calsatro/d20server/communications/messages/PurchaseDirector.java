/*
 * Tells a client how a purchase proceeds: either licence data is returned directly or a purchase
 * URL is given, and directToPaypal records which one.
 */
package com.calsatro.d20server.communications.messages;

import java.io.Serializable;

public final class PurchaseDirector implements Serializable {

	private boolean _directToPaypal;
	private Object _contents;

	public PurchaseDirector(LicenseData licenseData) {
		_directToPaypal = false;
		_contents = licenseData;
	}

	public PurchaseDirector(String urlStr) {
		_directToPaypal = true;
		_contents = urlStr;
	}

	public boolean directToPaypal() {
		return _directToPaypal;
	}

	/**
	 * Call this only when directToPaypal() is false, otherwise the cast throws ClassCastException;
	 * getPurchaseURL needs the opposite.
	 */
	public LicenseData getLicenseData() {
		return (LicenseData) _contents;
	}

	public String getPurchaseURL() {
		return (String) _contents;
	}
}
