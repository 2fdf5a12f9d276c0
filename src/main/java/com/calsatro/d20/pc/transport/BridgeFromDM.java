/*
 * Receives the game-master's calls and passes each one to the attached PC, mostly unchanged.
 * Nearly every method reads the PC once through accessPC, which logs the call's name and returns
 * null when none is attached, so an early call is dropped rather than failing. A few calls are
 * reshaped on the way: PNG bytes are decoded to an image, the map-and-game argument order is
 * swapped, a null pause flag becomes false, and creature updates, animations and pings go through
 * SwingSafe. Participant merges and hyperlinks need no PC and are handled here.
 */
package com.calsatro.d20.pc.transport;

import com.evrenix.util.LoggingManager;
import com.ralvavia.common.hyperlink.D20Hyperlink;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.ralvavia.temp_extraction.plugin.feature.service.common.sync.CommonDataSyncManager_PC;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.animation.MapAnimation_Abstract;
import com.calsatro.d20.common.map.animation.MapAnimation_Focus;
import com.calsatro.d20.common.transport.D20ParticipantBundle;
import com.calsatro.d20.common.transport.D20ParticipantMover;
import com.calsatro.d20.common.transport.PCRemote;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.game.event.UpdateCreatureTask;
import com.calsatro.lf.SwingSafe;
import com.calsatro.util.BrowserLauncher;
import com.calsatro.util.CryptPacket;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Runs the game-master's calls on the player's side; the client's dispatcher calls these by
 * reflection. Calls that arrive before a PC is attached are logged and dropped.
 */
public class BridgeFromDM implements PCRemote {

	/**
	 * Volatile makes the PC set by attachPC visible to whatever thread delivers the calls. It is
	 * null until attachPC runs.
	 */
	private volatile PC _pc;
	/**
	 * Created once and only merged into, never replaced, so the object returned by
	 * accessParticipants always reflects the latest merge.
	 */
	private final D20ParticipantBundle _participants;

	public BridgeFromDM() {
		// the judge's name arrives with the first participants the game-master sends
		_participants = new D20ParticipantBundle("");
	}

	/**
	 * Calls made before this are lost rather than queued. A later call replaces the PC used by
	 * every following call.
	 */
	public void attachPC(PC pc) {
		_pc = pc;
	}

	/**
	 * Who takes part in the game, as the game-master last told.
	 */
	public D20ParticipantBundle accessParticipants() {
		return _participants;
	}

	private PC accessPC(String call) {
		// The field is read once into a local, so the null check and the caller's later use see
		// the same PC even if attachPC runs in between.
		PC pc = _pc;
		if (pc == null)
			LoggingManager.warn(BridgeFromDM.class, "No PC attached; dropping " + call);
		return pc;
	}

	/* ******** PCRemote_DMToAllPCs ********** */

	public void syncHandouts(ArrayList<HandoutIdentifier> handouts) {
		PC pc = accessPC("syncHandouts");
		if (pc != null)
			pc.syncHandouts(handouts);
	}

	public void updateHandouts(ArrayList<HandoutIdentifier> IDs) {
		PC pc = accessPC("updateHandouts");
		if (pc != null)
			pc.updateHandouts(IDs);
	}

	public void rollDiceToGameLog(Dice dice, String playerName, ArrayList<Integer> results) {
		PC pc = accessPC("rollDiceToGameLog");
		if (pc != null)
			pc.rollDiceToGameLog(dice, playerName, results);
	}

	public void updateMap(PublicMapModel map) {
		PC pc = accessPC("updateMap");
		if (pc != null)
			pc.updateMap(map);
	}

	public void resetExplorationOverlay(Long mapUIN, boolean enabled) {
		PC pc = accessPC("resetExplorationOverlay");
		if (pc != null)
			pc.resetExplorationOverlay(mapUIN, enabled);
	}

	public void updateExplorationOverlay(Long overlayID, BufferedImage overlay) {
		PC pc = accessPC("updateExplorationOverlay");
		if (pc != null)
			pc.updateExplorationOverlay(overlayID, overlay);
	}

	/**
	 * The form the game-master sends: the overlay as PNG bytes.
	 */
	public void updateExplorationOverlay(Long overlayID, byte[] png) throws IOException {
		// ImageIO.read returns null when no reader recognises the bytes, and that null is passed
		// on as the overlay. A failed read throws IOException back to the caller.
		updateExplorationOverlay(overlayID, ImageIO.read(new ByteArrayInputStream(png)));
	}

	public void updateZoomLock(boolean lockEnabled) {
		PC pc = accessPC("updateZoomLock");
		if (pc != null)
			pc.updateZoomLock(lockEnabled);
	}

	public void updatePause(Boolean pause) {
		PC pc = accessPC("updatePause");
		if (pc != null)
			pc.isPaused(Boolean.TRUE.equals(pause));
	}

	public void notifyInitiativeChanged(AbstractCreatureInPlay creature, List<Object> newValues, boolean addOrRemove, int cardIndex) {
		PC pc = accessPC("notifyInitiativeChanged");
		if (pc != null)
			pc.notifyInitiativeChanged(creature, newValues, addOrRemove, cardIndex);
	}

