/*
 * Base for editors of one kind of product asset, tied to a ManageProductCard; B is what
 * readFromBlueprint returns. init must be called first, because the wrapper and DM are reached
 * through the stored card.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

abstract class ProductAssetVC<B> extends D20AbstractMVC {
	private ManageProductCard _card;

	final DM peekDM() {
		return peekWRP().peekDM();
	}

	final ManageProductCard peekCard() {
		return _card;
	}

	final ProductPublisherWRP peekWRP() {
		return _card.peekWRP();
	}

	final void init(final ManageProductCard card, final ProductBlueprintModel blueprint) throws UserVisibleException {
		// Stored before initAdditional, because peekDM reaches the DM through this card.
		_card = card;
		initAdditional(peekDM(), blueprint);
	}

	protected abstract String peekType();

	abstract void initAdditional(final  DM dm, final  ProductBlueprintModel blueprint) throws UserVisibleException;

	protected abstract B readFromBlueprint(final DM dm, final ProductBlueprintModel blueprint) throws UserVisibleException;

	protected abstract void writeToBlueprint(final ProductBlueprintModel blueprint);

	abstract boolean isEmpty();

	abstract int size();
}
