/*
 * Keeps a ChannelBox for each authenticated player and answers the authenticator's alias and
 * licence checks from that map. The transport server calls the ConnectionListener methods:
 * authentication opens a box, records the alias and queues a content-key fetch, and disconnection
 * removes the box and updates the participant bundle. Both paths then queue a participant
 * broadcast. Every public send wraps a Send lambda in toBoxen, which fixes the list of boxes at
 * call time and later runs the lambda once per box on the SendQueue, marking each box busy, then
 * idle.
 */
package com.calsatro.d20.dm.transport.channel;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentReaderHashMap;

import com.evrenix.util.LoggingManager;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.common.transport.D20ParticipantBundle;
import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.decision.DecisionVC_BroadcastToNewPlayer;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.handout.HandoutMemory;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.transport.MasterConnectionListener;
import com.calsatro.d20.dm.transport.PCStubOnDM;
import com.calsatro.transport.exceptions.AuthenticationException;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.transport.server.ConnectionListener;
import com.calsatro.transport.server.ConnectionToClient;
import com.calsatro.transport.server.TransportServer;
import com.calsatro.lf.SwingSafe;
import com.calsatro.util.CryptPacket;
import com.sengent.common.threading.threadedqueue.ThreadedQueue;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The game-master's side of all connected players: one ChannelBox per authenticated player, kept
 * as players log on and off, and every send to the players. Sends are queued and run in order on
 * one thread, so no caller waits on the network; a player that fails a send is logged and
 * skipped.
 */
public class ChannelBoxMulticaster implements MasterConnectionListener, ConnectionListener {

	private final DM _dm;
	private final TransportServer _transport;
	/** ClientKey -> ChannelBox of each authenticated player */
	private final ConcurrentReaderHashMap _boxen;
	/** lower-cased aliases of every player authenticated this session */
	private final Set<String> _knownUsernames;
	/**
	 * Built with the judge's alias. Each alias is activated on log-on and deactivated on log-off,
	 * and the bundle is sent to all players after each change.
	 */
	private final D20ParticipantBundle _participants;
	private final SendQueue _queue;

	/**
	 * Registering as a listener comes last, so every field is set before any connection event can
	 * reach this object.
	 */
	public ChannelBoxMulticaster(DM dm, TransportServer transport) {
		_dm = dm;
		_transport = transport;
		_boxen = new ConcurrentReaderHashMap();
		_knownUsernames = new HashSet<String>();
		_participants = new D20ParticipantBundle(dm.accessUsername());
		_queue = new SendQueue();
		transport.addConnectionListener(this);
	}

	/**
	 * Connection events stop first, so they add no more work before the queue is terminated.
	 */
	public void shutdown() {
		_transport.removeConnectionListener(this);
		_queue.shutdownQueue();
	}

	/**
	 * Returns the live map, not a copy; its keys are ClientKeys and its values ChannelBoxes.
	 */
	public ConcurrentReaderHashMap accessPlayerList() {
		return _boxen;
	}

	/**
	 * A null key and a key without a box both throw, so callers never receive null.
	 */
	public ChannelBox accessChannelBox(ConnectionToClient.ClientKey clientKey) throws ChannelBoxUnavailableException {
		ChannelBox box = (clientKey == null) ? null : (ChannelBox) _boxen.get(clientKey);
		if (box == null)
			throw new ChannelBoxUnavailableException(clientKey);
		return box;
	}

	public D20ParticipantBundle accessParticipants() {
		return _participants;
	}

	/**
	 * A linear scan that resolves each box's key to an alias and compares it ignoring case. It
	 * returns the first match or null, and a null username throws once any box exists.
	 */
	private ChannelBox findBox(String username) {
		for (Iterator i = _boxen.values().iterator(); i.hasNext();) {
			ChannelBox box = (ChannelBox) i.next();
			if (username.equalsIgnoreCase(DM.resolveUsername(box.accessClientKey())))
				return box;
		}
		return null;
	}

	/* ******** MasterConnectionListener ********** */

	public void bridged() {
		LoggingManager.info(ChannelBoxMulticaster.class, "Player connections are now authorized by the game-master.");
	}

