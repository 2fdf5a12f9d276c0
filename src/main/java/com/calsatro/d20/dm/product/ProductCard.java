/*
 * Binds AbstractCard to ProductPublisherWRP as a shared product card base.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.laf.card.AbstractCard;

@SuppressWarnings("serial")
abstract class ProductCard extends AbstractCard<ProductPublisherWRP> {
}
