/*
 * Shows a dialog panel that asks for a width and a height, and can keep the height tied to the
 * width by a fixed ratio. The constructor builds the fields from the Control's initial size, then
 * matches the height field's editability to the checkbox. Typing in the width field recomputes the
 * height only while the checkbox is ticked. Toggling the checkbox resets the stored ratio so that
 * it is taken again from whatever the fields hold at that moment. Pressing OK checks the input by
 * parsing both fields as integers.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ContentChangedAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ChooseDimensionWRP extends D20OKCancelReadyPanel {

	public static interface Control {

		public String defineTitle();

		public String defineWidthLabel();

		public String defineHeightLabel();

		public Dimension defineInitialSize();

	}

	private final Control _control;

	private JTextField _textWidth, _textHeight;
	private JCheckBox _checkSquare;
	/**
	 * Holds width divided by height, so 200 by 100 gives 2.0; the value -1 means the ratio must be
	 * taken again from the fields on the next recompute.
	 */
	private double _ratio;

	public ChooseDimensionWRP(Control control) {
		_control = control;
		// buildContent must run first, because recognizeSquare reads the checkbox and height field
		// that it creates.
		buildContent();
		recognizeSquare();
		setHovering(true);
	}

	private class ToggleSquareAction extends AbstractAction {

		private ToggleSquareAction() {
			super("Maintain aspect ratio");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Setting -1 makes recognizeDelta take the ratio from the fields as they stand, so a
			// height edited while the box was unticked becomes the new proportion.
			_ratio = -1;
			recognizeDelta();
		}

	}

	private class SquareKeeper extends ContentChangedAdapter {

		@Override
		protected void recognizeChange() {
			/* Don't effect changes when not checked */
			if (_checkSquare.isSelected()) {
				recognizeDelta();
			}
		}

	}

	private void recognizeSquare() {
		boolean notSquare = !_checkSquare.isSelected();
		_textHeight.setEditable(notSquare);
		_textHeight.setEnabled(notSquare);
	}

	private void recognizeDelta() {
		recognizeSquare();

		/* Only if checked square */
		if (_checkSquare.isSelected()) {
			if (_ratio == -1) {
				try {
					// If either text is not a number, the ratio falls back to 1 and the height
					// then copies the width; a height of "0" parses and gives an infinite ratio,
					// so the derived height becomes 0.
					_ratio = Integer.parseInt(_textWidth.getText()) / Double.parseDouble(_textHeight.getText());
				} catch (NumberFormatException nfe) {
					/* Make very square */
					_ratio = 1;
				}
			}

			/* Try to derive the height based on width */

			try {
				int width = Integer.parseInt(_textWidth.getText());
				// The result is truncated: width 100 with ratio 3.0 gives 33, and width 150 with
				// ratio 2.0 gives 75.
				int height = (int) (width / _ratio);
				_textHeight.setText(Integer.toString(height));

			} catch (NumberFormatException nfe) {
				/* For the moment, it must just remain blank */
				_textHeight.setText("");
			}
		}
	}

	private void buildContent() {
		JPanel area = LAF.Area.color(getWindowBG(), new BorderLayout(0, 2));

		Dimension initialSize = _control.defineInitialSize();

		_ratio = ((double) initialSize.width / (double) initialSize.height);

		_textWidth = D20LF.T.fieldNonNegInt(Integer.toString(initialSize.width), 16);
		// Only the width field is listened to, so the height is derived from the width and never
		// the other way round.
		_textWidth.getDocument().addDocumentListener(new SquareKeeper());

		_textHeight = D20LF.T.fieldNonNegInt(Integer.toString(initialSize.height), 16);

		_checkSquare = D20LF.Bttn.check(new ToggleSquareAction());

		// The box starts ticked only for equal sides such as 64 by 64, but the ratio above is set
		// either way.
		_checkSquare.setSelected(initialSize.width == initialSize.height);

		area.add(D20LF.Pnl.labeled(new String[] { _control.defineWidthLabel(), _control.defineHeightLabel() },
				new JComponent[] { _textWidth, _textHeight }));
		area.add(_checkSquare, BorderLayout.SOUTH);

		area.setBorder(D20LF.Brdr.padded(4));

		setInitialFocusComponent(_textWidth);

		setLayout(new BorderLayout());
		add(area);
	}

	@Override
	public String getTitle() {
		return _control.defineTitle();
	}

	@Override
	protected void recognizePressedOK() throws Exception {
		// Any failure to parse either field, whether blank, non-numeric or outside the int range,
		// is turned into a message the user can see, and the dialog does not accept the input.
		try {
			resolveDimension();
		} catch (Exception e) {
			throw new UserVisibleException("Please enter a valid dimension.");

		}
	}

	/**
	 * Throws NumberFormatException on text that is not an integer, so callers other than the OK
	 * handler must expect it.
	 */
	public Dimension resolveDimension() {
		int width = Integer.parseInt(_textWidth.getText());
		int height = Integer.parseInt(_textHeight.getText());

		return new Dimension(width, height);
	}

}
