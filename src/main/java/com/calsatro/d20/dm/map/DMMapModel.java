/*
 * Holds one map's full state for the game master: two floor grids of shorts, image and grid
 * settings, items, templates, markers, walls, fog polygons, lights and an optional per-cell fog
 * grid. Creatures live in a transient list that restoreCreatures rebuilds from the game after
 * loading, linking each creature again to the lights, markers and templates that carry its UIN.
 * addItem and addCreature set an object's map and cell; cell lookups scan from the end, so the
 * object added last wins. publicizeForUser filters items, floor images, templates and markers for
 * one player and packs the rest into a PublicMapModel. The negative-space area is cached and
 * rebuilt lazily from the fog polygons.
 */
package com.calsatro.d20.dm.map;

import com.ralvavia.temp_extraction.plugin.feature.service.FeatureMapTemplateCalculator;
import com.evrenix.util.LoggingManager;
import com.calsatro.util.CryptUtil;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.GenericMapViewState;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.MobFilter;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.Tethered;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.common.map.scaling.AutoScalingImageBundle;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.wall.GenericMapWall;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.instrument.fow.FogOfWarRegion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Area;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * The game master's map, as saved in the map library: floors, floor images, items, templates,
 * markers, lights, fog-of-war regions and the easy fog grid, in cells. Creatures are in play in
 * the game, so the list of those standing on the map is not saved with it. publicizeForUser makes
 * the copy a player receives.
 */
public final class DMMapModel implements GenericMapModel, Knot.Provider, Serializable, CryptUtil.Encryptable {

	private static final long serialVersionUID = -4263411006541203947L;

	private String _name;
	/**
	 * Final, so a map never changes module; findReference in the map view matches library maps by
	 * name plus module.
	 */
	private final String _module;
	private final Long _UIN;
	private String _version;

	private boolean _encrypted;

	/**
	 * Indexed [y][x]: the constructor sizes it height by width, and getSize reads the width from
	 * row 0.
	 */
	private short[][] _floor;
	private short[][] _floor0;
	private String _floorURL;
	private String _overlayURL;
	private String _weatherURL;
	private Point _floorURLOffset;
	private Point _shiftURLOffset;
	private Point _warpURLOffset;
	private Dimension _floorURLSize;

	private int _gridScale;
	private String _gridStyle;
	private Color _gridColor;
	private Color _canvasColor;
	private Color _maskColor;

	private final ArrayList<ItemInPlay> _listItems = new ArrayList<>();
	private final ArrayList<MapTemplate> _listTemplates = new ArrayList<>();
	private final ArrayList<MapMarker> _listMarkers = new ArrayList<>();
	private final ArrayList<GenericMapWall> _listWalls = new ArrayList<>();
	private final AutoScalingImageBundle _bundleASI = new AutoScalingImageBundle();
	private final LinkedList<Polygon> _fow = new LinkedList<>();
	private final LinkedList<Polygon> _polygons = new LinkedList<>();
	private final LinkedList<Light> _lights = new LinkedList<>();

	/**
	 * Per-cell fog with the floor's [y][x] shape, where true marks a fogged cell. Null means the
	 * map has no easy fog.
	 */
	private boolean[][] _easyFOW;
	private boolean _hideNegativeSpace;
	private boolean _useGradients;
	private String _showStatusMarkers;
	private boolean _useExplorationMode;
	private boolean _useGlobalGrid;
	private boolean _useAutoElevation;
	/**
	 * Counter handed out by generateKnotId; it is saved with the map.
	 */
	private int _knotId;
	private GenericMapViewState _viewState;

	/**
	 * Not saved, so it is null after loading until getCreatures creates an empty list.
	 */
	private transient ArrayList<AbstractCreatureInPlay> _listCreatures;
	/**
	 * Cache for peekNegativeSpace, guarded by this map's monitor.
	 */
	private transient Area _negativeSpace;

