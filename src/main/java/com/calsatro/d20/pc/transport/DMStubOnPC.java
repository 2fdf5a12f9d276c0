/*
 * Forwards each DMRemote call from the player's client to the game-master as a named
 * RemoteStatement, through the ClientToServerStub base. Small calls go through invoke, which logs
 * a failure raised on the game-master's side and hands back null. Calls that move manifests,
 * entity data, models, handouts or uploads go through invokeLarge, which uses the download timeout
 * and ZIPPED packing both ways and passes the InvocationTargetException on. rethrowIO and
 * rethrowUser then turn that wrapper back into the checked exception the method declares. Since
 * invoke yields null on a remote failure, every method that unboxes a reply checks for null first.
 */
package com.calsatro.d20.pc.transport;

import com.evrenix.util.LoggingManager;
import com.ralvavia.common.hyperlink.D20Hyperlink;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.calsatro.d20.common.CampaignDefinition;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.creature.SpecialAbilityInProgress;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.change.CreatureTemplateChange;
import com.calsatro.d20.common.creature.skill.DeclaredCreatureSkill;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.dice.TouchAttack;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.skill.SkillBinder;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.handout.HandoutData;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.transport.DMRemote;
import com.calsatro.d20.common.transport.MakeMoveRequest;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.transport.channel.ChannelBox;
import com.calsatro.res.ManifestData;
import com.calsatro.res.RESCommon;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.server.RESEntity;
import com.calsatro.transport.CommonProperties;
import com.calsatro.transport.RemoteStatement;
import com.calsatro.transport.client.ClientToServerStub;
import com.calsatro.transport.client.TransportClient;
import com.calsatro.transport.exceptions.TransportException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The player's handle on the game-master: each call is sent as a RemoteStatement and run on the
 * game-master's BridgeFromPC. Checked exceptions the game-master throws reach the caller as they
 * were thrown; others are logged.
 */
public class DMStubOnPC extends ClientToServerStub implements DMRemote {

	/**
	 * The client is handed to the base stub, and every statement built in this class is sent over
	 * it.
	 */
	public DMStubOnPC(TransportClient client) {
		super(client);
	}

	/**
	 * The method name and the Class array together identify the remote method. That is how the two
	 * requestBroadcast, rollRequested and skillRequested overloads stay apart, so each caller
	 * lists the declared parameter types in order, for example long.class rather than Long.class
	 * where the remote parameter is primitive.
	 */
	private static RemoteStatement statement(String method, Class[] types, Object[] params) {
		return new RemoteStatement(method, types, params);
	}

	/**
	 * Returns the remote method's result, or null for a void method and also when the
	 * game-master's method threw. In the second case the cause is logged as severe and swallowed,
	 * so the caller cannot tell a failure from a null reply. TransportException, for failures of
	 * the link itself, still propagates.
	 */
	private Object invoke(String method, Class[] types, Object[] params) throws TransportException {
		try {
			return invokeServerMethod(statement(method, types, params));
		} catch (InvocationTargetException ite) {
			LoggingManager.severe(DMStubOnPC.class, method + " failed on the game-master's side", ite.getCause());
			return null;
		}
	}

	/** for calls that carry or return files or models */
	private Object invokeLarge(String method, Class[] types, Object[] params) throws TransportException, InvocationTargetException {
		// Unlike invoke, this uses the longer download timeout and ZIPPED for both request and
		// reply. It leaves InvocationTargetException to the caller so the real cause can be
		// rethrown.
		return invokeServerMethod(statement(method, types, params), CommonProperties.getDownloadTimeout(), CommonProperties.ZIPPED, CommonProperties.ZIPPED);
	}

	/**
	 * Always throws. An IOException or UnknownEntityException cause is rethrown unchanged, and any
	 * other cause is wrapped in a new IOException. Callers still need a return statement after it,
	 * because the compiler cannot see that it never returns normally.
	 */
	private static void rethrowIO(InvocationTargetException ite) throws IOException, UnknownEntityException {
		Throwable t = ite.getCause();
		if (t instanceof IOException)
			throw (IOException) t;
		if (t instanceof UnknownEntityException)
			throw (UnknownEntityException) t;
		throw new IOException("Unexpected failure on the game-master's side", t);
	}

