/*
 * Holds one catalogue product's listing as a serializable message: file specifier, name, category,
 * integer price, publisher, description and image URLs, publish and delete flags, and company and
 * version. Every constructor assigns the core fields through setAll, and the longer constructors
 * then add company ID, version and company name through setters. No constructor sets the id, so it
 * stays 0 until setId is called. copy builds a separate object with the same field values, while
 * updateAll rewrites the editable fields in place. Three text renderings are provided:
 * toSimpleString, toString(buf, delim) and toWebView.
 */
package com.calsatro.d20server.communications.messages;

import java.io.Serializable;

public class ProductMetaData implements Serializable {

    /**
     * Fixes the serialized form's version; changing it makes streams written under the old value
     * fail to deserialize.
     */
    static final long serialVersionUID = 5248471339009129750L;

    /**
     * Zero means no id has been assigned yet; hasId treats only positive values as assigned.
     */
    private int _id;

    private String _fileSpecifier;

    private String _name;

    private String _category;

    private int _price;

    private String _descriptionURL;

    private String _publisher;

    private String _thumbnailURL;

    private String _fullImageURL;

    private boolean _published;

    private boolean _deleted;

    private int _companyID;

    private String _version;

    private String _companyName;

    /**
     * Shortest form: published and deleted both start false, company ID stays 0, and version and
     * company name stay null.
     */
    public ProductMetaData(String fileSpecifier, String name, String category, int price,
                           String descriptionURL, String publisher, String thumbnailURL, String fullImageURL) {
        this(fileSpecifier, name, category, price, descriptionURL,
                publisher, thumbnailURL, fullImageURL, false, false);
    }

    public ProductMetaData(String fileSpecifier, String name, String category, int price,
                           String descriptionURL, String publisher, String thumbnailURL, String fullImageURL,
                           boolean published, boolean deleted) {
        this.setAll(fileSpecifier, name, category, price, descriptionURL,
                publisher, thumbnailURL, fullImageURL, published, deleted);
    }

    /**
     * For listings with a company and version; published and deleted start false and company name
     * stays null.
     */
    public ProductMetaData(String fileSpecifier, String name, String category, int price,
                           String descriptionURL, String publisher, String thumbnailURL, String fullImageURL,
                           int companyID, String version) {
        this.setAll(fileSpecifier, name, category, price, descriptionURL,
                publisher, thumbnailURL, fullImageURL, false, false);
        this.setCompanyID(companyID);
        this.setVersion(version);
    }

    public ProductMetaData(String fileSpecifier, String name, String category, int price,
                           String descriptionURL, String publisher, String thumbnailURL, String fullImageURL,
                           int companyID, String version, String companyName) {
        this.setAll(fileSpecifier, name, category, price, descriptionURL,
                publisher, thumbnailURL, fullImageURL, false, false);
        this.setCompanyID(companyID);
        this.setVersion(version);
        this.setCompanyName(companyName);
    }

    /**
     * Sets every field except the id, which still has to come from setId.
     */
    public ProductMetaData(String fileSpecifier, String name, String category, int price,
                           String descriptionURL, String publisher, String thumbnailURL, String fullImageURL,
                           int companyID, String version, String companyName,
                           boolean published, boolean deleted) {
        this.setAll(fileSpecifier, name, category, price, descriptionURL,
                publisher, thumbnailURL, fullImageURL, published, deleted);
        this.setCompanyID(companyID);
        this.setVersion(version);
        this.setCompanyName(companyName);
    }

    /**
     * Returns an unsaved product: id 0, unpublished, not deleted, and with no company or version.
     */
    public static ProductMetaData createNewProduct(String fileSpecifier,
                                                   String name, String category, int price, String descriptionURL,
                                                   String publisher, String thumbnailURL, String fullImageURL) {

        return new ProductMetaData(fileSpecifier, name, category, price, descriptionURL,
                publisher, thumbnailURL, fullImageURL);
    }

    /**
     * Copies every field into a new object, including id, company ID, version and company name;
     * the String fields point at the same instances as the source.
     */
    public static ProductMetaData copy(ProductMetaData other) {
        ProductMetaData prod = new ProductMetaData(other._fileSpecifier, other._name, other._category, other._price, other._descriptionURL,
                other._publisher, other._thumbnailURL, other._fullImageURL,
                other._published, other._deleted);
        prod.setId(other._id);
        prod.setCompanyID(other.getCompanyID());
        prod.setVersion(other.getVersion());
        prod.setCompanyName(other.getCompanyName());
        return prod;
    }

    /**
     * Edits the listing fields in place. The current file specifier is passed back unchanged, and
     * id, company ID, version and company name are left untouched.
     */
    public void updateAll(String name, String category, int price,
                          String description, String publisher, String thumbnailURL, String fullImageURL,
                          boolean published, boolean deleted) {
        this.setAll(this._fileSpecifier, name, category, price, description, publisher,
                thumbnailURL, fullImageURL, published, deleted);
    }

    /**
     * The only place the ten core fields are assigned, shared by the constructors and updateAll. A
     * new core field has to be added here and in every caller's argument list.
     */
    private void setAll(String fileSpecifier, String name, String category, int price,
                        String descriptionURL, String publisher, String thumbnailURL, String fullImageURL,
                        boolean published, boolean deleted) {
        this._fileSpecifier = fileSpecifier;
        this._name = name;
        this._category = category;
        this._price = price;
        this._descriptionURL = descriptionURL;
        this._publisher = publisher;
        this._thumbnailURL = thumbnailURL;
        this._fullImageURL = fullImageURL;
        this._published = published;
        this._deleted = deleted;
    }

