/*
 * Declares the product actions a marketplace page can request by product id.
 */
package com.calsatro.d20.dm.dlc.jfx;

@SuppressWarnings("unused")
public interface MarketplaceJSInterop {
	void buyProduct(String productId);
	void downloadProduct(String productId);
	void importProduct(String productId);
}
