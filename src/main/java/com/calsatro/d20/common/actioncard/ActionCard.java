/*
 * Abstract base for an action card: a subclass supplies the title, the centre content, the command
 * buttons and the commit logic, and this class wires the OK and Cancel buttons to them.
 * ActionCardView attaches itself through attachView before it calls buildCenter and buildCommands,
 * so accessView is already set while a subclass builds its parts. Pressing OK runs commit and then
 * closes the card, and pressing Cancel runs cancel and then closes it. A failure in either step
 * shows an error and leaves the card open. Closing always goes through the attached view, which
 * asks the gump's frame to close the grouped gump.
 */
package com.calsatro.d20.common.actioncard;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Definition of the abstract 'Card' component.
 * 
 */
public abstract class ActionCard {
	private ActionCardView _view;

	/**
	 * OK is created once and reused by accessOK, while each buildCancel call creates a new Cancel
	 * button and replaces the stored one.
	 */
	private JButton _buttonOK = null, _buttonCancel = null;

	public final void attachView(ActionCardView view) {
		_view = view;
	}

	protected final ActionCardView accessView() {
		return _view;
	}

	protected void onPostBuildContent() {
	}

	public static JComponent buildTitledArea(String title, JComponent comHeader) {
		JComponent comColumn = LAF.Area.clear();
		comColumn.add(D20LF.L.header(title, Color.DARK_GRAY), BorderLayout.NORTH);
		comColumn.add(comHeader, BorderLayout.CENTER);
		return comColumn;
	}

	public static JComponent buildTitledArea(String tag, String header, String subhead, JComponent comHeader) {
		JComponent comColumn = LAF.Area.clear();
		comColumn.add(D20LF.L.imageHeader(tag, header, subhead, Color.DARK_GRAY), BorderLayout.NORTH);
		comColumn.add(comHeader, BorderLayout.CENTER);
		return comColumn;
	}

	public abstract String defineTitle();
	
	public abstract void refreshCard();

	protected abstract JComponent buildCenter();
	
	protected JComponent declareComponentToRequestFocus(){
		return null;
	}

	protected abstract JComponent[] buildCommands();

	protected abstract void commit() throws UserVisibleException, UserCancelledException;

	/**
	 * Lazily builds the OK button bound to CommitAction, so a subclass can place it in
	 * buildCommands and still reach the same instance later.
	 */
	protected final JButton accessOK() {
		if (null == _buttonOK) {
			_buttonOK = LAF.Button.ok(new CommitAction());
		}

		return _buttonOK;
	}

	protected final JButton buildCancel() {
		return _buttonCancel = LAF.Button.cancel(new CancelAction());
	}

	/**
	 * Does nothing but log a warning until accessOK has been called at least once.
	 */
	protected final void clickOK() {
		if (null != _buttonOK) {
			_buttonOK.doClick();
		} else {
			LoggingManager.warn(ActionCard.class, "Ignored attempt to click null _buttonOK");
		}
	}

	/**
	 * Only the Cancel button from the latest buildCancel call is clicked; a warning is logged if
	 * buildCancel was never called.
	 */
	protected final void clickCancel() {
		if (null != _buttonCancel) {
			_buttonCancel.doClick();
		} else {
			LoggingManager.warn(ActionCard.class, "Ignored attempt to click null _buttonCancel");
		}
	}

	protected void cancel() throws UserVisibleException {
		// Override to add custom handler
	}

	protected class CommitAction extends AbstractAction {
		private static final long serialVersionUID = -6225740914093568674L;

		@Override
		public void actionPerformed(ActionEvent ae) {
			// discardCard runs only when commit returns normally.
			try {
				// A UserCancelledException leaves the card open and shows nothing.
				ActionCard.this.commit();
				ActionCard.this.discardCard();
			} catch (UserCancelledException uce) {
				// Do nothing
			} catch (Exception e) {
				// Any other exception, UserVisibleException included, is shown as an error and the
				// card stays open.
				D20LF.Dlg.showError(_view, null, e);
			}
		}
	}

	protected class CancelAction extends AbstractAction {
		private static final long serialVersionUID = -2596989445690079662L;

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				ActionCard.this.cancel();
				ActionCard.this.discardCard();
			} catch (UserVisibleException uve) {
				// Only the message is shown and the card is not discarded.
				D20LF.Dlg.showError(_view, uve.getMessage());
			}
		}
	}

	/**
	 * Must run on the event thread. It returns true once the view has no ancestor window, for
	 * example after the gump holding it has been closed.
	 */
	protected final boolean isObsolete() {
		SwingSafe.throwIfNotEventThread();

		Window parent = SwingUtilities.windowForComponent(_view);
		return parent == null;
	}

	protected void discardCard() {
		_view.discardCard();
	}
}
