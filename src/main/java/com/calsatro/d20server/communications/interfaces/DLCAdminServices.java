/*
 * Declares the administrative calls for publishing and deleting product info, finding users,
 * managing companies and their user associations, and setting or reading user roles. Users are
 * named by int IDs and companies by int IDs or a name. All methods declare TransportException.
 */
package com.calsatro.d20server.communications.interfaces;

import com.calsatro.d20server.communications.exceptions.FileSpecifierException;
import com.calsatro.d20server.communications.exceptions.NameCollisionException;
import com.calsatro.d20server.communications.exceptions.UnknownCompanyException;
import com.calsatro.d20server.communications.exceptions.UnknownProductException;
import com.calsatro.d20server.communications.messages.CompanyDetails;
import com.calsatro.d20server.communications.messages.UserDetails;
import com.calsatro.transport2.common.exceptions.TransportException;
import com.calsatro.userdb.communications.messages.CalsatroUserAuthorizations;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DLCAdminServices {

	/**
	 * With overwrite false, a product that is already published may be refused.
	 */
	void publishProductInfo(String productName, boolean overwrite) throws UnknownProductException, FileSpecifierException, TransportException;

	/**
	 * The andTheFile flag chooses whether the stored file is removed along with the product info.
	 */
	void deleteProductInfo(String productName, boolean andTheFile) throws UnknownProductException, FileSpecifierException, TransportException;

	List<UserDetails> matchUser(String likeUser) throws TransportException;

	/**
	 * Can report a name clash through NameCollisionException.
	 */
	CompanyDetails createOrUpdateCompany(int userID, String trimmedCompanyName) throws NameCollisionException, UnknownCompanyException, TransportException;

	List<CompanyDetails> getAllCompanies() throws TransportException;

	List<CompanyDetails> getCompaniesForUser(int userID) throws TransportException;

	/**
	 * Takes a Set, so any duplicate company IDs collapse before the call.
	 */
	void associateCompanies(int userID, Set<Integer> companyIDs) throws TransportException;

	void setDLCCreatorRole(int userID, boolean isDLCCreator) throws TransportException;

	/**
	 * Returns one entry per requested user ID, keyed by that ID.
	 */
	Map<Integer, CalsatroUserAuthorizations> fetchRolesForUsers(Set<Integer> userIDs) throws TransportException;

}