	public DMMapModel(String name, String module, Dimension size) {
		_name = name;
		_module = module;
		// Takes the top 64 bits of a random UUID with the sign bit masked off, so the UIN is never
		// negative. For example, bits 0x8000000000000001 become 1.
		_UIN = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
		// Size must have a height of at least 1, since getSize reads _floor[0].
		_floor = new short[size.height][size.width];
		_floor0 = new short[size.height][size.width];
		_floorURLOffset = new Point();
		_shiftURLOffset = new Point();
		_warpURLOffset = new Point();
		// These defaults are also guarded by the getters: peekGridScale raises values below 1, and
		// null style or marker strings read as empty.
		_gridScale = 1;
		_gridStyle = "";
		_gridColor = Color.GRAY;
		_canvasColor = Color.WHITE;
		_maskColor = Color.BLACK;
		_showStatusMarkers = "";
		_hideNegativeSpace = false;
		_useGradients = true;
	}

	// ================================================
	// identity

	@Override
	public Long getUIN() {
		return _UIN;
	}

	@Override
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getModuleName() {
		return _module;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		_version = version;
	}

	/**
	 * A map that came encrypted (bought content) is stored encrypted again; the game master's own maps plainly.
	 */
	public boolean shouldBeEncrypted() {
		return isEncrypted();
	}

	@Override
	public boolean isEncrypted() {
		return _encrypted;
	}

	@Override
	public void setEncrypted(boolean encrypted) {
		_encrypted = encrypted;
	}

	/**
	 * How the game master last looked at this map.
	 */
	public GenericMapViewState getViewState() {
		// Created on first use, so a map saved without a view state still returns one.
		if (null == _viewState)
			_viewState = new GenericMapViewState();
		return _viewState;
	}

	@Override
	public Dimension getSize() {
		// Width comes from row 0 and height from the row count; a floor built as new short[20][30]
		// gives 30 by 20.
		return new Dimension(_floor[0].length, _floor.length);
	}

	@Override
	public int generateKnotId() {
		// Post-increment: ids start at 0 for a new map, and since the counter is saved, they are
		// not reused on that map.
		return _knotId++;
	}

	@Override
	public String toString() {
		return _name + "#" + _UIN;
	}

	// ================================================
	// floor

	@Override
	public short[][] peekFloor() {
		return _floor;
	}

	public void pokeFloor(short[][] floor) {
		_floor = floor;
		// The easy fog grid is reshaped to the new floor, and the cached negative space, which
		// depends on the size, is dropped.
		_easyFOW = resizeEasyFOW(_easyFOW, floor);
		resetNegativeSpace();
	}

	@Override
	public short[][] peekFloor0() {
		return _floor0;
	}

	public void pokeFloor0(short[][] floor0) {
		_floor0 = floor0;
	}

	/**
	 * Keeps the fogged cells that still fit a resized floor; new cells start fogged.
	 */
	private static boolean[][] resizeEasyFOW(boolean[][] easy, short[][] floor) {
		// A map without easy fog keeps none.
		if (null == easy)
			return null;
		boolean[][] resized = new boolean[floor.length][floor[0].length];
		for (int y = 0; y < resized.length; y++)
			for (int x = 0; x < resized[y].length; x++)
				resized[y][x] = (y < easy.length && x < easy[y].length) ? easy[y][x] : true;
		return resized;
	}

	@Override
	public String peekURL() {
		return _floorURL;
	}

	public void pokeURL(String url) {
		_floorURL = url;
	}

	@Override
	public String peekOverlayURL() {
		return _overlayURL;
	}

	public void pokeOverlayURL(String url) {
		_overlayURL = url;
	}

	@Override
	public String peekWeatherURL() {
		return _weatherURL;
	}

	public void pokeWeatherURL(String url) {
		_weatherURL = url;
	}

	@Override
	public Point peekFloorURLOffset() {
		return _floorURLOffset;
	}