	/**
	 * Always throws, keeping a UserVisibleException cause unchanged and wrapping any other cause
	 * in a new one. The handout calls therefore surface only that type.
	 */
	private static void rethrowUser(InvocationTargetException ite) throws UserVisibleException {
		Throwable t = ite.getCause();
		if (t instanceof UserVisibleException)
			throw (UserVisibleException) t;
		throw new UserVisibleException("Unexpected failure on the game-master's side", t);
	}

	/* ******** RESRemote ********** */

	public ManifestData fetchManifest(String category, String manifestChkSum, String credentialChkSum, String ownershipChkSum) throws IOException, TransportException {
		try {
			return (ManifestData) invokeLarge("fetchManifest", new Class[] { String.class, String.class, String.class, String.class },
					new Object[] { category, manifestChkSum, credentialChkSum, ownershipChkSum });
		} catch (InvocationTargetException ite) {
			try {
				// fetchManifest does not declare UnknownEntityException, so that cause becomes an
				// IOException with the same message. The return null below is never reached.
				rethrowIO(ite);
			} catch (UnknownEntityException uee) {
				throw new IOException(uee.getMessage(), uee);
			}
			return null;
		}
	}

	public byte[] fetchEntityData(String category, short ID) throws IOException, UnknownEntityException, TransportException {
		try {
			// The ID travels boxed as a Short but is tagged short.class, matching a primitive
			// parameter on the remote side.
			return (byte[]) invokeLarge("fetchEntityData", new Class[] { String.class, short.class }, new Object[] { category, Short.valueOf(ID) });
		} catch (InvocationTargetException ite) {
			rethrowIO(ite);
			return null;
		}
	}

	public Collection<RESEntity> fetchAllEntitiesForCategory(String categoryName) throws IOException, UnknownEntityException, TransportException {
		try {
			return (Collection<RESEntity>) invokeLarge("fetchAllEntitiesForCategory", new Class[] { String.class }, new Object[] { categoryName });
		} catch (InvocationTargetException ite) {
			rethrowIO(ite);
			return null;
		}
	}

	/* ******** GAME ********** */

	public CampaignDefinition accessCampaign() throws TransportException {
		// Returns null if accessCampaign threw on the game-master's side, because invoke swallows
		// that failure.
		return (CampaignDefinition) invoke("accessCampaign", new Class[0], new Object[0]);
	}

	public Object[] requestCustomTopRightControls() throws TransportException {
		return (Object[]) invoke("requestCustomTopRightControls", new Class[0], new Object[0]);
	}

	public void requestCustomTopRightControlsAsync(String playerName) throws TransportException {
		invoke("requestCustomTopRightControlsAsync", new Class[] { String.class }, new Object[] { playerName });
	}

	public SkillBinder requestSkillBinder() throws TransportException {
		return (SkillBinder) invoke("requestSkillBinder", new Class[0], new Object[0]);
	}

	public FeatureLibraryCommonData requestForCommonDataUpdate(int version) throws IOException, UnknownEntityException, TransportException {
		try {
			// The version travels as an Integer tagged int.class. A failure on the far side
			// reaches the caller as IOException or UnknownEntityException through rethrowIO.
			return (FeatureLibraryCommonData) invokeLarge("requestForCommonDataUpdate", new Class[] { int.class }, new Object[] { Integer.valueOf(version) });
		} catch (InvocationTargetException ite) {
			rethrowIO(ite);
			return null;
		}
	}

	public void requestForCommonDataUpdate(int hash, String gameReference) throws IOException, UnknownEntityException, TransportException {
		// Unlike the one-argument overload, this goes through invoke with the ordinary timeout. A
		// failure on the game-master's side is therefore logged and the call returns normally.
		invoke("requestForCommonDataUpdate", new Class[] { int.class, String.class }, new Object[] { Integer.valueOf(hash), gameReference });
	}

	public void playerUpdateStatus(String username, String online, ChannelBox.STATUS status) throws TransportException {
		invoke("playerUpdateStatus", new Class[] { String.class, String.class, ChannelBox.STATUS.class }, new Object[] { username, online, status });
	}

