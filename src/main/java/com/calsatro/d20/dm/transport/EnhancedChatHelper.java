/*
 * Routes chat between the judge and players. Messages to everyone go to every player channel and
 * the judge's game log, with a chat sound on all sides. Tells are parsed by PlayerMessenger, and
 * any parse error is reported back only to the sender. updateDM and updateClient deliver one entry
 * to the judge or to one player, skipping the sound for entries of type "Tells".
 */
package com.calsatro.d20.dm.transport;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.transport.channel.ChannelBoxMulticaster;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.transport.server.ConnectionToClient;

public class EnhancedChatHelper {

	public static final String NAME_NOT_FOUND = "Can't find player. Failed to send message: ";
	public static final String NO_PLAYERS = "No players are currently logged in.";

	public static void sendPlayerMessageToAll(String input, DM dm) throws TransportException {

		// The sender is resolved from BridgeFromPC's invoking client rather than passed in as a
		// parameter.
		GameLogEntry entry = GameLogTokenFactory.buildChatToAllMessage(input, DM.resolveUsername(BridgeFromPC.getInvokingClient()));

		dm.accessChannels().messageToAll(entry);
		dm.accessGameLog().addEntry(entry);
		dm.accessChannels().playSoundOnAll(D20Sound.ID.CHAT.getId());
		dm.accessSound().play(D20Sound.ID.CHAT.getId());
	}

	public static void sendDMMessageToAll(String input, DM dm) throws TransportException {

		GameLogEntry entry = GameLogTokenFactory.buildChatToAllMessage(input, dm.accessUsername());

		dm.accessChannels().messageToAll(entry);
		dm.accessGameLog().addEntry(entry);
		dm.accessChannels().playSoundOnAll(D20Sound.ID.CHAT.getId());
		dm.accessSound().play(D20Sound.ID.CHAT.getId());
	}

	public static void updateDM(GameLogEntry entry, DM dm) {
		dm.accessGameLog().addEntry(entry);
		if (!"Tells".equals(entry.getType())) {
			dm.accessChannels().playSoundOnAll(D20Sound.ID.CHAT.getId());
			dm.accessSound().play(D20Sound.ID.CHAT.getId());
		}
	}

	public static void updateClient(GameLogEntry entry, ConnectionToClient.ClientKey key, DM dm) {
		ChannelBoxMulticaster channels = dm.accessChannels();
		channels.messageToPC(entry, key);
		try {
			// A player hears the sound only for non-tell entries whose sender is "dm" or "gm" in
			// any case; a failure here is only logged, so the message already sent still stands.
			if (!"Tells".equals(entry.getType()) && (entry.getFromPlayer().toLowerCase().equals("dm") || entry.getFromPlayer().toLowerCase().equals("gm"))) {
				channels.accessChannelBox(key).accessStub().playSound(D20Sound.ID.CHAT.getId());
			}
		}
		catch (Exception e) {
			LoggingManager.warn(EnhancedChatHelper.class, "Could not play chat sounds", e);
		}

	}

	/**
	 * Parsing user input from the judge console.
	 */
	public static void sendTell(String msg, DM dm) {
		PlayerMessenger messenger = new PlayerMessenger(dm);

		// Each parse step returns null on failure, and the messenger keeps the origin and error
		// for handleErrorState; recipients are parsed only after the origin is found.
		msg = messenger.parseOrigin(msg);
		if (msg == null) {
			//error, most likely name not found
			handleErrorState(messenger, dm);

			return;
		}
		msg = messenger.parseRecipients(msg);
		if (msg == null) {
			handleErrorState(messenger, dm);

			return;
		}
		messenger.processMessage(msg);
	}

	private static void handleErrorState(PlayerMessenger messenger, DM dm) {
		PlayerInfo origin = messenger.getOrigin();
		// With no known origin there is nowhere to send the error, so it is dropped silently.
		if (origin == null)
			return;

		String err = messenger.getError();
		GameLogEntry entry;
		// A generic text is used when the messenger recorded no error message.
		if (err == null) {
			entry = GameLogTokenFactory.buildChatErrorMessage("Error occurred while attempting to send the tell.");
		} else {
			entry = GameLogTokenFactory.buildChatErrorMessage(err);
		}
		if (origin.isJudge())
			updateDM(entry, dm);
		else
			updateClient(entry, origin.getKey(), dm);
	}
}