	public void pokeFloorURLOffset(Point offset) {
		_floorURLOffset = offset;
	}

	@Override
	public Point peekShiftURLOffset() {
		return _shiftURLOffset;
	}

	@Override
	public Point peekWarpURLOffset() {
		return _warpURLOffset;
	}

	/**
	 * Pixel size of the image behind a URL floor.
	 */
	public Dimension peekFloorURLSize() {
		return _floorURLSize;
	}

	public void pokeFloorURLSize(Dimension size) {
		_floorURLSize = size;
	}

	@Override
	public AutoScalingImageBundle accessBundle_AutoScalingImage() {
		return _bundleASI;
	}

	// ================================================
	// grid

	@Override
	public int peekGridScale() {
		// Never below 1, so a saved zero or negative scale reads as 1; pokeGridScale stores the
		// raw value.
		return Math.max(_gridScale, 1);
	}

	@Override
	public void pokeGridScale(int scale) {
		_gridScale = scale;
	}

	@Override
	public String getGridStyle() {
		return (null == _gridStyle) ? "" : _gridStyle;
	}

	public void setGridStyle(String style) {
		_gridStyle = style;
	}

	@Override
	public Color getGridColor() {
		return _gridColor;
	}

	public void setGridColor(Color color) {
		_gridColor = color;
	}

	@Override
	public Color getCanvasColor() {
		return _canvasColor;
	}

	public void setCanvasColor(Color color) {
		_canvasColor = color;
	}

	@Override
	public Color getMaskColor() {
		return _maskColor;
	}

	public void setMaskColor(Color color) {
		_maskColor = color;
	}

	@Override
	public boolean isUseGlobalGrid() {
		return _useGlobalGrid;
	}

	@Override
	public void setUseGlobalGrid(boolean useGlobalGrid) {
		_useGlobalGrid = useGlobalGrid;
	}

	// ================================================
	// creatures

	@Override
	public ArrayList<AbstractCreatureInPlay> getCreatures() {
		// Created on first use, which covers the null left by loading.
		if (null == _listCreatures)
			_listCreatures = new ArrayList<>();
		return _listCreatures;
	}

	/**
	 * Puts the creature on this map at the cell, bringing its tethered lights, markers and
	 * templates along.
	 */
	public void addCreature(CreatureInPlay creature, Point location) {
		// The map and cell are set before the creature is listed. A creature already listed is not
		// added twice but is still moved, and its tethers are attached again each call.
		creature.assignMap(this);
		creature.setLocation(location);
		if (!getCreatures().contains(creature))
			getCreatures().add(creature);
		for (Tethered tether : creature.getTethers())
			tether.attach(this);
	}

	/**
	 * Takes the creature off this map's list; its tethered things stay until detached.
	 */
	public boolean removeCreature(CreatureInPlay creature) {
		// Unlike removeItem, this does not clear the creature's map link and leaves its tethers
		// attached; DMManyMapView detaches them before calling it.
		return getCreatures().remove(creature);
	}

	public boolean hasCreature(AbstractCreatureInPlay creature) {
		return getCreatures().contains(creature);
	}

	/**
	 * The frontmost creature, the last in the list, whose footprint holds the cell.
	 */
	@Override
	public GenericCreatureModel getCreature(Point location) {
		if (null == location)
			return null;
		List<AbstractCreatureInPlay> creatures = getCreatures();
		// Scans from the end so the last creature added wins where footprints overlap; creatures
		// without a location are skipped.
		for (int i = creatures.size() - 1; i >= 0; i--) {
			AbstractCreatureInPlay creature = creatures.get(i);
			if (null != creature.getLocation() && creature.getFootprint().contains(location))
				return creature;
		}
		return null;
	}

