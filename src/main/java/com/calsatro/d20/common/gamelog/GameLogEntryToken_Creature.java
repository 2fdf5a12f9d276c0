/*
 * Shows a creature as an icon followed by its name. It is a two-child composite whose children are
 * read back by index: 0 is the icon and 1 is the name text.
 */
package com.calsatro.d20.common.gamelog;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * Token for a creature, composed of an image of the creature and then the name
 * of said creature.
 * 
 * This is a "LOG TOKEN".
 */
public final class GameLogEntryToken_Creature extends GameLogEntryToken_Composite {
	private static final long serialVersionUID = -5782071560206604768L;

	GameLogEntryToken_Creature(short imageID, String name) {
		super(new GameLogEntryToken_Abstract[] { GameLogTokenFactory.buildCtrIcon(imageID),
				GameLogTokenFactory.buildText(name) });
	}

	/**
	 * A null creature gives image ID -127 and the name "GM". Its actor UIN is 0, which is not
	 * NO_ACTOR, so hasActor still returns true.
	 */
	GameLogEntryToken_Creature(AbstractCreatureInPlay creature) {
		this(creature != null ? creature.getTemplate().getImageID() : (short) -127,
				creature != null ? creature.getTemplate().getName() : "GM");

		long UIN = 0;
		if (creature != null)
			UIN = creature.getUIN();
		setActorUIN(UIN);
	}

	/**
	 * Relies on the first child being a GameLogEntryToken_ImageIcon; any other type throws
	 * ClassCastException.
	 */
	public void showHPDelta(int delta) {
		((GameLogEntryToken_ImageIcon) getTokens()[0]).assignHPDelta(delta);
	}

	public static GameLogEntryToken_Creature makeAnonymousCreatureToken() {
		return new GameLogEntryToken_Creature((short) 0, "Unknown");
	}

	@Override
	public void render(EnhancedGameLogPane view) {
		GameLogEntryToken[] tokens;
		tokens = getTokens();
		tokens[0].render(view);
		StyledDocument doc = view.getDocument();
		try {
			view.getDocument().insertString(doc.getLength(), " ", doc.getStyle("standard"));
		} catch (BadLocationException ble) {
			LoggingManager.warn(GameLogEntryToken_Creature.class, "Failed to insert string", ble);
		}
		tokens[1].render(view);
	}
}
