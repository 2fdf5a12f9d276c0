/*
 * Builds a roster of PlayerInfo entries for one private "tell" message and then routes that
 * message. The roster is the DM's connected players plus one judge entry, taken once when the
 * object is made. parseOrigin must run first and then parseRecipients; each marks flags on the
 * shared roster entries and returns the rest of the message text. processMessage then reads those
 * flags to send one game log entry to each recipient, plus summary copies to the DM and the
 * sender. A failing step returns null and leaves its reason for getError.
 */
package com.calsatro.d20.dm.transport;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentReaderHashMap;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.dm.DM;
import com.calsatro.transport.server.ConnectionToClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

public class PlayerMessenger {

	private final DM _dm;

	private final ArrayList<PlayerInfo> _playerList;

	private String _errorMsg;

	/**
	 * Matched case-insensitively in getPlayer, where any of these resolves to the judge entry.
	 */
	public static final String[] JUDGE_ALIASES = new String[] { "gm", "dm", "judge" };

	public PlayerMessenger(DM dm) {
		_dm = dm;
		_playerList = buildPlayerList();
	}

	public String getError() {
		return _errorMsg;
	}

	public ArrayList<PlayerInfo> accessPlayers() {
		return _playerList;
	}

	/**
	 * buildPlayerList always appends one entry flagged as judge, so this scan normally finds it.
	 */
	public PlayerInfo getJudge() {
		for (PlayerInfo player : _playerList) {
			if (player.isJudge())
				return player;
		}
		logError("GM not found.");
		return null;
	}

	public PlayerInfo getOrigin() {
		for (PlayerInfo player : _playerList) {
			if (player.isOrigin())
				return player;
		}
		return null;
	}

	/**
	 * Compares whole names, ignoring case. The judge entry has a null key, so a match on the
	 * judge's name also returns null.
	 */
	public ConnectionToClient.ClientKey getClientKey(String name) {
		for (PlayerInfo player : _playerList) {
			if (player.getName().toLowerCase().equals(name.toLowerCase()))
				return player.getKey();
		}
		return null;
	}

	/**
	 * Resolution order is: a judge alias gives the judge, then an exact isMatch, then a partial
	 * match that is unique. On no match or several partial matches the caller gets null, and
	 * getValidPartialMatch leaves the error.
	 */
	public PlayerInfo getPlayer(String name) {
		for (String alias : JUDGE_ALIASES) {
			if (alias.toLowerCase().equals(name.toLowerCase()))
				return getJudge();
		}

		for (PlayerInfo player : _playerList) {
			if (player.isMatch(name))
				return player;
		}

		PlayerInfo info = getValidPartialMatch(name);
		if (info != null)
			return info;

		return null;
	}

	/**
	 * With recipients Ann and Bo this builds "Ann, Bo, ", and cutting at the last comma gives
	 * "Ann, Bo". With no recipients lastIndexOf returns -1 and "" comes back.
	 */
	public String printRecipients() {
		String result = "";
		for (PlayerInfo player : _playerList) {
			if (player.isRecipient())
				result = result + player.getName() + ", ";
		}
		int index = result.lastIndexOf(",");
		if (index > 0)
			result = result.substring(0, index).trim();
		return result;
	}

	public int getRecipientCount() {
		int i = 0;
		for (PlayerInfo player : _playerList) {
			if (player.isRecipient())
				i++;
		}
		return i;
	}

	/**
	 * Expects "sender#rest". For example, "Ann#hi" gives the name "Ann" and returns "hi". A
	 * missing "#" or a leading "#" gives an empty name, so the method returns null with an error
	 * set.
	 */
	public String parseOrigin(String message) {
		int index = message.indexOf("#");
		String name = index < 0 ? "" : message.substring(0, index);

		if (name.isEmpty()) {
			logError("Improperly formated tell.  Expected # to precede sender, but it was not found.");
			return null;
		}

		LoggingManager.debug(getClass(), "Locating player info for " + name);
		PlayerInfo info = getPlayer(name);
		if (info == null) {
			logError("Could not find the message originator.");
			return null;
		}

		// The judge flag is kept or set from the typed name, and the stored name comes from the
		// typed name. The typed spelling becomes the sender name shown in the log.
		info.isJudge(info.isJudge() || determineJudgeStatus(name));
		info.setName(name);
		info.isOrigin(true);
		if (!info.isJudge()) {
			info.setKey(getClientKey(name));
		}

		return message.substring(index + 1);
	}

	/**
	 * A leading quote selects the list form '"Ann, Bo" text'. Otherwise the first space-separated
	 * word is the single recipient. Either path returns the message body, or null with an error.
	 */
	public String parseRecipients(String msg) {
		msg = msg.trim();
		if (msg.startsWith("\"")) {
			return parseMultiplePlayers(msg);
		}
		return parseSinglePlayer(msg);
	}

	private String parseSinglePlayer(String msg) {
		LoggingManager.debug(getClass(), "Processing message recipient.");
		// Splitting on single spaces keeps empty tokens, so "Bo hi  there" rejoins as "hi  there"
		// and the spacing is kept.
		String[] tokens = msg.split(" ");

		String name = tokens[0].trim();
		if (name == null)
			name = "";

		// The pattern accepts the empty string, because its "*" allows zero characters.
		if (!allowedParticipantName(name)) {
			logError(formatErrorMessage_ParticipantNameWithInvalidCharacters(name));
			return null;
		}

		PlayerInfo player = getPlayer(name);
		if (player != null) {
			addRecipient(player);
			StringBuilder rtn = new StringBuilder();
			for (int i = 1; i < tokens.length; i++) {
				if (i!=1)// space except before the 1st word
					rtn.append(' ');
				rtn.append(tokens[i]);
			}
			return rtn.toString();
		}
		if (getError().isEmpty())
			logError("Could not find player matching " + name + ".");
		return null;
	}

