/*
 * Shows the Marketplace page in a WebView that fills the pane, and keeps the set of product ids
 * the user owns. The page's scripts ask about ownership through MarketplaceJavascriptInterop,
 * which reads that set with userOwnsProduct. pokeOwned replaces the whole set each time the
 * server's list arrives. Ids are held as strings, so a lookup must pass the id in the same decimal
 * form.
 */
package com.calsatro.d20.dm.dlc.jfx;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebView;

/**
 * The Marketplace shown as a web page, whose scripts ask through MarketplaceJavascriptInterop
 * whether the user owns a product. Build it on the JavaFX thread.
 */
public final class MarketplaceNode extends BorderPane {
	/**
	 * A concurrent set, so pokeOwned and userOwnsProduct may run on different threads without a
	 * lock.
	 */
	private final Set<String> _owned = ConcurrentHashMap.newKeySet();
	private final MarketplaceJavascriptInterop _interop;

	public MarketplaceNode(String url) {
		final WebView web = new WebView();
		web.setContextMenuEnabled(false);
		// The interop is built before the page loads, so it exists before any script on the page
		// can run.
		_interop = new MarketplaceJavascriptInterop(this, web.getEngine());
		setCenter(web);
		web.getEngine().load(url);
	}

	public MarketplaceJavascriptInterop peekInterop() {
		return _interop;
	}

	/**
	 * The ids of the products the user owns, as the server listed them.
	 */
	public void pokeOwned(Collection<Integer> productIds) {
		// Cleared first, so a product left out of the newest list no longer counts as owned.
		_owned.clear();
		for (Integer id : productIds)
			_owned.add(String.valueOf(id));
	}

	boolean userOwnsProduct(String productId) {
		return _owned.contains(productId);
	}
}
