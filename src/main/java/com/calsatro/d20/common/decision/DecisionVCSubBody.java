/*
 * A part of a decision that can be opened on its own. buildCollapsedView makes a clickable row. A
 * click asks the replacer to substituteBody with this object, which takes provideContent as the
 * full view and, when the replacer is a DecisionVC, calls demand. Commit, discard and delete in
 * the full view each end with cleanup and then restoreBody, which returns the body. Only delete
 * refreshes the row itself; other state changes reach the row through updateCollapsedView.
 */
package com.calsatro.d20.common.decision;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.BodyReplacer;
import com.calsatro.d20.common.lf.CanReplaceBody;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * One part of a decision that opens on its own: a row of the decision shows it collapsed, and a
 * click on the row puts its full view in place of the body it belongs to, with buttons to take
 * the edits (commit), leave them (discard) or delete. Either way the body comes back.
 */
public abstract class DecisionVCSubBody implements BodyReplacer {

	private final DecisionVC _decision;

	/**
	 * Often the DecisionVC itself, but any CanReplaceBody can host the full view.
	 */
	private final CanReplaceBody _replacer;

	/**
	 * Built on the first provideContent and reused, so the edits in it carry over between
	 * openings. The heading and buttons around it are rebuilt on each opening.
	 */
	private JComponent _subBody;

	/**
	 * Null until buildCollapsedView runs. Both buildDemandAction and updateCollapsedView check for
	 * this.
	 */
	private JComponent _areaCollapsed;

	/**
	 * @param decision
	 *            the decision this is part of; may be null where the body belongs to some other
	 *            view
	 * @param replacer
	 *            the view whose body the full view replaces
	 */
	protected DecisionVCSubBody(DecisionVC decision, CanReplaceBody replacer) {
		_decision = decision;
		_replacer = replacer;
	}

	public final DecisionVC accessDecision() {
		return _decision;
	}

	public final CanReplaceBody accessReplacer() {
		return _replacer;
	}

	/**
	 * The heading of the full view; null for none.
	 */
	protected abstract String defineTitle();

	protected abstract JComponent buildSubBody();

	/**
	 * What the row shows while the sub-body is closed; built anew each time.
	 */
	protected abstract JComponent accessCollapsedView();

	/**
	 * Takes the edits made in the full view.
	 */
	public abstract void commit() throws UserVisibleException, UserCancelledException;

	/**
	 * The edits are left; nothing to do by default.
	 */
	public void discard() {
	}

	/**
	 * Called each time the full view opens.
	 */
	public void demand() {
	}

	/**
	 * Called each time the full view closes, after commit, discard or delete.
	 */
	public void cleanup() {
	}

	/**
	 * Whether the full view goes without its Delete button.
	 */
	protected boolean suppressDelete() {
		return false;
	}

	/**
	 * What Delete does before the body comes back; nothing by default.
	 */
	protected void delete() throws UserVisibleException {
	}

	/**
	 * The row: the collapsed view, which opens the full view when clicked.
	 */
	public JComponent buildCollapsedView() {
		_areaCollapsed = PanelFactory.newClearPanel();
		_areaCollapsed.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// The adapter makes the whole panel act as a button that fires the demand action when
		// clicked.
		new ButtonMimicAdapter(_areaCollapsed, buildDemandAction());
		fillCollapsedView();
		return _areaCollapsed;
	}

	/**
	 * A listener that opens the full view, for parts of the collapsed view that take clicks of
	 * their own.
	 */
	protected ActionListener buildDemandAction() {
		return ae -> {
			// A disabled row ignores clicks. Before any row is built, the action always opens the
			// full view, so a listener handed out early still works.
			if (null == _areaCollapsed || _areaCollapsed.isEnabled())
				_replacer.substituteBody(DecisionVCSubBody.this);
		};
	}

	/**
	 * Shows the state as it now is in the row.
	 */
	protected void updateCollapsedView() {
		if (null != _areaCollapsed)
			fillCollapsedView();
	}

	private void fillCollapsedView() {
		// The previous collapsed view is dropped before a fresh one is added, so repeated fills
		// never stack views in the row.
		_areaCollapsed.removeAll();
		JComponent view = accessCollapsedView();
		// a view with a tooltip takes the clicks itself, so it opens the full view as the row does
		new ButtonMimicAdapter(view, buildDemandAction());
		_areaCollapsed.add(view, BorderLayout.CENTER);
		_areaCollapsed.revalidate();
		_areaCollapsed.repaint();
	}

	/**
	 * The full view: heading, the sub-body, built once, and its buttons.
	 */
	@Override
	public JComponent provideContent() {
		if (null == _subBody)
			_subBody = buildSubBody();

		// A new wrapper is made on every call, with the cached _subBody placed inside it.
		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 2));
		String title = defineTitle();
		// A null title gives a full view with no heading row.
		if (null != title)
			area.add(D20LF.F.goBold(D20LF.L.labelCommon(title, SwingConstants.LEFT, 14)), BorderLayout.NORTH);
		area.add(_subBody, BorderLayout.CENTER);

		JComponent console = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
		console.add(LAF.Button.ok(new CommitAction()));
		console.add(LAF.Button.cancel(new DiscardAction()));
		if (!suppressDelete())
			console.add(LAF.Button.common(new DeleteAction()));
		area.add(console, BorderLayout.SOUTH);
		area.setBorder(D20LF.Brdr.padded(2));
		return area;
	}

	private class CommitAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				// The order is commit, then cleanup, then restoreBody. If commit throws, the other
				// two are skipped and the full view stays open with the user's edits.
				commit();
				cleanup();
				_replacer.restoreBody();
			} catch (UserCancelledException uce) {
				// stays open
			} catch (UserVisibleException uve) {
				// The error dialog is placed over the sub-body, which is on screen at this point.
				D20LF.Dlg.showError(_subBody, uve.getMessage());
			}
		}
	}

	private class DiscardAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Discarding cannot fail, so the full view always closes.
			discard();
			cleanup();
			_replacer.restoreBody();
		}
	}

	private class DeleteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private DeleteAction() {
			super("Delete");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				// If delete throws UserVisibleException, the row, cleanup and body are left
				// untouched and the full view stays open with the message.
				delete();
				// The row is brought up to date before the body returns, so it already shows the
				// result of the deletion when it reappears.
				updateCollapsedView();
				cleanup();
				_replacer.restoreBody();
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(_subBody, uve.getMessage());
			}
		}
	}
}
