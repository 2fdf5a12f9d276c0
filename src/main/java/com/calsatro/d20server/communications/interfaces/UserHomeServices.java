/*
 * Declares the user-home calls. These cover refreshing the home state, listing and fetching
 * licenses, starting a trial, converting an old-format license key, handling coupons and buying
 * new licenses, upgrades or extra slots. It extends CalsatroUserHomeServices, so implementers must
 * also provide that interface's methods. Every method declares TransportException, and each
 * failure case has its own checked exception.
 */
package com.calsatro.d20server.communications.interfaces;

import com.calsatro.d20server.communications.exceptions.CouponAlreadyExchangedException;
import com.calsatro.d20server.communications.exceptions.CouponAlreadyHeldException;
import com.calsatro.d20server.communications.exceptions.IneligibleLicenseException;
import com.calsatro.d20server.communications.exceptions.InvalidCouponCodeException;
import com.calsatro.d20server.communications.exceptions.InvalidLicenseException;
import com.calsatro.d20server.communications.exceptions.InvalidUpgradeOptionException;
import com.calsatro.d20server.communications.exceptions.LicenseGenerationException;
import com.calsatro.d20server.communications.exceptions.NoValidCouponsFoundException;
import com.calsatro.d20server.communications.exceptions.TrialAlreadyActiveException;
import com.calsatro.d20server.communications.exceptions.TrialExpiredException;
import com.calsatro.d20server.communications.messages.CouponDetails;
import com.calsatro.d20server.communications.messages.LicenseData;
import com.calsatro.d20server.communications.messages.LicenseDetails;
import com.calsatro.d20server.communications.messages.PurchaseDirector;
import com.calsatro.d20server.communications.messages.PurchaseOption;
import com.calsatro.transport2.common.exceptions.AuthorizationException;
import com.calsatro.transport2.common.exceptions.TransportException;
import com.calsatro.userdb.communications.interfaces.CalsatroUserHomeServices;
import com.calsatro.userdb.communications.messages.CalsatroUserHomeUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface UserHomeServices extends CalsatroUserHomeServices {
	/**
	 * Purchase type tags shared by all implementers, alongside GoldServices.PURCHASE_GOLD.
	 */
	public static final String PURCHASE_NEW="new";
	public static final String PURCHASE_UPGRADE="upgrade";
	public static final String PURCHASE_ADD_SLOTS="addSlots";

	CalsatroUserHomeUpdate refresh() throws TransportException;

	List<LicenseDetails> getLicenses() throws TransportException;

	/**
	 * Returns the updated license list. It may refuse with TrialExpiredException or
	 * TrialAlreadyActiveException.
	 */
	List<LicenseDetails> startTrialPeriod() throws TransportException, TrialExpiredException, TrialAlreadyActiveException;

	LicenseData fetchLicense(int licenseID) throws TransportException, LicenseGenerationException;

	/**
	 * Takes the legacy key as a plain string and returns a LicenseData.
	 */
	LicenseData upgradeOldFormatLicense(String oldLicenseKey) throws TransportException, InvalidLicenseException, IneligibleLicenseException;

	List<CouponDetails> getCoupons() throws TransportException;

	/**
	 * Returns a coupon list after the code is entered. It may instead report an invalid code, a
	 * coupon already held, or that no valid coupons were found.
	 */
	List<CouponDetails> enterCouponCode(String couponCode) throws TransportException, InvalidCouponCodeException, CouponAlreadyHeldException, NoValidCouponsFoundException;

	/**
	 * Returns concrete HashMap and ArrayList types, so implementations cannot return other Map or
	 * List types.
	 */
	HashMap<String,ArrayList<PurchaseOption>> fetchPurchaseOptions() throws TransportException;

	/**
	 * couponHeldID corresponds to the couponHeldID that CouponDetails is built with and returns
	 * from getID.
	 */
	PurchaseDirector purchaseNewLicense(String optionBundleID, int period, int couponHeldID) throws TransportException, CouponAlreadyExchangedException;

	/**
	 * Upgrades and slot purchases also declare AuthorizationException and
	 * InvalidUpgradeOptionException.
	 */
	PurchaseDirector purchaseLicenseUpgrade(int licenseID, int upgradeTo, int couponHeldID) throws TransportException, AuthorizationException, InvalidUpgradeOptionException, CouponAlreadyExchangedException;

	PurchaseDirector purchaseExtraSlots(int licenseID, int getNewSlotCount, int couponHeldID) throws TransportException, AuthorizationException, InvalidUpgradeOptionException, CouponAlreadyExchangedException;

}
