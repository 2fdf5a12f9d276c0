/*
 * Supplies an icon button that shows and cycles a row's merge op. A subclass supplies the Operator
 * to act on and picks which op icon to display, and each click calls the operator's bumpActiveOp.
 * Icons are refreshed by updateIcon, once at build and afterwards through a Bundle that refreshes
 * a left and a right button together.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

abstract class DecisionButtonVC extends D20AbstractMVC {

	private JButton _button;

	// Initialize
	protected abstract Operator peekOperator();

	// BuildContent

	protected JComponent buildContent_Initial() {

		// The field has to be set before updateIcon runs, because updateIcon sets the icon on this
		// button.
		_button = LAF.Button.icon(buildEmptyImage(), new BumpDecisionAction());

		updateIcon();

		return _button;
	}

	// Update Content
	protected abstract MergeOp determineOpToShow(boolean allowMerge);

	protected boolean isButtonEnabled() {
		return true;
	}

	/**
	 * Called only when the action is created, so later op changes do not update the tooltip or the
	 * enabled state.
	 */
	private String formatTooltip() {
		if(!isButtonEnabled())
			return "This is derived data that can't be managed directly";

		switch(peekOperator().activeOp()) {
		case Merge:
			// The Merge tooltip is the op's own description
			return MergeOp.Merge.toString();
		case Ignore:
			return "Preserve existing value, ignoring the incoming one completely.";
		default:
			return "Replace existing value with the incoming value.";
		}
	}

	private void updateIcon() {
		MergeOp op = determineOpToShow(peekOperator().allowMerge());
		
		Icon icon = null != op ? op.peekIcon() : buildEmptyImage();
		_button.setIcon(icon);
		_button.setPressedIcon(LAF.Icons.offset(icon, 1, 1, _button));
	}

	// Actions
	private class BumpDecisionAction extends AbstractAction {

		private BumpDecisionAction() {
			putValue(SHORT_DESCRIPTION, formatTooltip());
			setEnabled(isButtonEnabled());
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			peekOperator().bumpActiveOp();
		}
	}

	// Utilities
	interface Operator {
		boolean allowMerge();

		void bumpActiveOp();

		MergeOp activeOp();
	}

	/**
	 * Both buttons must already have been built, since updateIcon works on their button field.
	 */
	static class Bundle {

		private final DecisionButtonVC _left;
		private final DecisionButtonVC _right;

		Bundle(DecisionButtonVC left, DecisionButtonVC right) {
			_left = left;
			_right = right;
		}

		void updateIcons() {
			_left.updateIcon();
			_right.updateIcon();
		}
	}

	private static ImageIcon buildEmptyImage() {
		return new ImageIcon(JAdvImageFactory.newImageARGB(18, 18));
	}
}
