/*
 * Manages the set of open maps and which one is shown. Opening a map adds it to the OpenMapMemory
 * and gives it a tab. Showing a map makes it current, refills its creatures from the game, loads
 * it into the console view and selects its tab. Closing asks whether to save, lets the game master
 * keep creatures in limbo and removes the rest from the game, then detaches, limbos and sends each
 * remaining creature before the tab goes and another map is shown. Saves go through a library
 * reference cached by map UIN, and _saved tells the closing code whether the last save succeeded.
 */
package com.calsatro.d20.dm.map;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapViewState;
import com.calsatro.d20.common.map.Tethered;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.Console_MapLibrary;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The game master's maps: a bar with one tab per open map and the broadcast controls, over the
 * console view that shows the current map, or over the tabletop once that takes the console in
 * (DM.frameTabletop). Which maps are open, and which is current, is kept in
 * the OpenMapMemory saved with the game. Maps are saved back to the map library through the
 * references they were opened from.
 */
public final class DMManyMapView extends JComponent {
	private static final long serialVersionUID = 3862153025069016493L;

	private final DM _dm;
	private final OpenMapMemory _memory;
	private final DMMapConsoleView _console;
	private final BroadcastArea _broadcastArea;
	private final JPanel _areaButtons;
	/**
	 * Holds the same tabs as _areaButtons, in the same order; addButton, close and reset always
	 * change both together.
	 */
	private final List<MapAccessButton> _buttons = new ArrayList<>();
	/**
	 * Library references keyed by map UIN. openMap, findReference's name match and a first save
	 * fill it; close and reset empty it.
	 */
	private final Map<Long, StoredMapReference> _references = new HashMap<>();
	/**
	 * Written only by saveMap: false at its start, true once the write and the library refresh
	 * succeed. closeMap and closeAllMaps read it right after calling saveMap.
	 */
	private boolean _saved;

	public DMManyMapView(DM dm, OpenMapMemory memory) {
		_dm = dm;
		_memory = memory;
		_console = new DMMapConsoleView(dm);
		_broadcastArea = new BroadcastArea(dm);

		_areaButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
		_areaButtons.setOpaque(false);

		JComponent bar = new JPanel(new BorderLayout());
		bar.setOpaque(false);
		bar.add(_areaButtons, BorderLayout.CENTER);
		bar.add(_broadcastArea, BorderLayout.EAST);

		setLayout(new BorderLayout());
		add(bar, BorderLayout.NORTH);
		add(_console, BorderLayout.CENTER);

		// Tabs follow the order of the memory's list; no map is shown by the constructor.
		for (DMMapModel map : _memory.getMaps())
			addButton(map);
	}

	public DM getDM() {
		return _dm;
	}

	public DMMapConsoleView accessConsoleView() {
		return _console;
	}

	public OpenMapMemory accessMemory() {
		return _memory;
	}

	public BroadcastArea accessBroadcastArea() {
		return _broadcastArea;
	}

	public DMMapModel accessCurrentMap() {
		return _memory.accessCurrentMap();
	}

	/**
	 * The live list of open maps.
	 */
	public List<DMMapModel> accessOpenMaps() {
		// Changing this list directly bypasses the tabs, which only addButton, close and reset
		// update.
		return _memory.getMaps();
	}

	/**
	 * An open map; throws IllegalArgumentException when no open map has the UIN.
	 */
	public DMMapModel getMapByUIN(Long uin) {
		// Map UINs are never null, so a null uin always ends in the exception.
		for (DMMapModel map : _memory.getMaps())
			if (map.getUIN().equals(uin))
				return map;
		throw new IllegalArgumentException("No open map with UIN " + uin);
	}

	// ================================================
	// opening and showing

	/**
	 * Opens the map, remembering the library reference it came from, and shows it.
	 */
	public void openMap(DMMapModel map, StoredMapReference reference) {
		// With a null reference nothing is recorded. saveMap then uses any reference kept earlier,
		// or looks the map up by name and module.
		if (null != reference)
			_references.put(map.getUIN(), reference);
		demandMap(map);
	}

	/**
	 * Shows the map, opening it first when needed.
	 */
	public void demandMap(DMMapModel map) {
		if (null == map)
			return;
		// DMMapModel does not override equals, so contains checks identity. Demanding a map that
		// is already open only shows it again, with no second tab.
		if (!_memory.getMaps().contains(map)) {
			_memory.recognizeMapOpen(map);
			addButton(map);
		}
		showMap(map);
	}

	private void showMap(DMMapModel map) {
		// The map becomes current before creatures are placed, so the memory points at it even if
		// placing them fails.
		_memory.recognizeMapCurrent(map);
		try {
			// The creature list is transient and empty after loading, so it is rebuilt from every
			// creature in the game each time the map is shown. A failure is only logged, and the
			// map is still shown.
			map.restoreCreatures(_dm.accessGameNative().getAllCreatures());
		} catch (RuntimeException e) {
			LoggingManager.warn(DMManyMapView.class, "Failed to place the creatures of " + map, e);
		}
		_console.assignMapPlusState(map, map.getViewState());
		// Exactly one tab, matched by identity, ends up selected.
		for (MapAccessButton button : _buttons)
			button.pokeSelected(button.accessMap() == map);
		revalidate();
		repaint();
	}