	private String parseMultiplePlayers(String msg) {
		LoggingManager.debug(getClass(), "Processing message recipients.");
		// The search starts at 1 so the opening quote is skipped. When indexOf returns -1 the
		// check is < 1.
		int end = msg.indexOf("\"", 1);
		if (end < 1) {
			logError("Missing closing quotation after the player[s] name.");
			return null;
		}
		String rtn = msg.substring(end + 1).trim();

		String playerNames = msg.substring(1, end).trim();
		String[] tokens = playerNames.split(",");
		// Any bad or unknown name returns null at once. Recipients already marked earlier in this
		// loop keep their flag.
		for (int i = 0; i < tokens.length; i++) {
			String name = tokens[i].trim();
			if (name == null)
				name = "";

			if (!allowedParticipantName(name)) {
				logError(formatErrorMessage_ParticipantNameWithInvalidCharacters(name));
				return null;
			}

			PlayerInfo player = getPlayer(name);
			if (player == null) {
				logError("Could not find player matching " + name + ".");
				return null;
			}
			addRecipient(player);
		}
		return rtn;
	}

	/**
	 * The players come from the DM's channel player map. The judge entry, with a null key and the
	 * DM's username, is appended after them.
	 */
	private ArrayList<PlayerInfo> buildPlayerList() {
		ArrayList<PlayerInfo> playerList = new ArrayList<PlayerInfo>();

		ConcurrentReaderHashMap players = _dm.accessChannels().accessPlayerList();
		if (players != null) {
			Set<ConnectionToClient.ClientKey> playerKeys = players.keySet();
			Iterator<ConnectionToClient.ClientKey> i = playerKeys.iterator();

			while (i.hasNext()) {
				ConnectionToClient.ClientKey key = i.next();
				PlayerInfo player = new PlayerInfo(key, DM.resolveUsername(key).toString());
				playerList.add(player);
			}
		}

		PlayerInfo judge = new PlayerInfo(null, _dm.accessUsername());
		judge.isJudge(true);
		playerList.add(judge);
		return playerList;
	}

	/**
	 * Overwrites the previous error, so getError reports only the most recent one.
	 */
	private void logError(String msg) {
		_errorMsg = msg;
		LoggingManager.debug(getClass(), msg);
	}

	private void addRecipient(PlayerInfo player) {
		player.isRecipient(true);
	}

	/**
	 * Adds the DM's own username to the fixed aliases, so typing that name also counts as the
	 * judge.
	 */
	private boolean determineJudgeStatus(String name) {
		String[] aliases = new String[4];
		aliases[0] = "gm";
		aliases[1] = "dm";
		aliases[2] = "judge";
		aliases[3] = _dm.accessUsername().toLowerCase();

		for (String alias : aliases) {
			if (name.toLowerCase().equals(alias.toLowerCase()))
				return true;
		}
		return false;
	}

	/**
	 * Needs parseOrigin to have run, because getOrigin() is dereferenced directly. Each recipient
	 * gets an entry naming itself: the judge through updateDM, other players through their key.
	 * After that, the DM gets a copy listing every receiver unless the judge was a recipient. A
	 * non-judge sender also gets the same summary copy.
	 */
	public void processMessage(String msg) {
		LoggingManager.debug(EnhancedChatHelper.class, "Message originating from " + getOrigin().getName() + ".");
		for (PlayerInfo player : accessPlayers()) {
			if (!player.isRecipient())
				continue;

			String recipient = player.getName();
			LoggingManager.debug(EnhancedChatHelper.class, "Message sent to " + recipient + ".");
			GameLogEntry entry = GameLogTokenFactory.buildTellPlayerMessage(msg, getOrigin().getName(), recipient);

			if (player.isJudge()) {
				EnhancedChatHelper.updateDM(entry, _dm);
			} else {
				EnhancedChatHelper.updateClient(entry, player.getKey(), _dm);
			}
			LoggingManager.debug(EnhancedChatHelper.class, player.print());
		}

		String receivers = printRecipients();
		PlayerInfo judge = getJudge();
		if (!judge.isRecipient()) {
			EnhancedChatHelper.updateDM(
					GameLogTokenFactory.buildTellPlayerMessage(msg, getOrigin().getName(), receivers), _dm);
		}
		if (!getOrigin().isJudge()) {
			EnhancedChatHelper.updateClient(
					GameLogTokenFactory.buildTellPlayerMessage(msg, getOrigin().getName(), receivers),
					getOrigin().getKey(), _dm);
		}
	}

	/**
	 * Returns the entry only when exactly one entry partially matches. For zero or several
	 * matches, the count message becomes the error.
	 */
	private PlayerInfo getValidPartialMatch(String name) {
		ArrayList<PlayerInfo> matches = new ArrayList<PlayerInfo>();
		for (PlayerInfo player : _playerList) {
			if (player.isPartialMatch(name))
				matches.add(player);
		}
		String msg = "Found " + matches.size() + " partial name matche[s] for " + name + ".";
		LoggingManager.debug(EnhancedChatHelper.class, msg);

		if (matches.size() == 1) {
			return matches.get(0);
		}

		logError(msg);
		return null;
	}

	public static boolean allowedParticipantName(String name) {
		return Pattern.matches("([a-zA-Z0-9_])*", name);
	}

	public static String formatErrorMessage_ParticipantNameWithInvalidCharacters(String name) {
		StringBuilder msg = new StringBuilder("The participant name ");
		msg.append(name).append(" is not a valid name.  Only A-Z, a-z, 0-9 and _ are allowed.");
		return msg.toString();
	}
}
