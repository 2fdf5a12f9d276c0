/*
 * Base panel for the sections of a creature sheet. Each section holds the creature it displays and
 * an edit flag, refreshes from that creature and commits into whichever creature is passed in. The
 * sheet sets one change listener, which receives a ChangeEvent whose source is the section. Static
 * helpers shrink buttons for compact consoles.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One part of a creature sheet. It shows the creature it was built with and writes its edits to
 * whichever creature commit is given; parts that change others notify the sheet.
 */
public abstract class AbstractCreatureContent extends JPanel {
	private static final long serialVersionUID = -7309006245627780427L;

	/**
	 * Upper limit in points for reduced fonts: a larger font is cut to it and a smaller one is
	 * kept.
	 */
	private static final float REDUCED_FONT = 10f;

	private final AbstractCreatureInPlay _creature;

	private final boolean _editable;

	/**
	 * Only one listener is held; assigning again replaces the previous one.
	 */
	private ChangeListener _listener;

	public AbstractCreatureContent(AbstractCreatureInPlay creature, boolean editable) {
		_creature = creature;
		_editable = editable;
		// Transparent so the sheet's background shows through.
		setOpaque(false);
	}

	public final AbstractCreatureInPlay accessCreature() {
		return _creature;
	}

	public final boolean isEditable() {
		return _editable;
	}

	/**
	 * Shows the creature's values again.
	 */
	public abstract void refresh();

	/**
	 * Writes the shown values into the creature.
	 */
	public abstract void commit(AbstractCreatureInPlay creature);

	/**
	 * Refuses a commit while this part is in the middle of an edit; by default it never is.
	 */
	public void verifyAbleToCommit() throws UserVisibleException {
	}

	/**
	 * The sheet, told when an edit here changes what other parts show.
	 */
	public void assignCreatureContentChangedListener(ChangeListener listener) {
		_listener = listener;
	}

	protected void notifyCreatureContentChangedListener() {
		if (_listener != null)
			_listener.stateChanged(new ChangeEvent(this));
	}

	/**
	 * A text field of the sheet, read-only unless editable; a numeric one takes digits only.
	 */
	protected JTextField buildText(boolean editable, boolean numeric) {
		// Both kinds of field start empty at the default size; the subclass's refresh fills them.
		JTextField text = numeric ? D20LF.T.fieldNonNegInt("", D20LF.T.DEFAULT_FONT_SIZE)
				: D20LF.T.field("", D20LF.T.DEFAULT_FONT_SIZE);
		text.setEditable(editable);
		return text;
	}

	/**
	 * A button made to fit a sheet's console: a smaller font and narrow margins.
	 */
	public static JComponent reduceButton(JComponent button) {
		Font font = button.getFont();
		if (font != null)
			button.setFont(font.deriveFont(Math.min(font.getSize2D(), REDUCED_FONT)));
		if (button instanceof AbstractButton)
			((AbstractButton) button).setMargin(new Insets(0, 2, 0, 2));
		return button;
	}

	/**
	 * Reduces the component and every button inside it.
	 */
	public static void reduceButtons(JComponent component) {
		reduceButton(component);
		// Recurses depth first through all descendants, so labels and other components inside get
		// the reduced font too, not only buttons.
		for (Component child : component.getComponents())
			if (child instanceof JComponent)
				reduceButtons((JComponent) child);
	}
}
