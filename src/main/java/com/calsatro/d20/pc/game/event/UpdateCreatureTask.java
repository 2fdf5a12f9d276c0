/*
 * Applies a creature snapshot to the local game state and map view, as a BlockerControl task. When
 * the task from getRunnable runs, it looks up the local creature by UIN. If one is found, it
 * copies the snapshot's fields and template onto it; otherwise it adopts the snapshot object
 * itself. Either way it then sets the creature's place in the game's active list and the map
 * view's creature list, swaps it into the matching map token slot, and refreshes the map unless
 * the app is paused. Timing logs appear only when the "enableVerboseDispatchLogging" preference is
 * on.
 */
package com.calsatro.d20.pc.game.event;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.rest.util.CreatureChangesStorage;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.pc.PC;

import java.util.Objects;

import org.apache.logging.log4j.Logger;

/**
 * This is something that creates/updates the current active creature CPS
 */
public class UpdateCreatureTask extends BlockerControl {

	/**
	 * Incoming snapshot; in the create path this very object becomes the local creature.
	 */
	private PublicCreatureInPlay _creature;
	private PC _pc;

	private static final Logger lg = LoggingManager.getLogger(UpdateCreatureTask.class);

	public UpdateCreatureTask(PC pc, PublicCreatureInPlay creature) {
		super("UpdateCreatureTask", "Updating creature...", pc.accessAppBlockerView(), false);
		_pc = pc;
		_creature = creature;
	}

	/**
	 * Returns a new Runnable on each call and applies nothing until run is invoked; running it
	 * again reapplies the same snapshot from the fields.
	 */
	public Runnable getRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				// Serves as the tag on every log line of one run, so its entries can be grouped,
				// and as the base for the elapsed time logged at the end.
				long startTime = System.currentTimeMillis();
				boolean showDetails = _pc.accessPreferences().accessBoolean("enableVerboseDispatchLogging");

				if (showDetails)
					LoggingManager.warn(getClass(), "UpdateCreatureTask [starting] " + startTime);

				if (showDetails)
					LoggingManager.warn(getClass(), "UpdateCreatureTask [step 1] " + startTime);

				long UIN = _creature.getUIN();

				PublicCreatureInPlay mob = (PublicCreatureInPlay) _pc.accessGameNative().accessCreatureByUIN(UIN);