    /**
     * One-line summary of id, name, company, version and file specifier. _name and _fileSpecifier
     * must be non-null, because their lengths are read to size the buffer before anything is
     * appended.
     */
    public String toSimpleString() {
        String idStr = String.valueOf(this.getId());
        // Initial capacity is the id text length plus the name and file-spec lengths plus a fixed
        // 31; the builder grows if the company and version text go past it.
        StringBuilder buf = new StringBuilder(idStr.length() +
                this._name.length() + this._fileSpecifier.length() + 31);
        buf.append("ID: ").append(idStr).
                append("] name: ").append(this._name).
                append(", Company: ").append("(ID: ").append(this.getCompanyID()).append(") ").
                append(this.getCompanyName()).
                append(", Version: ").append(this.getVersion()).
                append(", fileSpec: ").append(this._fileSpecifier);
        return buf.toString();
    }

    /**
     * A product counts as stored only once setId has given it a positive id; 0 and negative values
     * both read as none.
     */
    public boolean hasId() {
        return this._id > 0;
    }

    public int getId() {
        return this._id;
    }

    public String getFileSpecifier() {
        return this._fileSpecifier;
    }

    public String getName() {
        return this._name;
    }

    public String getCategory() {
        return this._category;
    }

    public int getPrice() {
        return this._price;
    }

    public String getDescriptionURL() {
        return this._descriptionURL;
    }

    public String getPublisher() {
        return this._publisher;
    }

    public String getThumbnailURL() {
        return this._thumbnailURL;
    }

    public String getFullImageURL() {
        return this._fullImageURL;
    }

    public boolean isPublished() {
        return this._published;
    }

    public boolean isDeleted() {
        return this._deleted;
    }

    public void setId(int id) {
        this._id = id;
    }

    public void setFileSpecifier(String fileSpecifier) {
        this._fileSpecifier = fileSpecifier;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setCategory(String category) {
        this._category = category;
    }

    public void setPrice(int price) {
        this._price = price;
    }

    public void setDescriptionURL(String descriptionURL) {
        this._descriptionURL = descriptionURL;
    }

    public void setPublisher(String publisher) {
        this._publisher = publisher;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this._thumbnailURL = thumbnailURL;
    }

    public void setFullImageURL(String fullImageURL) {
        this._fullImageURL = fullImageURL;
    }

    public void setPublished(boolean published) {
        this._published = published;
    }

    public void setDeleted(boolean deleted) {
        this._deleted = deleted;
    }

    /**
     * Appends every field with a label to the caller's builder, with delim between entries, and
     * returns that same builder for chaining. For example, id 5 with delim ", " starts "ID: 5,
     * fileSpec: ...". Null strings print as "null".
     */
    public StringBuilder toString(StringBuilder buf, String delim) {
        buf.append("ID: ").append(this._id).append(delim).
                append("fileSpec: ").append(this._fileSpecifier).append(delim).
                append("name: ").append(this._name).append(delim).
                append("category: ").append(this._category).append(delim).
                append("price: ").append(this._price).append(delim).
                append("descURL: ").append(this._descriptionURL).append(delim).
                append("publisher: ").append(this._publisher).append(delim).
                append("thumbURL: ").append(this._thumbnailURL).append(delim).
                append("fullURL: ").append(this._fullImageURL).append(delim).
                append("isPublished: ").append(this._published).append(delim).
                append("isDeleted: ").append(this._deleted).append(delim).
                append(", Company: ").append("(ID: ").append(this.getCompanyID()).append(") ").
                append(this.getCompanyName()).append(delim).
                append("Version: ").append(this._version);
        return buf;
    }

    /**
     * Uses ", " as the delimiter in a 128-character builder that grows as needed.
     */
    public String toString() {
        return this.toString(new StringBuilder(128), ", ").toString();
    }

    public int getCompanyID() {
        return this._companyID;
    }

    public void setCompanyID(int companyID) {
        this._companyID = companyID;
    }

    public String getVersion() {
        return this._version;
    }

    public void setVersion(String version) {
        this._version = version;
    }

    public String getCompanyName() {
        return this._companyName;
    }

    public void setCompanyName(String companyName) {
        this._companyName = companyName;
    }

    /**
     * Display version of toString with capitalised labels. It leaves out the published and deleted
     * flags and the company ID, keeping only the company name.
     */
    public StringBuilder toWebView(StringBuilder buf, String delim) {
        buf.append("ID: ").append(this._id).append(delim).
                append("FileSpec: ").append(this._fileSpecifier).append(delim).
                append("Name: ").append(this._name).append(delim).
                append("Category: ").append(this._category).append(delim).
                append("Price: ").append(this._price).append(delim).
                append("DescURL: ").append(this._descriptionURL).append(delim).
                append("Publisher: ").append(this._publisher).append(delim).
                append("ThumbURL: ").append(this._thumbnailURL).append(delim).
                append("FullURL: ").append(this._fullImageURL).append(delim).
                append("Company: ").append(this._companyName).append(delim).
                append("Version: ").append(this._version);
        return buf;
    }

}
