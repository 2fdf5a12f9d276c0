/*
 * A modal dialog asking what to do with the working copy of one map, or of all open maps when no
 * map button is given, before it closes. Each button's action records a Result and disposes the
 * enclosing window, so a caller shows the dialog and then reads getResult, which falls back to
 * Cancel. The content stacks a message, a list of creatures that leave play with the maps, and a
 * button row. That row offers Save Copy for a single map, or an "Apply to all" checkbox when all
 * maps close.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20SmartColorLabel;
import com.calsatro.d20.common.target.CreatureDestinationView;
import com.calsatro.lf.win.MGWindowReadyPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

final class CloseMapWRP extends MGWindowReadyPanel {
	/**
	 * Choices the caller reads after the dialog has closed.
	 */
	enum Result {
		Save,
		SaveAs,
		Discard,
		Cancel
	}

	/**
	 * Null puts the dialog in all-maps mode, covering every open map of the parent.
	 */
	private MapAccessButton _button = null;
	private final DMManyMapView _parent;

	/**
	 * Created only in all-maps mode.
	 */
	private JCheckBox applyToAll;

	CloseMapWRP(MapAccessButton button, DMManyMapView parent) {
		this._button = button;
		this._parent = parent;

		setLayout(new BorderLayout());
		add(buildContent());
		setModal(true);
		setResizable(true);
		setHovering(true);
		// Cancel is the starting value, so closing the window without pressing a button reads as
		// Cancel.
		this._result = Result.Cancel;

		// Pressing D anywhere in the focused window chooses Discard, matching the Discard button's
		// mnemonic.
		registerKeyboardAction(new DiscardAction(), KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	private Result _result;

	public Result getResult() {
		if (null == _result) {
			return Result.Cancel;
		}
		return _result;
	}

	/**
	 * Inside these actions getResult resolves to the action's own method, not the dialog's, so
	 * each button stores its own choice before the window is disposed.
	 */
	private abstract class AnyAction extends AbstractAction {
		@Override
		public final void actionPerformed(ActionEvent ae) {
			_result = getResult();
			SwingUtilities.getWindowAncestor(CloseMapWRP.this).dispose();
		}

		protected abstract Result getResult();
	}

	private class SaveAction extends AnyAction {
		private SaveAction() {
			super();

			putValue("ShortDescription", "Save the working copy of this Map to the Library, overwriting any previous version of this Map.");
		}

		@Override
		protected Result getResult() {
			return Result.Save;
		}
	}

	private class DiscardAction extends AnyAction {
		private DiscardAction() {
			super();

			putValue(Action.NAME, "Discard");
			putValue(Action.SHORT_DESCRIPTION, "Discards the working copy of this Map. The Library copy of this Map (if applicable) will not be affected.");
			putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
		}

		@Override
		protected Result getResult() {
			return Result.Discard;
		}
	}

	private class SaveAsAction extends AnyAction {
		private SaveAsAction() {
			super();

			putValue(Action.NAME, "Save Copy...");
			putValue(Action.SHORT_DESCRIPTION, "Save the working copy of this Map as a new Map in the Library instead of overwriting.");
		}

		@Override
		protected Result getResult() {
			return Result.SaveAs;
		}
	}

	private class CancelAction extends AnyAction {
		private CancelAction() {
			super();
		}

		@Override
		protected Result getResult() {
			return Result.Cancel;
		}
	}

	@Override
	protected Component buildEnhancedWindowContent() {
		Component content = super.buildEnhancedWindowContent();
		content.setName("PopupDialog");
		return content;
	}

	private JComponent buildConsole() {
		// OK records Save and Cancel records Cancel; both are registered with the panel as its
		// default and cancel buttons.
		JButton buttonOk = LAF.Button.ok(new SaveAction());
		JButton buttonCancel = LAF.Button.cancel(new CancelAction());

		setButton_Default(buttonOk);
		setButton_Cancel(buttonCancel);

		JComponent area = LAF.Area.clear(new FlowLayout(FlowLayout.CENTER, 4, 4));
		area.add(buttonOk);
		area.add(buttonCancel);
		// An 8-pixel gap separates the primary pair from the secondary actions.
		area.add(Box.createHorizontalStrut(8));
		area.add(LAF.Button.common(new DiscardAction()));

		// A single map gets a Save Copy button; all-maps mode gets the "Apply to all" checkbox
		// instead.
		if (this._button != null) {
			area.add(LAF.Button.common(new SaveAsAction()));
		} else {
			this.applyToAll = D20LF.Bttn.skinCheckBox(new JCheckBox("Apply to all"));
			this.applyToAll.setForeground(Color.WHITE);
			this.applyToAll.setSelected(false);
			area.add(D20LF.Bttn.skinCheckBox(this.applyToAll));
		}
		return area;
	}

	private JComponent buildContent() {
		JComponent area = LAF.Area.clear();

		area.add(new D20SmartColorLabel(buildMessage(), new Dimension(400, 90)), BorderLayout.NORTH);

		area.add(buildConsole(), BorderLayout.SOUTH);

		JComponent creatures = buildCreatures();
		// The centre area is left empty when no creatures leave play.
		if (null != creatures) {
			area.add(creatures, BorderLayout.CENTER);
		}

		return area;
	}

	private String buildMessage() {
		final StringBuilder builder = new StringBuilder();

		builder.append("You are about to close ");

		if (this._button == null) {
			builder.append("all maps.");
			builder.append("\n\nThose maps will be automatically saved to the Library, overwriting any previous copy of those maps.");
		} else {
			builder.append(" the Map:\n   ").append(this._button.accessMap().getName());
			builder.append("\n\nThis Map will be automatically saved to the Library, overwriting any previous copy of this Map.");
		}

		return builder.toString();
	}

	private JComponent buildCreatures() {
		final List<AbstractCreatureInPlay> creatures;

		if (this._button == null) {
			// Flattens the creatures of every open map into one list.
			creatures = this._parent.accessOpenMaps().stream().flatMap(map -> map.getCreatures().stream()).collect(Collectors.toList());
		} else {
			creatures = this._button.accessMap().getCreatures();
		}

		// Null or empty makes buildContent skip the creatures area.
		if (null == creatures || creatures.isEmpty()) {
			return null;
		}

		final CreatureDestinationView view = new CreatureDestinationView(this._parent.getDM());
		view.addDestination("_Creatures", creatures);
		view.setPreferredSize(new Dimension(10, 200));
		view.buildContent();

		final JComponent area = LAF.Area.clear();
		area.setBorder(D20LF.Brdr.padded(4, 20, 8, 20));

		final StringBuilder msg = new StringBuilder("Along with this Map, ");
		final int numCreatures = creatures.size();
		// One creature gives "this Creature will also leave play:", three give "these 3 Creatures
		// will also leave play:".
		if (numCreatures == 1) {
			msg.append("this Creature ");
		} else {
			msg.append("these ").append(numCreatures).append(" Creatures ");
		}
		msg.append("will also leave play:");

		area.add(new D20SmartColorLabel(msg.toString(), new Dimension(400, 40)), BorderLayout.NORTH);

		area.add(view, BorderLayout.CENTER);

		return area;
	}

	/**
	 * The null check runs first, so applyToAll is read only in all-maps mode, where it exists.
	 */
	public boolean isApplyToAll() {
		return this._button == null && this.applyToAll.isSelected();
	}

	@Override
	public String getTitle() {
		return "Save Map";
	}
}
