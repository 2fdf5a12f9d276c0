/*
 * Describes one purchasable option: category, product, slot count, description, price text and an
 * optional coupon. The price stays a string such as "$9.99" and is stripped or parsed only when
 * asked for. matches lets callers find the option that fits a requested category, product, slot
 * count and coupon.
 */
package com.calsatro.d20server.communications.messages;

import com.calsatro.common.exception.InvalidStateException;

import java.io.Serializable;

public class PurchaseOption implements Serializable {

    private String _purchaseCategory;
    private String _product;
    private int _extraSlotsOrSlotsToAdd;
    private String _description;
    private String _price;
    private String _coupon;

    public PurchaseOption(String purchaseCategory, String product, int extraSlotsOrSlotsToAdd, String description, String price, String coupon) {
        _purchaseCategory = purchaseCategory;
        _product = product;
        _extraSlotsOrSlotsToAdd = extraSlotsOrSlotsToAdd;
        _description = description;
        _price = price;
        _coupon = coupon;
    }

    public String getDescription() {
        return _description;
    }

    public int getExtraSlotsOrSlotsToAdd() {
        return _extraSlotsOrSlotsToAdd;
    }

    public String getPrice() {
        return _price;
    }

    /**
     * Drops one leading "$" and then trims, so "$ 9.99" gives "9.99". _price must be non-empty, or
     * charAt(0) throws.
     */
    public String getPriceNoDollarSym() {
        String toParse = _price;
        if (_price.charAt(0) == '$')
            toParse = _price.substring(1);//remove $
        return toParse.trim();
    }

    /**
     * Strips the price the same way as getPriceNoDollarSym, then parses it. "$19.99" gives 19.99f,
     * while text such as "free" raises InvalidStateException wrapping the NumberFormatException.
     */
    public float extractPrice() {
        String toParse = _price;
        if (_price.charAt(0) == '$')
            toParse = _price.substring(1);//remove $

        try {
            return Float.parseFloat(toParse.trim());

        } catch (NumberFormatException nfe) {
            throw new InvalidStateException("Invalid price: " + _price, nfe);
        }
    }

    public String getPurchaseCategory() {
        return _purchaseCategory;
    }

    public String getProduct() {
        return _product;
    }

    public boolean needsCoupon() {
        return _coupon != null;
    }

    public String getCoupon() {
        return _coupon;
    }

    public String toString() {
        String str = _price + " - " + _description + " :: " + _product;
        if (_coupon != null)
            str += "(" + _coupon + ")";
        str += ", slots: " + _extraSlotsOrSlotsToAdd;
        return str;
    }

    /**
     * Category and product ignore case and slots must be equal. Coupon is compared
     * case-sensitively, and null matches only null. So an option (Upgrade, Full, 2, no coupon)
     * matches ("upgrade", "FULL", 2, null) but not coupon "X".
     */
    public boolean matches(String category, String productName, int slots, String coupon) {
        return _purchaseCategory.equalsIgnoreCase(category) &&
                _product.equalsIgnoreCase(productName) &&
                _extraSlotsOrSlotsToAdd == slots &&
                (_coupon == null ? coupon == null : _coupon.equals(coupon));
    }

}