	@Override
	public Collection<GenericMapObject> peekMobs(MobFilter filter) {
		Collection<GenericMapObject> mobs = new ArrayList<>();
		// Both lists are walked as copies. Creatures always come before items in the result.
		for (AbstractCreatureInPlay creature : new ArrayList<>(getCreatures()))
			if (filter.apply(creature))
				mobs.add(creature);
		for (ItemInPlay item : new ArrayList<>(_listItems))
			if (filter.apply(item))
				mobs.add(item);
		return mobs;
	}

	// ================================================
	// items

	@Override
	public ArrayList<ItemInPlay> getItems() {
		return _listItems;
	}

	/**
	 * The frontmost item on the cell.
	 */
	@Override
	public ItemInPlay getItem(Point location) {
		if (null == location)
			return null;
		// Same back-to-front rule as getCreature: the last item added wins on overlap.
		for (int i = _listItems.size() - 1; i >= 0; i--) {
			ItemInPlay item = _listItems.get(i);
			if (null != item.getLocation() && item.getFootprint().contains(location))
				return item;
		}
		return null;
	}

	public ItemInPlay getItem(Long uin) {
		for (ItemInPlay item : _listItems)
			if (null != uin && item.getUIN() == uin.longValue())
				return item;
		return null;
	}

	public void addItem(ItemInPlay item, Point location) {
		item.assignMap(this);
		item.setLocation(location);
		// As with creatures, re-adding a listed item only moves it.
		if (!_listItems.contains(item))
			_listItems.add(item);
	}

	public boolean removeItem(ItemInPlay item) {
		boolean removed = _listItems.remove(item);
		// The map link is cleared only when the item was on this map's list.
		if (removed)
			item.assignMap(null);
		return removed;
	}

	// ================================================
	// templates, markers, walls

	@Override
	public ArrayList<MapTemplate> getTemplates() {
		return _listTemplates;
	}

	@Override
	public Optional<MapTemplate> getTemplate(String id) {
		// Templates with a null id are skipped, and the first match wins, so a duplicate id hides
		// the later template.
		return _listTemplates.stream().filter(t -> null != t.getId() && t.getId().equals(id)).findFirst();
	}

	@Override
	public List<AbstractCreatureInPlay> getCreaturesUnderTemplate(String id, AbstractApp abstractApp) {
		Optional<MapTemplate> template = getTemplate(id);
		if (template.isPresent())
			return FeatureMapTemplateCalculator.findTargetedCreaturesUnderTemplate(template.get(), abstractApp);
		// An unknown id gives a new empty list, never null.
		return new ArrayList<>();
	}

	@Override
	public List<MapMarker> accessMarkers() {
		return _listMarkers;
	}

	private int indexOfMarker(MapMarker.MarkerKey key) {
		for (int i = 0; i < _listMarkers.size(); i++)
			if (key.matches(_listMarkers.get(i)))
				return i;
		return -1;
	}

	/**
	 * Adds the marker. When one with the same key is there, it is replaced if asked and false is
	 * returned otherwise.
	 */
	public boolean addMarker(MapMarker marker, boolean replace) {
		// If the new marker's key matches the one at index 2 and replace is true, it takes index 2
		// and keeps that place in the list; with replace false, the list is unchanged and false is
		// returned. New keys go to the end.
		int index = indexOfMarker(marker.buildKey());
		if (index >= 0) {
			if (!replace)
				return false;
			_listMarkers.set(index, marker);
			return true;
		}
		_listMarkers.add(marker);
		return true;
	}

	/**
	 * Puts the marker in the place of the one with the key; false when there is none.
	 */
	public boolean replaceMarker(MapMarker.MarkerKey key, MapMarker marker) {
		int index = indexOfMarker(key);
		if (index < 0)
			return false;
		_listMarkers.set(index, marker);
		return true;
	}

	public boolean deleteMarker(MapMarker.MarkerKey key) {
		int index = indexOfMarker(key);
		if (index < 0)
			return false;
		// Removes by int index, not by object.
		_listMarkers.remove(index);
		return true;
	}

	@Override
	public ArrayList<GenericMapWall> getWalls() {
		return _listWalls;
	}

