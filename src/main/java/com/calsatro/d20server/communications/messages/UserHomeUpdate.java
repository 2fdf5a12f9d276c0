/*
 * Extends the inherited home update with a user's licence and coupon lists. Only the four-argument
 * constructor sets them, and it stores the given lists themselves. The other constructors leave
 * both lists null, so both getters can return null.
 */
package com.calsatro.d20server.communications.messages;

import com.calsatro.userdb.communications.messages.CalsatroUserHomeUpdate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserHomeUpdate extends CalsatroUserHomeUpdate implements Serializable {

    private List<LicenseDetails> _licenses;
    private List<CouponDetails> _coupons;

    public UserHomeUpdate() {
        super();
    }
    
    public UserHomeUpdate(UserHomeDetails userDetails) {
        this(userDetails, null);
    }

    public UserHomeUpdate(UserHomeDetails userDetails, String cookie) {
        super(userDetails, cookie);
    }

    public UserHomeUpdate(UserHomeDetails userDetails, ArrayList<LicenseDetails> licenses, ArrayList<CouponDetails> coupons, String cookie) {
        super(userDetails, cookie);
        _licenses = licenses;
        _coupons = coupons;
    }

    public List<LicenseDetails> getLicenses() {
        return _licenses;
    }

    public List<CouponDetails> getCoupons() {
        return _coupons;
    }

    /**
     * Narrows the inherited details to UserHomeDetails, and throws ClassCastException if the
     * stored value is of another type.
     */
    @Override
    public UserHomeDetails getUserDetails() {
        return (UserHomeDetails) super.getUserDetails();
    }

}
