/*
 * Declares the gold calls: listing gold purchases, reading the current balance and redeeming a
 * voucher code. The result of a redemption is a GoldRedemption with the amount and the new
 * balance.
 */
package com.calsatro.d20server.communications.interfaces;

import com.calsatro.d20server.communications.exceptions.CouponAlreadyHeldException;
import com.calsatro.d20server.communications.exceptions.InvalidCouponCodeException;
import com.calsatro.d20server.communications.messages.GoldRedemption;
import com.calsatro.d20server.communications.messages.PurchaseGold;
import com.calsatro.transport2.common.exceptions.TransportException;

import java.util.List;

public interface GoldServices {
	/**
	 * A purchase type tag, shared by every implementer.
	 */
	public static final String PURCHASE_GOLD="gold";

	List<PurchaseGold> getGoldPurchases() throws TransportException;

	int getGoldBalance() throws TransportException;

	GoldRedemption redeemGoldVoucherCode(String voucherCode) throws InvalidCouponCodeException, CouponAlreadyHeldException, TransportException;

}
