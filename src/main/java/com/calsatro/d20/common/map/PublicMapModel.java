/*
 * Holds one map's state as a serializable object: the floor grids, fog polygons, lights, walls,
 * items, templates, markers, display settings, and a transient list of creatures. Callers load
 * creatures through setCreatures, which keeps only those whose map UIN matches this map's and then
 * applies the stored natural order. After that, creatureToFront and creatureToBack move entries to
 * the end or start of the list. Point lookups for creatures scan from the end of that list. The
 * fog-derived negative space is built on first request and cached under this object's monitor.
 */
package com.calsatro.d20.common.map;

import com.ralvavia.temp_extraction.plugin.feature.service.FeatureMapTemplateCalculator;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.scaling.AutoScalingImageBundle;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.wall.GenericMapWall;
import com.calsatro.lf.SwingSafe;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Area;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class PublicMapModel implements GenericMapModel, Serializable {

	private static final long serialVersionUID = -2252900477979267565L;

	private final String _name;
	/**
	 * Indexed as rows then columns, so getSize takes the width from the first row's length and the
	 * height from the row count; it needs at least one row.
	 */
	private final short[][] _floor;
	private Point _floorURLOffset;
	private Point _shiftURLOffset;
	private Point _warpURLOffset;
	private String _floorURL;
	private String _overlayURL;
	private String _weatherURL;
	private final short[][] _floor0;
	private final ArrayList<ArrayList<Integer>> _floorIDsList = new ArrayList<>();
	private final ArrayList<GenericMapWall> _listWalls;
	private final ArrayList<PublicItemInPlay> _listItems;
	private final AutoScalingImageBundle _bundleASI;
	private final ArrayList<MapTemplate> _listTemplates;
	private final ArrayList<MapMarker> _listMarkers;
	private final Long _UIN;
	private final String _gridStyle;
	private final Color _gridColor;
	private final Color _canvasColor;
	private final Color _maskColor;
	/**
	 * The UINs of the map's creatures in the order sortCreatures should give them; it must be
	 * non-null whenever setCreatures runs.
	 */
	private List<Long> _naturalCreatureOrder;
	/**
	 * Transient, so it is null after deserialization until getCreatures or setCreatures creates
	 * it.
	 */
	private transient ArrayList<AbstractCreatureInPlay> _listCreatures;
	/**
	 * Set by setCreatureToFront, setNaturalCreatureOrder and creatureToFront; creatureToBack
	 * leaves it as it is.
	 */
	private transient Long _creatureToFront;
	private final LinkedList<Polygon> _polygons;
	private final LinkedList<Polygon> _fow;
	private final LinkedList<Light> _lights;
	private final boolean _useGradients;
	private final boolean _hideNegativeSpace;

	private final String _showStatusMarkers;

	private final boolean[][] _easyFOW;
	private int _gridScale;
	/**
	 * Null means the area must be built again from _fow; nothing in this class sets it back to
	 * null, so later edits to the list returned by getFOWPolygons do not rebuild it.
	 */
	private transient Area _negativeSpace = null;
	private boolean _useExplorationMode = false;
	private boolean _useGlobalGrid;
	private boolean _useAutoElevation;

	/**
	 * Stores each argument by reference, with no copying. The creature list stays null and the
	 * front creature stays unset until they are assigned later.
	 */
	public PublicMapModel(String name, Long UIN, short[][] floor, short[][] floor0, LinkedList<Polygon> fow,
						  LinkedList<Light> lights, LinkedList<Polygon> polygons, boolean[][] easyFOW,
						  boolean hideNegativeSpace, boolean useExplorationMode, boolean useGlobalGrid,
						  String showStatusMarkers, boolean useGradients, boolean useAutoElevation,
						  ArrayList<GenericMapWall> walls, ArrayList<PublicItemInPlay> items,
						  AutoScalingImageBundle bundleASI, ArrayList<MapTemplate> templates,
						  ArrayList<MapMarker> markers, int gridScale, String gridStyle, Color gridColor,
						  Color canvasColor, Color maskColor, String floorURL, String overlayURL, String weatherURL,
						  Point floorURLOffset, Point shiftURLOffset, Point warpURLOffset,
						  List<Long> naturalCreatureOrder) {

		this._floorURLOffset = floorURLOffset;
		this._shiftURLOffset = shiftURLOffset;
		this._warpURLOffset = warpURLOffset;
		this._name = name;
		this._UIN = UIN;
		this._floor = floor;
		this._floor0 = floor0;
		this._fow = fow;
		this._polygons = polygons;
		this._lights = lights;
		this._easyFOW = easyFOW;
		this._floorURL = floorURL;
		this._overlayURL = overlayURL;
		this._weatherURL = weatherURL;
		this._hideNegativeSpace = hideNegativeSpace;
		this._showStatusMarkers = showStatusMarkers;
		this._useGradients = useGradients;
		this._listWalls = walls;
		this._listItems = items;
		this._bundleASI = bundleASI;
		this._listTemplates = templates;
		this._listMarkers = markers;
		this._gridStyle = gridStyle;
		this._gridColor = gridColor;
		this._canvasColor = canvasColor;
		this._maskColor = maskColor;
		this._naturalCreatureOrder = naturalCreatureOrder;
		this._creatureToFront = null;
		// A scale of 0 or -3 is stored as 1.
		this._gridScale = Math.max(gridScale, 1);
		this._useExplorationMode = useExplorationMode;
		this._useGlobalGrid = useGlobalGrid;
		this._useAutoElevation = useAutoElevation;
	}

	/**
	 * Stores the value without clamping; peekGridScale clamps on read instead, so storing 0 makes
	 * peekGridScale return 1.
	 */
	public void pokeGridScale(int scale) {
		this._gridScale = scale;
	}

	public int peekGridScale() {
		return Math.max(this._gridScale, 1);
	}

	public Long getCreatureToFront() {
		return this._creatureToFront;
	}

	/**
	 * Only stores the order; the current creature list is not reordered until the next
	 * setCreatures call.
	 */
	public void setNaturalCreatureOrder(List<Long> naturalCreatureOrder, Long creatureToFront) {
		this._naturalCreatureOrder = naturalCreatureOrder;
		this._creatureToFront = creatureToFront;
		LoggingManager.debug(PublicMapModel.class,
				"Bringing creature to front as part of setNaturalCreatureOrder: " + creatureToFront);
	}

	public void setCreatureToFront(Long creatureToFront) {
		this._creatureToFront = creatureToFront;
		LoggingManager.debug(PublicMapModel.class, "Setting creature to front: " + creatureToFront);
	}

	public List<Long> getNaturalCreatureOrder() {
		return this._naturalCreatureOrder;
	}

	public Dimension getSize() {
		return new Dimension(this._floor[0].length, this._floor.length);
	}

	public String getName() {
		return this._name;
	}

	public short[][] peekFloor() {
		return this._floor;
	}

	public void pokeURL(String URL) {
		this._floorURL = URL;
	}

	public String peekURL() {
		return this._floorURL;
	}

	public String peekWeatherURL() {
		return this._weatherURL;
	}

	public void pokeWeatherURL(String URL) {
		this._weatherURL = URL;
	}

	public String peekOverlayURL() {
		return this._overlayURL;
	}

	public void pokeOverlayURL(String URL) {
		this._overlayURL = URL;
	}

	public ArrayList<AbstractCreatureInPlay> getCreatures() {
		// Creating the list here covers a freshly constructed or deserialized model, so callers
		// never receive null.
		if (this._listCreatures == null)
			this._listCreatures = new ArrayList<>();
		return this._listCreatures;
	}

	public GenericCreatureModel getCreature(Point location) {
		int numCreatures = getCreatures().size();
		// Scanning from the end means that when footprints overlap, the creature nearest the end
		// of the list wins, which is where creatureToFront puts it. Each entry is cast to
		// PublicCreatureInPlay.
		for (int i = numCreatures - 1; i >= 0; i--) {
			PublicCreatureInPlay mob = (PublicCreatureInPlay) this._listCreatures.get(i);
			if (mob.getFootprint().contains(location))
				return mob;
		}
		return null;
	}

	public ArrayList<PublicItemInPlay> getItems() {
		return this._listItems;
	}

	/**
	 * Collects matches in reverse list order, while getItem returns the first match in forward
	 * order. With overlapping items A then B, this method returns [B, A] but getItem returns A.
	 */
	public ArrayList<PublicItemInPlay> getItems(Point location) {
		int numItems = this._listItems.size();
		ArrayList<PublicItemInPlay> items = new ArrayList<>();
		for (int i = numItems - 1; i >= 0; i--) {
			PublicItemInPlay item = this._listItems.get(i);
			if (item.getFootprint().contains(location)) {
				items.add(item);
			}
		}
		return items;
	}

	public PublicItemInPlay getItem(Point location) {
		for (PublicItemInPlay item : this._listItems) {
			if (item.getFootprint().contains(location)) {
				return item;
			}
		}
		return null;
	}

	public ArrayList<GenericMapWall> getWalls() {
		return this._listWalls;
	}

	public boolean isUseAutoElevation() {
		return this._useAutoElevation;
	}

	@Override
	public void setUseAutoElevation(boolean useAutoElevation) {
		this._useAutoElevation = useAutoElevation;
	}

	public boolean isUseGlobalGrid() {
		return this._useGlobalGrid;
	}

	@Override
	public void setUseGlobalGrid(boolean useGlobalGrid) {
		this._useGlobalGrid = useGlobalGrid;
	}

	public boolean isUseExplorationMode() {
		return this._useExplorationMode;
	}

	@Override
	public void setUseExplorationMode(boolean useExplorationMode) {
		this._useExplorationMode = useExplorationMode;
	}

	/**
	 * Builds a new list rather than reusing the caller's. Creatures whose map UIN differs from
	 * this map's are logged and dropped. The final sort relies on the natural order being
	 * non-null.
	 */
	public void setCreatures(ArrayList<AbstractCreatureInPlay> creatures) {
		this._listCreatures = new ArrayList<>(creatures.size());
		Iterator<AbstractCreatureInPlay> i = creatures.iterator();
		while (i.hasNext()) {
			PublicCreatureInPlay creature = (PublicCreatureInPlay) i.next();
			if (this._UIN.equals(creature.getMapUIN()))
				this._listCreatures.add(creature);
			else
				LoggingManager.severe(PublicMapModel.class, "Denied attempt to add creature " + creature + " for wrong map");
		}
		sortCreatures();
	}

	/**
	 * Reorders by the natural order only when its size equals the creature count and it holds
	 * every creature's UIN; otherwise arrival order is kept. UINs in the order with no matching creature are skipped. If two
	 * creatures share a UIN, the later one is kept in the lookup.
	 */
	private void sortCreatures() {
		Map<Long, AbstractCreatureInPlay> ctrs = new HashMap<>();
		for (AbstractCreatureInPlay ctr : this._listCreatures) {
			ctrs.put(ctr.getUIN(), ctr);
		}
		// Example: creatures with UINs 1, 2 and 3 in that order and a natural order of [3, 1, 2]
		// become 3, 1, 2. A natural order of [3, 1] has size 2, not 3, so the list stays 1, 2, 3.
		if (this._naturalCreatureOrder.size() == this._listCreatures.size()
				&& this._naturalCreatureOrder.containsAll(ctrs.keySet())) {
			this._listCreatures.clear();
			for (Long uin : this._naturalCreatureOrder) {
				AbstractCreatureInPlay ctr = ctrs.get(uin);
				if (null != ctr) {
					this._listCreatures.add(ctr);
				}
			}
		}
	}

	/**
	 * Sorts by template size in descending order; both sizes are bytes, so their difference always
	 * fits in an int.
	 */
	private class CreatureSizeComparator implements Comparator<AbstractCreatureInPlay> {

		public int compare(AbstractCreatureInPlay o1, AbstractCreatureInPlay o2) {
			byte size1 = o1.getTemplate().getSize();
			byte size2 = o2.getTemplate().getSize();

			// reverse the order so larger creatures come first
			return size2 - size1;
		}
	}

	/**
	 * Treats any two creatures with positive HP as equal. Otherwise it returns hp1 minus hp2, so
	 * HP 5 against -2 gives 7 and the first creature sorts after the second.
	 */
	private class CreatureHPComparator implements Comparator<AbstractCreatureInPlay> {

		public int compare(AbstractCreatureInPlay o1, AbstractCreatureInPlay o2) {
			int hp1 = o1.getTemplate().getHP();
			int hp2 = o2.getTemplate().getHP();

			if ((hp1 > 0) && (hp2 > 0)) {
				return 0;
			} else {
				hp1 -= hp2;
				return hp1;
			}
		}
	}

	public AutoScalingImageBundle accessBundle_AutoScalingImage() {
		return this._bundleASI;
	}

	/**
	 * Removal uses equals, and a creature found in the list is re-added at the end and recorded as
	 * the front creature. A creature that is not in the list raises IllegalStateException.
	 */
	public void creatureToFront(AbstractCreatureInPlay mob) {
		if (this._listCreatures.remove(mob)) {
			this._listCreatures.add(mob);
			this._creatureToFront = mob.getUIN();
			LoggingManager.debug(PublicMapModel.class, "Bringing creature to front: " + mob);
		} else
			throw new IllegalStateException("Creature " + mob.toString()
					+ " can't be brought toFront, it's not on this map");
	}

	/**
	 * Moves the creature to index 0, or throws IllegalStateException if it is not in the list.
	 */
	public void creatureToBack(AbstractCreatureInPlay mob) {
		if (this._listCreatures.remove(mob))
			this._listCreatures.add(0, mob);
		else
			throw new IllegalStateException("Creature " + mob.toString()
					+ " can't be brought toBack, it's not on this map");
	}

	public ArrayList<MapTemplate> getTemplates() {
		return this._listTemplates;
	}

	@Override
	public Optional<MapTemplate> getTemplate(String id) {
		// Returns the first template whose id equals the given one, or empty when none matches.
		return this._listTemplates.stream().filter(template -> template.getId().equals(id)).findFirst();
	}

	@Override
	public List<AbstractCreatureInPlay> getCreaturesUnderTemplate(String id, AbstractApp abstractApp) {
		List<AbstractCreatureInPlay> targets = new ArrayList<>();
		Optional<MapTemplate> template = getTemplate(id);

		if (template.isPresent()) {
			targets = FeatureMapTemplateCalculator.findTargetedCreaturesUnderTemplate(template.get(), abstractApp);
		}
		return targets;
	}

	public List<MapMarker> accessMarkers() {
		return this._listMarkers;
	}

	public final Long getUIN() {
		return this._UIN;
	}

	public Color getCanvasColor() {
		return this._canvasColor;
	}

	public Color getGridColor() {
		return this._gridColor;
	}

	public String getGridStyle() {
		// A missing style is reported as an empty string, so callers can compare without a null
		// check.
		if (this._gridStyle == null)
			return "";
		return this._gridStyle;
	}

	public Color getMaskColor() {
		return this._maskColor;
	}

	public LinkedList<Polygon> getFOWPolygons() {
		return this._fow;
	}

	public LinkedList<Polygon> getPolygons() {
		return this._polygons;
	}

	public boolean isHideNegativeSpace() {
		return this._hideNegativeSpace;
	}

	public boolean isUseGradients() {
		return this._useGradients;
	}

	/**
	 * Despite the is-prefix, this returns the stored String unchanged.
	 */
	public String isShowStatusMarkers() {
		return this._showStatusMarkers;
	}

	public short[][] peekFloor0() {
		return this._floor0;
	}

	public LinkedList<Light> getLights() {
		return this._lights;
	}

	public boolean[][] peekEasyFOW() {
		return this._easyFOW;
	}

	/**
	 * The filter runs over the creatures first and then the items, inside a SafeRunnable passed to
	 * SwingSafe.runWait. The method returns the list that runnable filled, so matching creatures
	 * precede matching items.
	 */
	public Collection<GenericMapObject> peekMobs(final MobFilter filter) {
		final Collection<GenericMapObject> mobs = new ArrayList<>();
		SwingSafe.runWait(new SafeRunnable("peekMobs") {
			protected void safeRun() {
				for (AbstractCreatureInPlay ctr : getCreatures()) {
					if (filter.apply(ctr))
						mobs.add(ctr);
				}
				for (PublicItemInPlay item : getItems()) {
					if (filter.apply(item))
						mobs.add(item);
				}
			}
		});
		return mobs;
	}

	public void pokeFloorURLOffset(Point offset) {
		this._floorURLOffset = offset;
	}

	public Point peekFloorURLOffset() {
		return this._floorURLOffset;
	}

	public void pokeShiftURLOffset(Point shift) {
		this._shiftURLOffset = shift;
	}

	public Point peekShiftURLOffset() {
		return this._shiftURLOffset;
	}

	public Point peekWarpURLOffset() {
		return this._warpURLOffset;
	}

	public void pokeWarpURLOffset(Point warp) {
		this._warpURLOffset = warp;
	}

	public Area peekNegativeSpace() {
		// The check and the build happen under one lock, so concurrent first calls build the area
		// only once and all receive the same cached object.
		synchronized (this) {
			if (null == this._negativeSpace) {
				LoggingManager.debug(PublicMapModel.class, "Rebuilding negative space");
				this._negativeSpace = GenericMapView.buildNegativeAreaInMapSpace(getSize(), this._fow);
			}
			return this._negativeSpace;
		}
	}

	public boolean hasEasyFOW() {
		// A null grid means this map has no easy-fog data.
		return null != this._easyFOW;
	}
}
