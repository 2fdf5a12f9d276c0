/*
 * Serializable offer record holding a purchase URL, a description and price text. The price is
 * kept as a display string rather than a number, and only the URL can change after construction.
 */
package com.calsatro.d20server.communications.messages;

import java.io.Serializable;

public class PurchaseGold implements Serializable {

    private String _purchaseURL;
    private String _desc;
    private String _price;

    public PurchaseGold(String url, String desc, String price) {
        this._purchaseURL = url;
        this._desc = desc;
        this._price = price;
    }

    public String getPurchaseURL() {
        return this._purchaseURL;
    }

    public void setPurchaseURL(String url) {
        this._purchaseURL = url;
    }

    public String getDescription() {
        return this._desc;
    }

    public String getPrice() {
        return this._price;
    }
}
