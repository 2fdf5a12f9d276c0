/*
 * Receives the players' remote calls on the game-master's side and turns each into work for the
 * DM. Some pass straight through, and some become DecisionVC objects queued on the event thread
 * through demand. Map and creature updates run as event-thread tasks. makeMove is the one call
 * that blocks for an answer, waiting on this bridge's monitor until DecisionVC_ConfirmMove
 * responds. Uploads are checked against their MD5 when one is sent, decrypted with the player's
 * key when flagged, and stored in RES before the game-master is asked about them.
 */
package com.calsatro.d20.dm.transport;

import com.evrenix.util.LoggingManager;
import com.ralvavia.common.hyperlink.D20Hyperlink;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.calsatro.common.util.GlavBall;
import com.calsatro.d20.common.CampaignDefinition;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.decision.DecisionVC;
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
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.handout.HandoutData;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.animation.MapAnimation_Focus;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.transport.DMRemote;
import com.calsatro.d20.common.transport.MakeMoveRequest;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.MapMarkerControl;
import com.calsatro.d20.dm.decision.DecisionVC_ApproveTemplate;
import com.calsatro.d20.dm.decision.DecisionVC_BroadcastToPlayer;
import com.calsatro.d20.dm.decision.DecisionVC_ConfirmCreatureChange;
import com.calsatro.d20.dm.decision.DecisionVC_ConfirmMove;
import com.calsatro.d20.dm.decision.DecisionVC_CreaturePickupItem;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.event.SendCommonFeatureLibraryTask;
import com.calsatro.d20.dm.game.event.SendCustomTopRightControlsTask;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.portable.DecisionVC_AcceptUploadedCreature;
import com.calsatro.d20.dm.portable.DecisionVC_AcceptUploadedImage;
import com.calsatro.d20.dm.portable.ImageImportUtil;
import com.calsatro.d20.dm.transport.channel.ChannelBox;
import com.calsatro.res.ManifestData;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.server.RESEntity;
import com.calsatro.res.server.ResWiring;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.transport.server.ClientToServerBridge;
import com.calsatro.transport.server.ConnectionToClient;
import com.calsatro.lf.SwingSafe;
import com.calsatro.util.BrowserLauncher;
import com.calsatro.util.CryptUtil;
import com.sengent.common.FileLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Runs the players' requests on the game-master's side; the server's dispatcher calls these by
 * reflection, so getInvokingClient names the player asking. Requests that change the game in a
 * way the game-master must allow become decisions; the others are handed to the DM.
 */
public class BridgeFromPC extends ClientToServerBridge implements DMRemote {

	private final DM _dm;
	/** one move confirmation at a time, as DecisionVC_ConfirmMove answers on this bridge's monitor */
	private final Object _confirmLock = new Object();

	public BridgeFromPC(DM dm) {
		_dm = dm;
	}

	/**
	 * Resolves the player making the current call; callers that hand work to the event thread read
	 * it first.
	 */
	private static String invokingUsername() {
		return DM.resolveUsername(getInvokingClient());
	}

	/**
	 * Decisions are shown on the event thread; this call runs on the server's dispatcher.
	 */
	private void demand(final DecisionVC decision) {
		// Returns without the game-master's answer; makeMove waits for its answer separately.
		SwingSafe.runSafe(() -> _dm.demandDecision(decision));
	}

	private CreatureInPlay accessCreature(long uin) {
		// Null for an unknown UIN; each caller decides how to handle that.
		return _dm.accessCreatureNative(uin);
	}

	/* ******** RESRemote ********** */

	public ManifestData fetchManifest(String category, String manifestChkSum, String credentialChkSum, String ownershipChkSum) throws IOException {
		// The three checksums go unchanged to RES's fetchManifest.
		return _dm.accessRES().fetchManifest(category, manifestChkSum, credentialChkSum, ownershipChkSum);
	}

	public byte[] fetchEntityData(String category, short ID) throws IOException, UnknownEntityException {
		return _dm.accessRES().fetchEntityData(category, ID);
	}

	public Collection<RESEntity> fetchAllEntitiesForCategory(String categoryName) throws IOException {
		// Returns a new list holding the listing rather than the collection RES returned.
		return new ArrayList<RESEntity>(_dm.accessRES().getListing(categoryName));
	}

	/* ******** GAME ********** */

	public CampaignDefinition accessCampaign() {
		return _dm.accessCampaignDefinition();
	}

	public Object[] requestCustomTopRightControls() {
		return _dm.getCustomCommonTopRightControls();
	}

