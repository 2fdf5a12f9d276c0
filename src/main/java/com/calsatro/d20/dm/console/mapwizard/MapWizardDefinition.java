/*
 * Holds the map wizard's settings and drawn geometry and turns them into a DMMapModel. The
 * constructor and reset apply the same defaults, while glean deep-copies a stored definition
 * through serialization and clears its name, image filename and offset, so a new map starts from
 * the previous settings. Callers fill the shape, door and light collections through the access
 * methods, which hand out the live collections. buildMap then reads everything at once: wall
 * shapes are simplified with JTS where it accepts them and otherwise use their raw knots, and
 * doors and lights are added as given.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.noding.BasicSegmentString;
import org.locationtech.jts.noding.FastNodingValidator;
import org.locationtech.jts.simplify.DouglasPeuckerSimplifier;

public final class MapWizardDefinition implements Serializable {


	private static final long serialVersionUID = 8853781287356788119L;

	/**
	 * Name set by the constructor, reset and glean, so all three start a definition from the same
	 * value.
	 */
	static final String INITIAL_MAP_NAME = "";

	private String _name;

	private String _module;

	private String _imageFilename;

	private String _imagePath;

	private String _urlPath;

	/**
	 * Grid width in cells; with _unitsH it forms peekDimension, which buildMap passes as the map's
	 * dimension.
	 */
	private int _unitsW;

	private int _unitsH;

	private Color _colorGrid, _colorCanvas, _colorFoW;

	private boolean _easyFoW;

	private boolean _applyEasy;

	private boolean _overrideFilename;

	private boolean _overridePath;

	private int _pixelsPerCell;

	/**
	 * Factor applied by zoom and unzoom; the default 1.0 leaves values unchanged apart from
	 * truncation to int.
	 */
	private double _dragGridZoom;

	/**
	 * Copied on the way in and on the way out, so no caller can change the stored offset through a
	 * Point it holds.
	 */
	private Point _offset;

	private boolean _rescale;

	private boolean _isHex;
	
	private boolean _freeMovement;
	
	/**
	 * Stays null until setSize is called; buildMap hands it to the map only when the image
	 * filename is treated as a URL.
	 */
	private Dimension _size;
	
	/**
	 * Named knot paths for wall shapes. LinkedHashMap keeps insertion order, so buildMap visits
	 * shapes in the order they were added; a path counts as closed when its first and last knots
	 * coincide.
	 */
	private LinkedHashMap<String, LinkedList<Knot>> _shapes;
	
	/**
	 * Named knot paths for doors, turned into DOOR polygons after all wall shapes.
	 */
	private LinkedHashMap<String, LinkedList<Knot>> _doors;
	
	private ArrayList<Light> _lights;

	/**
	 * Defaults here must stay in step with reset, which assigns the same values.
	 */
	public MapWizardDefinition() {
		_name = INITIAL_MAP_NAME;

		_module = "My Maps";

		_unitsW = 25;
		_unitsH = 25;

		_colorGrid = Color.DARK_GRAY;
		_colorCanvas = Color.LIGHT_GRAY;
		_colorFoW = Color.BLACK;

		_pixelsPerCell = 100;

		_imageFilename = "";

		_imagePath = "Imported";
		
		_urlPath = "";

		_easyFoW = false;

		_applyEasy = false;

		_overrideFilename = false;

		_overridePath = false;

		_dragGridZoom = 1.0;

		_offset = new Point(0, 0);

		_rescale = true;

		_isHex = false;

		_freeMovement = true;

		_size = null;
		
		this._shapes = new LinkedHashMap<String, LinkedList<Knot>>();
		
		_doors = new LinkedHashMap<String, LinkedList<Knot>>();
		
		_lights = new ArrayList<Light>();
	}

	/**
	 * Besides restoring the constructor's defaults, this replaces the shape, door and light
	 * collections with new empty ones, so collections obtained earlier through the access methods
	 * no longer belong to this definition.
	 */
	public void reset() {
		_name = INITIAL_MAP_NAME;

		_module = "My Maps";

		_unitsW = 25;
		_unitsH = 25;

		_colorGrid = Color.DARK_GRAY;
		_colorCanvas = Color.LIGHT_GRAY;
		_colorFoW = Color.BLACK;

		_pixelsPerCell = 100;

		_imageFilename = "";

		_imagePath = "Imported";
		
		_urlPath = "";

		_easyFoW = false;

		_applyEasy = false;

		_overrideFilename = false;

		_overridePath = false;

		_dragGridZoom = 1.0;

		_offset = new Point(0, 0);

		_rescale = true;

		_isHex = false;

		_freeMovement = true;
		
		this._size = null;
		
		_shapes = new LinkedHashMap<String, LinkedList<Knot>>();
		
		_doors = new LinkedHashMap<String, LinkedList<Knot>>();
		
		_lights = new ArrayList<Light>();
	}

	/**
	 * Copies through Java serialization, so every field's type must be serializable for the copy
	 * to succeed; the copy shares no collections with this object.
	 */
	public MapWizardDefinition deepClone() {
		return ObjectLibrary.deepCloneUsingSerialization(this);
	}

	/**
	 * Used to seed a new wizard from the saved definition: grid, colours, fog, paths, geometry and
	 * lights carry over, but the copy gets a fresh name, no image filename and a zero offset.
	 */
	static MapWizardDefinition glean(MapWizardDefinition original) {
		MapWizardDefinition gleaned = original.deepClone();

		// PROPERTIES to RESET
		gleaned._name = INITIAL_MAP_NAME;
		gleaned._imageFilename = "";

		gleaned._offset = new Point(0, 0);

		return gleaned;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getModule() {
		return _module;
	}

	public void setModule(String module) {
		_module = module;
	}

	/**
	 * Returns a new Dimension on each call, so changing the result does not change _unitsW or
	 * _unitsH.
	 */
	public Dimension peekDimension() {
		return new Dimension(_unitsW, _unitsH);
	}

	public void pokeDimension(Dimension dim) {
		_unitsW = dim.width;
		_unitsH = dim.height;
	}

	public int getUnitsW() {
		return _unitsW;
	}

	public void setUnitsW(int unitsW) {
		_unitsW = unitsW;
	}

	public int getUnitsH() {
		return _unitsH;
	}

	public void setUnitsH(int unitsH) {
		_unitsH = unitsH;
	}

	public Color getColorGrid() {
		return _colorGrid;
	}

	public void setColorGrid(Color colorGrid) {
		this._colorGrid = colorGrid;
	}

	public Color getColorCanvas() {
		return _colorCanvas;
	}

	public void setColorCanvas(Color colorCanvas) {
		this._colorCanvas = colorCanvas;
	}

	public Color getColorFoW() {
		return _colorFoW;
	}

	public void setColorFoW(Color colorFoW) {
		this._colorFoW = colorFoW;
	}

	public boolean isEasyFoW() {
		return _easyFoW;
	}

	public void setEasyFoW(boolean easyFoW) {
		_easyFoW = easyFoW;
	}

	public boolean isApplyEasy() {
		return _applyEasy;
	}

	public void setApplyEasy(boolean applyEasy) {
		_applyEasy = applyEasy;
	}

	public int getPixelsPerCell() {
		return _pixelsPerCell;
	}

	public void setPixelsPerCell(int pixelsPerCell) {
		_pixelsPerCell = pixelsPerCell;
	}

	public String getImageFilename() {
		return _imageFilename;
	}

	public void setImageFilename(String imageFilename) {
		_imageFilename = imageFilename;
	}

	public String getImagePath() {
		return _imagePath;
	}

	public void setImagePath(String path) {
		_imagePath = path;
	}
	
	public void setURLPath(String urlPath) {
		_urlPath = urlPath;
	}
	
	public String getURLPath() {
		return _urlPath;
	}

	public boolean isOverrideFilename() {
		return _overrideFilename;
	}

	public void setOverrideFilename(boolean overrideName) {
		_overrideFilename = overrideName;
	}

	public boolean isOverridePath() {
		return _overridePath;
	}

	public void setOverridePath(boolean overridePath) {
		_overridePath = overridePath;
	}

	/**
	 * Multiplies, then truncates toward zero; at zoom 2.0, 10.7 gives 21.
	 */
	public int zoom(double value) {
		return (int) (value * _dragGridZoom);
	}

	/**
	 * Divides, then truncates; at zoom 2.0, 21 gives 10, so zoom followed by unzoom can lose the
	 * fractional part.
	 */
	public int unzoom(double value) {
		return (int) (value / _dragGridZoom);
	}

	public double getDragGridZoom() {
		return _dragGridZoom;
	}

	public void setDragGridZoom(double dragGridZoom) {
		this._dragGridZoom = dragGridZoom;
	}

	public Point getOffset() {
		return new Point(_offset);
	}

	public void setOffset(Point offset) {
		this._offset = new Point(offset);
	}

	public boolean isRescale() {
		return _rescale;
	}

	public void setRescale(boolean rescale) {
		_rescale = rescale;
	}

	public boolean isHex() {
		return _isHex;
	}

	public void setHex(boolean isHex) {
		this._isHex = isHex;
	}

	public boolean isFreeMovement() {
		return _freeMovement;
	}

	public void setFreeMovement(boolean freeMovement) {
		this._freeMovement = freeMovement;
	}

	/**
	 * Builds a new map from this definition's current state without modifying the definition. Wall
	 * shapes are added at the front of the map's FOW polygon list and doors at the end, and the
	 * same Light instances end up in both the definition and the map.
	 */
	DMMapModel buildMap() {
		DMMapModel map = new DMMapModel(_name, _module, peekDimension());
		
		map.setGridColor(_colorGrid);
		map.setCanvasColor(_colorCanvas);
		map.setMaskColor(_colorFoW);

		// A filename containing "http" or "file" is handed to the map as a URL together with
		// _size; any other filename leaves the floor image to the caller.
		if(_imageFilename.contains("http") || _imageFilename.contains("file")) {
			map.pokeFloorURLSize(_size);
			map.pokeURL(_imageFilename);
		}
		
		if (_easyFoW)
			map.establishEasyFOW(_applyEasy);
		
		if (_isHex)
			map.setGridStyle("hex");
		
		// Keeps the shape whose bounds are at least as tall and as wide as the current holder; on
		// a tie the later shape wins.
		Polygon largest = null;
		// isClosed is recomputed for each shape, while isAnyClosed ORs every shape's result
		// together and later decides how all doors are finished.
		boolean isClosed = false, isAnyClosed = false;
		
		for(Map.Entry<String, LinkedList<Knot>> entry : _shapes.entrySet()) {
			Iterator<Knot> i = entry.getValue().iterator();
			
			LinkedList<Coordinate> coords = new LinkedList<Coordinate>();
			
			// Each shape needs at least one knot, or next throws; the first knot also becomes the
			// polygon's origin below.
			Knot knot = i.next();
			double x = knot.X();
			double y = knot.Y();
			
			coords.add(new Coordinate(x, y));
			
			while(i.hasNext()) {
				knot = i.next();
				Coordinate coord = new Coordinate(knot.X(), knot.Y());
				if(coords.contains(coord)) {
					System.out.println("found duplicate coord at idx " + coords.indexOf(coord));
				}
				
				coords.add(coord);
			}
			
			// For example, (0,0),(5,0),(5,5),(0,0) is closed and becomes a JTS polygon, while
			// (0,0),(5,0),(5,5) stays a line string.
			isClosed = coords.getFirst().equals2D(coords.getLast());
			isAnyClosed |= isClosed;
						
			GeometryFactory factory = new GeometryFactory();

			
			Geometry output = null;
			// Douglas-Peucker distance tolerance in knot coordinate units: vertices lying within
			// 0.15 of the simplified path can be dropped.
			double factor = 0.15;
			try {
				if(isClosed) {
					// JTS throws IllegalArgumentException for a ring with fewer than four points,
					// and createLineString does the same for a single point; both are caught
					// below.
					org.locationtech.jts.geom.Polygon poly = factory.createPolygon(coords.toArray(new Coordinate[coords.size()]));					
					// test for validity.
					ArrayList<BasicSegmentString> segmentStrings = new ArrayList<BasicSegmentString>();
					segmentStrings.add(new BasicSegmentString(coords.toArray(new Coordinate[coords.size()]), poly));
					FastNodingValidator validator = new FastNodingValidator(segmentStrings);

					// The validator's result is only printed; it does not affect which geometry is
					// used.
					if(validator.isValid()) {
						System.out.println("validator says line is valid");
					} else {
						System.out.println("validator says line is NOT VALID");
					}
					
					// try to simplify.
					DouglasPeuckerSimplifier simplifier = new DouglasPeuckerSimplifier(poly);
					// For polygons, this asks the simplifier to return a valid geometry even if
					// simplifying would otherwise make the ring self-intersect.
					simplifier.setEnsureValid(true);
					simplifier.setDistanceTolerance(factor);
					output = simplifier.getResultGeometry();
					
				} else {
					LineString poly = factory.createLineString(coords.toArray(new Coordinate[coords.size()]));
					
					// test for validity.
					ArrayList<BasicSegmentString> segmentStrings = new ArrayList<BasicSegmentString>();
					segmentStrings.add(new BasicSegmentString(coords.toArray(new Coordinate[coords.size()]), poly));
					FastNodingValidator validator = new FastNodingValidator(segmentStrings);

					if(validator.isValid()) {
						System.out.println("validator says line is valid");
					} else {
						System.out.println("validator says line is NOT VALID");
					}
					
					// try to simplify.
					DouglasPeuckerSimplifier simplifier = new DouglasPeuckerSimplifier(poly);
					simplifier.setEnsureValid(true);
					simplifier.setDistanceTolerance(factor);
					output = simplifier.getResultGeometry();
				}
			} catch (IllegalArgumentException iae) {
				System.out.println("failed to build JTS Object. falling back on native.");
			}

			
			Polygon p = Polygon.instance();
			p.setType(Polygon.Types.WALL);
			p.setShadow(true);
			
			// Knots are stored relative to the first knot; with a first knot at (10,20), a knot at
			// (15,20) is added as (5,0).
			p.translateTo(x, y);
			p.addKnot(0.0, 0.0, map);
			// An empty or missing JTS result falls back to the shape's original knots, shifted by
			// the same origin.
			if(output != null && !output.isEmpty()) {
				System.out.println("creating JTS Object.");
				for(int c = 0; c < output.getCoordinates().length; c++) {
					Knot k = new Knot(output.getCoordinates()[c].x - x, output.getCoordinates()[c].y - y);
					p.addKnot(k, map);
				}
				
			} else {
				System.out.println("creating Native Object.");
				i = entry.getValue().iterator();
				knot = i.next();
			    p.addKnot(knot.X() - x, knot.Y() - y, map); 
			    
				while(i.hasNext()) {
					knot = i.next();
					p.addKnot(knot.X() - x, knot.Y() - y, map); 
				}
			}
			
			// Closed shapes are closed on the polygon; open ones are handed to applyOpen with the
			// map.
			if(isClosed) {
				p.close();
			} else {
				p.applyOpen(map);
			}
			
			Rectangle2D nb = p.calcBounds();
			p.calcNormals();
			p.setTranslationLock(true);
			p.setGroup("Imported");
			
			
			if(largest == null)
				largest = p;
			else {
				Rectangle2D lb = largest.getBounds();
				if(nb.getHeight() >= lb.getHeight() && nb.getWidth() >= lb.getWidth()) {
					largest = p;
				}
			}
	
			// addFirst puts each new wall in front, so after the loop the walls sit in reverse
			// order of _shapes.
			map.getFOWPolygons().addFirst(p);
			
			map.resetNegativeSpace();	
		}
		
		boolean useLargest = false;
		if(useLargest && largest != null) {
			map.getFOWPolygons().get(map.getFOWPolygons().indexOf(largest)).setType(Polygon.Types.MASK);
		}
		
		// Doors use the same origin-relative scheme without simplification. Each door also needs
		// at least one knot. Doors are closed whenever any wall shape is, whatever the shapes' order.
		for(Map.Entry<String, LinkedList<Knot>> entry : _doors.entrySet()) {
			Iterator<Knot> i = entry.getValue().iterator();
			
			Knot knot = i.next();
			
			Polygon p = Polygon.instance();
			p.setType(Polygon.Types.DOOR);
			p.setShadow(true);

			double x = knot.X();
			double y = knot.Y();
			
			p.translateTo(x, y);
			p.addKnot(0.0, 0.0, map);
		
			while(i.hasNext()) {
				knot = i.next();
			    p.addKnot(knot.X() - x, knot.Y() - y, map); 
			}
			
			if(isAnyClosed) {
				p.close();
			} else {
				p.applyOpen(map);
			}
					
			p.calcBounds();
			p.calcNormals();
			p.setTranslationLock(true);
			p.setGroup("Drawn");
			
				map.getFOWPolygons().add(p);
				
			map.resetNegativeSpace();	

		}
		
		System.out.println("found " + _lights.size() + " lights to process");
		// Adds references, not copies, so later changes to a Light in _lights also show in the
		// built map.
		for(Light light : _lights) {
			map.getLights().add(light);
		}

		boolean buildNegativeShapes = false;

		if(buildNegativeShapes && (!_shapes.isEmpty() || _doors.isEmpty()))
		{
	    	ArrayList<Polygon> polys = GenericMapView.buildPolygonsFromNegativeSpace(map.getSize(), map, map.getFOWPolygons());
	    	
			for(Polygon p : polys)
				map.getFOWPolygons().add(p);
			
			map.resetNegativeSpace();
			map.setHideNegativeSpace(false);
		}
		
		return map;
	}
	
	/**
	 * Only read by buildMap, and only for a URL image filename.
	 */
	public void setSize(Dimension dimension) {
		this._size = dimension;
	}
	
	/**
	 * Returns the live map, so edits go straight into what buildMap reads until reset swaps in a
	 * new one.
	 */
	public LinkedHashMap<String, LinkedList<Knot>> accessShapes() {
		return _shapes;
	}
	
	public LinkedHashMap<String, LinkedList<Knot>> accessDoors() {
		return _doors;
	}
	
	public ArrayList<Light> accessLights() {
		return _lights;
	}
	
	public Dimension getSize() {
		return this._size;
	}

}