	public void updateGame(PublicGameModel game) {
		PC pc = accessPC("updateGame");
		if (pc != null)
			pc.updateGame(game);
	}

	public void updateMapAndGame(PublicMapModel map, PublicGameModel game) {
		// This only reorders the arguments, so both forms log under the name updateGameAndMap.
		updateGameAndMap(game, map);
	}

	public void updateGameAndMap(PublicGameModel game, PublicMapModel map) {
		PC pc = accessPC("updateGameAndMap");
		if (pc != null)
			pc.updateGameAndMap(game, map);
	}

	/**
	 * Takes the game-master's rules library and ends the pending request for it.
	 */
	public void updateLibraryCommonData(FeatureLibraryCommonData libraryData) {
		PC pc = accessPC("updateLibraryCommonData");
		if (pc == null)
			return;
		CommonDataSyncManager_PC sync = pc.accessCommonDataSyncManager();
		// A null library leaves the data already held unchanged.
		if (libraryData != null)
			sync.setFeatureLibraryCommonData(libraryData);
		// The pending-request flag is cleared whether or not data arrived, so the request ends in
		// both cases.
		sync.setDataRequestInProgress(false);
	}

	public void deleteCreature(long creatureUIN, long mapUIN) {
		PC pc = accessPC("deleteCreature");
		if (pc != null)
			pc.deleteCreature(creatureUIN, mapUIN);
	}

	public void sendTeams(D20LF.Team[] teams) {
		PC pc = accessPC("sendTeams");
		if (pc != null)
			pc.sendTeams(teams);
	}

	public void updateCreature(PublicCreatureInPlay creature) {
		PC pc = accessPC("updateCreature");
		// Unlike most calls here, the update is wrapped in an UpdateCreatureTask and passed to
		// SwingSafe.runSafe instead of being called on the PC directly.
		if (pc != null)
			SwingSafe.runSafe(new UpdateCreatureTask(pc, creature).getRunnable());
	}

	public void updateItem(PublicItemInPlay item) {
		PC pc = accessPC("updateItem");
		if (pc != null)
			pc.updateItem(item);
	}

	public void clearMovement(long creatureUIN) {
		PC pc = accessPC("clearMovement");
		if (pc != null)
			pc.clearMovementForCreature(creatureUIN);
	}

	public void refocusMap(Point point, int zoom, long groupUIN) {
		PC pc = accessPC("refocusMap");
		if (pc != null)
			pc.refocusMap(point, zoom, groupUIN);
	}

	public void playSound(byte theme) {
		PC pc = accessPC("playSound");
		if (pc != null)
			pc.accessSound().play(theme);
	}

	public void playMapAnimation(final MapAnimation_Abstract animation, final int timerDelay) {
		// The PC is captured as a final local, so the scheduled lambda uses this PC even if
		// attachPC replaces it before the lambda runs.
		final PC pc = accessPC("playMapAnimation");
		if (pc != null)
			SwingSafe.runSafe(() -> pc.accessMapView().scheduleAnimation(animation, timerDelay));
	}

	public void sendGameLogEntry(GameLogEntry entry) {
		PC pc = accessPC("sendGameLogEntry");
		if (pc != null)
			pc.accessGameLog().addEntry(entry);
	}

	public void sendParticipants(D20ParticipantMover mover) {
		// This needs no PC: participants merge even before attachPC, so the bundle is already
		// current when a PC attaches.
		_participants.merge(mover);
	}

	public void triggerHyperlink(D20Hyperlink link) {
		// This also needs no PC. Any failure to open the link, including a null link, is caught
		// and logged, not thrown back to the game-master.
		try {
			BrowserLauncher.openURL(link.getLink());
		} catch (Exception e) {
			LoggingManager.warn(BridgeFromDM.class, "Failed to follow the link " + link, e);
		}
	}

	public void createMapPing(final Point2D.Double coordinates, final Color color) {
		final PC pc = accessPC("createMapPing");
		if (pc != null)
			SwingSafe.runSafe(() -> pc.accessMapView().scheduleAnimation(new MapAnimation_Focus(coordinates, color, MapAnimation_Focus.TYPE.CIRCLE), 1500));
	}

	public void fowVisibilityToggle(List<Polygon> polygons, String mode) {
		PC pc = accessPC("fowVisibilityToggle");
		if (pc != null)
			pc.fowVisibilityToggle(polygons, mode);
	}

	/* ******** PCRemote_DMToIndividualPC ********** */

	public void discreteMessage(String pMessage) {
		PC pc = accessPC("discreteMessage");
		if (pc != null)
			pc.displaySystemMessage(pMessage);
	}

	/**
	 * The player's content key, so the game-master can read content this player owns.
	 */
	public CryptPacket fetchCryptPacket() {
		PC pc = accessPC("fetchCryptPacket");
		// With no PC attached the caller receives null instead of a key.
		return (pc == null) ? null : pc.getCryptPacket();
	}

	public void creatureAction(Long id, String pcID) {
		PC pc = accessPC("creatureAction");
		if (pc != null)
			pc.creatureAction(id, pcID);
	}

	public void moveTransition(List roomKeys, String atmoID) {
		PC pc = accessPC("moveTransition");
		if (pc != null)
			pc.moveTransition(roomKeys, atmoID);
	}
}