	public void requestCustomTopRightControlsAsync(String playerName) {
		// Only constructs the task; nothing is kept or returned to the player.
		new SendCustomTopRightControlsTask(_dm, playerName);
	}

	public SkillBinder requestSkillBinder() {
		return _dm.accessBinder_Skill();
	}

	public FeatureLibraryCommonData requestForCommonDataUpdate(int version) {
		// Null tells the player its version is current; otherwise the whole common data is sent.
		if (_dm.accessCommonDataSyncManager().sameVersion(version))
			return null;
		return _dm.accessCommonDataSyncManager().getFeatureLibraryCommonData();
	}

	public void requestForCommonDataUpdate(int hash, String gameReference) {
		new SendCommonFeatureLibraryTask(_dm, hash, gameReference);
	}

	public void playerUpdateStatus(String username, String online, ChannelBox.STATUS status) {
		try {
			// Looks up the channel box of the calling client, not of username. Any failure is
			// taken to mean the player left and is logged at debug level only.
			_dm.accessChannels().accessChannelBox(getInvokingClient()).setStatus(status);
		} catch (Exception e) {
			LoggingManager.debug(BridgeFromPC.class, "Status of a player no longer connected: " + username + " " + online);
		}
	}

	/**
	 * The player's broadcast request becomes the game-master's decision to send the game.
	 * @param center whether the players' maps are centred afterwards
	 */
	public void requestBroadcast(boolean center) {
		demand(new DecisionVC_BroadcastToPlayer(_dm, center));
	}

	public void requestBroadcast(AbstractCreatureInPlay creature, boolean center) {
		demand(new DecisionVC_BroadcastToPlayer(_dm, creature, center));
	}

	public void requestSendAllCreatures(Long mapUIN) {
		// A null or unknown map UIN falls back to the current map; with no map at all nothing is
		// sent.
		DMMapModel map = (mapUIN == null) ? null : _dm.accessMaps().getMapByUIN(mapUIN);
		if (map == null)
			map = _dm.accessMaps().accessCurrentMap();
		if (map == null)
			return;
		for (AbstractCreatureInPlay mob : map.getCreatures())
			_dm.accessChannels().sendCreature((CreatureInPlay) mob);
	}

	public boolean requestCreatureVisibility(Long uin, String resUid) {
		// uin must not be null; an unknown creature counts as not visible.
		CreatureInPlay mob = accessCreature(uin.longValue());
		return mob != null && mob.determineIfCreatureIsVisible(_dm);
	}

	/* ******** CHAT, LOG, DICE ********** */

	public void submitPlayerToPlayerTell(String message) {
		EnhancedChatHelper.sendTell(message, _dm);
	}

	public void submitPlayerBroadcastMessage(String message) throws TransportException {
		EnhancedChatHelper.sendPlayerMessageToAll(message, _dm);
	}

	public void addDialogToGameLog(GameLogEntry message) {
		_dm.addToGameLog(message);
	}

	/**
	 * The game-master rolls for the player, so every app logs the same result.
	 * @param color the player's dice colour
	 */
	public Dice.RollResult rollRequested(Dice dice, String color) {
		// Rolled here so the result logged for everyone is the one returned to the player. The
		// entry is labelled with the player's name, drawn in their colour, and carries the DM's
		// showRolls setting.
		Dice.RollResult result = dice.roll();
		_dm.addToGameLog(GameLogTokenFactory.buildDice(GameLogTokenFactory.buildText(invokingUsername()), result, color, _dm.showRolls()));
		_dm.playSoundOnGMandPCs(D20Sound.ID.DICE.getId());
		return result;
	}

	public Dice.RollResult rollRequested(Dice dice, GenericCreatureModel creature, String type) {
		Dice.RollResult result = dice.roll();
		// Labels the roll with the creature and type, e.g. 'Goblin (Attack)', always in blue.
		_dm.addToGameLog(GameLogTokenFactory.buildDice(GameLogTokenFactory.buildText(creature.getName() + " (" + type + ")"), result, "blue", _dm.showRolls()));
		_dm.playSoundOnGMandPCs(D20Sound.ID.DICE.getId());
		return result;
	}

