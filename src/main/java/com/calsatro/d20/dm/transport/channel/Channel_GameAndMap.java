/*
 * Builds per-player public copies of the game-master's game, map and creatures and pushes them
 * through that player's stub. Each send resolves the username from the box's client key. It then
 * asks GameAndMapPayload for a payload holding the game and/or a one-element map list with the map
 * access for that user, and publicizes the peeked models for that user. The stub is fetched only
 * after that work, so a player who has left fails at the final step. The ShadowRepair made once in
 * the constructor is shared by every payload this channel builds.
 */
package com.calsatro.d20.dm.transport.channel;

import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.geometry.ShadowRepair;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.transport.PCStubOnDM;
import com.calsatro.transport.exceptions.NotConnectedException;
import com.calsatro.transport.exceptions.TransportException;

import java.util.Collections;

/**
 * Sends one player the game, the map and creatures as that player may see them: the models are
 * gathered into a GameAndMapPayload (with the player's shadows) and turned into their public form
 * for the player before they are sent.
 */
public class Channel_GameAndMap extends AbstractChannel {

	private final DM _dm;
	private final ShadowRepair _repair;

	public Channel_GameAndMap(DM dm, ChannelBox box) {
		super(box);
		_dm = dm;
		_repair = new ShadowRepair();
	}

	private String accessUsername() {
		return DM.resolveUsername(_box.accessClientKey());
	}

	/**
	 * The stub is fetched at each send rather than held, so a player who has left shows up here as
	 * a null stub.
	 */
	private PCStubOnDM accessStub() throws NotConnectedException {
		PCStubOnDM stub = _box.accessStub();
		if (stub == null)
			throw new NotConnectedException("Player no longer connected: " + _box.accessClientKey());
		return stub;
	}

	/**
	 * Without a map (none open) only the game is sent.
	 */
	public void sendGameAndMap(GameModel game, DMMapModel map) throws TransportException {
		// With no map, sendGame builds the payload from the game alone, with no map UIN and an
		// empty map list.
		if (map == null) {
			sendGame(game, null);
			return;
		}
		String username = accessUsername();
		GameAndMapPayload payload = GameAndMapPayload.acquire(game, map.getUIN(), Collections.singletonList(map), username, _repair);
		// Game and map are publicized with the same payload's map access, so both hide the same
		// things from this user.
		PublicGameModel publicGame = payload.peekGame().publicizeForUser(_dm, payload.peekMapAccess(), username);
		PublicMapModel publicMap = payload.peekMap().publicizeForUser(_dm, payload.peekMapAccess(), username);
		accessStub().updateGameAndMap(publicGame, publicMap);
	}

	public void sendGame(GameModel game, DMMapModel map) throws TransportException {
		String username = accessUsername();
		// The map, when given, goes into the payload only so its map access shapes what the game
		// reveals; only the game is sent.
		GameAndMapPayload payload = (map == null)
				? GameAndMapPayload.acquire(game, null, Collections.<DMMapModel>emptyList(), username, _repair)
				: GameAndMapPayload.acquire(game, map.getUIN(), Collections.singletonList(map), username, _repair);
		accessStub().updateGame(payload.peekGame().publicizeForUser(_dm, payload.peekMapAccess(), username));
	}

	public void sendMap(DMMapModel map) throws TransportException {
		if (map == null)
			return;
		String username = accessUsername();
		// The acquire overload without a game is used, since only the map is publicized.
		GameAndMapPayload payload = GameAndMapPayload.acquire(map.getUIN(), Collections.singletonList(map), username, _repair);
		accessStub().updateMap(payload.peekMap().publicizeForUser(_dm, payload.peekMapAccess(), username));
	}

	public void sendCreature(CreatureInPlay mob) throws TransportException {
		// The copy that acquireCreature returns is publicized, not mob itself, and no map access
		// is used for a creature.
		CreatureInPlay copy = GameAndMapPayload.acquireCreature(mob);
		PublicCreatureInPlay publicMob = copy.publicizeForUser(_dm, accessUsername());
		accessStub().updateCreature(publicMob);
	}
}
