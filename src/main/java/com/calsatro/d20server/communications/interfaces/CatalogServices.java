/*
 * Declares the remote catalog calls for the user's DLC key, published product metadata, owned
 * product IDs, buying a product and preparing, checking and finishing downloads. Products are
 * named by an int ID throughout. Every method declares TransportException, and the
 * download-related calls also declare PurchaseException and FileSpecifierException.
 */
package com.calsatro.d20server.communications.interfaces;

import com.calsatro.d20server.communications.exceptions.FileSpecifierException;
import com.calsatro.d20server.communications.exceptions.InsufficientGoldException;
import com.calsatro.d20server.communications.exceptions.PurchaseException;
import com.calsatro.d20server.communications.exceptions.UnknownProductException;
import com.calsatro.d20server.communications.messages.DLCDownloadData;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.transport2.common.exceptions.TransportException;

import java.util.List;
import java.util.Map;

public interface CatalogServices {
	public enum DLCDownloadResult {
		FAILURE, CANCEL, SUCCESS;
	}

	String getUsersDLCKey() throws TransportException;

	Map<Integer, ProductMetaData> getAllPublishedProducts() throws TransportException;

	List<Integer> getOwnedProductIDs() throws TransportException;

	void purchaseProduct(int productID) throws InsufficientGoldException, PurchaseException, UnknownProductException, TransportException;

	/**
	 * The returned DLCDownloadData holds the product ID, a URL, a whole-file MD5 and a list of
	 * segments.
	 */
	DLCDownloadData prepareProductForDownload(int productID) throws PurchaseException, FileSpecifierException, TransportException;

	/**
	 * Reports a segment check as a boolean, given a segment ID, a starting byte position and an
	 * MD5 string.
	 */
	boolean validatePartialSegment(int productID, int segmentID, long startPointInBytes, String md5) throws PurchaseException, FileSpecifierException, TransportException;

	/**
	 * Takes both a segment ID and a file MD5.
	 */
	void notifyOnDownloadComplete(int productID, int segID, String fileMD5) throws PurchaseException, FileSpecifierException, TransportException;
	
}
