/*
 * Describes a coupon a user holds: its held ID, its unique ID, a description, an optional expiry
 * date, a coupon match string and an exchanged flag. unlocks decides whether the coupon can pay
 * for a PurchaseOption. It does this by checking that the option accepts coupons, that the coupon
 * is neither exchanged nor expired, and that the match strings agree with case ignored.
 */
package com.calsatro.d20server.communications.messages;

import com.calsatro.common.exception.InvalidStateException;
import com.calsatro.license.LicenseVerifier;

import java.io.Serializable;
import java.util.Date;

public final class CouponDetails implements Serializable {

	public static final String HUNDERED_PERCENT_OFF_NAME_PREFIX = "100% Voucher for d20Pro Full License";
	public static final String HUNDERED_PERCENT_OFF_DISCOUNT = "100% Voucher";
	/**
	 * Upper bound on coupon code length, exposed for callers; nothing in this class checks it.
	 */
	public static final int MAX_COUPON_CODE_SIZE = 16;
	private int _id; 
	private String _uniqueID;
	private String _desc;
	private Date _expireDate;
	/**
	 * Not set by the constructor, so it starts as false until setExchanged is called.
	 */
	private boolean _exchanged;
	private String _coupon;
	
	public CouponDetails(int couponHeldID, String uniqueID, String description, Date expireDate, String coupon) {
		this._id=couponHeldID;
		this._uniqueID=uniqueID;
		this._desc=description;
		this._expireDate=expireDate;
		this._coupon=coupon;
	}
	
	public boolean is100PercentOff() {
		// Only the coupon match string is compared, ignoring case, so "100% voucher" also counts
		// as 100% off.
		return this._coupon != null && this._coupon.equalsIgnoreCase(HUNDERED_PERCENT_OFF_DISCOUNT);
	}

	public void setExchanged(boolean exchanged){
		this._exchanged=exchanged;
	}
	
	public boolean isExpired(){
		// A coupon with no expiry date never expires.
		return this._expireDate!=null && LicenseVerifier.isExpired(this._expireDate.getTime());
	}
	
	public boolean isExchanged() {
		return this._exchanged;
	}
	
	public String formatExpireDate() {
		return LicenseVerifier.formatSimpleDateExpiredTime(this._expireDate);
	}
	
	public boolean unlocks(PurchaseOption option) {
		// Throws before the exchanged and expiry checks, so asking about an option that takes no
		// coupons is an error, not a false result.
		if (option.needsCoupon() == false)
			throw new InvalidStateException("Purchase Option " + option.toString() + " does not accept coupons. Coupon tested: " + this.toString());
	
		if (isExchanged() == true || isExpired() == true)
			return false;
	
		return this._coupon.equalsIgnoreCase(option.getCoupon());
	}
	
	public int getID(){
		return this._id;
	}
	
	public String getUniqueID(){
		return this._uniqueID;
	}

	public Date getExpireDate() {
		return this._expireDate;
	}
	
	public String getCouponMatch() {
		return this._coupon;
	}
	
	public String getDescription() {
		// Cuts at the last " for". For example, "Deal for all for you" becomes "Deal for all". A
		// description without " for" is returned whole.
		int i=this._desc.lastIndexOf(" for");
		if ( i >= 0)
			return this._desc.substring(0, i);
		
		return this._desc;
	}

	@Override
	public String toString() {
		// An exchanged coupon is prefixed with "[*Exchanged*] ", and an expired one is suffixed
		// with " (*Expired)".
		return (this._exchanged?"[*Exchanged*] ":"") + this._desc + "(" + this._uniqueID + ") expires: " + formatExpireDate() + (isExpired()?" (*Expired)":"");
	}

	
}