	public void authorizeLicenseName(String hostAddress, LogonID logonID) throws AuthenticationException {
		String licenseName = logonID.getLicenseName();
		// A missing or blank licence name is refused before any other check.
		if (licenseName == null || licenseName.trim().isEmpty())
			throw new AuthenticationException("Your software is not licensed. Sign in with a licensed account to join the game.");

		for (Iterator i = _boxen.keySet().iterator(); i.hasNext();) {
			ConnectionToClient.ClientKey key = (ConnectionToClient.ClientKey) i.next();
			Object other = key.getClientID();
			// Another connection clashes only when its client ID is a different LogonID, it comes
			// from another host address and its licence name matches ignoring case. The same
			// licence used twice from one address is allowed.
			if (other instanceof LogonID && other != logonID && !hostAddress.equals(key.getHostAddress())
					&& licenseName.equalsIgnoreCase(((LogonID) other).getLicenseName()))
				throw new AuthenticationException("The license '" + licenseName + "' is already in use by " + other + " from another computer.");
		}
	}

	public boolean isUsernameUsedByJudge(String username) {
		// Compares with the judge's alias ignoring case; a null username throws.
		return username.equalsIgnoreCase(_dm.accessUsername());
	}

	public boolean isUsernameKnown(String username) {
		// HashSet is not thread-safe, so every read and write locks the set itself.
		synchronized (_knownUsernames) {
			// Aliases are stored lower-cased, so "Bob" and "bob" count as one known alias.
			return _knownUsernames.contains(username.toLowerCase());
		}
	}

	public boolean isUsernameConnected(String username) {
		// Checks the live box map, so this turns false right after a disconnection while
		// isUsernameKnown stays true.
		return findBox(username) != null;
	}

	/* ******** ConnectionListener ********** */

	public void clientConnected(ConnectionToClient.ClientKey client) {
		// Nothing is opened here; the box waits until authentication succeeds.
		LoggingManager.debug(ChannelBoxMulticaster.class, "Player connecting: " + client);
	}

	/**
	 * Opens the player's ChannelBox (replacing the box of an earlier connection under the same
	 * alias), then fetches the player's content key, tells every player who is present and asks
	 * the game-master whether to send the game
	 * (or sends it at once when the game-master chose so in the options).
	 */
	public void clientAuthenticated(final ConnectionToClient.ClientKey client) {
		final String username = DM.resolveUsername(client);
		// An alias that logs on again from a new connection displaces its old box. The old box is
		// only dropped from the map, so a later disconnect of the old key finds no box and returns
		// early.
		ChannelBox stale = findBox(username);
		if (stale != null)
			_boxen.remove(stale.accessClientKey());
		final ChannelBox box = new ChannelBox(_dm, client, _transport);
		_boxen.put(client, box);
		synchronized (_knownUsernames) {
			_knownUsernames.add(username.toLowerCase());
		}
		_participants.activatePlayer(username);
		_dm.accessGameLog().addEntry(GameLogTokenFactory.buildInfoMessage(username + " has joined the game."));

		// The key fetch is queued ahead of the participant broadcast below, so it runs first on
		// the queue and never blocks the authenticating thread.
		_queue.send(new Runnable() {
			public void run() {
				try {
					PCStubOnDM stub = box.accessStub();
					// A box without a stub, or a null packet, leaves the content key unset without
					// any error.
					CryptPacket packet = (stub == null) ? null : stub.fetchCryptPacket();
					if (packet != null)
						_dm.accessRES().putClientKey(username, packet);
				} catch (Exception e) {
					LoggingManager.warn(ChannelBoxMulticaster.class, "Failed to fetch the content key of " + username, e);
				}
			}
		});
		// The new box is already in the map, so the new player receives the participant list too.
		sendParticipants();
		// With "Broadcast game when a Player connects" on, the game is sent without asking.
		SwingSafe.runSafe(() -> {
			// With the preference on, commit sends the game at once; otherwise the decision waits
			// for the game-master.
			if (_dm.accessPreferences().accessBoolean(D20PreferencesModel_DM.KEY_AUTO_BROADCAST))
				new DecisionVC_BroadcastToNewPlayer(_dm).commit();
			else
				_dm.demandDecision(new DecisionVC_BroadcastToNewPlayer(_dm));
		});
	}

	public void clientFailedAuthentication(ConnectionToClient.ClientKey client, AuthenticationException authenticationException) {
		// Only logged: no box was opened, so there is nothing to remove.
		_dm.accessGameLog().addEntry(GameLogTokenFactory.buildInfoMessage("A player failed to join from " + client.getHostAddress() + ": " + authenticationException.getMessage()));
	}