	private void addButton(DMMapModel map) {
		MapAccessButton button = new MapAccessButton(map, this);
		_buttons.add(button);
		_areaButtons.add(button);
		// The panel may already be on screen, so it is laid out and painted again for the new tab
		// to appear.
		_areaButtons.revalidate();
		_areaButtons.repaint();
	}

	private MapAccessButton findButton(DMMapModel map) {
		for (MapAccessButton button : _buttons)
			if (button.accessMap() == map)
				return button;
		// Null when the map has no tab; closeMap ignores a null button.
		return null;
	}

	// ================================================
	// closing

	public void closeCurrentMap() {
		DMMapModel current = accessCurrentMap();
		if (null != current)
			closeMap(findButton(current));
	}

	/**
	 * Asks whether to save the map, then closes it.
	 */
	void closeMap(MapAccessButton button) {
		if (null == button)
			return;
		CloseMapWRP wrp = new CloseMapWRP(button, this);
		wrp.showDialog(this);
		DMMapModel map = button.accessMap();
		// Cancel keeps the map open. So does a Save that failed, because saveMap cleared _saved
		// and already showed the error. Discard goes straight to the limbo choice.
		switch (wrp.getResult()) {
			case Cancel:
				return;
			case Save:
				saveMap(map);
				if (!_saved)
					return;
				break;
			case SaveAs:
				saveMapAs(map);
				break;
			case Discard:
				break;
		}
		// The map closes only once the limbo choice is confirmed. Cancelling that choice leaves
		// the map open, even after it was saved.
		if (chooseLimbo(map.getCreatures()))
			close(map);
	}

	/**
	 * Lets the game master pick which of the leaving creatures wait in limbo; the others leave
	 * play. False when the choice is cancelled.
	 */
	private boolean chooseLimbo(List<AbstractCreatureInPlay> creatures) {
		// An empty list skips the dialog and counts as confirmed.
		if (creatures.isEmpty())
			return true;
		// The chooser gets its own copy of the list.
		DMMapClosedLimboChooser chooser = new DMMapClosedLimboChooser(_dm, new ArrayList<>(creatures), false);
		chooser.showDialog(this);
		if (chooser.isCancelled())
			return false;
		List<?> limbo = chooser.getChosenCreatures();
		// The loop walks a copy of the list. Creatures left out of the chosen list leave the game;
		// the chosen ones stay on the map until close puts them in limbo. The cast requires every
		// creature to be a CreatureInPlay, as close does too.
		for (AbstractCreatureInPlay creature : new ArrayList<>(creatures))
			if (!limbo.contains(creature))
				_dm.accessGameNative().removeCreature((CreatureInPlay) creature, true);
		return true;
	}

	/**
	 * Asks once for all open maps, then closes them.
	 */
	public void closeAllMaps() {
		// With no open map, no question is asked.
		if (_memory.isEmpty())
			return;
		CloseMapWRP wrp = new CloseMapWRP(null, this);
		wrp.showDialog(this);
		CloseMapWRP.Result result = wrp.getResult();
		if (result == CloseMapWRP.Result.Cancel)
			return;
		// One limbo choice covers the creatures of every map together, before any map is saved or
		// closed; cancelling it closes nothing.
		List<AbstractCreatureInPlay> creatures = new ArrayList<>();
		for (DMMapModel map : _memory.getMaps())
			creatures.addAll(map.getCreatures());
		if (!chooseLimbo(creatures))
			return;
		// The loop walks a copy because close removes each map from the memory's list. Only Save
		// writes: SaveAs closes like Discard here. A map whose save failed is skipped and stays
		// open.
		for (DMMapModel map : new ArrayList<>(_memory.getMaps())) {
			if (result == CloseMapWRP.Result.Save) {
				saveMap(map);
				if (!_saved)
					continue;
			}
			close(map);
		}
	}

