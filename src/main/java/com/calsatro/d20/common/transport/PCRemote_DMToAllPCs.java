/*
 * Declares the calls the DM side pushes to every connected PC: handouts, dice results, map and
 * game model updates, creature and item changes, initiative, pause and zoom lock, sounds,
 * animations, game log entries, participant lists, hyperlinks, pings and fog toggles. Every method
 * declares TransportException. Map, game, creature and item state travels as the Public model
 * types.
 */
package com.calsatro.d20.common.transport;

import com.ralvavia.common.hyperlink.D20Hyperlink;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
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
import com.calsatro.transport.exceptions.TransportException;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public interface PCRemote_DMToAllPCs
{
	/**
	 * Sync <b>all</b> handout documents this receiver has locally with the passed in collection. Any local handouts not included in the collection will get nuked locally, any locals not in collection but not found in DB will throw an alert.
	 */
	public void syncHandouts(ArrayList<HandoutIdentifier> handouts) throws TransportException;

	/**
	 * Attempt to update handout document for each handout id in the collection.
	 */
	public void updateHandouts(ArrayList<HandoutIdentifier> IDs) throws TransportException;

	/**
	 * Carries the dice, the player name and the rolled values as a list.
	 */
	public void rollDiceToGameLog(Dice dice, String playerName, ArrayList<Integer> results) throws TransportException;

	public void updateMap(PublicMapModel map) throws TransportException;

	public void resetExplorationOverlay(Long mapUIN, boolean enabled) throws TransportException;

	/**
	 * Updates the most recently used exploration overlay with new image bytes.
	 */
	public void updateExplorationOverlay(Long overlayID, BufferedImage overlay) throws TransportException;

	public void updateZoomLock(final boolean lockEnabled) throws TransportException;

	/**
	 * Takes a boxed Boolean, so null can be passed, unlike the primitive in updateZoomLock.
	 */
	public void updatePause(final Boolean pause) throws TransportException;

	/**
	 * Sends the changed creature with its new values as a list of Object, so receivers must know
	 * each value's type and position.
	 */
	public void notifyInitiativeChanged(final AbstractCreatureInPlay creature, final List<Object> newValues, final boolean addOrRemove, final int cardIndex) throws TransportException;

	public void updateGame(PublicGameModel game) throws TransportException;

	/**
	 * updateMapAndGame and updateGameAndMap take the same two models in opposite order, and
	 * implementers must provide both.
	 */
	public void updateMapAndGame(PublicMapModel map, PublicGameModel game) throws TransportException;

	public void updateGameAndMap(PublicGameModel game, PublicMapModel map) throws TransportException;

	public void updateLibraryCommonData(FeatureLibraryCommonData libraryData) throws TransportException;

	/**
	 * Identifies the creature by its UIN together with its map's UIN.
	 */
	public void deleteCreature(long creatureUIN, long mapUIN) throws TransportException;

	public void sendTeams(D20LF.Team[] teams) throws TransportException;

	public void updateCreature(PublicCreatureInPlay creature) throws TransportException;

	public void updateItem(PublicItemInPlay item) throws TransportException;

	public void clearMovement(long creatureUIN) throws TransportException;

	public void refocusMap(Point point, int zoom, long groupUIN) throws TransportException;

	public void playSound(byte theme) throws TransportException;

	public void playMapAnimation(MapAnimation_Abstract animation, int timerDelay) throws TransportException;

	public void sendGameLogEntry(GameLogEntry entry) throws TransportException;

	/**
	 * Takes the D20ParticipantMover built by D20ParticipantBundle.move, which is also the type
	 * D20ParticipantBundle.merge accepts.
	 */
	public void sendParticipants(D20ParticipantMover mover) throws TransportException;

	public void triggerHyperlink(D20Hyperlink link) throws TransportException;

	/**
	 * Same signature as DMRemote.createMapPing except that it declares TransportException;
	 * fowVisibilityToggle and triggerHyperlink also mirror DMRemote calls.
	 */
	public void createMapPing(Point2D.Double coordinates, Color color) throws TransportException;

	public void fowVisibilityToggle(List<Polygon> polygons, String mode) throws TransportException;
}
