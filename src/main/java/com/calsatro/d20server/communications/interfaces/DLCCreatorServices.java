/*
 * Declares the calls a DLC creator uses to manage products. These cover listing company members
 * and associated companies, gifting products to users, uploading and validating product files,
 * reading and updating product metadata, fetching a master file and working with PaizoProduct
 * records. Products are addressed by int ID in some calls and by name in others. Every method
 * except getProductMasterFile declares TransportException.
 */
package com.calsatro.d20server.communications.interfaces;

import com.calsatro.d20server.communications.exceptions.DigestMismatchException;
import com.calsatro.d20server.communications.exceptions.FileSpecifierException;
import com.calsatro.d20server.communications.exceptions.PermissionException;
import com.calsatro.d20server.communications.exceptions.ProductExistsException;
import com.calsatro.d20server.communications.exceptions.UnknownCompanyException;
import com.calsatro.d20server.communications.exceptions.UnknownProductException;
import com.calsatro.d20server.communications.messages.CompanyDetails;
import com.calsatro.d20server.communications.messages.DLCContentUploadKey;
import com.calsatro.d20server.communications.messages.DLCDownloadData;
import com.calsatro.d20server.communications.messages.PaizoProduct;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.d20server.communications.messages.UserDetails;
import com.calsatro.transport2.common.exceptions.TransportException;

import java.util.List;

public interface DLCCreatorServices {

	List<UserDetails> getUsersAssociatedWithCompany(int idCompany) throws UnknownCompanyException, PermissionException, TransportException;

	/**
	 * Gifts by product ID to a single user, while giftToExactUsernames below works from a product
	 * name and a list of names.
	 */
	void giftProductToUser(int productID, String username) throws TransportException;

	List<String> giftToExactUsernames(String productName, List<String> usernamesEncoded) throws TransportException;

	List<CompanyDetails> getAssociatedCompanies() throws TransportException;

	/**
	 * The returned DLCContentUploadKey carries the product ID, the URL to upload to, and a flag
	 * for content that already exists.
	 */
	DLCContentUploadKey requestDLCFileUpload(ProductMetaData product, boolean overwrite) throws ProductExistsException, FileSpecifierException, TransportException;

	/**
	 * Checks an uploaded file by product name and an MD5 string. A digest mismatch may surface
	 * either as DigestMismatchException or as a false result.
	 */
	boolean validateDLCFileUpload(String productName, String md5) throws UnknownProductException, DigestMismatchException, FileSpecifierException, TransportException;

	List<ProductMetaData> getAllProductInfo() throws TransportException;

	ProductMetaData getProductInfo(String productName) throws UnknownProductException, FileSpecifierException, TransportException;

	void updateProductInfo(ProductMetaData product) throws UnknownProductException, FileSpecifierException, TransportException;

	/**
	 * Unlike the other methods, it declares no TransportException.
	 */
	DLCDownloadData getProductMasterFile(String productName) throws UnknownProductException, FileSpecifierException;

	/**
	 * Takes a company ID alongside the user ID.
	 */
	List<ProductMetaData> getProductsOwnedByUser(int userID, int companyID) throws TransportException;

	List<PaizoProduct> getAllPaizoProducts() throws TransportException;

	/**
	 * Takes a boxed Integer, so a null ID is allowed by the signature.
	 */
	PaizoProduct getPaizoProductByProductId(Integer dlcProductId) throws TransportException;

	PaizoProduct createPaizoProduct(PaizoProduct paizoProduct) throws TransportException;

}