	/**
	 * The creatures still on the map wait in limbo; another open map, if any, is shown.
	 */
	private void close(DMMapModel map) {
		// A copy is needed because removeCreature shrinks map.getCreatures() while the loop runs.
		for (AbstractCreatureInPlay creature : new ArrayList<>(map.getCreatures())) {
			for (Tethered tether : new ArrayList<>(creature.getTethers()))
				tether.detach(map);
			map.removeCreature((CreatureInPlay) creature);
			creature.putInLimbo();
			// The creature is sent after putInLimbo, so players receive it in its limbo state.
			_dm.accessChannels().sendCreature((CreatureInPlay) creature);
		}
		// Read before the memory forgets the map, so the test does not depend on what
		// recognizeMapClosed does to the current map.
		boolean wasCurrent = map == accessCurrentMap();
		_memory.recognizeMapClosed(map);
		_references.remove(map.getUIN());
		MapAccessButton button = findButton(map);
		if (null != button) {
			_buttons.remove(button);
			_areaButtons.remove(button);
		}
		// Closing the current map shows the last one left in the memory's list. For example, if
		// [A, B, C] are open and C is closed, the list becomes [A, B] and index 1 gives B. With no
		// maps left, the current map is cleared and the console is emptied.
		if (wasCurrent) {
			if (_memory.getMaps().isEmpty()) {
				_memory.updateCurrentMap(null);
				_console.assignMapPlusState(null, new GenericMapViewState());
			} else
				showMap(_memory.getMaps().get(_memory.getMaps().size() - 1));
		}
		// Sent once all creatures are in limbo, so listeners see the final population.
		_dm.accessGameNative().notifyPopulationChanged();
		revalidate();
		repaint();
	}

	/**
	 * Closes every map without asking or saving, as when the game is reset.
	 */
	public void reset() {
		// Unlike close, reset does not put creatures in limbo, send them, or notify a population
		// change.
		_memory.reset();
		_references.clear();
		_buttons.clear();
		_areaButtons.removeAll();
		_console.assignMapPlusState(null, new GenericMapViewState());
		revalidate();
		repaint();
	}

	// ================================================
	// saving

	/**
	 * Writes the current map over its library copy.
	 */
	public void saveCurrentMap() {
		DMMapModel current = accessCurrentMap();
		if (null == current) {
			_dm.displaySystemMessage("There is no map to save.");
			return;
		}
		saveMap(current);
	}

	/**
	 * Writes the map through the reference it was opened from, or one in the library with its
	 * name and module; without either it becomes a new library map.
	 */
	private void saveMap(DMMapModel map) {
		// Cleared first, so any failure below leaves it false for closeMap and closeAllMaps.
		_saved = false;
		try {
			StoredMapReference reference = findReference(map);
			if (null != reference) {
				// An existing reference receives the map and is committed, overwriting that
				// library entry.
				reference.assignMap(map);
				reference.commit(true);
			} else {
				// Otherwise a new library entry is made and cached, so the next save overwrites it
				// instead of adding another.
				reference = new StoredMapReference(map);
				_dm.addStoredMap(reference);
				_references.put(map.getUIN(), reference);
			}
			refreshLibrary();
			_saved = true;
			_dm.displaySystemMessage("Map saved: " + map.getName());
		} catch (Exception e) {
			LoggingManager.warn(DMManyMapView.class, "Failed to save map " + map, e);
			D20LF.Dlg.showError(this, "Failed to save the Map " + map.getName() + ".");
		}
	}

	/**
	 * Stores a copy of the map as a new library map.
	 */
	private void saveMapAs(DMMapModel map) {
		try {
			// The new reference is not cached for this map, so later plain saves still go to the
			// entry the map was opened from.
			_dm.addStoredMap(new StoredMapReference(map));
			refreshLibrary();
		} catch (UserVisibleException uve) {
			D20LF.Dlg.showError(this, uve);
		}
	}

	private StoredMapReference findReference(DMMapModel map) {
		// A cached reference wins. Otherwise the first library map with the same name and module
		// is taken and cached.
		StoredMapReference reference = _references.get(map.getUIN());
		if (null != reference)
			return reference;
		try {
			for (StoredMapReference stored : _dm.accessStoredMaps())
				if (String.valueOf(map.getName()).equals(stored.getMapName())
						&& String.valueOf(map.getModuleName()).equals(String.valueOf(stored.getMapModuleName()))) {
					_references.put(map.getUIN(), stored);
					return stored;
				}
		} catch (UserVisibleException uve) {
			LoggingManager.warn(DMManyMapView.class, "Map library not readable", uve);
		}
		return null;
	}

	private void refreshLibrary() {
		Console_MapLibrary library = Console_MapLibrary.peek(_dm);
		if (null != library && library.isViewValid())
			library.updateTable();
	}

	// ================================================
	// creatures

	/**
	 * Takes the creature, with what is tethered to it, off every open map.
	 */
	public void removeCreature(CreatureInPlay creature) {
		// Tethers are detached from each map that holds the creature before it leaves. Unlike
		// close, the creature is not put in limbo or sent.
		for (DMMapModel map : _memory.getMaps())
			if (map.hasCreature(creature)) {
				for (Tethered tether : new ArrayList<>(creature.getTethers()))
					tether.detach(map);
				map.removeCreature(creature);
			}
		repaint();
	}

	/**
	 * Sends the creatures that just moved, or all on the current map for null, to the players.
	 */
	public void broadcast(Set<Long> creaturesThatJustMoved) {
		_broadcastArea.broadcast(creaturesThatJustMoved);
	}

	/**
	 * Follows a renamed map in its tab.
	 */
	public void refreshNames() {
		for (MapAccessButton button : _buttons)
			button.refreshName();
	}
}
