/*
 * read builds a product from its encrypted file and the XML info file beside it. read returns null
 * rather than throwing, so callers can just skip products that are absent or broken. The info and
 * thumbnail files are found from the encrypted file's path through MarketplaceContentLibrary.
 * Products order by name, ignoring case.
 */
package com.calsatro.d20.dm.dlc;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.MarketplaceContentLibrary;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20server.communications.messages.ProductMetaData;

import java.io.File;

import org.apache.logging.log4j.Logger;

/**
 * A product downloaded to this computer: its encrypted file and the info written beside it.
 */
public final class DownloadedProduct implements Comparable<DownloadedProduct> {
	private static final Logger lg = LoggingManager.getLogger(DownloadedProduct.class);

	private final File _encryptedFile;
	private final DownloadedProductInfo _info;

	private DownloadedProduct(File encryptedFile, DownloadedProductInfo info) {
		_encryptedFile = encryptedFile;
		_info = info;
	}

	/**
	 * The server's id of a product, or null while it has none (0 or less).
	 */
	public static Integer peekID(int id) {
		// An id of 0 or -1 gives null; 17 gives 17.
		return (id > 0) ? Integer.valueOf(id) : null;
	}

	/**
	 * Reads the info beside the encrypted file; null when either is missing or unreadable.
	 */
	public static DownloadedProduct read(File encryptedFile) {
		final File infoFile = MarketplaceContentLibrary.defineInfoFile(encryptedFile);
		// Both files must exist; an info file without the encrypted file, or the reverse, gives
		// null.
		if (!encryptedFile.isFile() || !infoFile.isFile())
			return null;
		try {
			// Any failure to parse the XML or cast it to the info type is logged and gives null.
			return new DownloadedProduct(encryptedFile, (DownloadedProductInfo) XML.fromXML(infoFile));
		} catch (Exception e) {
			lg.warn("Failed to read product info: " + infoFile, e);
			return null;
		}
	}

	public File getEncryptedFile() {
		return _encryptedFile;
	}

	public File getThumbnailFile() {
		return MarketplaceContentLibrary.defineThumbnailFile(_encryptedFile);
	}

	public ProductMetaData getProduct() {
		return _info.getProduct();
	}

	public DownloadedProductInfo getInfo() {
		return _info;
	}

	@Override
	public int compareTo(DownloadedProduct other) {
		// Case is ignored, so "apple" sorts before "Banana".
		return getProduct().getName().compareToIgnoreCase(other.getProduct().getName());
	}

	@Override
	public String toString() {
		return getProduct().getName();
	}
}