	public void clientDisconnected(ConnectionToClient.ClientKey client) {
		// An unknown or already removed key returns early, so repeated disconnect events log and
		// broadcast only once.
		ChannelBox box = (ChannelBox) _boxen.remove(client);
		if (box == null)
			return;
		String username = DM.resolveUsername(client);
		// The participant is deactivated only when no other box still resolves to the same alias.
		if (findBox(username) == null)
			_participants.deactivatePlayer(username);
		_dm.accessGameLog().addEntry(GameLogTokenFactory.buildInfoMessage(username + " has left the game."));
		sendParticipants();
	}

	/* ******** SENDING ********** */

	private interface Send {
		/**
		 * One send to one player. Any exception it throws is logged by toBoxen, and the loop moves
		 * on to the next box.
		 */
		void send(ChannelBox box, PCStubOnDM stub) throws Exception;
	}

	private final class SendQueue extends ThreadedQueue {
		private SendQueue() {
			super("ChannelBoxMulticaster", 1, 1);
		}

		/**
		 * Receives what the queued Runnables do not catch themselves, such as Errors or a failure
		 * outside the per-box try.
		 */
		protected void handleThreadException(Throwable t) {
			LoggingManager.severe(ChannelBoxMulticaster.class, "Uncaught Throwable sending to players", t);
		}

		/**
		 * Every queued object is a Runnable, because send is the only way into the queue.
		 */
		protected void dispatch(Object obj) {
			((Runnable) obj).run();
		}

		private void send(Runnable sending) {
			addForDispatching(sending);
		}

		/**
		 * A failing terminate is logged, not thrown, so shutdown never throws from this step.
		 */
		private void shutdownQueue() {
			try {
				terminate();
			} catch (Exception e) {
				LoggingManager.warn(ChannelBoxMulticaster.class, "Error shutting down the send queue", e);
			}
		}
	}

	private Collection<ChannelBox> allBoxen() {
		// Copies the boxes at call time, so a player who joins after a send is queued does not
		// receive that send.
		ArrayList<ChannelBox> boxen = new ArrayList<ChannelBox>();
		for (Iterator i = _boxen.values().iterator(); i.hasNext();)
			boxen.add((ChannelBox) i.next());
		return boxen;
	}

	private Collection<ChannelBox> boxen(ChannelBox[] boxen) {
		// Null means every box present at this call. A given array is wrapped, not copied, so
		// changes made to it before the queue runs are seen by the send.
		return (boxen == null) ? allBoxen() : Arrays.asList(boxen);
	}

	private void toBoxen(final String what, final Collection<ChannelBox> boxen, final Send send) {
		_queue.send(new Runnable() {
			public void run() {
				// Runs over the boxes captured at call time, so a player who disconnected in the
				// meantime is still tried, and any failure is only logged.
				for (ChannelBox box : boxen) {
					PCStubOnDM stub = box.accessStub();
					// A box without a stub is skipped silently and is never marked busy.
					if (stub == null)
						continue;
					// Busy goes before the send and idle in finally, so a failed send never leaves
					// the box marked busy.
					box.recognizeBusy();
					try {
						send.send(box, stub);
					} catch (Exception e) {
						LoggingManager.warn(ChannelBoxMulticaster.class, "Failed to send " + what + " to " + box.accessClientKey(), e);
					} finally {
						box.recognizeIdle();
					}
				}
			}
		});
	}

	private void toAll(String what, Send send) {
		toBoxen(what, allBoxen(), send);
	}

	private void sendParticipants() {
		// _participants.move() runs on the queue once per box, so each player receives a mover
		// built at send time, not when the send was queued.
		toAll("participants", (box, stub) -> stub.sendParticipants(_participants.move()));
	}

	public void sendGameAndMap(final GameModel game, final DMMapModel map, Set<Long> creaturesThatJustMoved) {
		sendGameAndMapToBoxen(null, game, map, creaturesThatJustMoved);
	}

	/**
	 * @param boxen the players to send to; null for all
	 */
	public void sendGameAndMapToBoxen(ChannelBox[] boxen, final GameModel game, final DMMapModel map, Set<Long> creaturesThatJustMoved) {
		// Goes through the box's game-and-map channel; the stub is used here only for the null
		// check in toBoxen.
		toBoxen("game and map", boxen(boxen), (box, stub) -> box.accessChannel_GameAndMap().sendGameAndMap(game, map));
	}

	public void sendGame(GameModel game, DMMapModel map) {
		sendGame(game, map, "", null);
	}

	public void sendGame(final GameModel game, final DMMapModel map, String source, Set<Long> creaturesThatJustMoved) {
		// source is appended to the label that appears in failure logs.
		toAll("game" + source, (box, stub) -> box.accessChannel_GameAndMap().sendGame(game, map));
	}

