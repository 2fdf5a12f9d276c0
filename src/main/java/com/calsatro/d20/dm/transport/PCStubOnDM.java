/*
 * Sends the game-master's calls to one connected player as remote statements. Each public method
 * packs its remote method name, parameter types and arguments into a RemoteStatement and passes it
 * to invoke or invokeLarge. Small, frequent updates use invoke with the inherited default
 * transfer. Whole maps, games, libraries and overlay images use invokeLarge, which waits up to the
 * download time-out and passes the zip flags. A failure thrown by the player's own handling is
 * logged and swallowed, so callers see a TransportException only for trouble with the connection
 * itself.
 */
package com.calsatro.d20.dm.transport;

import com.evrenix.util.LoggingManager;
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
import com.calsatro.d20.common.transport.D20ParticipantMover;
import com.calsatro.d20.common.transport.PCRemote_DMToAllPCs;
import com.calsatro.d20.common.transport.PCRemote_DMToIndividualPC;
import com.calsatro.transport.CommonProperties;
import com.calsatro.transport.RemoteStatement;
import com.calsatro.transport.exceptions.LocalException;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.transport.server.ConnectionToClient;
import com.calsatro.transport.server.ServerToClientStub;
import com.calsatro.transport.server.TransportServer;
import com.calsatro.util.CryptPacket;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The game-master's handle on one player: each call is sent as a RemoteStatement and run on the
 * player's bridge. Models and libraries travel zipped with the download time-out.
 */
public class PCStubOnDM extends ServerToClientStub implements PCRemote_DMToAllPCs, PCRemote_DMToIndividualPC {

	/**
	 * The client key picks the connection this stub talks to, and the server carries the calls.
	 */
	public PCStubOnDM(TransportServer server, ConnectionToClient.ClientKey clientKey) {
		super(server, clientKey);
	}

	/**
	 * Returns the player's result, or null when the player's method threw; the
	 * InvocationTargetException is unwrapped to its cause for the log. A TransportException from
	 * the connection is not caught here and reaches the caller.
	 */
	private Object invoke(String method, Class[] types, Object[] params) throws TransportException {
		try {
			return invokeClientMethod(new RemoteStatement(method, types, params));
		} catch (InvocationTargetException ite) {
			LoggingManager.severe(PCStubOnDM.class, method + " failed on the player's side", ite.getCause());
			return null;
		}
	}

	/**
	 * Handles errors the same way invoke does, but waits the download time-out and passes ZIPPED
	 * then NOT_ZIPPED as the transfer flags. Any reply value is dropped, so the methods routed
	 * here return nothing.
	 */
	private void invokeLarge(String method, Class[] types, Object[] params) throws TransportException {
		try {
			invokeClientMethod(new RemoteStatement(method, types, params), CommonProperties.getDownloadTimeout(), CommonProperties.ZIPPED, CommonProperties.NOT_ZIPPED);
		} catch (InvocationTargetException ite) {
			LoggingManager.severe(PCStubOnDM.class, method + " failed on the player's side", ite.getCause());
		}
	}

	/* ******** PCRemote_DMToAllPCs ********** */

	public void syncHandouts(ArrayList<HandoutIdentifier> handouts) throws TransportException {
		// Each call is matched on the player's bridge by this name string and the Class array, and
		// no compile-time check ties them together. A renamed bridge method fails only at run
		// time.
		invoke("syncHandouts", new Class[] { ArrayList.class }, new Object[] { handouts });
	}

	public void updateHandouts(ArrayList<HandoutIdentifier> IDs) throws TransportException {
		invoke("updateHandouts", new Class[] { ArrayList.class }, new Object[] { IDs });
	}

	public void rollDiceToGameLog(Dice dice, String playerName, ArrayList<Integer> results) throws TransportException {
		invoke("rollDiceToGameLog", new Class[] { Dice.class, String.class, ArrayList.class }, new Object[] { dice, playerName, results });
	}

	public void updateMap(PublicMapModel map) throws TransportException {
		invokeLarge("updateMap", new Class[] { PublicMapModel.class }, new Object[] { map });
	}

	public void resetExplorationOverlay(Long mapUIN, boolean enabled) throws TransportException {
		// Primitive arguments are boxed for the Object array while the Class array keeps
		// boolean.class, because the Class array, not the arguments, names the signature to run.
		invoke("resetExplorationOverlay", new Class[] { Long.class, boolean.class }, new Object[] { mapUIN, Boolean.valueOf(enabled) });
	}

