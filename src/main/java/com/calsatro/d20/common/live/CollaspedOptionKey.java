/*
 * Wraps a PurchaseOption, and the coupon chosen for it, as a key whose equality, hash and order
 * depend only on the option's category, product and slot count. defineCollapsedOptions groups the
 * server's options under such keys. determineDesiredOption then picks from one group the option to
 * offer and pairs it with its coupon. The key's price text and coupon id feed the purchase row.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20server.communications.interfaces.UserHomeServices;
import com.calsatro.d20server.communications.messages.CouponDetails;
import com.calsatro.d20server.communications.messages.PurchaseOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One purchase row. The server may offer the same product (category, product and slots) several
 * times, at a full price and at prices that need a coupon; those options collapse under one key,
 * and the row offers the cheapest of them that the user may take, with the coupon that unlocks it.
 */
public final class CollaspedOptionKey implements Comparable<CollaspedOptionKey> {

	/**
	 * The coupon id sent with a purchase that uses no coupon.
	 */
	public static final int NO_COUPON = -1;

	private final PurchaseOption _option;
	/**
	 * Null in the keys built by defineCollapsedOptions and for options that need no coupon.
	 */
	private final CouponDetails _coupon;

	private CollaspedOptionKey(PurchaseOption option, CouponDetails coupon) {
		_option = option;
		_coupon = coupon;
	}

	/**
	 * The server's options of one purchase kind (UserHomeServices.PURCHASE_*), grouped by what
	 * they buy. An unknown kind gives an empty map.
	 */
	public static Map<CollaspedOptionKey, ArrayList<PurchaseOption>> defineCollapsedOptions(UserHomeServices userHome, String purchaseKey) {
		final Map<CollaspedOptionKey, ArrayList<PurchaseOption>> collapsed = new HashMap<CollaspedOptionKey, ArrayList<PurchaseOption>>();

		final Map<String, ArrayList<PurchaseOption>> all = userHome.fetchPurchaseOptions();
		final List<PurchaseOption> options = (null == all) ? null : all.get(purchaseKey);
		if (null != options)
			for (PurchaseOption option : options)
				collapsed.computeIfAbsent(new CollaspedOptionKey(option, null), k -> new ArrayList<PurchaseOption>()).add(option);

		return collapsed;
	}

	/**
	 * The cheapest option the user may buy: one without a coupon, or one that a held coupon
	 * unlocks. Null when none may be bought.
	 */
	public static CollaspedOptionKey determineDesiredOption(List<PurchaseOption> options, List<CouponDetails> coupons) {
		CollaspedOptionKey best = null;
		for (PurchaseOption option : options) {
			CouponDetails unlocking = null;
			if (option.needsCoupon()) {
				if (null != coupons)
					for (CouponDetails coupon : coupons)
						if (coupon.unlocks(option)) {
							unlocking = coupon;
							break;
						}
				if (null == unlocking)
					continue;
			}

			// Compares extractPrice, not the display text of getPrice. The comparison is strict,
			// so on a tie the earlier option stays. Example: a full price of 12, a coupon price of
			// 10 whose coupon is held, and a price of 8 whose coupon isn't held give the 10 option
			// with its coupon. Empty options give null.
			if (null == best || option.extractPrice() < best._option.extractPrice())
				best = new CollaspedOptionKey(option, unlocking);
		}
		return best;
	}

	public PurchaseOption getOption() {
		return _option;
	}

	/**
	 * Null when the option needs no coupon.
	 */
	public CouponDetails getCoupon() {
		return _coupon;
	}

	public int resolveCouponId() {
		return (null == _coupon) ? NO_COUPON : _coupon.getID();
	}

	/**
	 * For example "$29.99 with Spring Sale".
	 */
	public String formatProductPrice() {
		final String price = _option.getPrice();
		if (null == _coupon)
			return price;
		return price + " with " + _coupon.getDescription();
	}

	/**
	 * Orders by the number of slots, then by product, so rows read from the smallest offer up.
	 */
	@Override
	public int compareTo(CollaspedOptionKey other) {
		int c = Integer.compare(_option.getExtraSlotsOrSlotsToAdd(), other._option.getExtraSlotsOrSlotsToAdd());
		if (0 == c)
			c = String.valueOf(_option.getProduct()).compareToIgnoreCase(String.valueOf(other._option.getProduct()));
		return c;
	}

	/**
	 * Equal when the options buy the same thing, whatever their price or coupon.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CollaspedOptionKey))
			return false;
		final PurchaseOption other = ((CollaspedOptionKey) o)._option;
		return String.valueOf(_option.getPurchaseCategory()).equalsIgnoreCase(String.valueOf(other.getPurchaseCategory()))
				&& String.valueOf(_option.getProduct()).equalsIgnoreCase(String.valueOf(other.getProduct()))
				&& _option.getExtraSlotsOrSlotsToAdd() == other.getExtraSlotsOrSlotsToAdd();
	}

	@Override
	public int hashCode() {
		// Lower-cased before hashing to match the case-insensitive equals, and a null field hashes
		// as the text "null".
		return String.valueOf(_option.getPurchaseCategory()).toLowerCase().hashCode() * 31
				+ String.valueOf(_option.getProduct()).toLowerCase().hashCode() * 7
				+ _option.getExtraSlotsOrSlotsToAdd();
	}

	@Override
	public String toString() {
		return _option + (null == _coupon ? "" : " [" + _coupon + "]");
	}
}
