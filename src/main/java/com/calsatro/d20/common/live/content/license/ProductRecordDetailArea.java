/*
 * Shows one ProductRecord as a row, with the name and bracketed ID on the left, e.g. "Dungeon
 * Tiles  [7]", and the purchase text on the right.
 */
package com.calsatro.d20.common.live.content.license;

import com.calsatro.d20.LAF;

import java.awt.BorderLayout;

/**
 * One owned product in a user's details: its name and when it was bought.
 */
final class ProductRecordDetailArea extends AbstractDetailArea {
	ProductRecordDetailArea(ProductRecord record) {
		add(LAF.Label.left(record._productName + "  [" + record._productID + "]"), BorderLayout.CENTER);
		add(LAF.Label.right(record._purchasedAt), BorderLayout.EAST);
	}
}