	// ================================================
	// fog of war and lights

	@Override
	public LinkedList<Polygon> getFOWPolygons() {
		return _fow;
	}

	public LinkedList<Polygon> getPolygons() {
		return _polygons;
	}

	@Override
	public LinkedList<Light> getLights() {
		return _lights;
	}

	/**
	 * The regions with their outlines in map space, for hit tests.
	 */
	public List<FogOfWarRegion> buildRegions() {
		// One region per fog polygon, in the same order.
		List<FogOfWarRegion> regions = new ArrayList<>(_fow.size());
		for (Polygon polygon : _fow)
			regions.add(new FogOfWarRegion(polygon));
		return regions;
	}

	/**
	 * The union of every region, in map space, or null when there are none.
	 */
	public Shape combinedFogOfWarRegions() {
		// An empty polygon list gives null rather than an empty area, so callers must check for
		// null.
		if (_fow.isEmpty())
			return null;
		Area combined = new Area();
		for (Polygon polygon : _fow)
			combined.add(new Area(GenericMapView.normalize(polygon)));
		return combined;
	}

	/**
	 * Starts the easy fog grid with every cell fogged.
	 */
	public void establishEasyFOW() {
		establishEasyFOW(true);
	}

	public void establishEasyFOW(boolean fogged) {
		Dimension size = getSize();
		// Sized to the floor at call time; with fogged false every cell stays clear, as Java fills
		// new boolean arrays with false.
		_easyFOW = new boolean[size.height][size.width];
		if (fogged)
			for (boolean[] row : _easyFOW)
				java.util.Arrays.fill(row, true);
	}

	/**
	 * Drops the easy fog grid.
	 */
	public void clearEasyFOW() {
		_easyFOW = null;
	}

	@Override
	public boolean hasEasyFOW() {
		return null != _easyFOW;
	}

	@Override
	public boolean[][] peekEasyFOW() {
		return _easyFOW;
	}

	@Override
	public boolean isHideNegativeSpace() {
		return _hideNegativeSpace;
	}

	public void setHideNegativeSpace(boolean hide) {
		_hideNegativeSpace = hide;
	}

	/**
	 * Built from the regions on first use; resetNegativeSpace drops it after the regions change.
	 */
	@Override
	public Area peekNegativeSpace() {
		// This and resetNegativeSpace both lock the map, so a reset cannot slip between the null
		// check and the store. Editing the list from getFOWPolygons does not clear the cache;
		// resetNegativeSpace must follow such edits.
		synchronized (this) {
			if (null == _negativeSpace)
				_negativeSpace = GenericMapView.buildNegativeAreaInMapSpace(getSize(), _fow);
			return _negativeSpace;
		}
	}

	public void resetNegativeSpace() {
		synchronized (this) {
			_negativeSpace = null;
		}
	}

	@Override
	public boolean isUseGradients() {
		return _useGradients;
	}

	public void setUseGradients(boolean useGradients) {
		_useGradients = useGradients;
	}

	@Override
	public String isShowStatusMarkers() {
		// A null setting reads as empty.
		return (null == _showStatusMarkers) ? "" : _showStatusMarkers;
	}

	public void setShowStatusMarkers(String showStatusMarkers) {
		_showStatusMarkers = showStatusMarkers;
	}

	@Override
	public boolean isUseAutoElevation() {
		return _useAutoElevation;
	}

	@Override
	public void setUseAutoElevation(boolean useAutoElevation) {
		_useAutoElevation = useAutoElevation;
	}

	@Override
	public boolean isUseExplorationMode() {
		return _useExplorationMode;
	}

	@Override
	public void setUseExplorationMode(boolean useExplorationMode) {
		_useExplorationMode = useExplorationMode;
	}

	// ================================================
	// the players' copy

