/*
 * Base for multi-line text merge fields shown in a read-only text area inside a scroll pane with a
 * preferred height of 100 pixels, with a tooltip that gives the character count.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;
import com.calsatro.lf.HTMLTooltip;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

abstract class MergeableTextArea extends MergeableData<String> {

	private JTextArea _text;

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
			
			// Both texts are kept under headings built from the field title; for example, the
			// title Notes gives "=Incoming Notes=", then the incoming text, a blank line, "=
			// Existing Notes=" and the existing text.
			String title = peekTitle();
			
			StringBuilder merge = new StringBuilder("=Incoming "+title+"=\n");
			merge.append(incoming);
			merge.append("\n\n= Existing "+title+"=\n").append(existing);
			
			return merge.toString();
		} else if (emptyExisting) {
			return incoming;
		} else {
			return existing;
		}

	}

	@Override
	protected JComponent buildContent() {
		_text = LAF.Text.area();
		_text.setEditable(false);
		JScrollPane sPane = LAF.Area.sPane(_text);
		sPane.setPreferredSize(new Dimension(10,100));
		return sPane;
	}

	@Override
	final void updateContent(String data) {
		_text.setText(data);
		_text.setCaretPosition(0);

		// A null value sets no new tooltip, so the previous count stays.
		if(data != null){
			HTMLTooltip tooltip = new HTMLTooltip();
			tooltip.append(data.length()).append(" total characters");
			_text.setToolTipText(tooltip.conclude());
		}
	}

	@Override
	public boolean wantsDivider() {
		return false;
	}

	@Override
	public boolean isRevelant() {
		return !_text.getText().isEmpty();
	}
}
