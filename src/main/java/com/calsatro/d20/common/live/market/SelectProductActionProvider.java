/*
 * Builds the Swing Action for selecting a product shown in a summary area.
 */
package com.calsatro.d20.common.live.market;

import javax.swing.Action;

interface SelectProductActionProvider {
    Action buildSelectProductAction(ProductSummaryArea summaryArea, Ownership proof);
}
