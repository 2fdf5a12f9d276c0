/*
 * Binds OKCancelCard to ProductPublisherWRP for product cards with OK and Cancel.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.laf.card.OKCancelCard;

@SuppressWarnings("serial")
abstract class ProductOKCancelCard extends OKCancelCard<ProductPublisherWRP> {
}