	public void requestBroadcast(boolean trueToRequest) throws TransportException {
		invoke("requestBroadcast", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(trueToRequest) });
	}

	public void requestBroadcast(AbstractCreatureInPlay creature, boolean trueToRequest) throws TransportException {
		invoke("requestBroadcast", new Class[] { AbstractCreatureInPlay.class, boolean.class }, new Object[] { creature, Boolean.valueOf(trueToRequest) });
	}

	public void requestSendAllCreatures(Long uin) throws TransportException {
		invoke("requestSendAllCreatures", new Class[] { Long.class }, new Object[] { uin });
	}

	public boolean requestCreatureVisibility(Long uin, String resUid) throws IOException, UnknownEntityException, TransportException {
		// A null reply, which invoke also returns when the remote method threw, counts as not
		// visible.
		Boolean visible = (Boolean) invoke("requestCreatureVisibility", new Class[] { Long.class, String.class }, new Object[] { uin, resUid });
		return visible != null && visible.booleanValue();
	}

	/* ******** CHAT, LOG, DICE ********** */

	public void submitPlayerToPlayerTell(String message) throws TransportException {
		invoke("submitPlayerToPlayerTell", new Class[] { String.class }, new Object[] { message });
	}

	public void submitPlayerBroadcastMessage(String message) throws TransportException {
		invoke("submitPlayerBroadcastMessage", new Class[] { String.class }, new Object[] { message });
	}

	public void addDialogToGameLog(GameLogEntry message) throws TransportException {
		invoke("addDialogToGameLog", new Class[] { GameLogEntry.class }, new Object[] { message });
	}

	/**
	 * The RollResult is null when the game-master's side failed, so callers must handle a missing
	 * result.
	 */
	public Dice.RollResult rollRequested(Dice dice, GenericCreatureModel creature, String type) throws TransportException {
		return (Dice.RollResult) invoke("rollRequested", new Class[] { Dice.class, GenericCreatureModel.class, String.class }, new Object[] { dice, creature, type });
	}

	public Dice.RollResult rollRequested(Dice dice, String reason) throws TransportException {
		return (Dice.RollResult) invoke("rollRequested", new Class[] { Dice.class, String.class }, new Object[] { dice, reason });
	}

	public void triggerHyperlink(D20Hyperlink hyperlink) throws TransportException {
		invoke("triggerHyperlink", new Class[] { D20Hyperlink.class }, new Object[] { hyperlink });
	}

	/* ******** HANDOUTS ********** */

	public HandoutData requestHandout(HandoutIdentifier handoutId) throws UserVisibleException, TransportException {
		try {
			// Handout data goes through invokeLarge. Any failure inside the game-master comes back
			// as a UserVisibleException via rethrowUser.
			return (HandoutData) invokeLarge("requestHandout", new Class[] { HandoutIdentifier.class }, new Object[] { handoutId });
		} catch (InvocationTargetException ite) {
			rethrowUser(ite);
			return null;
		}
	}

	public StoredHandoutReference requestHandoutByName(String s) throws TransportException, UserVisibleException {
		try {
			// Only a reference comes back, so the shorter invokeServerMethod form is used here
			// without the download timeout or ZIPPED settings. The cause is still unwrapped to
			// UserVisibleException.
			return (StoredHandoutReference) invokeServerMethod(statement("requestHandoutByName", new Class[] { String.class }, new Object[] { s }));
		} catch (InvocationTargetException ite) {
			rethrowUser(ite);
			return null;
		}
	}

	/* ******** MAP ********** */

	public void createMapPing(Point2D.Double coordinates, Color c) {
		// This method declares no TransportException, so a broken link is only logged as a warning
		// and the ping is lost without the caller knowing.
		try {
			invoke("createMapPing", new Class[] { Point2D.Double.class, Color.class }, new Object[] { coordinates, c });
		} catch (TransportException te) {
			LoggingManager.warn(DMStubOnPC.class, "Failed to send the map ping", te);
		}
	}

	/**
	 * Waits as long as a download, since the game-master may first have to allow the move.
	 */
	public boolean makeMove(List<MakeMoveRequest> makeMoveRequests) throws TransportException {
		try {
			// Only the timeout is raised here; the packing is left as for ordinary calls. A null
			// reply counts as not moved.
			Boolean moved = (Boolean) invokeServerMethod(statement("makeMove", new Class[] { List.class }, new Object[] { makeMoveRequests }), CommonProperties.getDownloadTimeout());
			return moved != null && moved.booleanValue();
		} catch (InvocationTargetException ite) {
			// A failure inside the game-master returns false after logging, the same as a refused
			// move.
			LoggingManager.severe(DMStubOnPC.class, "makeMove failed on the game-master's side", ite.getCause());
			return false;
		}
	}

	public void moveTransition(List toStow, String fromLabel) throws TransportException {
		invoke("moveTransition", new Class[] { List.class, String.class }, new Object[] { toStow, fromLabel });
	}

	public void createTemplate(MapTemplate template, long uin) throws TransportException {
		invoke("createTemplate", new Class[] { MapTemplate.class, long.class }, new Object[] { template, Long.valueOf(uin) });
	}

	public void deleteTemplate(MapTemplate mapTemplate, long anUin) throws TransportException {
		invoke("deleteTemplate", new Class[] { MapTemplate.class, long.class }, new Object[] { mapTemplate, Long.valueOf(anUin) });
	}

	public void updateTemplate(MapTemplate template, long anUin) throws TransportException {
		invoke("updateTemplate", new Class[] { MapTemplate.class, long.class }, new Object[] { template, Long.valueOf(anUin) });
	}

	public void modifyMapMarker(MapMarker.MarkerKey markerKey, MapMarker newMarker) throws TransportException {
		invoke("modifyMapMarker", new Class[] { MapMarker.MarkerKey.class, MapMarker.class }, new Object[] { markerKey, newMarker });
	}

	public void requestFOWToggle(Polygon polygon) throws TransportException {
		invoke("requestFOWToggle", new Class[] { Polygon.class }, new Object[] { polygon });
	}

	public void fowVisibilityToggle(List<Polygon> polygons, String mode) throws TransportException {
		invoke("fowVisibilityToggle", new Class[] { List.class, String.class }, new Object[] { polygons, mode });
	}

	public void requestToggleVisibilityForAllLightsOnCreature(Long uin) throws TransportException {
		invoke("requestToggleVisibilityForAllLightsOnCreature", new Class[] { Long.class }, new Object[] { uin });
	}

	/* ******** CREATURES ********** */

	public void rotateCreatures(List<Long> creatureUIN, int rotation) throws TransportException {
		invoke("rotateCreatures", new Class[] { List.class, int.class }, new Object[] { creatureUIN, Integer.valueOf(rotation) });
	}

	public void setCreatureRotation(List<Long> uins, int rotation) throws TransportException {
		invoke("setCreatureRotation", new Class[] { List.class, int.class }, new Object[] { uins, Integer.valueOf(rotation) });
	}

	public void requestCreatureChange(CreatureTemplateChange<?> change) throws TransportException {
		invoke("requestCreatureChange", new Class[] { CreatureTemplateChange.class }, new Object[] { change });
	}

	public void takeItems(long containerUIN, Map<Long, Integer> toTake) throws TransportException {
		invoke("takeItems", new Class[] { long.class, Map.class }, new Object[] { Long.valueOf(containerUIN), toTake });
	}

	public void dropItems(long containerUIN, List<ItemTemplate> toDrop, List<Integer> indexes) {
		// Like createMapPing, this declares no TransportException. A broken link only logs a
		// warning, and the caller is not told that the drop was never sent.
		try {
			invoke("dropItems", new Class[] { long.class, List.class, List.class }, new Object[] { Long.valueOf(containerUIN), toDrop, indexes });
		} catch (TransportException te) {
			LoggingManager.warn(DMStubOnPC.class, "Failed to drop the items", te);
		}
	}

	public void submitCreature(Long accountID, AbstractCreatureInPlay pc) throws TransportException {
		invoke("submitCreature", new Class[] { Long.class, AbstractCreatureInPlay.class }, new Object[] { accountID, pc });
	}

	public void creatureAction(Long UIN, String content) throws TransportException {
		invoke("creatureAction", new Class[] { Long.class, String.class }, new Object[] { UIN, content });
	}

	public boolean creatureActionRequest(List<AbstractCreatureInPlay> creatures, String content) throws TransportException {
		// A null reply, including the one after a remote failure, counts as false.
		Boolean done = (Boolean) invoke("creatureActionRequest", new Class[] { List.class, String.class }, new Object[] { creatures, content });
		return done != null && done.booleanValue();
	}

	public void initActionRequested(String initAction, long creatureUIN) throws TransportException {
		invoke("initActionRequested", new Class[] { String.class, long.class }, new Object[] { initAction, Long.valueOf(creatureUIN) });
	}

	public void startInitRequested() throws TransportException {
		invoke("startInitRequested", new Class[0], new Object[0]);
	}

	public void attackRequested(DeclaredCreatureAttack attack) throws TransportException {
		invoke("attackRequested", new Class[] { DeclaredCreatureAttack.class }, new Object[] { attack });
	}

	public void skillRequested(long creatureUIN, GenericSkill skill) throws TransportException {
		// The long.class tag in the Class array separates this overload from
		// skillRequested(DeclaredCreatureSkill).
		invoke("skillRequested", new Class[] { long.class, GenericSkill.class }, new Object[] { Long.valueOf(creatureUIN), skill });
	}

	public void skillRequested(DeclaredCreatureSkill declaration) throws TransportException {
		invoke("skillRequested", new Class[] { DeclaredCreatureSkill.class }, new Object[] { declaration });
	}

	public void spellRequested(SpellBeingCast spell) throws TransportException {
		invoke("spellRequested", new Class[] { SpellBeingCast.class }, new Object[] { spell });
	}

	public void savingThrowRequested(long creatureUIN, SavingThrow save) throws TransportException {
		invoke("savingThrowRequested", new Class[] { long.class, SavingThrow.class }, new Object[] { Long.valueOf(creatureUIN), save });
	}

	public void abilityRollRequested(long creatureUIN, AbilityRoll roll) throws TransportException {
		invoke("abilityRollRequested", new Class[] { long.class, AbilityRoll.class }, new Object[] { Long.valueOf(creatureUIN), roll });
	}

	public void touchAttackRequested(long creatureUIN, TouchAttack touchAttack) throws TransportException {
		invoke("touchAttackRequested", new Class[] { long.class, TouchAttack.class }, new Object[] { Long.valueOf(creatureUIN), touchAttack });
	}

	public void grappleRequested(long creatureUIN) throws TransportException {
		invoke("grappleRequested", new Class[] { long.class }, new Object[] { Long.valueOf(creatureUIN) });
	}

	public void useSpecialAbility(SpecialAbilityInProgress inProgress) throws TransportException {
		invoke("useSpecialAbility", new Class[] { SpecialAbilityInProgress.class }, new Object[] { inProgress });
	}

	public void useFeatureBehavior(FeatureBehaviorInProgress inProgress) throws TransportException {
		invoke("useFeatureBehavior", new Class[] { FeatureBehaviorInProgress.class }, new Object[] { inProgress });
	}

	/* ******** UPLOADS ********** */

	public void uploadFileToGM(String directLink, String fileName, byte[] fileBytes, String fileCategory, boolean publicSharePreference) throws TransportException, IOException {
		try {
			// The reply is ignored. A failure on the game-master's side arrives as IOException,
			// and an UnknownEntityException cause is converted to IOException because this method
			// does not declare that type.
			invokeLarge("uploadFileToGM", new Class[] { String.class, String.class, byte[].class, String.class, boolean.class },
					new Object[] { directLink, fileName, fileBytes, fileCategory, Boolean.valueOf(publicSharePreference) });
		} catch (InvocationTargetException ite) {
			try {
				rethrowIO(ite);
			} catch (UnknownEntityException uee) {
				throw new IOException(uee.getMessage(), uee);
			}
		}
	}

	/**
	 * @return the image's ID, or RESCommon.ID_INVALID when the upload failed
	 */
	public short uploadResImageReturnId(String directLink, String fileName, byte[] fileBytes, String fileCategory, boolean publicSharePreference) {
		try {
			// Every failure lands in the broad catch below, whether a TransportException, a remote
			// cause or a bad cast. Callers see only the returned ID.
			Short id = (Short) invokeLarge("uploadResImageReturnId", new Class[] { String.class, String.class, byte[].class, String.class, boolean.class },
					new Object[] { directLink, fileName, fileBytes, fileCategory, Boolean.valueOf(publicSharePreference) });
			// A null reply maps to RESCommon.ID_INVALID, the same value returned after a thrown
			// failure, so callers need only one check.
			return (id == null) ? RESCommon.ID_INVALID : id.shortValue();
		} catch (Exception e) {
			LoggingManager.warn(DMStubOnPC.class, "Failed to upload the image " + fileName, e);
			return RESCommon.ID_INVALID;
		}
	}
}
