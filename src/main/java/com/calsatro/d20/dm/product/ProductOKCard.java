/*
 * Binds OKCard to ProductPublisherWRP for product cards with only OK.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.laf.card.OKCard;

@SuppressWarnings("serial")
abstract class ProductOKCard extends OKCard<ProductPublisherWRP> {
}