	/**
	 * The copy of this map one player receives. It leaves out what that player may not see: items
	 * hidden from players or under fog, floor images hidden from players, hidden templates and
	 * markers neither public nor the player's own. Regions and lights go whole, since the player's
	 * app draws the fog itself.
	 */
	public PublicMapModel publicizeForUser(DM dm, MapAccess access, String username) {
		ArrayList<PublicItemInPlay> items = new ArrayList<>();
		for (ItemInPlay item : _listItems) {
			int mask = item.getVisibilityMask();
			// MASK_ALL items are never sent. MASK_NONE items are sent without a fog check. Any
			// other mask is sent only when the item is not hidden by fog for this access.
			if (mask == DM.MASK_ALL)
				continue;
			if (mask != DM.MASK_NONE && dm.isHiddenByFogOfWar(item, access))
				continue;
			// Each sent item is a new PublicItemInPlay built from the game master's item.
			items.add(new PublicItemInPlay(item));
		}

		AutoScalingImageBundle bundle = new AutoScalingImageBundle();
		// A new bundle holds only the floor images whose own visibility test passes.
		for (AutoScalingImage asi : _bundleASI.accessBundle())
			if (asi.determineIfItemIsVisible())
				bundle.addASI(asi);

		ArrayList<MapTemplate> templates = new ArrayList<>();
		for (MapTemplate template : _listTemplates)
			if (template.isVisible())
				templates.add(template);

		ArrayList<MapMarker> markers = new ArrayList<>();
		for (MapMarker marker : _listMarkers)
			if (marker.isVisibleTo(username))
				markers.add(marker);

		// Creature UINs in list order, the same order that cell lookups treat as back to front.
		List<Long> order = new ArrayList<>();
		for (AbstractCreatureInPlay creature : getCreatures())
			order.add(creature.getUIN());

		LoggingManager.debug(DMMapModel.class, "Publicized " + this + " for " + username);
		// Only the walls are put into a new list here. The grid scale goes through peekGridScale,
		// so it is at least 1.
		return new PublicMapModel(_name, _UIN, _floor, _floor0, _fow, _lights, _polygons, _easyFOW, _hideNegativeSpace,
				_useExplorationMode, _useGlobalGrid, _showStatusMarkers, _useGradients, _useAutoElevation,
				new ArrayList<>(_listWalls), items, bundle, templates, markers, peekGridScale(), _gridStyle, _gridColor,
				_canvasColor, _maskColor, _floorURL, _overlayURL, _weatherURL, _floorURLOffset, _shiftURLOffset,
				_warpURLOffset, order);
	}

	/**
	 * Puts back the creatures of the game that stand on this map, after the map was loaded. Each
	 * is tethered to this map's own lights, markers and templates tethered to it, in place of the
	 * copies saved with the creature, so they follow it again.
	 */
	public void restoreCreatures(Collection<? extends AbstractCreatureInPlay> creatures) {
		// Cleared first, so calling this again, as showMap does on every switch, gives the same
		// list without duplicates.
		getCreatures().clear();
		for (Iterator<? extends AbstractCreatureInPlay> i = creatures.iterator(); i.hasNext(); ) {
			AbstractCreatureInPlay creature = i.next();
			// The creature's saved map UIN decides membership, compared with equals, so creatures
			// with a null map UIN are skipped.
			if (_UIN.equals(creature.getMapUIN())) {
				getCreatures().add(creature);
				Long uin = creature.getUIN();
				List<Tethered> tethers = creature.getTethers();
				// The creature's tether list is emptied and rebuilt in this order: lights, then
				// markers, then templates, each one that names the creature's UIN.
				tethers.clear();
				for (Light light : _lights)
					if (uin.equals(light.getTetheredUIN()))
						tethers.add(light);
				for (MapMarker marker : _listMarkers)
					if (uin.equals(marker.getTetheredUIN()))
						tethers.add(marker);
				for (MapTemplate template : _listTemplates)
					if (uin.equals(template.getTetheredUIN()))
						tethers.add(template);
			}
		}
	}
}
