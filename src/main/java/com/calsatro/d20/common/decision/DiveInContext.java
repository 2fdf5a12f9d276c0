/*
 * Base for a view that a DivingContextPanelMVC shows in place of its default content. The panel
 * first calls assignPanel, then buildContent, and then focuses the focus monger if one was set. OK
 * and Cancel run recognizePressedOK or recognizePressedCancel, and only when these return normally
 * does surface hand control back to the panel, which restores and updates its default content. The
 * helpers at the end add double-click and press-and-hold OK gestures to lists.
 */
package com.calsatro.d20.common.decision;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.SilentException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A view a DivingContextPanelMVC dives into in place of its default content, such as a form to
 * add an entry. OK or Cancel brings the panel back up to its default content; a UserVisibleException
 * keeps the context open with its message, a SilentException keeps it open quietly.
 */
public abstract class DiveInContext {

	/**
	 * How long the left button is held on a list before it counts as OK.
	 */
	private static final int HOLD_MILLIS = 700;

	/**
	 * Set by the panel when it dives in. While it is null, OK and Cancel still run their handlers
	 * but nothing surfaces.
	 */
	private DivingContextPanelMVC _panel;

	/**
	 * Also the parent of error dialogs, and may be null if a subclass never assigns it.
	 */
	private JComponent _focusMonger;

	final void assignPanel(DivingContextPanelMVC panel) {
		_panel = panel;
	}

	protected abstract JComponent buildContent();

	protected abstract void recognizePressedOK() throws UserVisibleException;

	/**
	 * Nothing to undo by default.
	 */
	protected void recognizePressedCancel() throws UserVisibleException {
	}

	/**
	 * The component to get the focus once the context shows.
	 */
	protected final void assignFocusMonger(JComponent focusMonger) {
		_focusMonger = focusMonger;
	}

	final JComponent accessFocusMonger() {
		return _focusMonger;
	}

	/**
	 * The OK and Cancel buttons.
	 */
	protected JComponent buildConsole() {
		JComponent area = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
		area.add(LAF.Button.ok(new OKAction()));
		area.add(LAF.Button.cancel(new CancelAction()));
		return area;
	}

	/**
	 * Returns buildConsole, so overriding buildConsole changes what both of these give.
	 */
	protected JComponent buildStandardConsole() {
		return buildConsole();
	}

	public final void doClick_OK() {
		try {
			// surface runs only after the handler returns. Any of the caught exceptions skips it
			// and leaves the context showing.
			recognizePressedOK();
			surface();
		} catch (SilentException se) {
			// stays open
		} catch (UserVisibleException uve) {
			D20LF.Dlg.showError(_focusMonger, uve.getMessage());
		}
	}

	public final void doClick_Cancel() {
		try {
			recognizePressedCancel();
			surface();
		} catch (SilentException se) {
			// stays open
		} catch (UserVisibleException uve) {
			D20LF.Dlg.showError(_focusMonger, uve.getMessage());
		}
	}

	private void surface() {
		if (null != _panel)
			_panel.surface();
	}

	/**
	 * A double click on an entry of the list counts as OK.
	 */
	protected final void pressOKWhenDoubleClicked(final JList list) {
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				// Needs a click count of exactly 2 with the left button and a selection. A third
				// rapid click reports a count of 3 and does not fire again.
				if (me.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(me) && !list.isSelectionEmpty())
					doClick_OK();
			}
		});
	}

	/**
	 * Holding the left button down on an entry of the list counts as OK, as on a touch table.
	 */
	protected final void pressOKWhenLeftHeld(final JList list) {
		// The selection is checked when the timer fires, not when the press began, so a hold that
		// ends with nothing selected does nothing.
		final Timer timer = new Timer(HOLD_MILLIS, ae -> {
			if (!list.isSelectionEmpty())
				doClick_OK();
		});
		// Fires once per hold rather than every 700 ms.
		timer.setRepeats(false);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				// restart starts the 700 ms wait over on every left press. For example, pressing
				// at 0 ms and releasing at 500 ms gives no OK, while holding past 700 ms gives
				// exactly one.
				if (SwingUtilities.isLeftMouseButton(me))
					timer.restart();
			}

			@Override
			public void mouseReleased(MouseEvent me) {
				// Releasing the button cancels a hold that has not reached HOLD_MILLIS.
				timer.stop();
			}

			@Override
			public void mouseExited(MouseEvent me) {
				// Dragging off the list also cancels the hold.
				timer.stop();
			}
		});
	}

	private class OKAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent ae) {
			doClick_OK();
		}
	}

	private class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent ae) {
			doClick_Cancel();
		}
	}
}
