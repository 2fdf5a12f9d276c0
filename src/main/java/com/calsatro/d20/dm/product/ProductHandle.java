/*
 * Holds a product's identity and price: id, file specifier, name, category and gold price, plus
 * product-code fields and optional retail and offering prices. It is built from server product
 * metadata and a product-code object, or from explicit values. The name and category are never
 * null, and equality compares only the id, name, category and price.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20server.communications.messages.PaizoProduct;
import com.calsatro.d20server.communications.messages.ProductMetaData;

public final class ProductHandle {
    private int _id;
    private String _specifier;
    private String _name;
    private String _category;
    private int _price;

    /**
     * Product-code fields, filled by the constructors from the second source.
     */
    private Integer _paizoProductId;
    private String _paizoCode;
    private String _paizoType;
    private String _paizoSuffix;

    /**
     * No constructor sets these, so they stay null until their setters are called.
     */
    private Double _suggestedRetailPrice;
    private Double _offeringPrice;
    private String _paizoCodeVersion;

    /**
     * Defaults: id -1, empty specifier, name "?", empty category, price 0, code id 0 and empty
     * code strings.
     */
    @Deprecated
    public ProductHandle() {
        this(-1, "", "?", "", 0, 0, "", "", "");
    }

    /**
     * Copies each value once, so later changes to either source object are not seen here.
     */
    ProductHandle(ProductMetaData product, PaizoProduct paizoProduct) {
        this(
                product.getId(),
                product.getFileSpecifier(),
                product.getName(),
                product.getCategory(),
                product.getPrice(),
                paizoProduct.getId(),
                paizoProduct.getPaizoCode(),
                paizoProduct.getProductType(),
                paizoProduct.getProductCodeSuffix());
    }

    ProductHandle(int id, String specifier, String name, String category, int price, Integer paizoProductId, String paizoCode, String paizoType, String paizoSuffix) {
        _id = id;
        _specifier = specifier;
        // Goes through the setters, so a null name becomes "?" and a null category becomes an
        // empty string.
        setName(name);
        setCategory(category);
        _price = price;

        _paizoProductId = paizoProductId;
        _paizoCode = paizoCode;
        _paizoType = paizoType;
        _paizoSuffix = paizoSuffix;
    }

    /**
     * Handles with the same id, name, category and price are equal even if the specifier or code
     * fields differ; for example, id 7, "Maps", "" and 10 on both. Name and category are never
     * null, so these equals calls cannot throw for null.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ProductHandle) {
            final ProductHandle other = (ProductHandle) o;
            return (_id == other._id)
                    && (_name.equals(other._name))
                    && (_category.equals(other._category))
                    && (_price == other._price);
        } else
            return false;
    }

    public int getId() {
        return _id;
    }

    @Deprecated
    public void setId(int id) {
        _id = id;
    }

    public String getSpecifier() {
        return _specifier;
    }

    public void setSpecifier(String specifier) {
        _specifier = specifier;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name != null ? name : "?";
    }

    public String getCategory() {
        return _category;
    }

    public void setCategory(String category) {
        _category = category != null ? category : "";
    }

    public int getPrice() {
        return _price;
    }

    public void setPrice(int price) {
        _price = price;
    }

    public Integer getPaizoProductId() {
        return _paizoProductId;
    }

    public void setPaizoProductId(Integer paizoProductId) {
        _paizoProductId = paizoProductId;
    }

    public String getPaizoCode() {
        return _paizoCode;
    }

    public void setPaizoCode(String paizoCode) {
        _paizoCode = paizoCode;
    }

    public String getPaizoType() {
        return _paizoType;
    }

    public void setPaizoType(String paizoType) {
        _paizoType = paizoType;
    }

    public String getPaizoSuffix() {
        return _paizoSuffix;
    }

    public void setPaizoSuffix(String paizoSuffix) {
        _paizoSuffix = paizoSuffix;
    }

    public Double getSuggestedRetailPrice() {
        return _suggestedRetailPrice;
    }

    public void setSuggestedRetailPrice(Double suggestedRetailPrice) {
        _suggestedRetailPrice = suggestedRetailPrice;
    }

    public Double getOfferingPrice() {
        return _offeringPrice;
    }

    public void setOfferingPrice(Double offeringPrice) {
        _offeringPrice = offeringPrice;
    }

    public String getPaizoCodeVersion() {
        return _paizoCodeVersion;
    }

    public void setPaizoCodeVersion(String paizoCodeVersion) {
        _paizoCodeVersion = paizoCodeVersion;
    }

    /**
     * The name, which is never null; the blueprint's toString uses it.
     */
    @Override
    public String toString() {
        return _name;
    }
}
