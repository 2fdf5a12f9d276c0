/*
 * Holds a product's metadata, its license holder and its download time. When read back from the
 * XML file, it is rebuilt through the no-argument constructor and then filled by the setters.
 */
package com.calsatro.d20.dm.dlc;

import com.calsatro.d20server.communications.messages.ProductMetaData;

/**
 * Written as XML beside a downloaded product's encrypted file, so the downloads list can show the
 * product without asking the server. The license holder is the account whose content key opens
 * the file.
 */
public final class DownloadedProductInfo {
	private ProductMetaData _product;
	private String _licenseHolder;
	/**
	 * Milliseconds since the epoch, taken from System.currentTimeMillis when built for a new
	 * download; it stays 0 until set when read back.
	 */
	private long _downloaded;

	/**
	 * Leaves every field unset (null, null, 0) for the XML reader to fill through the setters.
	 */
	@Deprecated
	public DownloadedProductInfo() {
	}

	public DownloadedProductInfo(ProductMetaData product, String licenseHolder) {
		_product = product;
		_licenseHolder = licenseHolder;
		_downloaded = System.currentTimeMillis();
	}

	public ProductMetaData getProduct() {
		return _product;
	}

	public String getLicenseHolder() {
		return _licenseHolder;
	}

	public long getDownloaded() {
		return _downloaded;
	}

	/**
	 * The setters make the fields bean properties, which is what the XML file holds.
	 */
	@Deprecated
	public void setProduct(ProductMetaData product) {
		_product = product;
	}

	@Deprecated
	public void setLicenseHolder(String licenseHolder) {
		_licenseHolder = licenseHolder;
	}

	@Deprecated
	public void setDownloaded(long downloaded) {
		_downloaded = downloaded;
	}
}
