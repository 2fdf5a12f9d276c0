/*
 * Shows the name of one chosen marketplace product in a read-only text field with a label, and
 * lets the user replace it through a Choose action that opens MarketplaceProductChooserWRP over
 * the model's products. Every assignment, including the initial one from a known id, notifies the
 * change listeners so that owners can read the new value with peekProduct.
 */
package com.calsatro.d20.common.live.content.manage;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.sengent.jadvanced.event.ButtonMimicAdapter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.logging.log4j.Logger;

final class SelectedProductArea extends D20AbstractMVC {

	private static final Logger lg = LoggingManager.getLogger(SelectedProductArea.class);

	private final MarketplaceModel _model;
	private final JTextField _text;
	private MarketplaceProductModel _product;
	private final String _name;

	SelectedProductArea(final String name, Integer id, final MarketplaceModel model) {
		_name = name;
		_model = model;
		_text = LAF.Text.field();
		_text.setEditable(false);

		if (null != id) {
			// Product map keys are strings, so the Integer id is converted before lookup. An
			// unknown id is only logged and leaves no product chosen.
			MarketplaceProductModel mpm = _model.getProducts().get(id.toString());
			if (null != mpm)
				assignProduct(mpm);
			else
				lg.warn("Product not found for id: " + id);
		}

		Action editAction = new AbstractAction("Choose") {
			@Override
			public void actionPerformed(ActionEvent e) {
				MarketplaceProductChooserWRP wrp = new MarketplaceProductChooserWRP(_model.getProducts());
				wrp.showDialog(_text);
				// A cancelled dialog keeps the current product unchanged.
				if (!wrp.isCancelled())
					assignProduct(wrp.peekSelected());
			}
		};
		new ButtonMimicAdapter(_text, editAction);
	}

	void assignProduct(final MarketplaceProductModel model) {
		_product = model;
		// A null model clears the text. Listeners are notified even when the same product is
		// assigned again.
		_text.setText(null != model ? model.getName() : "");
		
		notifyChangeListeners();
	}

	MarketplaceProductModel peekProduct() {
		return _product;
	}

	@Override
	protected JComponent buildContent_Initial() {
		JComponent area = LAF.Area.clear(4, 0);
		// The label appears only when a name was given.
		if (null != _name) {
			area.add(LAF.Label.common(_name), "West");
		}
		area.add(_text);
		return area;
	}
}
