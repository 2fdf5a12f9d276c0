/*
 * Connects a marketplace web page with the application through a web engine. Results go back to
 * the page by running named script functions, and ownership checks are delegated to the parent
 * node. A local gold balance is adjusted by each purchase or redemption and then pushed to the
 * page.
 */
package com.calsatro.d20.dm.dlc.jfx;

import com.evrenix.util.LoggingManager;

import javafx.scene.web.WebEngine;

import org.apache.logging.log4j.Logger;

public final class MarketplaceJavascriptInterop {
	private static final Logger lg = LoggingManager.getLogger(MarketplaceJavascriptInterop.class);

	public MarketplaceJavascriptInterop(final MarketplaceNode parent, final WebEngine webEngine) {
		_parent = parent;
		_webEngine = webEngine;
	}

	private final WebEngine _webEngine;
	/**
	 * This is a local copy of the balance. Every change goes through setGoldAvailable, so the page
	 * shows the same number.
	 */
	private int _goldAvailable;

	public void setGoldAvailable(final int goldAmount) {
		_goldAvailable = goldAmount;
		// The amount is concatenated into the script text, so a balance of 250 runs
		// SetGoldAvailable(250).
		_webEngine.executeScript("SetGoldAvailable(" + goldAmount + ")");
	}

	public void updateWhetherUserOwnsTheProduct() {
		_webEngine.executeScript("UpdateWhetherUserOwnsTheProduct()");
	}

	private final MarketplaceNode _parent;

	@SuppressWarnings("unused")
	public boolean userOwnsProduct(final String productId) {
		final boolean owned = _parent.userOwnsProduct(productId);
		lg.debug("userOwnsProduct(" + productId + ") -> " + (owned ? "true" : "false") + "");
		return owned;
	}

	@SuppressWarnings("unused")
	public void redeemCode(@SuppressWarnings("unused") final String code) {
		final boolean success = true;

		_webEngine.executeScript("CompleteBuyGoldModal(" + (success ? "true" : "false") + ")");
		if (success) {
			final int redeemAmount = 200;
			// With a balance of 300, a successful redemption sets 500 before the redeem modal is
			// completed.
			setGoldAvailable(_goldAvailable + redeemAmount);
		}
		final String message = "A message.";
		final String messageJsEncoded = message.replaceAll("\"", "\\\"");
		_webEngine.executeScript("CompleteRedeemCodeModal(" + (success ? "true" : "false") + ",\"" + messageJsEncoded + "\")");
	}

	@SuppressWarnings("unused")
	public void buyGold(final int amount) {
		final boolean success = true;
		if (success) {
			// With a balance of 300, buying 50 sets 350 and updates the page before the buy-gold
			// modal completes.
			setGoldAvailable(_goldAvailable + amount);
		}
		final String message = "A message.";
		final String messageJsEncoded = message.replaceAll("\"", "\\\"");
		_webEngine.executeScript("CompleteBuyGoldModal(" + (success ? "true" : "false") + ",\"" + messageJsEncoded + "\")");
	}

	@SuppressWarnings("unused")
	public void buyProduct(@SuppressWarnings("unused") final String productId) {
		final int price = 100;
		final boolean success = true;
		if (success) {
			// The balance drops by the fixed price of 100, and then the page is asked to update
			// its ownership display.
			setGoldAvailable(_goldAvailable - price);
			updateWhetherUserOwnsTheProduct();
		}
		final String message = "A message.";
		final String messageJsEncoded = message.replaceAll("\"", "\\\"");
		_webEngine.executeScript("CompleteBuyProductModal(" + (success ? "true" : "false") + ",\"" + messageJsEncoded + "\")");
	}

	@SuppressWarnings("unused")
	public void downloadProduct(final String productId) {
	}
}