	public void triggerHyperlink(final D20Hyperlink hyperlink) {
		// Read before the event-thread task, so the dialog names the player who sent the link.
		final String username = invokingUsername();
		SwingSafe.runSafe(() -> {
			// The link opens only on Yes; a failure to open it is logged, not shown.
			if (JOptionPane.showConfirmDialog(null, username + " sent a link:\n" + hyperlink.getLink() + "\nOpen it?", "Open link", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			try {
				BrowserLauncher.openURL(hyperlink.getLink());
			} catch (Exception e) {
				LoggingManager.warn(BridgeFromPC.class, "Failed to follow the link " + hyperlink, e);
			}
		});
	}

	/* ******** HANDOUTS ********** */

	public HandoutData requestHandout(HandoutIdentifier handoutId) throws UserVisibleException {
		return _dm.provideHandoutData(handoutId);
	}

	public StoredHandoutReference requestHandoutByName(String name) throws UserVisibleException {
		// Matches the name ignoring case and returns the first hit; references without a name are
		// skipped.
		for (StoredHandoutReference ref : _dm.accessStoredHandouts())
			if (ref.getName() != null && ref.getName().equalsIgnoreCase(name))
				return ref;
		// No match reaches the player as an error rather than a null.
		throw new UserVisibleException("No handout named " + name);
	}

	/* ******** MAP ********** */

	public void createMapPing(final Point2D.Double coordinates, final Color color) {
		// The focus animation is handed to the event thread, while the ping to the players and the
		// sound are sent from this thread.
		SwingSafe.runSafe(() -> _dm.accessMapView().scheduleAnimation(new MapAnimation_Focus(coordinates, color, MapAnimation_Focus.TYPE.CIRCLE), 1500));
		_dm.accessChannels().triggerMapPing(coordinates, color);
		_dm.playSoundOnGMandPCs(D20Sound.ID.NEW_IN_INIT.getId());
	}

	/**
	 * A move of an immobilized creature waits for the game-master to allow it; a refused move, or
	 * any move while the game is paused, sends the creatures back to the player.
	 * @return whether the move was made
	 */
	public boolean makeMove(List<MakeMoveRequest> makeMoveRequests) {
		// Unknown creatures are ignored; one immobilized creature is enough to need the
		// game-master's approval for the whole move.
		boolean immobilized = false;
		for (MakeMoveRequest request : makeMoveRequests) {
			CreatureInPlay mob = accessCreature(request.getUIN().longValue());
			if (mob != null && mob.isImmobilized())
				immobilized = true;
		}

		boolean refused = _dm.isPaused(); // while the game is paused, the players move nothing
		if (immobilized && !refused) {
			// The decision is demanded while this bridge's monitor is held, and wait releases that
			// monitor. So an answer on that monitor cannot arrive before this thread waits, and a
			// second immobilized move queues on _confirmLock meanwhile.
			synchronized (_confirmLock) {
				DecisionVC_ConfirmMove decision = new DecisionVC_ConfirmMove(this);
				synchronized (this) {
					demand(decision);
					try {
						wait();
					} catch (InterruptedException ie) {
						// An interrupt ends the wait as a refusal without sending the creatures
						// back.
						return false;
					}
				}
				// Read only after the decision woke this thread.
				refused = !decision.isMoveAllowed();
			}
		}
		if (refused) {
			for (MakeMoveRequest request : makeMoveRequests) // back where it was on the player's map, as the judge's cancelMove does
				_dm.accessChannels().sendCreature(accessCreature(request.getUIN().longValue()));
			return false;
		}
		// Otherwise the DM makes the move and its result is returned.
		return _dm.makeMove(makeMoveRequests);
	}

	/**
	 * Passes the moves on to every player.
	 */
	public void moveTransition(List toStow, String fromLabel) {
		_dm.accessChannels().sendMoveTransition(toStow, fromLabel);
	}

	public void createTemplate(MapTemplate template, long uin) {
		// Templates are never created directly; the game-master approves each against the current
		// map, and the last argument is true only for deletion.
		demand(new DecisionVC_ApproveTemplate(_dm, template, _dm.accessMaps().accessCurrentMap(), invokingUsername(), false));
	}

	public void updateTemplate(MapTemplate template, long anUin) {
		demand(new DecisionVC_ApproveTemplate(_dm, template, _dm.accessMaps().accessCurrentMap(), invokingUsername(), false));
	}

	public void deleteTemplate(MapTemplate mapTemplate, long anUin) {
		demand(new DecisionVC_ApproveTemplate(_dm, mapTemplate, _dm.accessMaps().accessCurrentMap(), invokingUsername(), true));
	}

	public void modifyMapMarker(final MapMarker.MarkerKey markerKey, final MapMarker newMarker) {
		// The change is made as an event-thread task; a failure is only logged, so the player gets
		// no error.
		SwingSafe.runSafeWait(() -> {
			try {
				MapMarkerControl.modifyMapMarker(_dm, markerKey, newMarker);
			} catch (UserVisibleException uve) {
				LoggingManager.warn(BridgeFromPC.class, "Failed to modify the map marker of a player", uve);
			}
		});
	}

	public void requestFOWToggle(Polygon polygon) {
		_dm.requestFOWToggle(polygon);
	}

	public void fowVisibilityToggle(List<Polygon> polygons, String mode) {
		_dm.fowVisibilityToggle(polygons, mode);
	}

	public void requestToggleVisibilityForAllLightsOnCreature(Long uin) {
		_dm.requestToggleVisibilityForAllLightsOnCreature(uin);
	}

	/* ******** CREATURES ********** */

	private AbstractCreatureInPlay[] accessCreatures(List<Long> uins) {
		// Unknown UINs are dropped, so the array can be shorter than the list.
		ArrayList<AbstractCreatureInPlay> mobs = new ArrayList<AbstractCreatureInPlay>();
		for (Long uin : uins) {
			CreatureInPlay mob = accessCreature(uin.longValue());
			if (mob != null)
				mobs.add(mob);
		}
		return mobs.toArray(new AbstractCreatureInPlay[mobs.size()]);
	}

	private void recognizeRotated(AbstractCreatureInPlay[] mobs) {
		// Each creature is notified and resent to the players before the map view is refreshed
		// once for all of them.
		for (AbstractCreatureInPlay mob : mobs) {
			mob.notifyMobMoved();
			_dm.accessChannels().sendCreature((CreatureInPlay) mob);
		}
		_dm.accessMapView().makeBufferDirty();
		_dm.accessMapView().repaintFloor();
	}

	public void rotateCreatures(List<Long> creatureUIN, final int rotation) {
		final AbstractCreatureInPlay[] mobs = accessCreatures(creatureUIN);
		// The DM's rotation and the refresh that follows run together as one event-thread task.
		SwingSafe.runSafeWait(() -> {
			_dm.rotateCreatures(mobs, rotation);
			recognizeRotated(mobs);
		});
	}

	/**
	 * Same event-thread task as rotateCreatures, but through the DM's setCreatureRotation.
	 */
	public void setCreatureRotation(List<Long> uins, final int rotation) {
		final AbstractCreatureInPlay[] mobs = accessCreatures(uins);
		SwingSafe.runSafeWait(() -> {
			_dm.setCreatureRotation(mobs, rotation);
			recognizeRotated(mobs);
		});
	}

	public void requestCreatureChange(CreatureTemplateChange<?> change) {
		CreatureInPlay mob = accessCreature(change.getTargetUIN());
		// An unknown target is logged and dropped; the player gets no answer.
		if (mob == null) {
			LoggingManager.warn(BridgeFromPC.class, "Change requested for an unknown creature: " + change.getTargetUIN());
			return;
		}
		demand(new DecisionVC_ConfirmCreatureChange(_dm, invokingUsername(), change, mob));
	}

	public void takeItems(long containerUIN, Map<Long, Integer> toTake) {
		CreatureInPlay mob = accessCreature(containerUIN);
		// An unknown container is ignored without a log entry.
		if (mob != null)
			demand(new DecisionVC_CreaturePickupItem(_dm, mob, toTake));
	}

	public void dropItems(long containerUIN, List<ItemTemplate> toDrop, List<Integer> indexes) {
		// From here to the uploads, requests go straight to the DM without a decision from this
		// class.
		_dm.dropItems(containerUIN, toDrop, indexes);
	}

	public void submitCreature(Long accountID, AbstractCreatureInPlay pc) {
		_dm.submitCreature(accountID, pc);
	}

	public void creatureAction(Long UIN, String content) {
		_dm.creatureAction(UIN, content);
	}

	public boolean creatureActionRequest(List<AbstractCreatureInPlay> creatures, String content) {
		return _dm.creatureActionRequest(creatures, content);
	}

	public void initActionRequested(String initAction, long creatureUIN) {
		_dm.initActionRequested(initAction, creatureUIN);
	}

	public void startInitRequested() {
		_dm.startInitRequested();
	}

	public void attackRequested(DeclaredCreatureAttack attack) {
		_dm.attackRequested(attack);
	}

	public void skillRequested(long creatureUIN, GenericSkill skill) {
		_dm.skillRequested(creatureUIN, skill);
	}

	public void skillRequested(DeclaredCreatureSkill declaration) {
		_dm.skillRequested(declaration);
	}

	public void spellRequested(SpellBeingCast spell) {
		_dm.spellRequested(spell);
	}

	public void savingThrowRequested(long creatureUIN, SavingThrow save) {
		_dm.savingThrowRequested(creatureUIN, save);
	}

	public void abilityRollRequested(long creatureUIN, AbilityRoll roll) {
		_dm.abilityRollRequested(creatureUIN, roll);
	}

	public void touchAttackRequested(long creatureUIN, TouchAttack touchAttack) {
		_dm.touchAttackRequested(creatureUIN, touchAttack);
	}

	public void grappleRequested(long creatureUIN) {
		_dm.grappleRequested(creatureUIN);
	}

	public void useSpecialAbility(SpecialAbilityInProgress inProgress) {
		_dm.useSpecialAbility(inProgress);
	}

	public void useFeatureBehavior(FeatureBehaviorInProgress inProgress) {
		_dm.useFeatureBehavior(inProgress);
	}

	/* ******** UPLOADS ********** */

	private byte[] verifyUpload(String fileName, byte[] fileBytes, String md5, boolean encrypted) throws IOException {
		// The checksum is taken from a temporary copy of the bytes as sent, before any decryption.
		// The copy is deleted whether or not it matches, and a null md5 skips the check.
		File check = File.createTempFile("d20_upload", ".tmp");
		try {
			FileLibrary.writeDataToFile(fileBytes, check);
			if (md5 != null && !md5.equals(FileLibrary.md5File(check)))
				throw new IOException("The upload of " + fileName + " was damaged in transfer.");
		} finally {
			check.delete();
		}
		// Unencrypted uploads return the original array.
		if (!encrypted)
			return fileBytes;
		// Encrypted uploads need the content key RES holds for the calling player; without one the
		// upload fails.
		String key = _dm.accessRES().findClientKey(invokingUsername());
		if (key == null)
			throw new IOException("No content key held for " + invokingUsername() + "; cannot read " + fileName);
		return CryptUtil.decrypt(fileBytes, key);
	}

	/**
	 * A player's creature ("d20_ctr", a GlavBall with its images) is taken into the resources and
	 * offered to the game-master to accept.
	 * @param subsystem what the file is
	 * @param md5 the file's checksum
	 * @param encrypted whether the file is encrypted with the player's content key
	 */
	public void uploadFileToGM(String subsystem, String fileName, byte[] fileBytes, String md5, boolean encrypted) throws IOException {
		// Only creature files are accepted; any other subsystem fails before the bytes are read.
		if (!"d20_ctr".equals(subsystem))
			throw new IOException("Uploads of " + subsystem + " files are not accepted.");
		// Captured during the call and handed to the decision along with the imported wiring and
		// ball.
		ConnectionToClient.ClientKey client = getInvokingClient();
		byte[] data = verifyUpload(fileName, fileBytes, md5, encrypted);
		try {
			GlavBall ball = new GlavBall(data);
			// The creature's entities go into RES first, then the game-master is asked to accept
			// it.
			ResWiring wiring = _dm.accessRES().importCategoryEntities(ball, _dm.getCryptPacket(), encrypted);
			demand(new DecisionVC_AcceptUploadedCreature(_dm, wiring, ball, client));
		} catch (IOException ioe) {
			// IOExceptions pass through unchanged; any other failure is wrapped as an IOException
			// naming the file.
			throw ioe;
		} catch (Exception e) {
			throw new IOException("Failed to read the uploaded creature " + fileName, e);
		}
	}

	/**
	 * Stores a player's image in the category and tells the game-master.
	 * @return the image's ID, or RESCommon.ID_INVALID when it could not be stored
	 */
	public short uploadResImageReturnId(String category, String fileName, byte[] fileBytes, String md5, boolean encrypted) {
		String username = invokingUsername();
		try {
			byte[] data = verifyUpload(fileName, fileBytes, md5, encrypted);
			File dir = new File(ImageImportUtil.peekBasePath(_dm, category));
			// Illegal characters in the player's file name are encoded first.
			String name = FileLibrary.encodeIllegalCharacters(fileName);
			File file = new File(dir, name);
			// A taken name gets a numbered prefix: with door.png present the file becomes
			// 1_door.png, then 2_door.png if that exists too.
			for (int i = 1; file.exists(); i++)
				file = new File(dir, i + "_" + name);
			FileLibrary.ensurePathExists(file);
			FileLibrary.writeDataToFile(data, file);

			// The ID is returned to the player without waiting for the game-master's decision.
			short id = ImageImportUtil.importCategoryImage(_dm, category, file.getName());
			demand(new DecisionVC_AcceptUploadedImage(_dm, category, id, data, fileName, username));
			return id;
		} catch (Exception e) {
			LoggingManager.warn(BridgeFromPC.class, "Failed to store the image " + fileName + " of " + username, e);
			return com.calsatro.res.RESCommon.ID_INVALID;
		}
	}
}
