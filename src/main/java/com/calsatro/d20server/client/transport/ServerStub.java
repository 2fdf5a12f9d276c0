/*
 * Client-side proxy that turns each call on the transport interfaces into a remote call. Each
 * method builds a RemoteStatement from a name string, which is identical to the Java method's own
 * name in every case here, and an Object array of boxed arguments. It hands the statement to the
 * inherited _invoker and casts the reply to the declared return type. The class keeps no state of
 * its own beyond the static logger, so everything shared between calls lives in the inherited
 * invoker. Every method handles failure the same way: an InvocationTargetException is logged and
 * rethrown as an UnexpectedTransportException.
 */
package com.calsatro.d20server.client.transport;

import com.calsatro.d20server.communications.exceptions.CouponAlreadyExchangedException;
import com.calsatro.d20server.communications.exceptions.CouponAlreadyHeldException;
import com.calsatro.d20server.communications.exceptions.DigestMismatchException;
import com.calsatro.d20server.communications.exceptions.FileSpecifierException;
import com.calsatro.d20server.communications.exceptions.IneligibleLicenseException;
import com.calsatro.d20server.communications.exceptions.InsufficientGoldException;
import com.calsatro.d20server.communications.exceptions.InvalidCouponCodeException;
import com.calsatro.d20server.communications.exceptions.InvalidLicenseException;
import com.calsatro.d20server.communications.exceptions.InvalidUpgradeOptionException;
import com.calsatro.d20server.communications.exceptions.LicenseGenerationException;
import com.calsatro.d20server.communications.exceptions.NameCollisionException;
import com.calsatro.d20server.communications.exceptions.NoValidCouponsFoundException;
import com.calsatro.d20server.communications.exceptions.PermissionException;
import com.calsatro.d20server.communications.exceptions.ProductExistsException;
import com.calsatro.d20server.communications.exceptions.PurchaseException;
import com.calsatro.d20server.communications.exceptions.TrialAlreadyActiveException;
import com.calsatro.d20server.communications.exceptions.TrialExpiredException;
import com.calsatro.d20server.communications.exceptions.UnknownCompanyException;
import com.calsatro.d20server.communications.exceptions.UnknownProductException;
import com.calsatro.d20server.communications.messages.CmdContinuation;
import com.calsatro.d20server.communications.messages.CmdResponse;
import com.calsatro.d20server.communications.messages.CompanyDetails;
import com.calsatro.d20server.communications.messages.CouponDetails;
import com.calsatro.d20server.communications.messages.DLCContentUploadKey;
import com.calsatro.d20server.communications.messages.DLCDownloadData;
import com.calsatro.d20server.communications.messages.GoldRedemption;
import com.calsatro.d20server.communications.messages.LicenseData;
import com.calsatro.d20server.communications.messages.LicenseDetails;
import com.calsatro.d20server.communications.messages.PaizoProduct;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.d20server.communications.messages.PurchaseDirector;
import com.calsatro.d20server.communications.messages.PurchaseGold;
import com.calsatro.d20server.communications.messages.PurchaseOption;
import com.calsatro.d20server.communications.messages.UserDetails;
import com.calsatro.d20server.communications.transport.AdminTransport;
import com.calsatro.d20server.communications.transport.AnonymousTransport;
import com.calsatro.d20server.communications.transport.DLCAdminTransport;
import com.calsatro.d20server.communications.transport.DLCCreatorTransport;
import com.calsatro.d20server.communications.transport.Transport;
import com.calsatro.transport2.client.BaseServerStub;
import com.calsatro.transport2.common.RemoteStatement;
import com.calsatro.transport2.common.exceptions.AuthorizationException;
import com.calsatro.transport2.common.exceptions.TransportException;
import com.calsatro.transport2.common.exceptions.UnexpectedTransportException;
import com.calsatro.userdb.communications.messages.CalsatroUserAuthorizations;
import com.calsatro.userdb.communications.messages.CalsatroUserHomeUpdate;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance implements every role interface listed here, and the user-database stub it extends,
 * so a single connection object can be handed out as any of them. Holding it through a narrower
 * interface only limits which methods the compiler exposes to the caller; the object itself can
 * still issue every call below.
 */
