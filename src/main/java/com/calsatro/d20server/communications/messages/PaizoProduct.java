/*
 * Plain serializable bean describing one product entry: a row id, a product id, a code with its
 * version and suffix, a product type, and suggested and offered prices. Every field uses a boxed
 * type, so each one starts as null and null reads as not set. Objects are built with the default
 * constructor and filled through the setters.
 */
package com.calsatro.d20server.communications.messages;

import java.io.Serializable;

public class PaizoProduct implements Serializable {
    /**
     * Pins the serialized form, so bytes written under a different value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2971618518532574744L;
    private Integer Id;
    private Integer productId;
    private String paizoCode;
    private String productType;
    private String productCodeSuffix;
    /**
     * Prices are Double, so a decimal amount such as 0.10 is held only approximately, and null
     * means no price has been set.
     */
    private Double suggestedRetailPrice;
    private Double offeringPrice;
    private String paizoCodeVersion;
    
    
    public Integer getId() {
        return Id;
    }
    public void setId(Integer id) {
        this.Id = id;
    }
    public Integer getProductId() {
        return productId;
    }
    public void setProductId(Integer productId) {
        this.productId = productId;
    }
    public String getPaizoCode() {
        return paizoCode;
    }
    public void setPaizoCode(String paizoCode) {
        this.paizoCode = paizoCode;
    }
    public String getProductType() {
        return productType;
    }
    public void setProductType(String productType) {
        this.productType = productType;
    }
    public String getProductCodeSuffix() {
        return productCodeSuffix;
    }
    public void setProductCodeSuffix(String productCodeSuffix) {
        this.productCodeSuffix = productCodeSuffix;
    }
    public Double getSuggestedRetailPrice() {
        return suggestedRetailPrice;
    }
    public void setSuggestedRetailPrice(Double suggestedRetailPrice) {
        this.suggestedRetailPrice = suggestedRetailPrice;
    }
    public Double getOfferingPrice() {
        return offeringPrice;
    }
    public void setOfferingPrice(Double offeringPrice) {
        this.offeringPrice = offeringPrice;
    }
    public String getPaizoCodeVersion() {
        return paizoCodeVersion;
    }
    public void setPaizoCodeVersion(String paizoCodeVersion) {
        this.paizoCodeVersion = paizoCodeVersion;
    }
}