	public void sendMap(DMMapModel map) {
		sendMap(map, "");
	}

	public void sendMap(final DMMapModel map, String source) {
		toAll("map" + source, (box, stub) -> box.accessChannel_GameAndMap().sendMap(map));
	}

	public void sendCreature(final CreatureInPlay creature) {
		toAll("creature " + creature, (box, stub) -> box.accessChannel_GameAndMap().sendCreature(creature));
	}

	public void deleteCreature(final CreatureInPlay creature) {
		// Both numbers are read now, on the calling thread, so the deletion carries the creature's
		// values at call time.
		final long uin = creature.getUIN();
		final Long mapUIN = creature.getMapUIN();
		// A creature without a map UIN is not sent, because the remote call needs both numbers.
		if (mapUIN == null)
			return;
		toAll("deletion of " + creature, (box, stub) -> stub.deleteCreature(uin, mapUIN.longValue()));
	}

	public void sendItem(final PublicItemInPlay item) {
		toAll("item " + item, (box, stub) -> stub.updateItem(item));
	}

	public void messageToAll(final GameLogEntry entry) {
		toAll("game log entry", (box, stub) -> box.accessChannel_GameLog().sendGameLogEntry(_dm, entry));
	}

	public void messageToPC(final GameLogEntry entry, ConnectionToClient.ClientKey clientKey) {
		// Unlike accessChannelBox, a null or unknown key is ignored rather than thrown.
		ChannelBox box = (clientKey == null) ? null : (ChannelBox) _boxen.get(clientKey);
		if (box != null)
			toBoxen("game log entry", Arrays.asList(box), (b, stub) -> b.accessChannel_GameLog().sendGameLogEntry(_dm, entry));
	}

	public void playSoundOnAll(final byte soundID) {
		toAll("sound", (box, stub) -> stub.playSound(soundID));
	}

	public void triggerMapPing(final Point2D.Double location, final Color color) {
		toAll("map ping", (box, stub) -> stub.createMapPing(location, color));
	}

	public void sendMoveTransition(final List requests, final String username) {
		toAll("move transition", (box, stub) -> stub.moveTransition(requests, username));
	}

	public void refocusMap(Point focus, int zoom, long mapUIN) {
		refocusMap(null, focus, zoom, mapUIN);
	}

	public void refocusMap(ChannelBox[] boxen, final Point focus, final int zoom, final long mapUIN) {
		toBoxen("map focus", boxen(boxen), (box, stub) -> stub.refocusMap(focus, zoom, mapUIN));
	}

	public void broadcastPauseChanged(final boolean paused) {
		toAll("pause", (box, stub) -> stub.updatePause(Boolean.valueOf(paused)));
	}

	public void broadcastFOWVisibilityChanged(final List<Polygon> polygons, final String mode) {
		toAll("fog of war visibility", (box, stub) -> stub.fowVisibilityToggle(polygons, mode));
	}

	public void updateLibraryCommonData(FeatureLibraryCommonData libraryData) {
		// The cast selects the array overload, where null means all players.
		updateLibraryCommonData((ChannelBox[]) null, libraryData);
	}

	public void updateLibraryCommonData(ChannelBox[] boxen, final FeatureLibraryCommonData libraryData) {
		toBoxen("rules library", boxen(boxen), (box, stub) -> stub.updateLibraryCommonData(libraryData));
	}

	/**
	 * Sends the library to the player of the given alias only.
	 */
	public void updateLibraryCommonData(FeatureLibraryCommonData libraryData, String username) {
		ChannelBox box = findBox(username);
		// An alias without a connected box sends nothing.
		if (box != null)
			updateLibraryCommonData(new ChannelBox[] { box }, libraryData);
	}

	/**
	 * Hands each player the list of handouts shared with that player.
	 * @param boxen the players to send to; null for all
	 */
	public void sendHandouts(ChannelBox[] boxen) {
		// The shared list is built per player on the queue, so it reflects the handout memory at
		// send time.
		toBoxen("handouts", boxen(boxen), (box, stub) -> {
			String username = DM.resolveUsername(box.accessClientKey());
			HandoutMemory memory = _dm.accessHandoutMemory();
			ArrayList<HandoutIdentifier> shared = new ArrayList<HandoutIdentifier>();
			for (StoredHandoutReference ref : _dm.accessStoredHandouts())
				if (memory.isSharedWith(ref.accessID(), username))
					shared.add(new HandoutIdentifier(ref));
			stub.syncHandouts(shared);
		});
	}
}
