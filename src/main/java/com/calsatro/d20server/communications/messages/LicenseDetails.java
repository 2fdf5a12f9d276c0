/*
 * Serializable snapshot of one licence: id, product name, version, extra guest slots, expiry date
 * and an expired flag, all fixed at construction. The product string decides the licence kind
 * through isTrial, isFull and isPlayer. toString builds a one-line summary, using LicenseVerifier
 * to format the expiry.
 */
package com.calsatro.d20server.communications.messages;

import com.calsatro.license.LicenseVerifier;

import java.io.Serializable;
import java.util.Date;

public final class LicenseDetails implements Serializable {

    private int _id;
    private String _product;
    private String _version;
    private int _extraSlots;
    private Date _expireDate;
    private boolean _expired;

    public LicenseDetails(int id, String product, String version, int extraSlots, Date expire, boolean expired) {
        _id = id;
        _product = product;
        _version = version;
        _extraSlots = extraSlots;
        _expireDate = expire;
        _expired = expired;
    }

    public int getID() {
        return _id;
    }

    public String getProduct() {
        return _product;
    }

    public String getVersion() {
        return _version;
    }

    public int getExtraSlots() {
        return _extraSlots;
    }

    public Date getExpireDate() {
        return _expireDate;
    }

    public boolean isExpired() {
        return _expired;
    }

    /**
     * Each kind check is an exact, case-sensitive comparison against a fixed product string, and a
     * null product makes all three checks false.
     */
    public boolean isTrial() {
        return "d20Pro_Trial".equals(_product);
    }

    public boolean isFull() {
        return "d20Pro_Full".equals(_product);
    }

    public boolean isPlayer() {
        return "d20Pro_Player".equals(_product);
    }

    public String formatExpireDate() {
        return LicenseVerifier.formatFullExpiredTime(_expireDate);
    }

    @Override
    public String toString() {
        // Player licences leave out the guest count; other licences show extra slots plus one, so
        // 3 extra slots prints "numGuests: 4".
        return "License: " + _product + ", v" + _version + ((isPlayer()) ? "" : (", numGuests: " + (_extraSlots + 1))) +
                ", expire: " + formatExpireDate() +
                ((isExpired()) ? " (*Expired)" : "");
    }

}