public class ServerStub extends com.calsatro.userdb.client.transport.ServerStub
		implements
			BaseServerStub,
			AnonymousTransport,
			Transport,
			DLCCreatorTransport,
			DLCAdminTransport,
			AdminTransport {

	/**
	 * Static, so every stub instance writes through the same logger; each catch block below logs
	 * the full InvocationTargetException before wrapping it, so the remote cause is recorded even
	 * if a caller swallows the wrapper.
	 */
	private static final Log logger = LogFactory.getLog(ServerStub.class);

	@Override
	public String getAdminCommandDescriptions() throws TransportException {
		try {
			// Uses the two-argument overload with true, unlike most calls below, which use the
			// single-argument form; the reply is cast straight to String, so a null reply comes
			// back as null.
			return (String) this._invoker.invokeServerMethod(new RemoteStatement("getAdminCommandDescriptions", null), true);
		} catch (InvocationTargetException ite) {

			// Only InvocationTargetException is caught, here and in every method below; any other
			// exception thrown by the invoker, including checked ones named in a throws clause,
			// propagates to the caller unchanged and is not logged here.
			String err = "getAdminCommandDescriptions threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public CmdResponse invokeAdminCommand(String command) throws TransportException {
		try {

			// Uses the five-argument overload with 600000L and the flags true, false, false;
			// invokeAdminCommandCont passes exactly the same values, so keep the two in step if
			// the commands must behave alike.
			Object obj = this._invoker.invokeServerMethod(new RemoteStatement("invokeAdminCommand", new Object[]{command}), 600000L, true, false, false);
			// The reply may be a bare String or a CmdResponse, and a String is wrapped so callers
			// always see a CmdResponse. For example, a reply of "ok" becomes new
			// CmdResponse("ok"). A null reply fails the instanceof test and passes through the
			// cast, so the method returns null.
			if (obj instanceof String) {
				return new CmdResponse((String) obj);
			}
			return (CmdResponse) obj;
		} catch (InvocationTargetException ite) {

			String err = "invokeAdminCommand threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public CmdResponse invokeAdminCommandCont(String command, CmdContinuation continu) throws TransportException {
		try {
			// Sends the original command together with the continuation object, in that order.
			// Unlike invokeAdminCommand, there is no String check here, so a String reply would
			// throw ClassCastException rather than being wrapped.
			return (CmdResponse) this._invoker.invokeServerMethod(new RemoteStatement("invokeAdminCommandCont", new Object[]{command, continu}), 600000L, true, false, false);
		} catch (InvocationTargetException ite) {

			String err = "invokeAdminCommandCont threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final void publishProductInfo(String fileSpecifier, boolean published) throws UnknownProductException, FileSpecifierException, TransportException {
		try {
			// The flag is boxed with Boolean.valueOf so it fits in the Object array; the reply is
			// discarded because the method is void.
			this._invoker.invokeServerMethod(new RemoteStatement("publishProductInfo", new Object[]{fileSpecifier, Boolean.valueOf(published)}));
		} catch (InvocationTargetException ite) {

			String err = "publishProductInfo threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final void deleteProductInfo(String fileSpecifier, boolean deleted) throws UnknownProductException, FileSpecifierException, TransportException {
		try {
			// Same shape as publishProductInfo. Only the remote name differs, and the boolean is
			// sent as the second element.
			this._invoker.invokeServerMethod(new RemoteStatement("deleteProductInfo", new Object[]{fileSpecifier, Boolean.valueOf(deleted)}));
		} catch (InvocationTargetException ite) {

			String err = "deleteProductInfo threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final List<UserDetails> matchUser(String matchStringUNorEmail) throws TransportException {
		try {
			// Unchecked generic cast: only the outer object is checked at runtime as a List, so
			// elements of another type surface as ClassCastException where the caller reads them,
			// not here.
			return (List<UserDetails>) this._invoker.invokeServerMethod(new RemoteStatement("matchUser", new Object[]{matchStringUNorEmail}));
		} catch (InvocationTargetException ite) {

			String err = "matchUser threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final CompanyDetails createOrUpdateCompany(int id, String companyName) throws NameCollisionException, UnknownCompanyException, TransportException {
		try {
			// One remote call serves both create and update. The id is sent first and the name
			// second, and which of the two happens is left to the receiving side.
			return (CompanyDetails) this._invoker.invokeServerMethod(new RemoteStatement("createOrUpdateCompany", new Object[]{Integer.valueOf(id), companyName}));
		} catch (InvocationTargetException ite) {

			String err = "createOrUpdateCompany threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final List<CompanyDetails> getAllCompanies() throws TransportException {
		try {
			// Calls that take no arguments pass null rather than an empty array for the argument
			// list; all no-argument methods below follow the same convention.
			return (List<CompanyDetails>) this._invoker.invokeServerMethod(new RemoteStatement("getAllCompanies", null));
		} catch (InvocationTargetException ite) {

			String err = "getAllCompanies threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final List<CompanyDetails> getCompaniesForUser(int userID) throws PermissionException, TransportException {
		try {
			return (List<CompanyDetails>) this._invoker.invokeServerMethod(new RemoteStatement("getCompaniesForUser", new Object[]{Integer.valueOf(userID)}));
		} catch (InvocationTargetException ite) {

			String err = "getCompaniesForUser threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final void associateCompanies(int userID, Set<Integer> companyIDs) throws PermissionException, TransportException {
		try {
			// The Set is placed into the argument array as one element, so the same Set object is
			// handed to the invoker; changing it while the call is in flight is best avoided.
			this._invoker.invokeServerMethod(new RemoteStatement("associateCompanies", new Object[]{Integer.valueOf(userID), companyIDs}));
		} catch (InvocationTargetException ite) {

			String err = "associateCompanies threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final void setDLCCreatorRole(int userID, boolean enableDLCCreatorRole) throws TransportException {
		try {
			this._invoker.invokeServerMethod(new RemoteStatement("setDLCCreatorRole", new Object[]{Integer.valueOf(userID), Boolean.valueOf(enableDLCCreatorRole)}));
		} catch (InvocationTargetException ite) {

			String err = "setDLCCreatorRole threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final Map<Integer, CalsatroUserAuthorizations> fetchRolesForUsers(Set<Integer> userIDs) throws TransportException {
		try {
			// The cast checks only that the reply is a Map. Key and value types are unchecked, so
			// an Integer key is assumed, not verified.
			return (Map<Integer, CalsatroUserAuthorizations>) this._invoker.invokeServerMethod(new RemoteStatement("fetchRolesForUsers", new Object[]{userIDs}));
		} catch (InvocationTargetException ite) {

			String err = "fetchRolesForUsers threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final void giftProductToUser(int userID, String fileSpecifier) throws TransportException {
		try {
			// new Integer boxes the same way as Integer.valueOf in the other methods; both give an
			// Integer equal in value, so the receiver sees no difference.
			this._invoker.invokeServerMethod(new RemoteStatement("giftProductToUser", new Object[]{new Integer(userID), fileSpecifier}));
		} catch (InvocationTargetException ite) {

			String err = "giftProductToUser threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final List<UserDetails> getUsersAssociatedWithCompany(int companyID) throws UnknownCompanyException, PermissionException, TransportException {
		try {
			return (List<UserDetails>) this._invoker.invokeServerMethod(new RemoteStatement("getUsersAssociatedWithCompany", new Object[]{Integer.valueOf(companyID)}));
		} catch (InvocationTargetException ite) {

			String err = "getUsersAssociatedWithCompany threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final List<String> giftToExactUsernames(String fileSpecifier, List<String> usernames) throws TransportException {
		try {
			// The file specifier goes first and the whole username list second. The reply is a
			// list of strings, cast without checking its elements.
			return (List<String>) this._invoker.invokeServerMethod(new RemoteStatement("giftToExactUsernames", new Object[]{fileSpecifier, usernames}));
		} catch (InvocationTargetException ite) {

			String err = "giftToExactUsernames threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final List<CompanyDetails> getAssociatedCompanies() throws TransportException {
		try {
			return (List<CompanyDetails>) this._invoker.invokeServerMethod(new RemoteStatement("getAssociatedCompanies", null));
		} catch (InvocationTargetException ite) {

			String err = "getAssociatedCompanies threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final DLCContentUploadKey requestDLCFileUpload(ProductMetaData productInfo, boolean overwriteIfExists) throws ProductExistsException, FileSpecifierException, TransportException {
		try {
			// The returned upload key is whatever the invoker yields, cast to DLCContentUploadKey;
			// a reply of another type throws ClassCastException here.
			return (DLCContentUploadKey) this._invoker.invokeServerMethod(new RemoteStatement("requestDLCFileUpload", new Object[]{productInfo, Boolean.valueOf(overwriteIfExists)}));
		} catch (InvocationTargetException ite) {

			String err = "requestDLCFileUpload threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final boolean validateDLCFileUpload(String fileSpecifier, String sha256) throws UnknownProductException, DigestMismatchException, FileSpecifierException, TransportException {
		try {
			// The reply is unboxed from Boolean, so a null reply raises NullPointerException at
			// booleanValue() instead of returning false.
			return ((Boolean) this._invoker.invokeServerMethod(new RemoteStatement("validateDLCFileUpload", new Object[]{fileSpecifier, sha256}))).booleanValue();
		} catch (InvocationTargetException ite) {

			String err = "validateDLCFileUpload threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final List<ProductMetaData> getAllProductInfo() throws TransportException {
		try {
			// Like the other list getters, this returns the reply list as received, with an
			// unchecked element type.
			return (List<ProductMetaData>) this._invoker.invokeServerMethod(new RemoteStatement("getAllProductInfo", null));
		} catch (InvocationTargetException ite) {

			String err = "getAllProductInfo threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final ProductMetaData getProductInfo(String fileSpecifier) throws UnknownProductException, FileSpecifierException, TransportException {
		try {
			return (ProductMetaData) this._invoker.invokeServerMethod(new RemoteStatement("getProductInfo", new Object[]{fileSpecifier}));
		} catch (InvocationTargetException ite) {

			String err = "getProductInfo threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final void updateProductInfo(ProductMetaData productInfo) throws UnknownProductException, FileSpecifierException, TransportException {
		try {
			// The whole ProductMetaData object is sent as the single argument, and the reply is
			// ignored.
			this._invoker.invokeServerMethod(new RemoteStatement("updateProductInfo", new Object[]{productInfo}));
		} catch (InvocationTargetException ite) {

			String err = "updateProductInfo threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final DLCDownloadData getProductMasterFile(String fileSpecifier) throws FileSpecifierException, UnknownProductException, TransportException {
		try {
			// Same lookup-by-specifier shape as getProductInfo, differing only in the remote name
			// and the type the reply is cast to.
			return (DLCDownloadData) this._invoker.invokeServerMethod(new RemoteStatement("getProductMasterFile", new Object[]{fileSpecifier}));
		} catch (InvocationTargetException ite) {

			String err = "getProductMasterFile threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public final List<ProductMetaData> getProductsOwnedByUser(int userID, int companyID) throws TransportException {
		try {
			// Argument order matters: userID first, then companyID. Swapping the two ints would
			// still compile and would send them in the wrong positions.
			return (List<ProductMetaData>) this._invoker.invokeServerMethod(new RemoteStatement("getProductsOwnedByUser", new Object[]{Integer.valueOf(userID), Integer.valueOf(companyID)}));
		} catch (InvocationTargetException ite) {

			String err = "getProductsOwnedByUser threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public CalsatroUserHomeUpdate refresh() throws TransportException {
		try {
			// Overrides the superclass method with the same remote name and no arguments; the
			// reply is cast to the user-home update type.
			return (CalsatroUserHomeUpdate) this._invoker.invokeServerMethod(new RemoteStatement("refresh", null));
		} catch (InvocationTargetException ite) {

			String err = "refresh threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public List<LicenseDetails> getLicenses() throws TransportException {
		try {
			// Returns the license list exactly as the invoker produced it; a null reply becomes a
			// null list.
			return (List<LicenseDetails>) this._invoker.invokeServerMethod(new RemoteStatement("getLicenses", null));
		} catch (InvocationTargetException ite) {

			String err = "getLicenses threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public List<LicenseDetails> startTrialPeriod() throws TransportException, TrialExpiredException, TrialAlreadyActiveException {
		try {
			// Sends no arguments; the trial exceptions in the throws clause are not caught here
			// and reach the caller directly.
			return (List<LicenseDetails>) this._invoker.invokeServerMethod(new RemoteStatement("startTrialPeriod", null));
		} catch (InvocationTargetException ite) {

			String err = "startTrialPeriod threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public LicenseData fetchLicense(int licenseID) throws TransportException, LicenseGenerationException {
		try {
			// The license id is boxed with Integer.valueOf and sent as the only argument.
			return (LicenseData) this._invoker.invokeServerMethod(new RemoteStatement("fetchLicense", new Object[]{Integer.valueOf(licenseID)}));
		} catch (InvocationTargetException ite) {

			String err = "fetchLicense threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public LicenseData upgradeOldFormatLicense(String oldLicenseContents) throws TransportException, InvalidLicenseException, IneligibleLicenseException {
		try {
			// The old license text is sent as one String argument, and the reply is cast to
			// LicenseData.
			return (LicenseData) this._invoker.invokeServerMethod(new RemoteStatement("upgradeOldFormatLicense", new Object[]{oldLicenseContents}));
		} catch (InvocationTargetException ite) {

			String err = "upgradeOldFormatLicense threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public List<CouponDetails> getCoupons() throws TransportException {
		try {
			return (List<CouponDetails>) this._invoker.invokeServerMethod(new RemoteStatement("getCoupons", null));
		} catch (InvocationTargetException ite) {

			String err = "getCoupons threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public List<CouponDetails> enterCouponCode(String couponCode) throws TransportException, InvalidCouponCodeException, CouponAlreadyHeldException, NoValidCouponsFoundException {
		try {
			// The coupon code string is sent as is; the reply is a coupon list, cast without
			// checking its elements.
			return (List<CouponDetails>) this._invoker.invokeServerMethod(new RemoteStatement("enterCouponCode", new Object[]{couponCode}));
		} catch (InvocationTargetException ite) {

			String err = "enterCouponCode threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public HashMap<String, ArrayList<PurchaseOption>> fetchPurchaseOptions() throws TransportException {
		try {
			// The cast is to the concrete HashMap class, so a reply that is some other Map
			// implementation fails immediately with ClassCastException. The inner ArrayList and
			// PurchaseOption types are not checked.
			return (HashMap<String, ArrayList<PurchaseOption>>) this._invoker.invokeServerMethod(new RemoteStatement("fetchPurchaseOptions", null));
		} catch (InvocationTargetException ite) {

			String err = "fetchPurchaseOptions threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public PurchaseDirector purchaseNewLicense(String licenseType, int extraSlots, int couponID) throws TransportException, CouponAlreadyExchangedException {
		try {
			// Three arguments in fixed order: license type, extra slots, coupon id. Both ints are
			// boxed with Integer.valueOf.
			return (PurchaseDirector) this._invoker.invokeServerMethod(new RemoteStatement("purchaseNewLicense", new Object[]{licenseType, Integer.valueOf(extraSlots), Integer.valueOf(couponID)}));
		} catch (InvocationTargetException ite) {

			String err = "purchaseNewLicense threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public PurchaseDirector purchaseLicenseUpgrade(int currentLicenseID, int extraSlots, int couponID) throws TransportException, AuthorizationException, InvalidUpgradeOptionException,
			CouponAlreadyExchangedException {
		try {
			// Same three-int pattern as purchaseExtraSlots. The first element here is the current
			// license id, and the array spans two lines.
			return (PurchaseDirector) this._invoker.invokeServerMethod(new RemoteStatement("purchaseLicenseUpgrade", new Object[]{Integer.valueOf(currentLicenseID), Integer.valueOf(extraSlots),
					Integer.valueOf(couponID)}));
		} catch (InvocationTargetException ite) {

			String err = "purchaseLicenseUpgrade threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public PurchaseDirector purchaseExtraSlots(int licenseID, int slotsToAdd, int couponID) throws TransportException, AuthorizationException, InvalidUpgradeOptionException, CouponAlreadyExchangedException {
		try {
			// Argument order is license id, slots to add, coupon id. The reply is cast to
			// PurchaseDirector like the other purchase calls.
			return (PurchaseDirector) this._invoker.invokeServerMethod(new RemoteStatement("purchaseExtraSlots", new Object[]{Integer.valueOf(licenseID), Integer.valueOf(slotsToAdd),
					Integer.valueOf(couponID)}));
		} catch (InvocationTargetException ite) {

			String err = "purchaseExtraSlots threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public List<PurchaseGold> getGoldPurchases() throws TransportException {
		try {
			// The gold purchase list is returned as received, with an unchecked element type.
			return (List<PurchaseGold>) this._invoker.invokeServerMethod(new RemoteStatement("getGoldPurchases", null));
		} catch (InvocationTargetException ite) {

			String err = "getGoldPurchases threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public int getGoldBalance() throws TransportException {
		try {
			// The reply is unboxed from Integer, so a null reply throws NullPointerException at
			// intValue() rather than returning 0.
			return ((Integer) this._invoker.invokeServerMethod(new RemoteStatement("getGoldBalance", null))).intValue();
		} catch (InvocationTargetException ite) {

			String err = "getGoldBalance threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public GoldRedemption redeemGoldVoucherCode(String voucherCode) throws InvalidCouponCodeException, CouponAlreadyHeldException, TransportException {
		try {
			// The voucher code is sent as the only argument, and the reply is cast to
			// GoldRedemption.
			return (GoldRedemption) this._invoker.invokeServerMethod(new RemoteStatement("redeemGoldVoucherCode", new Object[]{voucherCode}));
		} catch (InvocationTargetException ite) {

			String err = "redeemGoldVoucherCode threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public String getUsersDLCKey() throws TransportException {
		try {
			// The key string is returned exactly as the invoker produced it, with no checks on its
			// content.
			return (String) this._invoker.invokeServerMethod(new RemoteStatement("getUsersDLCKey", null));
		} catch (InvocationTargetException ite) {

			String err = "getUsersDLCKey threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public Map<Integer, ProductMetaData> getAllPublishedProducts() throws TransportException {
		try {
			// Unchecked map cast like fetchRolesForUsers: the keys are assumed to be Integer
			// product ids.
			return (Map<Integer, ProductMetaData>) this._invoker.invokeServerMethod(new RemoteStatement("getAllPublishedProducts", null));
		} catch (InvocationTargetException ite) {

			String err = "getAllPublishedProducts threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public List<Integer> getOwnedProductIDs() throws TransportException {
		try {
			// A list of ids with an unchecked element type, so non-Integer elements fail only when
			// read.
			return (List<Integer>) this._invoker.invokeServerMethod(new RemoteStatement("getOwnedProductIDs", null));
		} catch (InvocationTargetException ite) {

			String err = "getOwnedProductIDs threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public void purchaseProduct(int id) throws InsufficientGoldException, PurchaseException, UnknownProductException, TransportException {
		try {
			// Uses the two-argument overload with 45000L instead of the single-argument form used
			// by most calls; the reply is ignored.
			this._invoker.invokeServerMethod(new RemoteStatement("purchaseProduct", new Object[]{new Integer(id)}), 45000L);
		} catch (InvocationTargetException ite) {

			String err = "purchaseProduct threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public DLCDownloadData prepareProductForDownload(int id) throws PurchaseException, FileSpecifierException, TransportException {
		try {
			// Passes 480000L through the same two-argument overload as purchaseProduct, and the
			// reply is cast to DLCDownloadData.
			return (DLCDownloadData) this._invoker.invokeServerMethod(new RemoteStatement("prepareProductForDownload", new Object[]{new Integer(id)}), 480000L);
		} catch (InvocationTargetException ite) {

			String err = "prepareProductForDownload threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public boolean validatePartialSegment(int productID, int segmentID, long partialLength, String partialSegmentMD5) throws PurchaseException, FileSpecifierException, TransportException {
		try {
			// partialLength is boxed as a Long, not an Integer, so the receiver gets a Long;
			// casting it down to int here would change the runtime type sent. The Boolean reply is
			// unboxed, so a null reply throws NullPointerException. This call passes 300000L.
			return ((Boolean) this._invoker.invokeServerMethod(new RemoteStatement("validatePartialSegment", new Object[]{new Integer(productID), new Integer(segmentID), new Long(partialLength),
					partialSegmentMD5}), 300000L)).booleanValue();
		} catch (InvocationTargetException ite) {

			String err = "validatePartialSegment threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public void notifyOnDownloadComplete(int productID, int resultEnumOrdinal, String msg) throws PurchaseException, FileSpecifierException, TransportException {
		try {
			// The result is sent as a raw int ordinal, so both sides depend on the same enum
			// order. This call passes 30000L and ignores the reply.
			this._invoker.invokeServerMethod(new RemoteStatement("notifyOnDownloadComplete", new Object[]{new Integer(productID), new Integer(resultEnumOrdinal), msg}), 30000L);
		} catch (InvocationTargetException ite) {

			String err = "notifyOnDownloadComplete threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public List<PaizoProduct> getAllPaizoProducts() throws TransportException {
		try {
			// Returns the reply list cast without checking its elements, like the other list
			// getters.
			return (List<PaizoProduct>) this._invoker.invokeServerMethod(new RemoteStatement("getAllPaizoProducts", null));
		} catch (InvocationTargetException ite) {

			String err = "getAllPaizoProducts threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public PaizoProduct getPaizoProductByProductId(Integer productId) throws TransportException {
		try {
			// productId is already an Integer and is placed into the array unboxed, so a null id
			// is sent as a null element rather than failing here.
			return (PaizoProduct) this._invoker.invokeServerMethod(new RemoteStatement("getPaizoProductByProductId", new Object[]{productId}));
		} catch (InvocationTargetException ite) {

			String err = "getPaizoProductByProductId threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}

	@Override
	public PaizoProduct createPaizoProduct(PaizoProduct paizoProduct) throws TransportException {
		try {
			// The reply object is cast and returned; nothing here ties it to the object that was
			// passed in.
			return (PaizoProduct) this._invoker.invokeServerMethod(new RemoteStatement("createPaizoProduct", new Object[]{paizoProduct}));
		} catch (InvocationTargetException ite) {

			String err = "createPaizoProduct threw an unexpected exception.";
			logger.error(err, ite);
			throw new UnexpectedTransportException(err, ite);
		}
	}
}
