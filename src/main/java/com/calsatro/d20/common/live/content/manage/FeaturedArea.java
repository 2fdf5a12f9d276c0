/*
 * Shows exactly four product slots filled from the model's featured product ids. Missing ids leave
 * a slot empty, and ids after the fourth are ignored. commit requires every slot to hold a
 * product; only then does it replace the model's featured list with the four ids in slot order.
 */
package com.calsatro.d20.common.live.content.manage;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

final class FeaturedArea extends JComponent{
	
	private static final Logger lg = LoggingManager.getLogger(FeaturedArea.class);

	private static final int NUM_FEATURED = 4;
	
	private final MarketplaceModel _model;
	private final List<SelectedProductArea> _items;

	/**
	 * Presents each Featured Product as a group.
	 * 
	 * @param model Data model
	 */
	FeaturedArea(MarketplaceModel model) {
		_model = model;

		setBorder(D20LF.Brdr.titled("Featured Products"));

		List<Integer> featured = model.getFeatured();

		int num = featured.size();

		_items = new ArrayList<SelectedProductArea>(NUM_FEATURED);
		
		setLayout(new GridLayout(0, 1, 0, 2));
		for (int i=0; i < NUM_FEATURED; i++) {
			// Example: with two featured ids, slots 1 and 2 get them and slots 3 and 4 start with
			// null.
			Integer id = (i < num) ? featured.get(i) : null;
			SelectedProductArea item = new SelectedProductArea("Slot "
					+ Integer.toString(i + 1), id, _model);
			add(item.buildView());
			_items.add(item);
		}
	}

	void commit(MarketplaceModel model) throws UserVisibleException {
		// Checked before clearing, so a failed check leaves the model's featured list unchanged.
		for (SelectedProductArea item : _items) {

			if (null == item.peekProduct())
				throw new UserVisibleException(
						"Please select all 4 selected Products");
		}

		List<Integer> featured = model.getFeatured();
		featured.clear();
		for (SelectedProductArea item : _items) {
			featured.add(Integer.valueOf(item.peekProduct().getId()));
		}
	}

}
