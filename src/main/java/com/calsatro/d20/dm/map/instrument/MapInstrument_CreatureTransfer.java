/*
 * Lets the user drop one or more creatures onto whichever map is currently shown, keeping their
 * spacing relative to the first creature. The constructors record each creature's offset from the
 * first one. Mouse movement stores the hovered cell so draw can mark it. Releasing the left button
 * takes each creature off its old map and adds it to the displayed map at the clicked cell plus
 * its offset. It then pushes the changes out and dismisses the instrument.
 */
package com.calsatro.d20.dm.map.instrument;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.Tethered;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Message;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapInstrument_CreatureTransfer extends MapInstrument_Default {
	private final AbstractApp _dm;

	/**
	 * Creatures to move; the first one is the anchor that is placed on the clicked cell.
	 */
	private final List _creatures;

	/**
	 * Last cell resolved under the pointer; it is null until the mouse moves, and draw skips the
	 * target while it is null.
	 */
	private Point _mouseAt;

	/**
	 * Offsets from the first creature, in the same order as _creatures; the first entry is always
	 * (0,0).
	 */
	private final ArrayList _deltas;

	/**
	 * The list must be non-empty and hold CreatureInPlay objects, because the first element is
	 * read unconditionally and every element is cast. Example: a first creature at (5,5) and
	 * another at (7,4) give the offset (2,-1).
	 */
	public MapInstrument_CreatureTransfer(AbstractApp dm, List creatures) {
		super(dm.accessMapView());
		this._dm = dm;
		this._creatures = creatures;

		this._deltas = new ArrayList(this._creatures.size());
		this._deltas.add(new Point(0, 0));
		Iterator i = creatures.iterator();
		CreatureInPlay primaryCreature = (CreatureInPlay) i.next();
		Point origin = primaryCreature.getLocation();
		while (i.hasNext()) {
			CreatureInPlay otherCreature = (CreatureInPlay) i.next();
			Point otherCreatureLocation = otherCreature.getLocation();
			this._deltas.add(new Point(otherCreatureLocation.x - origin.x, otherCreatureLocation.y - origin.y));

			MapObjectMovementModel movement = new MapObjectMovementModel();
			movement.assignMOB(otherCreature);
			otherCreature.setMovement(movement);
		}
	}

	/**
	 * Wraps a single creature, so only the zero offset is recorded and the loop body does not run.
	 */
	public MapInstrument_CreatureTransfer(AbstractApp dm, AbstractCreatureInPlay creature) {
		super(dm.accessMapView());
		this._dm = dm;
		List creatures = new ArrayList();
		creatures.add(creature);
		this._creatures = creatures;

		this._deltas = new ArrayList(this._creatures.size());
		this._deltas.add(new Point(0, 0));
		Iterator i = creatures.iterator();
		CreatureInPlay primaryCreature = (CreatureInPlay) i.next();
		Point origin = primaryCreature.getLocation();
		while (i.hasNext()) {
			CreatureInPlay otherCreature = (CreatureInPlay) i.next();
			Point otherCreatureLocation = otherCreature.getLocation();
			this._deltas.add(new Point(otherCreatureLocation.x - origin.x, otherCreatureLocation.y - origin.y));

			otherCreature.getMovement().accessReturnPath().clear();
		}
	}

	public String getName() {
		return "Creature Transfer";
	}

	public boolean cancel() {
		return true;
	}

	/**
	 * Nothing happens on press; the drop is done on release.
	 */
	protected void leftPressedLogic(MouseEvent me) {
	}

	protected void leftReleasedLogic(MouseEvent me) {
		// A null cell leaves everything unchanged and the instrument stays active.
		Point location = resolveLocation_Cell(me, false);
		if (null != location) {
			GenericMapView mapView = accessMapView();
			DMMapModel destinationMap = (DMMapModel) mapView.accessMap();
			for (Iterator iter = this._creatures.iterator(); iter.hasNext();) {
				CreatureInPlay creature = (CreatureInPlay) iter.next();

				// Each creature gets a fresh movement model before it is moved between maps.
				MapObjectMovementModel movement = new MapObjectMovementModel();
				movement.assignMOB(creature);
				creature.setMovement(movement);

				// Only creatures not in limbo are taken off their source map, and only when the
				// app is the DM. Lights, markers and templates tethered to the creature are
				// removed from that map too.
				if (!creature.inLimbo()) {
					try {
						if (this._dm instanceof DM) {
							DMMapModel map = ((DM) this._dm).accessMaps().getMapByUIN(creature.getMapUIN());
							map.removeCreature(creature);

							List<Tethered> tethers = creature.getTethers();
							Tethered tethered;
							for (Iterator iterator = tethers.iterator(); iterator.hasNext();) {
								tethered = (Tethered) iterator.next();
								if (tethered instanceof Light)
									map.getLights().remove((Light) tethered);
								else if (tethered instanceof MapMarker)
									map.accessMarkers().remove((MapMarker) tethered);
								else if (tethered instanceof MapTemplate) {
									map.getTemplates().remove((MapTemplate) tethered);
								}
							}

							((DM) this._dm).accessChannels().deleteCreature(creature);
						}
					} catch (Exception e) {
						// A failure is only logged; the creature is still added to the destination
						// map below.
						LoggingManager.severe(MapInstrument_CreatureTransfer.class, "Failed to remove creature: " + creature + " from map: " + creature.getMapName());
					}
				}

				// Final positions are assigned in the loop below
				destinationMap.addCreature(creature, new Point(0, 0));
			}

			// Offsets are read in lockstep with the creatures, so both lists must keep the same
			// order. With the click at (20,30) and an offset of (2,-1), the creature lands at
			// (22,29).
			Iterator iDelta = this._deltas.iterator();
			for (Iterator iter = this._creatures.iterator(); iter.hasNext();) {
				CreatureInPlay creature = (CreatureInPlay) iter.next();
				Point creatureAt = new Point(location);
				Point delta = (Point) iDelta.next();

				creatureAt.translate(delta.x, delta.y);

				// The movement model set in the first loop is cleared before the creature is
				// placed at its final cell.
				if (creature.hasMovement()) {
					creature.setMovement(null);
				}

				mapView.assignMobLocation(creature, creatureAt);

				if (this._dm instanceof DM) {
					((DM) this._dm).accessChannels().sendCreature(creature);
				}
			}
			// Only after every creature is placed is the map broadcast and the view's buffer and
			// floor redrawn.
			this._dm.broadcastMap(false, false);
			mapView.makeBufferDirty();
			mapView.repaintFloor();
			mapView.refresh();

			// Dismissing the instrument and clearing the selection ends the transfer after a
			// single drop.
			mapView.accessApp().accessMapConsoleView().dismissCurrentInstrument(this);
			mapView.accessSelectedCreatures().clear();
		}
	}

	/**
	 * Moving and dragging both update the hovered cell and repaint the instrument layer, so the
	 * target marker follows the pointer.
	 */
	protected void mouseMovedLogic(MouseEvent me) {
		this._mouseAt = resolveLocation_Cell(me, false);
		accessMapView().repaint_Instrument();
	}

	protected void mouseDraggedLogic(MouseEvent me) {
		this._mouseAt = resolveLocation_Cell(me, false);
		accessMapView().repaint_Instrument();
	}

	public MapInstrumentDropBar_Abstract buildDropBar() {
		MapInstrumentDropBar_Message dropBar = new MapInstrumentDropBar_Message(this, true);

		// The message tells the user to switch maps first, since the drop goes onto the map shown
		// when the button is released.
		dropBar.assignMessage("Change to map and click to drop creature(s)");

		return dropBar;
	}

	public void draw(Graphics2D g2, GenericMapView mapView) {
		if (null != this._mouseAt) {
			D20ImageEffects.drawTarget(g2, mapView, this._mouseAt);
		}
	}
}
