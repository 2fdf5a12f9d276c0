/*
 * Orders products alphabetically by name, ignoring case, so 'apple' sorts before 'Banana'.
 */
package com.calsatro.d20.common.live.market;

import com.calsatro.d20server.communications.messages.ProductMetaData;

import java.util.Comparator;

public class ProductComparator implements Comparator<ProductMetaData> {
		
	@Override
	public int compare(ProductMetaData o1, ProductMetaData o2) {
		return o1.getName().compareToIgnoreCase(o2.getName());
	}

}
