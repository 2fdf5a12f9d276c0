/*
 * Declares the calls that a client sends to the DM side over the transport layer, in addition to
 * those that RESRemote provides. They cover campaign and handout lookups, dice, skill, save and
 * ability rolls, combat and initiative actions, map fog, pings, markers and templates, item and
 * creature changes, file uploads and library data requests. All methods except createMapPing,
 * uploadResImageReturnId and dropItems declare TransportException. requestForCommonDataUpdate,
 * requestCreatureVisibility and fetchAllEntitiesForCategory also declare IOException and
 * UnknownEntityException.
 */
package com.calsatro.d20.common.transport;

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
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.transport.channel.ChannelBox;
import com.calsatro.res.RESRemote;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.server.RESEntity;
import com.calsatro.transport.exceptions.TransportException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DMRemote extends RESRemote
{
	public CampaignDefinition accessCampaign() throws TransportException;

	/**
	 * The synchronous form returns the controls directly; the async variant below takes a player
	 * name and returns nothing.
	 */
	public Object[] requestCustomTopRightControls() throws TransportException;

	public void requestCustomTopRightControlsAsync(final String playerName) throws TransportException;

	public void submitPlayerToPlayerTell(String message) throws UserVisibleException, TransportException;

	public HandoutData requestHandout(HandoutIdentifier handoutId) throws UserVisibleException, TransportException;

	public StoredHandoutReference requestHandoutByName(String s) throws TransportException, UserVisibleException;

	public SkillBinder requestSkillBinder() throws TransportException;

	/**
	 * Two overloads: this one ties the roll to a creature model and a type string, and the next
	 * ties it only to a reason string; both return the roll's result.
	 */
	public Dice.RollResult rollRequested(Dice dice, GenericCreatureModel creature, String type) throws TransportException;
	
	public Dice.RollResult rollRequested(Dice dice, String reason) throws TransportException;

	public void requestToggleVisibilityForAllLightsOnCreature(Long uin) throws TransportException;

	/**
	 * Request or cease broadcasting an indicator to blink the title bar for all D20 clients. (GM only)
	 */
	public void requestBroadcast(boolean trueToRequest) throws TransportException;

	/**
	 * Overload of the broadcast request that also passes a creature.
	 */
	public void requestBroadcast(AbstractCreatureInPlay creature, boolean trueToRequest) throws TransportException;

	public void requestFOWToggle(Polygon polygon) throws TransportException;


	public void playerUpdateStatus(String username, String online, ChannelBox.STATUS status) throws TransportException;

	public void initActionRequested(String initAction, long creatureUIN) throws TransportException;

	public void startInitRequested() throws TransportException;

	/**
	 * Most of the requests that follow identify the creature by its long UIN. attackRequested,
	 * spellRequested and the DeclaredCreatureSkill form of skillRequested pass a whole declaration
	 * object instead.
	 */
	public void attackRequested(DeclaredCreatureAttack attack) throws TransportException;

	public void skillRequested(long creatureUIN, GenericSkill skill) throws TransportException;

	public void skillRequested(DeclaredCreatureSkill declaration) throws TransportException;

	public void spellRequested(SpellBeingCast spell) throws TransportException;

	public void savingThrowRequested(long creatureUIN, SavingThrow save) throws TransportException;

	public void abilityRollRequested(long creatureUIN, AbilityRoll roll) throws TransportException;

	public void touchAttackRequested(long creatureUIN, TouchAttack touchAttack) throws TransportException;

	public void grappleRequested(long creatureUIN) throws TransportException;

	public boolean creatureActionRequest(List<AbstractCreatureInPlay> creatures, String content) throws TransportException;

	public void fowVisibilityToggle(List<Polygon> polygons, String mode) throws TransportException;

	/**
	 * Takes a batch of MakeMoveRequest objects, each stamped with its own id and sender name, and
	 * returns a boolean.
	 */
	public boolean makeMove(List<MakeMoveRequest> makeMoveRequests) throws TransportException;

	public void creatureAction(Long UIN, String content) throws TransportException;

	/**
	 * Takes a raw List, so the element type is not checked at compile time.
	 */
	public void moveTransition(List toStow, String fromLabel) throws TransportException;

	/**
	 * Declares no checked exception, unlike the call with the same name on PCRemote_DMToAllPCs.
	 */
	public void createMapPing(Point2D.Double coordinates, Color c);

	public void takeItems(long containerUIN, Map<Long, Integer> toTake) throws TransportException;

	public void addDialogToGameLog(GameLogEntry message) throws TransportException;

	/**
	 * Both upload calls take the same five arguments. This one returns nothing and may throw
	 * IOException; the next returns a short id and declares no checked exception.
	 */
	public void uploadFileToGM(String directLink, String fileName, byte[] fileBytes, String fileCategory, boolean publicSharePreference) throws TransportException, IOException;

	public short uploadResImageReturnId(String directLink, String fileName, byte[] fileBytes, String fileCategory, boolean publicSharePreference);

	public void createTemplate(MapTemplate template, long uin) throws TransportException;

	public void deleteTemplate(MapTemplate mapTemplate, long anUin) throws TransportException;

	public void updateTemplate(MapTemplate template, long anUin) throws TransportException;

	public void useSpecialAbility(SpecialAbilityInProgress inProgress) throws TransportException;

	public void useFeatureBehavior(FeatureBehaviorInProgress inProgress) throws TransportException;

	public void modifyMapMarker(MapMarker.MarkerKey markerKey, MapMarker newMarker) throws TransportException;

	/**
	 * rotateCreatures and setCreatureRotation take the same argument types, so callers must choose
	 * by name; the compiler cannot catch a swap.
	 */
	public void rotateCreatures(List<Long> creatureUIN, int rotation) throws TransportException;

	public void setCreatureRotation(List<Long> uins, int rotation) throws TransportException;

	public void requestCreatureChange(CreatureTemplateChange<?> change) throws TransportException;

	public void triggerHyperlink(D20Hyperlink hyperlink) throws TransportException;

	public void submitCreature(Long accountID, AbstractCreatureInPlay pc) throws TransportException;

	/**
	 * Overloaded by parameter list: the int version form returns the library data, while the form
	 * taking a hash and a game reference returns nothing.
	 */
	FeatureLibraryCommonData requestForCommonDataUpdate(int version) throws IOException, UnknownEntityException, TransportException;
	
	boolean requestCreatureVisibility(Long uin, String resUid) throws IOException, UnknownEntityException, TransportException;
	
	void requestForCommonDataUpdate(int hash, String gameReference) throws IOException, UnknownEntityException, TransportException;

	void requestSendAllCreatures(Long uin) throws TransportException;
	
	Collection<RESEntity> fetchAllEntitiesForCategory(String categoryName) throws IOException, UnknownEntityException, TransportException;

    /**
     * Declares no checked exception; the items and the indexes are passed as separate lists.
     */
    void dropItems(long containerUIN, List<ItemTemplate> toDrop, List<Integer> indexes);

    public void submitPlayerBroadcastMessage(String message) throws TransportException;
}