				if (mob != null) {
					if (showDetails)
						LoggingManager.warn(getClass(), "UpdateCreatureTask [begin copy] " + startTime);
					mob.mimic(_creature);
					// Map fields are set after mimic so these rules take effect. A snapshot
					// without a map clears the local map UIN, name and movement. A snapshot that
					// gains a map adopts it and drops any old movement. Otherwise the map is
					// copied and movement is kept.
					if (_creature.getMapUIN() == null && mob.getMapUIN() != null) {
						mob.setMapUIN(null);
						mob.setMapName("");
						mob.setMovement(null);
					} else {
						if (_creature.getMapUIN() != null && mob.getMapUIN() == null) {
							mob.setMapUIN(_creature.getMapUIN());
							mob.setMapName(_creature.getMapName());
							mob.setMovement(null);
						} else {
							mob.setMapUIN(_creature.getMapUIN());
							mob.setMapName(_creature.getMapName());
						}
					}
					mob.setLocation(_creature.getLocation());
					mob.setOwner(_creature.getOwner());
					mob.setImmobilized(_creature.isImmobilized());
					mob.setVisible(_creature.isVisible());
					// Visibility from the snapshot is overridden to true when the current user
					// owns the creature or it is public, so such creatures are never hidden from
					// this user.
					if (mob.isOwnedByOrPublic(_pc.accessUsername()))
						mob.setVisible(true);
					mob.setVisibilityMask(_creature.getVisibilityMask());
					mob.setInit(_creature.getInit());

					mob.setAppliedFeatureBehaviorList(_creature.getAppliedFeatureBehaviorList());
					mob.getTemplate().setStashForEquippedEffects(_creature.getTemplate().getStashForEquippedEffects());

					mob.setElevation(_creature.getElevation());

					CreatureChangesStorage.getInstance().logModification(UIN);

					CreatureTemplate template = _creature.getTemplate();
					// Template data is copied after the flags above, and saves are recalculated
					// from the result.
					mob.getTemplate().mimic(template, _pc.accessBinder_CreatureClass());

					mob.getTemplate().calculateSaves();

					// Only a creature on the map now shown is kept in the lists; one on another
					// map, or on none, is removed from the map view's creature list.
					if (_pc.accessMapView().hasMap() && Objects.equals(mob.getMapUIN(), _pc.accessMapView().accessMap().getUIN())) {
						if (mob.isVisible()) {
							// Only UINs below 100000 are placed in the lists, and others are left
							// as they are. Removing an existing entry before adding keeps one
							// entry per creature and moves it to the end.
							if (mob.getUIN() < 100000) {
								if (_pc.accessGameNative().getActives().contains(mob))
									_pc.accessGameNative().getActives().remove(mob);

								_pc.accessGameNative().getActives().add(mob);
								_pc.accessMapView().assignMobLocation(mob, mob.getLocation());
								if (_pc.accessMapView().accessCreatures().contains(mob))
									_pc.accessMapView().accessCreatures().remove(mob);
								_pc.accessMapView().accessCreatures().add(mob);
							}
						} else if (mob.getUIN() < 100000) {
							if (_pc.accessGameNative().getActives().contains(mob))
								_pc.accessGameNative().getActives().remove(mob);
							_pc.accessMapView().assignMobLocation(mob, mob.getLocation());
							if (_pc.accessMapView().accessCreatures().contains(mob))
								_pc.accessMapView().accessCreatures().remove(mob);
							_pc.accessMapView().accessCreatures().add(mob);
						}
					} else {
						_pc.accessMapView().accessCreatures().remove(mob);
					}

					if (showDetails)
						LoggingManager.warn(getClass(), "UpdateCreatureTask [end copy] " + startTime);
				} else {
					if (showDetails)
						LoggingManager.warn(getClass(), "UpdateCreatureTask [begin create] " + startTime);
					// No local copy exists, so the snapshot itself becomes the local creature;
					// copying its fields onto itself leaves them unchanged.
					mob = _creature;
					mob.mimic(_creature);
					mob.setMapUIN(_creature.getMapUIN());
					mob.setMapName(_creature.getMapName());
					mob.setOwner(_creature.getOwner());
					mob.setInit(_creature.getInit());
					mob.setVisibilityMask(_creature.getVisibilityMask());

					mob.setAppliedFeatureBehaviorList(_creature.getAppliedFeatureBehaviorList());
					mob.getTemplate().setStashForEquippedEffects(_creature.getTemplate().getStashForEquippedEffects());

					mob.setElevation(_creature.getElevation());

					CreatureChangesStorage.getInstance().logModification(UIN);

					CreatureTemplate template = _creature.getTemplate();
					mob.getTemplate().mimic(template, _pc.accessBinder_CreatureClass());
					if (_pc.accessMapView().hasMap() && Objects.equals(mob.getMapUIN(), _pc.accessMapView().accessMap().getUIN())) {
						if (mob.isVisible()) {
							if (mob.getUIN() < 100000) {
								if (_pc.accessGameNative().getActives().contains(mob))
									_pc.accessGameNative().getActives().remove(mob);
								_pc.accessGameNative().getActives().add(mob);
								_pc.accessMapView().assignMobLocation(mob, mob.getLocation());
								if (_pc.accessMapView().accessCreatures().contains(mob))
									_pc.accessMapView().accessCreatures().remove(mob);
								_pc.accessMapView().accessCreatures().add(mob);
							}
						} else if (mob.getUIN() < 100000) {
							if (_pc.accessGameNative().getActives().contains(mob))
								_pc.accessGameNative().getActives().remove(mob);
							_pc.accessMapView().assignMobLocation(mob, mob.getLocation());
							if (_pc.accessMapView().accessCreatures().contains(mob))
								_pc.accessMapView().accessCreatures().remove(mob);
							_pc.accessMapView().accessCreatures().add(mob);
						}
					} else if (mob.getMapUIN() == null) {
						_pc.accessMapView().accessCreatures().remove(mob);
					}

					if (showDetails)
						LoggingManager.warn(getClass(), "UpdateCreatureTask [end create] " + startTime);

				}


				// The first map token that matches the creature is replaced in place by this
				// instance, so the list refers to the updated object and keeps the token's
				// position; if none matches, the list is unchanged.
				if (mob != null && mob.getUIN() < 100000) {
					LoggingManager.debug(getClass(), "[updateCreatureTask] swapping updated token for existing one if available");
					mob.setDirty(true);
					if (_pc.accessMapView().hasMap() && Objects.equals(mob.getMapUIN(), _pc.accessMapView().accessMap().getUIN())) {
						LoggingManager.debug(getClass(), "[updatingCreature] assigning " + mob.getName() + " to location: " + mob.getLocation() + "/" + (mob.getMovement() == null ? null : mob.getMovement().accessReturnPath()));
						// replace the matching token on the map with the updated one
						int idx = -1;
						for (Object o : _pc.accessMapView().accessCreatures()) {
							if (o instanceof GenericMapObject) {
								GenericMapObject gmo = (GenericMapObject) o;
								if (gmo.matches(mob)) {
									idx = _pc.accessMapView().accessCreatures().indexOf(o);
									break;
								}
							}
						}
						if (idx >= 0) {
							_pc.accessMapView().accessCreatures().set(idx, mob);
						}
						_pc.accessMapView().assignMobLocation(mob, mob.getLocation());
					}

				}

				// While paused, the state changes above still apply, but tethers, the map buffer
				// and the options panel are not refreshed.
				if (!_pc.isPaused()) {
					_pc.refreshTethers(mob);
					_pc.accessMapView().makeBufferDirty();
					_pc.accessMapView().refresh();
					_pc.accessOptionsControlPanel().update();
					LoggingManager.debug(getClass(), "[updatingCreature] doing map things with " + mob.getName() + ": " + mob.getLocation() + " " + (mob.getMovement() == null ? null : mob.getMovement().accessReturnPath()));
				}

				long estimatedTime = System.currentTimeMillis() - startTime;
				if (showDetails)
					LoggingManager.warn(getClass(), "UpdateCreatureTask [stop] " + startTime + " ==> " + estimatedTime);

			}


		};
	}
}
