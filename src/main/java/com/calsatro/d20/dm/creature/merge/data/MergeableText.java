/*
 * Base for single-line text merge fields shown in a read-only text field.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;

import javax.swing.JComponent;
import javax.swing.JTextField;

abstract class MergeableText extends MergeableData<String> {

	private JTextField _text;

	@Override
	MergeOp[] supportedOps() {
		return CAN_MERGE;
	}

	@Override
	public boolean mayBeOdd() {
		return false;
	}

	@Override
	String merge(String incoming, String existing) {
		final boolean emptyIncoming = incoming.isEmpty();
		final boolean emptyExisting = existing.isEmpty();

		// Combine both if both present, otherwise use whoever is not empty
		if (!emptyIncoming && !emptyExisting) {
			// When both are present, incoming "fly" and existing "swim" give "Incoming: fly|
			// Existing: swim".
			return "Incoming: " + incoming + "| Existing: " + existing;
		} else if (emptyExisting) {
			// When both are empty, this branch returns the empty incoming value.
			return incoming;
		} else {
			return existing;
		}

	}

	@Override
	protected JComponent buildContent() {
        _text = LAF.Text.field();
		_text.setEditable(false);
		return _text;
	}

	@Override
	final void updateContent(String data) {
		_text.setText(data);
		// The caret moves to the start so long text shows its beginning, and the tooltip repeats
		// the full text.
		_text.setCaretPosition(0);
		_text.setToolTipText(data);
	}

	@Override
	public boolean isRevelant() {
		return !_text.getText().isEmpty();
	}
}