	/**
	 * An image is not serializable, so it travels as PNG bytes to the bridge's byte[] form.
	 */
	public void updateExplorationOverlay(Long overlayID, BufferedImage overlay) throws TransportException {
		byte[] png;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The overlay is encoded into memory first, so nothing is sent until the whole PNG
			// exists.
			ImageIO.write(overlay, "png", bos);
			png = bos.toByteArray();
		} catch (Exception e) {
			// Any encoding failure, such as a null overlay, becomes a LocalException, and no
			// statement is sent.
			throw new LocalException("Unable to encode the exploration overlay", e);
		}
		// The PNG bytes can be large, so they take the long time-out path of invokeLarge rather
		// than invoke.
		invokeLarge("updateExplorationOverlay", new Class[] { Long.class, byte[].class }, new Object[] { overlayID, png });
	}

	public void updateZoomLock(boolean lockEnabled) throws TransportException {
		invoke("updateZoomLock", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(lockEnabled) });
	}

	public void updatePause(Boolean pause) throws TransportException {
		invoke("updatePause", new Class[] { Boolean.class }, new Object[] { pause });
	}

	public void notifyInitiativeChanged(AbstractCreatureInPlay creature, List<Object> newValues, boolean addOrRemove, int cardIndex) throws TransportException {
		// The Class array and the argument array must stay in step position by position: creature,
		// values, flag, index. Swapping two entries compiles but fails on the player's side.
		invoke("notifyInitiativeChanged", new Class[] { AbstractCreatureInPlay.class, List.class, boolean.class, int.class },
				new Object[] { creature, newValues, Boolean.valueOf(addOrRemove), Integer.valueOf(cardIndex) });
	}

	public void updateGame(PublicGameModel game) throws TransportException {
		invokeLarge("updateGame", new Class[] { PublicGameModel.class }, new Object[] { game });
	}

	public void updateMapAndGame(PublicMapModel map, PublicGameModel game) throws TransportException {
		// Sends map first, then game. updateGameAndMap below sends the same pair in the other
		// order under a different remote name, so each bridge method must take its own order.
		invokeLarge("updateMapAndGame", new Class[] { PublicMapModel.class, PublicGameModel.class }, new Object[] { map, game });
	}

	public void updateGameAndMap(PublicGameModel game, PublicMapModel map) throws TransportException {
		invokeLarge("updateGameAndMap", new Class[] { PublicGameModel.class, PublicMapModel.class }, new Object[] { game, map });
	}

	public void updateLibraryCommonData(FeatureLibraryCommonData libraryData) throws TransportException {
		// Rules libraries can be large, which is why this goes through invokeLarge like the
		// models.
		invokeLarge("updateLibraryCommonData", new Class[] { FeatureLibraryCommonData.class }, new Object[] { libraryData });
	}

	public void deleteCreature(long creatureUIN, long mapUIN) throws TransportException {
		// Both UINs travel as long primitives boxed to Long, to match the long.class entries.
		invoke("deleteCreature", new Class[] { long.class, long.class }, new Object[] { Long.valueOf(creatureUIN), Long.valueOf(mapUIN) });
	}

	public void sendTeams(D20LF.Team[] teams) throws TransportException {
		// The array's own class, D20LF.Team[].class, names the parameter, so the whole array
		// travels as one argument.
		invoke("sendTeams", new Class[] { D20LF.Team[].class }, new Object[] { teams });
	}

	public void updateCreature(PublicCreatureInPlay creature) throws TransportException {
		invoke("updateCreature", new Class[] { PublicCreatureInPlay.class }, new Object[] { creature });
	}

	public void updateItem(PublicItemInPlay item) throws TransportException {
		invoke("updateItem", new Class[] { PublicItemInPlay.class }, new Object[] { item });
	}

	public void clearMovement(long creatureUIN) throws TransportException {
		invoke("clearMovement", new Class[] { long.class }, new Object[] { Long.valueOf(creatureUIN) });
	}

	public void refocusMap(Point point, int zoom, long groupUIN) throws TransportException {
		// The zoom and group UIN are boxed to match int.class and long.class, while the Point goes
		// as it is.
		invoke("refocusMap", new Class[] { Point.class, int.class, long.class }, new Object[] { point, Integer.valueOf(zoom), Long.valueOf(groupUIN) });
	}

	public void playSound(byte theme) throws TransportException {
		// The byte.class entry must match a byte parameter on the bridge; an int parameter there
		// would not be found.
		invoke("playSound", new Class[] { byte.class }, new Object[] { Byte.valueOf(theme) });
	}

	public void playMapAnimation(MapAnimation_Abstract animation, int timerDelay) throws TransportException {
		invoke("playMapAnimation", new Class[] { MapAnimation_Abstract.class, int.class }, new Object[] { animation, Integer.valueOf(timerDelay) });
	}

	public void sendGameLogEntry(GameLogEntry entry) throws TransportException {
		invoke("sendGameLogEntry", new Class[] { GameLogEntry.class }, new Object[] { entry });
	}

	public void sendParticipants(D20ParticipantMover mover) throws TransportException {
		invoke("sendParticipants", new Class[] { D20ParticipantMover.class }, new Object[] { mover });
	}

	public void triggerHyperlink(D20Hyperlink link) throws TransportException {
		invoke("triggerHyperlink", new Class[] { D20Hyperlink.class }, new Object[] { link });
	}

	public void createMapPing(Point2D.Double coordinates, Color color) throws TransportException {
		invoke("createMapPing", new Class[] { Point2D.Double.class, Color.class }, new Object[] { coordinates, color });
	}

	public void fowVisibilityToggle(List<Polygon> polygons, String mode) throws TransportException {
		invoke("fowVisibilityToggle", new Class[] { List.class, String.class }, new Object[] { polygons, mode });
	}

	/* ******** PCRemote_DMToIndividualPC ********** */

	public void discreteMessage(String pMessage) throws TransportException {
		// Meant for this player only, unlike the broadcast methods above, but it travels the same
		// way.
		invoke("discreteMessage", new Class[] { String.class }, new Object[] { pMessage });
	}

	public CryptPacket fetchCryptPacket() throws TransportException {
		// Returns null both when the player returned null and when the player's method threw,
		// because invoke logs that and returns null. Callers must check for null before using the
		// packet.
		return (CryptPacket) invoke("fetchCryptPacket", new Class[0], new Object[0]);
	}

	public void creatureAction(Long id, String pcID) throws TransportException {
		invoke("creatureAction", new Class[] { Long.class, String.class }, new Object[] { id, pcID });
	}

	public void moveTransition(List roomKeys, String atmoID) throws TransportException {
		// roomKeys is a raw List, so its element types are not checked on this side.
		invoke("moveTransition", new Class[] { List.class, String.class }, new Object[] { roomKeys, atmoID });
	}
}
