/*
 * Builds the dialog panel for editing a product's teaser image settings: the constructor copies a
 * ProductTeaserModel into check boxes, a row-count field, a size field and an opacity combo, and
 * acquire validates the fields and builds a new model from them. The "Enabled" box toggles every
 * other control through configureEnabled, which reads the shared _comps array. OK runs the same
 * validation, so bad input stops there with a message and focus on the offending field.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

final class ConfigureTeaserWRP extends D20OKCancelReadyPanel {
	/**
	 * Its action runs only on user clicks; setSelected in the constructor fires no ActionEvent, so
	 * the constructor calls configureEnabled itself.
	 */
	private final JCheckBox _checkEnabled = LAF.Check.common(new AbstractAction("Enabled") {
		@Override
		public void actionPerformed(ActionEvent e) {
			configureEnabled();
		}
	});

	private final javax.swing.JCheckBox _checkShowImage, _checkShowNumber, _checkWatermark, _checkShowList;
	private final JTextField _textPerRow, _textDim;
	private JTextField _textGap;
	private final JComboBox _comboOpacity;

	/**
	 * Every control that the "Enabled" box switches on or off; the box itself is not included, so
	 * it always stays usable.
	 */
	private final JComponent[] _comps;

	ConfigureTeaserWRP(final ProductTeaserModel teaser) {
		_checkEnabled.setSelected(teaser.isEnabled());

		_checkShowImage = LAF.Check.common("Show Image");
		_checkShowImage.setSelected(teaser.isShowImage());

		_checkShowNumber = LAF.Check.common("Show Number");
		_checkShowNumber.setSelected(teaser.isShowNumber());

		_checkWatermark = LAF.Check.common("Show Watermark");
		_checkWatermark.setSelected(teaser.isShowWatermark());

		_checkShowList = LAF.Check.common("Show List");
		_checkShowList.setSelected(teaser.isShowList());

		_textPerRow = D20LF.T.fieldNonNegInt(Integer.toString(teaser.getPerRow()), 14);
		_textDim = D20LF.T.fieldNonNegInt(Integer.toString(teaser.getDim()), 14);

		// Opacity choices run 10, 20, ... 100 percent, stored as Integer so they match the boxed
		// int passed to setSelectedItem.
		final Integer[] val = new Integer[10];
		for (int i = 0; i < 10; i++)
			val[i] = Integer.valueOf((i + 1) * 10);
		_comboOpacity = D20LF.Spcl.combo(val);
		// The model holds opacity as a fraction, so 0.5 becomes item 50; acquire reverses this
		// with a division by 100.0f.
		final int opacity = (int) (teaser.getWatermarkOpacity() * 100);
		_comboOpacity.setSelectedItem(opacity);

		_comps = new JComponent[]{
				_checkShowImage, _checkShowNumber, _checkWatermark, _comboOpacity, _checkShowList,
				_textPerRow, _textDim
		};

		// Must run after _comps is built, since it loops over that array to set the starting
		// enabled state.
		configureEnabled();

		// One column with as many rows as components added.
		final JComponent areaOptions = LAF.Area.clear(new GridLayout(0, 1));
		areaOptions.add(_checkShowImage);
		areaOptions.add(indent(_checkShowNumber));
		areaOptions.add(indent(_checkWatermark));
		areaOptions.add(LAF.Area.Floating.horizontal(D20LF.Pnl.labeled("Opacity ", _comboOpacity)));
		areaOptions.add(_checkShowList);

		final String[] texts = new String[]{"Teasers Per Row", "Teaser Size"};
		final JComponent[] centers = new JComponent[]{_textPerRow, _textDim};
		final JComponent area = LAF.Area.clear(new BorderLayout(0, 1));
		area.add(areaOptions, BorderLayout.NORTH);
		area.add(D20LF.Pnl.labeled(texts, centers), BorderLayout.SOUTH);
		area.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(),
				D20LF.Brdr.padded(4)));

		setLayout(new BorderLayout(0, 2));
		setBorder(D20LF.Brdr.padded(4));

		add(_checkEnabled, BorderLayout.NORTH);
		add(area, BorderLayout.CENTER);
	}

	private void configureEnabled() {
		final boolean enable = _checkEnabled.isSelected();
		for (final JComponent comp : _comps)
			comp.setEnabled(enable);
	}

	/**
	 * Adds 8 pixels of left padding so dependent options appear nested under the one above, and
	 * returns the same component for inline use.
	 */
	private static JComponent indent(final JComponent comp) {
		comp.setBorder(D20LF.Brdr.padded(0, 8, 0, 0));
		return comp;
	}

	/**
	 * The built model is discarded here; only the validation exceptions matter for OK.
	 */
	@Override
	protected void recognizePressedOK()
			throws UserVisibleException {
		acquire();
	}

	/**
	 * Checks run in order: Per Row empty or below 1, then Size empty or below 1, then the product
	 * of the two; the first failure throws. Example: 5 per row at size 188 gives 940 and passes,
	 * while size 189 gives 945 and is rejected.
	 */
	ProductTeaserModel acquire() throws UserVisibleException {
		String raw;
		int perRow = -1, dim = -1;

		raw = _textPerRow.getText().trim();
		if (raw.isEmpty()) {
			_textPerRow.requestFocus();
			throw new UserVisibleException("Please provide a Teasers Per Row value");
		} else {
			perRow = Integer.parseInt(raw);
			if (perRow < 1) {
				_textPerRow.requestFocus();
				throw new UserVisibleException("Teasers Per Row must be > 0.");
			}
		}

		raw = _textDim.getText().trim();
		if (raw.isEmpty()) {
			_textDim.requestFocus();
			throw new UserVisibleException("Please provide a Teaser Size value");
		} else {
			dim = Integer.parseInt(raw);
			if (dim < 1) {
				_textDim.requestFocus();
				throw new UserVisibleException("Teaser Size must be > 0.");
			}
		}

		final int actualW = perRow * dim;
		if (actualW > 940) {
			throw new UserVisibleException("Teasers Per Row * Teaser Size is " +actualW + " and must be < " + 940);
		}

		// A fresh model is returned rather than editing the one passed to the constructor.
		final ProductTeaserModel model = new ProductTeaserModel();
		model.setEnabled(_checkEnabled.isSelected());
		model.setShowImage(_checkShowImage.isSelected());
		model.setShowNumber(_checkShowNumber.isSelected());
		model.setShowWatermark(_checkWatermark.isSelected());
		model.setShowList(_checkShowList.isSelected());
		model.setPerRow(perRow);
		model.setDim(dim);
		final Integer opacity = (Integer) _comboOpacity.getSelectedItem();
		model.setWatermarkOpacity(opacity.intValue() / 100.0f);

		return model;
	}

	@Override
	public String getTitle() {
		return "Configure Teaser Images";
	}
}
