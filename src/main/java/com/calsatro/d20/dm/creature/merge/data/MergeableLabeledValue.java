/*
 * Lays out a merge entry as a left caption from peekLabelText beside a right-aligned value label.
 * When the entry has a target, releasing the left mouse button on the area calls doClick, which
 * does nothing unless overridden.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;
import com.sengent.jadvanced.event.EliteMouseAdapter;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

abstract
class MergeableLabeledValue<D>
extends MergeableLabel<D> {

	private JLabel _labelLeft;

	@Override
	JComponent buildContent() {
		JComponent area = LAF.Area.clear();

		this._labelLeft = LAF.Label.left(peekLabelText());
		area.add(this._labelLeft, BorderLayout.WEST);

		area.add(super.buildContent(), BorderLayout.CENTER);

		if (hasTarget()) {
			area.addMouseListener(new EliteMouseAdapter() {

				@Override
				protected void leftReleased(MouseEvent me) {
					doClick();
				}
			});
		}

		return area;
	}

	protected void doClick() { }

	@Override
	protected JLabel buildLabel() {
		return LAF.Label.right("");
	}

	protected abstract String peekLabelText();

	protected final void pokeLeftLabel(String text) {
		// Has no effect before buildContent has created the caption.
		if (this._labelLeft != null)
			this._labelLeft.setText(text);
	}

}
