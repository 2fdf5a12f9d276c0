/*
 * Holds one Game Log record as a non-empty array of GameLogEntryToken pieces, together with a
 * channel type string, an optional tell sender and recipient, an outline colour and row heights
 * for each row. Every constructor ends in the array constructor, which rejects an empty token set
 * and turns a null type into Type.SYSTEM. The List form first converts through processTokens. Text
 * for files and for toString joins the tokens' own texts in array order.
 */
package com.calsatro.d20.common.gamelog;

import com.evrenix.util.LoggingManager;

import java.awt.Color;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class GameLogEntry implements Serializable {
	/**
	 * Entry used to record events in the Game Log Pane.
	 */
	private static final long serialVersionUID = -3118454299963827081L;
	private String _toPlayer = "";
	private String _fromPlayer = "";
	private GameLogEntryToken[] _tokens;
	private Color _outline;
	private transient int[] _rowHeights;
	private String _type = null;

	/**
	 * The array is stored as given, not copied, so a caller who changes it later changes this
	 * entry. Only the length is checked, so null elements get through here.
	 */
	public GameLogEntry(GameLogEntryToken[] tokens, String type) {
		if (tokens.length == 0)
			throw new IllegalArgumentException("tokens can't be empty");
		_tokens = tokens;
		if (null == type) {
			LoggingManager.warn(GameLogEntry.class, "Registering null type fallback as System");
			this._type = Type.SYSTEM;
		} else {
			_type = type;
		}
	}

	public GameLogEntry(List<GameLogEntryToken> tokens, String type) {
		this(processTokens(tokens), type);
	}

	public GameLogEntry(GameLogEntryToken token, String type) {
		this(new GameLogEntryToken[] { token }, type);
	}

	/**
	 * An empty list fails here before conversion. A list holding any non-token element ends in an
	 * IllegalArgumentException that names the class of every element.
	 */
	private static GameLogEntryToken[] processTokens(List<GameLogEntryToken> tokens) {
		if (tokens.isEmpty())
			throw new IllegalArgumentException("tokens can't be empty");

		try {
			// The list may hold elements that are not GameLogEntryTokens, in which
			// case the conversion throws the ArrayStoreException below.
			return tokens.toArray(new GameLogEntryToken[0]);
		} catch (ArrayStoreException ase) {
			// Builds the class list for the message. For example, a list holding a
			// GameLogEntryToken_Text and an Integer gives
			// "[com.calsatro.d20.common.gamelog.GameLogEntryToken_Text, java.lang.Integer]", with
			// the bracket closed after the last element.
			StringBuffer msg = new StringBuffer("[");
			Iterator<GameLogEntryToken> i = tokens.iterator();
			while (i.hasNext()) {
				Object token = i.next();
				msg.append(token.getClass().getName());
				if (i.hasNext())
					msg.append(", ");
				else
					msg.append("]");
			}
			throw new IllegalArgumentException(
					"tokens contains object of class other than GameLogEntryToken: " + msg.toString());
		}
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		this._type = type;
	}

	public String getToPlayer() {
		return _toPlayer;
	}

	public void setToPlayer(String to) {
		this._toPlayer = to;
	}

	public String getFromPlayer() {
		return _fromPlayer;
	}

	public void setFromPlayer(String from) {
		this._fromPlayer = from;
	}

	public void setupTell(String to, String from) {
		this._toPlayer = to;
		this._fromPlayer = from;
	}

	public GameLogEntryToken[] getTokens() {
		return _tokens;
	}

	public final void setOutline(Color outline) {
		_outline = outline;
	}

	public final Color getOutline() {
		return _outline;
	}

	public final void setRowHeights(int[] heights) {
		_rowHeights = heights;
	}

	public final int[] getRowHeights() {
		return _rowHeights;
	}

	/**
	 * Sums the row heights, so rows {14, 20, 14} give 48 and an empty array gives 0. The field is
	 * transient and reads back as null after deserialization, so setRowHeights must run first or
	 * this throws NullPointerException.
	 */
	public final int getHeight() {
		int height = 0;
		for (int i = 0; i < _rowHeights.length; i++)
			height += _rowHeights[i];
		return height;
	}

	/**
	 * Convert the tokens to a string useable for file storage
	 * 
	 * @return the string
	 */
	public String toLogfileString() {
		StringBuffer buf = new StringBuffer();
		// No separator is added between tokens, so any spacing must come from the tokens' own
		// text.
		for (int i = 0; i < _tokens.length; i++) {
			buf.append(_tokens[i].toLogfileString());
		}
		return new String(buf);
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < _tokens.length; i++) {
			buf.append(_tokens[i].toString());
		}
		return new String(buf);
	}

	public static class Type {
		public static final String ROLLS = "Dice Rolls";
		public static final String ATTACKS = "Attacks";
		public static final String STORY = "Story";
		public static final String TELL = "Tells";
		public static final String SKILLS = "Skills and Abilities";
		public static final String GAME = "Game Events";
		public static final String MOVEMENT = "Movement";
		public static final String SYSTEM = "System";
		public static final String CREATURE_CHAT = "Creature Chat";
		public static final String OOC = "OOC";
		public static final String SCRIPTS = "SCRIPTS";
		/**
		 * Lists all eleven channel names, but not in declaration order: MOVEMENT comes before
		 * GAME.
		 */
		public static final String[] CHANNELS = new String[] { ROLLS, ATTACKS, STORY, TELL, SKILLS, MOVEMENT, GAME,
				SYSTEM, CREATURE_CHAT, OOC, SCRIPTS };

		/**
		 * Matches with equals against each constant, so only the exact channel string finds a
		 * description. A null channel throws NullPointerException.
		 */
		public static String getDescription(String channel) {
			if (channel.equals(ROLLS))
				return "All dice rolls made with core or custom dice.";
			else if (channel.equals(ATTACKS))
				return "Attacks made by creatures.";
			else if (channel.equals(STORY))
				return "Game story text sent by the GM.";
			else if (channel.equals(TELL))
				return "Player to player tells.";
			else if (channel.equals(SKILLS))
				return "Creature skill checks and ability uses.";
			else if (channel.equals(MOVEMENT))
				return "Show creature movement logs.";
			else if (channel.equals(GAME))
				return "In-Game events.";
			else if (channel.equals(SYSTEM))
				return "Messages about the game system itself.";
			else if (channel.equals(CREATURE_CHAT))
				return "Creature chat, emotes, and actions.";
			else if (channel.equals(OOC))
				return "Out of character chat.";
			else if (channel.equals(SCRIPTS))
				return "Enable script debugging logs.";
			// A string that matches no constant gets an empty description.
			return "";
		}
	}
}
