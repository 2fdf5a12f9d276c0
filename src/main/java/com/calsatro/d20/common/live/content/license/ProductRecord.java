/*
 * Holds one owned product, parsed from a report line by extractRecord. The fields are read
 * directly within the package.
 */
package com.calsatro.d20.common.live.content.license;

/**
 * One product a user owns, parsed from a line of the admin lookup report, e.g.
 * "Product [ID: 7] name: Dungeon Tiles, purchased: 2019-05-01".
 */
public final class ProductRecord {
	private static final String ID = "ID: ";
	private static final String NAME = "name: ";
	private static final String PURCHASED = "purchased: ";

	final long _productID;
	final String _productName;
	final String _purchasedAt;

	private ProductRecord(long productID, String productName, String purchasedAt) {
		_productID = productID;
		_productName = productName;
		_purchasedAt = purchasedAt;
	}

	/**
	 * A name may hold commas: the purchase date is taken after the last "purchased: ".
	 */
	static ProductRecord extractRecord(String input) {
		// The ID is the text between the first "ID: " and the first ']', e.g. "7". A line without
		// either marker, or with a non-numeric ID, throws a RuntimeException, which
		// UserRecord.extractRecords turns into a UserVisibleException.
		final long id = Long.parseLong(input.substring(input.indexOf(ID) + ID.length(), input.indexOf(']')).trim());
		final int p = input.lastIndexOf(PURCHASED);
		final int n = input.indexOf(NAME);
		// With "purchased: " present, the name ends at the last comma before it, so "name: Tiles,
		// Large, purchased: X" gives "Tiles, Large". Without it, the rest of the line is the name
		// and the purchase text is "".
		final String name = (p < 0) ? input.substring(n + NAME.length()).trim() : input.substring(n + NAME.length(), input.lastIndexOf(',', p)).trim();
		final String purchased = (p < 0) ? "" : input.substring(p + PURCHASED.length()).trim();
		return new ProductRecord(id, name, purchased);
	}

	public long getProductID() {
		return _productID;
	}

	public String getProductName() {
		return _productName;
	}

	public String getPurchasedAt() {
		return _purchasedAt;
	}
}
