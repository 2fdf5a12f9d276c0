/*
 * Renders one map model onto a Swing component and converts between view pixels and map cells,
 * using the focus cell and pixels per cell from the view state. Painting starts from a cached
 * floor buffer that is rebuilt only when marked dirty, resized, zoomed or panned, then draws the
 * grid, templates, items, creatures and markers live over it and leaves the fog to the subclass's
 * paintMask. Mouse and key events go to the console's current instrument, except middle-drag
 * panning, wheel zoom and key navigation, which are handled here. assignMap swaps the model,
 * resets shadows and tells registered dependents; subclasses must call buildContent after
 * construction to wire input and game listening.
 */
package com.calsatro.d20.common.map;

import com.evrenix.util.LoggingManager;
import com.calsatro.animation.MGAnimation;
import com.calsatro.animation.MGAnimationSchedule;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.AbstractGameModel;
import com.calsatro.d20.common.game.GameModelListener;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.geometry.ShadowCaster;
import com.calsatro.d20.common.geometry.ShadowRepair;
import com.calsatro.d20.common.map.animation.MapAnimation_Abstract;
import com.calsatro.d20.common.map.grids.HexGrid;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.target.MobSelectionModel;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Paints one map and turns mouse and keys over it into work for the current instrument. Map
 * coordinates are cells; the state's focus cell sits at the middle of the view and its zoom sets
 * the pixels per cell, so view = origin + map * pixelsPerCell. "Pixel" coordinates are the same
 * scale without the origin.
 * <p>
 * Layers, back to front: canvas, floor below images, floor images, floor above images, grid,
 * templates, items, creatures, markers, fog of war (subclass), the instrument, animations.
 */
public abstract class GenericMapView<M extends GenericMapModel> extends JComponent implements SpaceMap, GameModelListener {

    private static final long serialVersionUID = 3290472915213208117L;

    /**
     * Template and segment points snap to halves of a cell on a finer grid; on a plain grid
     * (scale 1) to whole cells, as the cone and line modes add only whole cells there.
     */
    private static final double SEGMENTATION = 2.0;

    private final AbstractApp _app;
    private final AbstractGameModel _game;
    private final GenericMapConsoleView _consoleView;
    /**
     * True for a player's view: hidden templates, items, creatures and markers are skipped rather
     * than drawn faded.
     */
    private final boolean _isPC;

    protected M _map;
    protected final ImageProvider _imgProvider;

    private GenericMapViewState _state;
    private ShadowCaster _shadows;
    private final ShadowRepair _repair;
    /**
     * Clip of visible cells, rebuilt on refresh, on every paint and on map change; the floor and
     * fog loops walk only these cells.
     */
    private Rectangle _cellsVisible;

    /**
     * Holds the canvas, the lower floor layer and the buffered floor images at view size, in view
     * coordinates.
     */
    private BufferedImage _bufferFloor;
    private boolean _bufferDirty;
    /**
     * A NaN origin never equals a real one, so the first paint always rebuilds the buffer.
     */
    private final Point2D.Double _bufferOrigin = new Point2D.Double(Double.NaN, Double.NaN);
    private int _bufferPixelsPerCell;

    /**
     * Told after each assignMap, in the order they were registered.
     */
    private final List<MapDependent> _dependents = new ArrayList<>();
    /**
     * Created in buildContent, so null before that; the console only adds it to its layers when it
     * is not null.
     */
    private MapViewHUD _hud;
    private MGAnimationSchedule _animations;
    /**
     * Press point of a middle-button pan, null otherwise; pan moves it by whole cells as the focus
     * moves.
     */
    private Point _panFrom;
    /**
     * Chooses between instrument.draw and drawNotOver; set on move and enter, cleared on exit.
     */
    private boolean _mouseOver;

    protected GenericMapView(AbstractApp app, AbstractGameModel game, GenericMapConsoleView consoleView, boolean isPC) {
        _app = app;
        _game = game;
        _consoleView = consoleView;
        _isPC = isPC;
        _imgProvider = app.accessImageProvider();
        _repair = new ShadowRepair();
        // A fresh caster is made for each assigned map, but all of them share the one
        // ShadowRepair.
        _shadows = new ShadowCaster(this, _repair);
        _state = new GenericMapViewState();
        _bufferDirty = true;
        _cellsVisible = new Rectangle();
    }

    /**
     * Wires the mouse, wheel and keys and starts listening to the game. Subclasses call this at
     * the end of their constructors.
     */
    protected void buildContent() {
        // Not opaque, so areas off the map are not filled by this view; focusable so KeyRouter
        // receives keys.
        setOpaque(false);
        setFocusable(true);
        // With a null layout, any child added here keeps whatever bounds it is given.
        setLayout(null);

        _hud = new MapViewHUD(this);
        _animations = new MGAnimationSchedule(this, 40);

        MouseRouter router = new MouseRouter();
        addMouseListener(router);
        addMouseMotionListener(router);
        addMouseWheelListener(router);
        addKeyListener(new KeyRouter());

        // A view built without a game gets no game notifications.
        if (null != _game)
            _game.addGameModelListener(this);
    }

    // ================================================
    // access

    public AbstractApp accessApp() {
        return _app;
    }

    public M accessMap() {
        return _map;
    }

    public boolean hasMap() {
        return null != _map;
    }

    public boolean isPC() {
        return _isPC;
    }

    public GenericMapViewState accessState() {
        return _state;
    }

    public GenericMapConsoleView accessConsoleView() {
        return _consoleView;
    }

    public MapInstrument_Default accessInstrument() {
        // Always asks the console, so the view follows instrument swaps without keeping any
        // instrument state of its own.
        return _consoleView.accessCurrentInstrument();
    }

    MapViewHUD accessHUD() {
        return _hud;
    }

    public ShadowCaster peekShadows() {
        return _shadows;
    }

    /**
     * Shows the map in the given state; a state without a focus is centred on the map.
     */
    public void assignMap(M map, GenericMapViewState state) {
        _map = map;
        if (null != state)
            _state = state;
        // A negative focus x counts as "no focus set": a 30x20 map then centres on cell (15,10).
        if (null != map && _state.getFocus().x < 0) {
            Dimension size = map.getSize();
            _state.setFocus(new Point(size.width / 2, size.height / 2));
        }
        _shadows = new ShadowCaster(this, _repair);
        makeBufferDirty();
        rebuildCellsVisible();
        refresh();
        // Iterates a copy, so a dependent may register further dependents while being told.
        for (MapDependent dependent : new ArrayList<>(_dependents))
            dependent.recognizeMapChanged(this);
    }

    /**
     * The dependent is told each time this view shows another map.
     */
    public void addMapDependent(MapDependent dependent) {
        // Duplicates are ignored, so a dependent hears each map change once.
        if (!_dependents.contains(dependent))
            _dependents.add(dependent);
    }

    /**
     * The map's creatures, or an empty list without a map.
     */
    public ArrayList<AbstractCreatureInPlay> accessCreatures() {
        // A fresh empty list without a map, so callers can iterate without checking.
        if (null == _map)
            return new ArrayList<>();
        return _map.getCreatures();
    }

    /**
     * The selected creatures on this map. Clearing the list also clears the app's selection.
     */
    public SelectedCreatures accessSelectedCreatures() {
        // Built from the app-wide selection model, keeping only creatures on this map; the list
        // keeps the model so its clear() reaches it.
        SelectedCreatures selected = new SelectedCreatures(_app.accessSelectedCreatures());
        for (AbstractCreatureInPlay creature : accessCreatures())
            if (selected._model.isSelected(creature))
                selected.add(creature);
        return selected;
    }

    /**
     * A snapshot of the selection; its element type holds even where the view is used raw.
     */
    public static final class SelectedCreatures extends ArrayList<AbstractCreatureInPlay> {
        private static final long serialVersionUID = 1L;

        private final transient MobSelectionModel _model;

        private SelectedCreatures(MobSelectionModel model) {
            _model = model;
        }

        @Override
        public void clear() {
            super.clear();
            // Clears the shared selection model as well as this snapshot.
            _model.clear();
        }
    }

    /**
     * Items on the map within one cell of the creature's footprint.
     */
    public List<PublicItemInPlay> accessItemsNearCreature(AbstractCreatureInPlay creature) {
        List<PublicItemInPlay> near = new ArrayList<>();
        if (null == _map || null == creature.getLocation())
            return near;
        // Growing by one on each side: a 2x2 footprint at (5,5) gives a reach of cells (4,4) to
        // (7,7), a 4x4 block.
        Rectangle reach = creature.getFootprint();
        reach.grow(1, 1);
        // Items without a location are never counted as near.
        for (PublicItemInPlay item : _map.getItems())
            if (null != item.getLocation() && reach.contains(item.getLocation()))
                near.add(item);
        return near;
    }

    /**
     * Selects the creatures whose tokens touch the view rectangle.
     */
    public void select(Rectangle selection, int action) {
        List<AbstractCreatureInPlay> touched = new ArrayList<>();
        for (AbstractCreatureInPlay creature : accessCreatures())
            if (null != creature.getLocation() && getFootprintBounds(creature.getFootprint()).intersects(selection))
                touched.add(creature);
        _app.accessSelectedCreatures().select(touched, action);
        repaint();
    }

    /**
     * Puts the object on the cell, kept inside the map.
     */
    public void assignMobLocation(GenericMapObject mob, Point location) {
        Point at = new Point(location);
        if (null != _map) {
            Dimension size = _map.getSize();
            // Clamped to the last valid cell: on a 30x20 map, (35,-2) becomes (29,0). Without a
            // map the location is used as given.
            at.x = Math.max(0, Math.min(at.x, size.width - 1));
            at.y = Math.max(0, Math.min(at.y, size.height - 1));
        }
        mob.setLocation(at);
        repaint();
    }

    public Point getCreatureCoordClosestToLocation(AbstractCreatureInPlay creature, Point location) {
        return creature.getLocationClosestTo(location);
    }

    /**
     * Centres the view on the region.
     */
    public void demandFoWPolygon(Polygon polygon) {
        Rectangle2D bounds = polygon.getBoundsTransformed();
        // The cast truncates the centre toward zero; -1 keeps the current zoom.
        _consoleView.refocusMap(new Point((int) bounds.getCenterX(), (int) bounds.getCenterY()), -1);
    }

    public void scheduleAnimation(MGAnimation animation, int millis) {
        // Map animations are given the app before scheduling; other animations are scheduled as
        // they are.
        if (animation instanceof MapAnimation_Abstract)
            ((MapAnimation_Abstract) animation).initialize(_app);
        _animations.schedule(animation, millis);
    }

    public void clearFloat() {
        if (null != _hud)
            _hud.clearFloat();
    }

    // ================================================
    // scale

    /**
     * Map units per square: 1 on a normal map, 10 on a free-movement one.
     */
    public int getGridScale() {
        // No map counts as a plain grid of scale 1.
        return (null == _map) ? 1 : _map.peekGridScale();
    }

    public double getSegmentation() {
        // Scale 1 gives whole-cell steps; any other scale gives half cells.
        return (getGridScale() == 1) ? 1.0 : SEGMENTATION;
    }

    private int ppc() {
        // Never below 1, so the divisions in mapFromViewToWorld and pan cannot divide by zero.
        return Math.max(1, _state.getPixelsPerCell());
    }

    public float resolveMapLengthInCellsToPixelLength(float cells) {
        // Example: 1.5 cells at ppc 40 is 60 pixels.
        return cells * ppc();
    }

    /**
     * View x of the map's left edge: the focus cell's middle sits at the view's middle.
     */
    private double originX() {
        // Example: width 800, focus x 10, ppc 40 gives 400 - 10.5 * 40 = -20, so cell 10's middle,
        // at -20 + 10.5 * 40, lands on view x 400.
        return getWidth() / 2.0 - (_state.getFocus().x + 0.5) * ppc();
    }

    private double originY() {
        return getHeight() / 2.0 - (_state.getFocus().y + 0.5) * ppc();
    }

    // ================================================
    // SpaceMap and conversions

    @Override
    public Point2D.Double mapFromWorldToView(Point2D.Double pointOnMap) {
        int ppc = ppc();
        return new Point2D.Double(originX() + pointOnMap.x * ppc, originY() + pointOnMap.y * ppc);
    }

    @Override
    public Point2D.Double mapFromWorldToPixel(double x, double y) {
        // Pixel coordinates are map coordinates scaled by ppc with no origin: (2, 3) at ppc 40 is
        // (80, 120).
        return mapFromWorldToPixel(x, y, ppc());
    }

    public static Point2D.Double mapFromWorldToPixel(double x, double y, int pixelsPerCell) {
        return new Point2D.Double(x * pixelsPerCell, y * pixelsPerCell);
    }

    /**
     * View to map; without the view offset the point is taken as plain pixels from the map's
     * corner.
     */
    public Point2D.Double mapFromViewToWorld(Point at, boolean inView) {
        return mapFromViewToWorld(at.x, at.y, inView);
    }

    public Point2D.Double mapFromViewToWorld(int x, int y, boolean inView) {
        double ppc = ppc();
        // Map = (view - origin) / ppc; with the origin -20 above, view x 400 gives 420 / 40 =
        // 10.5, the middle of cell 10.
        if (inView)
            return new Point2D.Double((x - originX()) / ppc, (y - originY()) / ppc);
        return new Point2D.Double(x / ppc, y / ppc);
    }

    public Point2D.Float resolveMapLocationFromPixelLocation(Point pixel) {
        Point2D.Double at = mapFromViewToWorld(pixel, true);
        return new Point2D.Float((float) at.x, (float) at.y);
    }

    public Point resolvePixelLocationFromMapLocation(Point2D.Float location) {
        Point2D.Double at = mapFromWorldToView(new Point2D.Double(location.x, location.y));
        return new Point((int) Math.round(at.x), (int) Math.round(at.y));
    }

    public boolean isCellOnMap(double x, double y) {
        if (null == _map)
            return false;
        Dimension size = _map.getSize();
        // Half-open: x equal to the width is already off the map.
        return x >= 0 && y >= 0 && x < size.width && y < size.height;
    }

    public Point getCellCoordIncludingOutOfBounds(Point at) {
        Point2D.Double world = mapFromViewToWorld(at, true);
        // Math.floor rather than a cast, so points left of the map give -1 rather than 0: world
        // -0.3 gives cell -1.
        return new Point((int) Math.floor(world.x), (int) Math.floor(world.y));
    }

    /**
     * The cell under the view point, or null off the map.
     */
    public Point getCellCoord(Point at) {
        Point cell = getCellCoordIncludingOutOfBounds(at);
        return isCellOnMap(cell.x, cell.y) ? cell : null;
    }

    public Point getCellCoord(Point at, boolean includeOutOfBounds) {
        return includeOutOfBounds ? getCellCoordIncludingOutOfBounds(at) : getCellCoord(at);
    }

    /**
     * The grid corner nearest the view point, or null when it lies off the map.
     */
    public Point getVertexCoord(Point at) {
        return getVertexCoord(at, false);
    }

    public Point getVertexCoord(Point at, boolean includeOutOfBounds) {
        Point2D.Double world = mapFromViewToWorld(at, true);
        // Rounds to the nearest corner: world (3.4, 7.6) gives corner (3, 8).
        Point vertex = new Point((int) Math.round(world.x), (int) Math.round(world.y));
        if (includeOutOfBounds)
            return vertex;
        if (null == _map)
            return null;
        Dimension size = _map.getSize();
        // Corners run from 0 to the size inclusive, one more than cells, so a 30-wide map accepts
        // x = 30.
        if (vertex.x < 0 || vertex.y < 0 || vertex.x > size.width || vertex.y > size.height)
            return null;
        return vertex;
    }

    /**
     * The view point of a grid corner.
     */
    public Point getVertex(int x, int y) {
        Point2D.Double at = mapFromWorldToView(new Point2D.Double(x, y));
        return new Point((int) Math.round(at.x), (int) Math.round(at.y));
    }

    public Rectangle getCellBounds(int x, int y) {
        return getCellBounds(new Point2D.Double(x, y));
    }

    /**
     * View bounds of the one-cell square whose corner is at the map point.
     */
    public Rectangle getCellBounds(Point2D cell) {
        int ppc = ppc();
        int x = (int) Math.round(originX() + cell.getX() * ppc);
        int y = (int) Math.round(originY() + cell.getY() * ppc);
        return new Rectangle(x, y, ppc, ppc);
    }

    /**
     * View bounds of a footprint given in cells.
     */
    public Rectangle getFootprintBounds(Rectangle footprint) {
        Rectangle bounds = new Rectangle();
        applyFootprintBounds(footprint, bounds);
        return bounds;
    }

    public void applyFootprintBounds(Rectangle footprint, Rectangle bounds) {
        int ppc = ppc();
        // Only the corner is rounded and the size is a whole multiple of ppc, so footprints side
        // by side share an edge with no gap or overlap.
        int x = (int) Math.round(originX() + footprint.x * (double) ppc);
        int y = (int) Math.round(originY() + footprint.y * (double) ppc);
        bounds.setBounds(x, y, footprint.width * ppc, footprint.height * ppc);
    }

    /**
     * The cells the view shows, clipped to the map; recomputed by rebuildCellsVisible.
     */
    public Rectangle getVisibleCells() {
        // The same Rectangle until the next rebuild, which replaces it rather than changing it.
        return _cellsVisible;
    }

    public void rebuildCellsVisible() {
        if (null == _map) {
            _cellsVisible = new Rectangle();
            return;
        }
        // Takes the view corners in map space and widens by one so part-visible edge cells count:
        // from.x -0.5 and to.x 19.5 give x -1 and width ceil(20.5) + 1 = 22.
        Point2D.Double from = mapFromViewToWorld(0, 0, true);
        Point2D.Double to = mapFromViewToWorld(getWidth(), getHeight(), true);
        Rectangle visible = new Rectangle((int) Math.floor(from.x), (int) Math.floor(from.y),
                (int) Math.ceil(to.x - Math.floor(from.x)) + 1, (int) Math.ceil(to.y - Math.floor(from.y)) + 1);
        Dimension size = _map.getSize();
        // Clipped to the map, so the loops stay inside the map's size.
        _cellsVisible = visible.intersection(new Rectangle(0, 0, size.width, size.height));
        // Rectangle.intersection of rectangles that don't meet has a negative size; an empty
        // rectangle keeps the loop bounds from running backwards.
        if (_cellsVisible.isEmpty())
            _cellsVisible = new Rectangle();
    }

    // ================================================
    // geometry helpers

    /**
     * The region's outline in map space.
     */
    public static Shape normalize(Polygon polygon) {
        return ShadowRender.buildPolygon(polygon, new SpaceMap.Trivial());
    }

    /**
     * The part of the map, in cells, that no region covers.
     */
    public static Area buildNegativeAreaInMapSpace(Dimension size, LinkedList<Polygon> polygons) {
        // Starts from the whole map rectangle and subtracts each region's outline; the result may
        // be empty or in several pieces.
        Area negative = new Area(new Rectangle(0, 0, size.width, size.height));
        for (Polygon polygon : polygons)
            negative.subtract(new Area(normalize(polygon)));
        return negative;
    }

    /**
     * One closed mask region for each piece of the map that no region covers.
     */
    public static ArrayList<Polygon> buildPolygonsFromNegativeSpace(Dimension size, Knot.Provider provider, LinkedList<Polygon> polygons) {
        return buildPolygonsFromArea(buildNegativeAreaInMapSpace(size, polygons), provider);
    }

    /**
     * Turns each closed piece of an area outline into a mask region placed at its first point.
     */
    public static ArrayList<Polygon> buildPolygonsFromArea(Area area, Knot.Provider provider) {
        ArrayList<Polygon> polygons = new ArrayList<>();
        double[] coords = new double[6];
        Polygon current = null;
        double x0 = 0, y0 = 0;
        // The flattening iterator turns curves into line segments, so only MOVETO, LINETO and
        // CLOSE reach the branches below.
        for (PathIterator i = area.getPathIterator(null, 0.01); !i.isDone(); i.next()) {
            int type = i.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO) {
                current = Polygon.instance();
                current.setType(Polygon.Types.MASK);
                x0 = coords[0];
                y0 = coords[1];
                // Each piece is anchored at its first point and knots are stored relative to it: a
                // start at (3,4) and a next point at (5,4) give knots (0,0) and (2,0).
                current.translateTo(x0, y0);
                current.addKnot(0.0, 0.0, provider);
            } else if (type == PathIterator.SEG_LINETO && null != current) {
                current.addKnot(coords[0] - x0, coords[1] - y0, provider);
            } else if (type == PathIterator.SEG_CLOSE && null != current) {
                current.close();
                // Pieces that close() does not leave closed are dropped.
                if (current.isClosed()) {
                    current.calcNormals();
                    current.calcBounds();
                    current.centerAnchor();
                    polygons.add(current);
                }
                // Resetting current means a LINETO or CLOSE with no MOVETO before it is ignored.
                current = null;
            }
        }
        return polygons;
    }

    public static void goTranslucent(Graphics2D g2, float alpha) {
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
    }

    // ================================================
    // refresh

    public void makeBufferDirty() {
        // Only marks the buffer; it is rebuilt on the next paint.
        _bufferDirty = true;
    }

    public void repaintFloor() {
        makeBufferDirty();
        repaint();
    }

    public void repaint_Instrument() {
        repaint();
    }

    public void refresh() {
        rebuildCellsVisible();
        refreshInstrumentDropBar();
        revalidate();
        repaint();
    }

    public void refreshInstrumentDropBar() {
        _consoleView.refreshDropBar();
    }

    public void forcePaint() {
        // Paints synchronously, unlike repaint, which only queues a paint.
        paintImmediately(0, 0, getWidth(), getHeight());
    }

    @Override
    public void populationChanged(AbstractGameModel model) {
        // Game changes only repaint; they don't dirty the floor buffer, which holds no creatures.
        repaint();
    }

    @Override
    public void activesChanged(AbstractGameModel model) {
        repaint();
    }

    @Override
    public void initModeChanged(AbstractGameModel model) {
        repaint();
    }

    // ================================================
    // what subclasses decide

    protected abstract void paintMask(Graphics2D g2, Dimension sizeMap);

    public abstract boolean isCreatureVisible(AbstractCreatureInPlay creature);

    public abstract boolean isItemVisible(PublicItemInPlay item);

    public abstract boolean showDamage();

    public abstract boolean showDamageNumeric();

    public abstract boolean showStatus();

    public abstract boolean showHPZero();

    /**
     * Adjusts the graphics before a floor image is drawn live.
     */
    public void processASI(Graphics2D g2, AutoScalingImage asi) {
    }

    /**
     * Whether the floor image is drawn live each paint rather than kept in the floor buffer.
     */
    protected boolean shouldDrawASI(AutoScalingImage asi) {
        // By default every floor image is baked into the floor buffer.
        return false;
    }

    /**
     * When true, a dark grey outline is drawn round the map after the fog.
     */
    protected boolean paintMapBoundary() {
        return false;
    }

    // ================================================
    // painting

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy, so composite, stroke and clip changes here don't reach the caller's
        // Graphics; it is disposed in finally.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (null == _map) {
                g2.setColor(getBackground());
                return;
            }
            // Recomputed on every paint, so a resize without a refresh still bounds the loops
            // correctly.
            rebuildCellsVisible();
            Dimension sizeMap = _map.getSize();

            paintFloorBuffer(g2);
            // Live floor images go above the buffer and below the upper floor layer.
            paintASI(g2);
            // The upper floor layer is painted live each time, over the floor images.
            paintFloor(g2, _map.peekFloor());
            if (_state.isGridVisible())
                paintGrid(g2, sizeMap);
            paintTemplates(g2);
            paintItems(g2);
            paintCreatures(g2);
            paintMarkers(g2);

            // Fog comes after tokens and markers so it covers them, but before the instrument and
            // animations, which stay on top.
            paintMask(g2, sizeMap);

            if (paintMapBoundary())
                paintBoundary(g2, sizeMap);

            MapInstrument_Default instrument = accessInstrument();
            if (null != instrument) {
                if (_mouseOver)
                    instrument.draw(g2, this);
                else
                    instrument.drawNotOver(g2, this);
            }

            if (null != _animations)
                _animations.paintImmediate(g2, getSize());
        } catch (RuntimeException e) {
            LoggingManager.warn(GenericMapView.class, "Failed to paint map", e);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Canvas, floor below the images and the buffered floor images, kept until the buffer is
     * dirtied or the view moves.
     */
    private void paintFloorBuffer(Graphics2D g2) {
        // At least 1 pixel, because a BufferedImage cannot be zero-sized, as a view not yet laid
        // out would be.
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        double ox = originX();
        double oy = originY();
        int ppc = ppc();
        // Exact comparison: any pan, zoom or resize that shifts the origin by even a fraction of a
        // pixel forces a rebuild.
        boolean moved = ox != _bufferOrigin.x || oy != _bufferOrigin.y || ppc != _bufferPixelsPerCell;
        if (_bufferDirty || moved || null == _bufferFloor || _bufferFloor.getWidth() != w || _bufferFloor.getHeight() != h) {
            // A new ARGB image, so uncovered areas stay transparent.
            _bufferFloor = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D b2 = _bufferFloor.createGraphics();
            Dimension size = _map.getSize();
            // A map drawn from a URL shows its image through the clear canvas.
            if (null == _map.peekURL() || _map.peekURL().isEmpty()) {
                // A null canvas colour falls back to white.
                b2.setColor(null == _map.getCanvasColor() ? Color.WHITE : _map.getCanvasColor());
                Rectangle all = getFootprintBounds(new Rectangle(0, 0, size.width, size.height));
                b2.fill(all);
            }
            paintFloor(b2, _map.peekFloor0());
            for (AutoScalingImage asi : _map.accessBundle_AutoScalingImage().accessBundle())
                if (!shouldDrawASI(asi))
                    asi.paint(b2, this, getFootprintBounds(asi.getFootprint()));
            b2.dispose();
            // Records the origin and ppc the buffer was drawn at, for the next paint's comparison.
            _bufferOrigin.setLocation(ox, oy);
            _bufferPixelsPerCell = ppc;
            _bufferDirty = false;
        }
        // Drawn at 0,0 because the buffer already holds view coordinates.
        g2.drawImage(_bufferFloor, 0, 0, this);
    }

    /**
     * Draws the floor images this view draws live.
     */
    protected void paintASI(Graphics2D g2) {
        Composite composite = g2.getComposite();
        for (AutoScalingImage asi : _map.accessBundle_AutoScalingImage().accessBundle()) {
            if (!shouldDrawASI(asi))
                continue;
            processASI(g2, asi);
            asi.paint(g2, this, getFootprintBounds(asi.getFootprint()));
            // Restores the composite after each image, since processASI may change it.
            g2.setComposite(composite);
        }
    }

    /**
     * Paints the visible cells of a floor layer: ids below 256 are reserved colours, others
     * floor images; 0 is left clear.
     */
    private void paintFloor(Graphics2D g2, short[][] floor) {
        // A null layer is skipped.
        if (null == floor)
            return;
        Color[] colors = _imgProvider.getReservedFloorColors();
        Rectangle visible = _cellsVisible;
        // Also bounded by the array sizes, so a floor smaller than the map's size is simply cut
        // short.
        for (int y = visible.y; y < visible.y + visible.height && y < floor.length; y++) {
            short[] row = floor[y];
            for (int x = visible.x; x < visible.x + visible.width && x < row.length; x++) {
                short id = row[x];
                if (id == 0)
                    continue;
                Rectangle cell = getCellBounds(x, y);
                // If the reserved array has 16 entries, id 5 fills with colors[5]; id 300 or a
                // negative id is looked up as a floor image and skipped when none is found.
                if (id > 0 && id < colors.length) {
                    g2.setColor(colors[id]);
                    g2.fill(cell);
                } else {
                    Image img = _imgProvider.getFloorImage(id);
                    if (null != img)
                        g2.drawImage(img, cell.x, cell.y, cell.width, cell.height, this);
                }
            }
        }
    }

    private void paintGrid(Graphics2D g2, Dimension sizeMap) {
        Color color = (null == _map.getGridColor()) ? Color.GRAY : _map.getGridColor();
        g2.setColor(color);
        Stroke stroke = g2.getStroke();
        g2.setStroke(new BasicStroke(1f));
        int ppc = ppc();
        // Any style other than "hex" (case ignored), including null, draws the square grid.
        if ("hex".equalsIgnoreCase(_map.getGridStyle())) {
            AffineTransform at = g2.getTransform();
            g2.translate(originX(), originY());
            // HexGrid is set up through static calls before drawing, with the cell height taken
            // from ppc: at ppc 40 it is about 34.6.
            HexGrid.setBorders(0.0);
            HexGrid.setHeight(Math.sqrt(3.0) * ppc / 2.0);
            int cols = (int) Math.ceil(sizeMap.width / 0.75) + 1;
            int rows = (int) Math.ceil(sizeMap.height / 0.866) + 1;
            // The clip is the map's pixel rectangle intersected with the view, both in the
            // translated space, so hexes past the map edge are cut off.
            g2.setClip(new Rectangle(0, 0, sizeMap.width * ppc, sizeMap.height * ppc).createIntersection(
                    new Rectangle((int) -originX(), (int) -originY(), getWidth(), getHeight())));
            for (int y = 0; y < rows; y++)
                for (int x = 0; x < cols; x++)
                    HexGrid.drawHex(x, y, g2);
            g2.setClip(null);
            g2.setTransform(at);
        } else {
            // A square is gridScale cells across.
            int step = Math.max(1, getGridScale());
            Rectangle visible = _cellsVisible;
            double top = originY() + Math.max(0, visible.y) * ppc;
            double bottom = originY() + Math.min(sizeMap.height, visible.y + visible.height) * (double) ppc;
            double left = originX() + Math.max(0, visible.x) * ppc;
            double right = originX() + Math.min(sizeMap.width, visible.x + visible.width) * (double) ppc;
            // Starts at the visible x rounded down to a multiple of step, so lines match squares
            // across the whole map: visible x 13 with step 10 draws at 10, 20, 30 up to the map
            // width.
            for (int x = visible.x - visible.x % step; x <= visible.x + visible.width && x <= sizeMap.width; x += step) {
                double vx = originX() + x * (double) ppc;
                g2.draw(new Line2D.Double(vx, top, vx, bottom));
            }
            for (int y = visible.y - visible.y % step; y <= visible.y + visible.height && y <= sizeMap.height; y += step) {
                double vy = originY() + y * (double) ppc;
                g2.draw(new Line2D.Double(left, vy, right, vy));
            }
        }
        g2.setStroke(stroke);
    }

    private void paintTemplates(Graphics2D g2) {
        Composite composite = g2.getComposite();
        for (MapTemplate template : _map.getTemplates()) {
            // Hidden templates are skipped for players and drawn at 45% opacity for the game
            // master.
            if (!template.isVisible()) {
                if (_isPC)
                    continue;
                goTranslucent(g2, 0.45f);
            }
            template.paintImmediate(g2, this);
            g2.setComposite(composite);
        }
    }

    private void paintItems(Graphics2D g2) {
        Composite composite = g2.getComposite();
        int ppc = ppc();
        // Iterates a copy, so a change to the map's list during painting doesn't disturb the loop.
        for (PublicItemInPlay item : new ArrayList<PublicItemInPlay>(_map.getItems())) {
            // isItemVisible is this view's filter; determineIfItemIsVisible is the item's own
            // flag, which hides the item only from players.
            if (null == item.getLocation() || !isItemVisible(item))
                continue;
            boolean visible = item.determineIfItemIsVisible();
            if (!visible && _isPC)
                continue;
            Rectangle bounds = getFootprintBounds(item.getFootprint());
            item.paint(_app, g2, _imgProvider, this, bounds, ppc, visible, false, false, false,
                    _app.accessBinder_Status(), false, _app.accessPreferences().accessUnits());
            g2.setComposite(composite);
        }
    }

    private void paintCreatures(Graphics2D g2) {
        Composite composite = g2.getComposite();
        int ppc = ppc();
        // Outside isInInit there is no current creature to highlight.
        GenericCreatureModel current = (null == _game || !_game.isInInit()) ? null : _game.accessCurrentCreature();
        var underMouse = _app.getUnderMouseCreature();
        MobSelectionModel selection = _app.accessSelectedCreatures();
        for (AbstractCreatureInPlay creature : new ArrayList<>(accessCreatures())) {
            if (null == creature.getLocation())
                continue;
            boolean visible = isCreatureVisible(creature);
            if (!visible) {
                if (_isPC)
                    continue;
                goTranslucent(g2, 0.5f);
            }
            Rectangle bounds = getFootprintBounds(creature.getFootprint());
            // Identity comes from matches, so the current creature and the one under the mouse are
            // compared by it rather than by reference.
            boolean hasFocus = null != current && current.matches(creature);
            boolean labeled = null != underMouse && underMouse.matches(creature);
            creature.paint(_app, g2, _imgProvider, this, bounds, ppc, hasFocus, selection.isSelected(creature), false,
                    labeled, _app.accessBinder_Status(), showStatus(), _app.accessPreferences().accessUnits());
            // Damage is drawn after each token, so the bar and cross sit on top of it.
            paintDamage(g2, creature, bounds);
            // Resets the translucency set for a hidden creature before the next one.
            g2.setComposite(composite);
        }
    }

    /**
     * A health bar under the token and a cross over one at zero or less.
     */
    private void paintDamage(Graphics2D g2, AbstractCreatureInPlay creature, Rectangle bounds) {
        int hp = creature.getTemplate().getHP();
        int max = creature.getTemplate().getHPMax();
        // Shown only below full hit points; max > 0 keeps the ratio from dividing by zero.
        if (showDamage() && max > 0 && hp < max) {
            // A twelfth of the token height, at least 2 pixels: 40 pixels high gives 3.
            int barH = Math.max(2, bounds.height / 12);
            // Clamped to 0..1, so negative hp gives an empty bar; hp 15 of 40 gives 0.375, a
            // yellow bar 37.5% wide.
            double ratio = Math.max(0.0, Math.min(1.0, hp / (double) max));
            g2.setColor(Color.BLACK);
            g2.fillRect(bounds.x, bounds.y + bounds.height - barH, bounds.width, barH);
            g2.setColor(ratio > 0.5 ? Color.GREEN : ratio > 0.25 ? Color.YELLOW : Color.RED);
            g2.fillRect(bounds.x, bounds.y + bounds.height - barH, (int) (bounds.width * ratio), barH);
        }
        // A cross from corner to corner, its stroke a sixteenth of the token width but at least 2:
        // 48 pixels wide gives 3.
        if (showHPZero() && hp <= 0) {
            Stroke stroke = g2.getStroke();
            g2.setStroke(new BasicStroke(Math.max(2f, bounds.width / 16f)));
            g2.setColor(new Color(200, 0, 0, 200));
            g2.drawLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
            g2.drawLine(bounds.x + bounds.width, bounds.y, bounds.x, bounds.y + bounds.height);
            g2.setStroke(stroke);
        }
    }

    private void paintMarkers(Graphics2D g2) {
        List<MapMarker> markers = _map.accessMarkers();
        if (null == markers)
            return;
        int ppc = ppc();
        String username = _app.accessUsername();
        for (MapMarker marker : new ArrayList<>(markers)) {
            float alpha = 1f;
            if (_isPC) {
                // Players see only markers visible to their username; the game master sees all of
                // them, with preset ones at half opacity.
                if (!marker.isVisibleTo(username))
                    continue;
            } else if (marker.isPreset())
                alpha = 0.5f;
            Point at = resolvePixelLocationFromMapLocation(new Point2D.Float(marker.getX(), marker.getY()));
            // Half the larger marker side in pixels, at least 4: a 1x2 marker at ppc 40 gives 40.
            int radius = (int) Math.max(4, Math.max(marker.getWidth(), marker.getHeight()) * ppc / 2f);
            marker.paintImmediate(g2, at, radius, alpha, false, _imgProvider, this);
        }
    }

    private void paintBoundary(Graphics2D g2, Dimension sizeMap) {
        g2.setColor(Color.DARK_GRAY);
        g2.draw(getFootprintBounds(new Rectangle(0, 0, sizeMap.width, sizeMap.height)));
    }

    /**
     * Fills the easy fog-of-war cells still fogged.
     */
    protected void paintEasyFOW(Graphics2D g2, Color color) {
        // Without a map, easy fog or a colour, nothing is drawn.
        if (null == _map || !_map.hasEasyFOW() || null == color)
            return;
        boolean[][] fogged = _map.peekEasyFOW();
        g2.setColor(color);
        Rectangle visible = _cellsVisible;
        // Only fogged cells inside the visible area are filled, one cell rectangle each.
        for (int y = visible.y; y < visible.y + visible.height && y < fogged.length; y++)
            for (int x = visible.x; x < visible.x + visible.width && x < fogged[y].length; x++)
                if (fogged[y][x])
                    g2.fill(getCellBounds(x, y));
    }

    /**
     * Covers the part of the map that no region holds.
     */
    protected void paintCeilingOverlap(Graphics2D g2, Dimension sizeMap, LinkedList<Polygon> polygons, Color color) {
        if (null == color)
            return;
        // An identity check: the map's own fog list uses peekNegativeSpace, and any other list is
        // computed here.
        Area negative = (polygons == _map.getFOWPolygons()) ? _map.peekNegativeSpace() : buildNegativeAreaInMapSpace(sizeMap, polygons);
        // Translating then scaling maps cell (x, y) to origin + (x, y) * ppc, the same mapping as
        // mapFromWorldToView.
        AffineTransform toView = new AffineTransform();
        toView.translate(originX(), originY());
        toView.scale(ppc(), ppc());
        g2.setColor(color);
        g2.fill(negative.createTransformedArea(toView));
    }

    // ================================================
    // input

    /**
     * Hands the mouse to the current instrument. The middle button pans and the wheel zooms.
     */
    private final class MouseRouter extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent me) {
            // Takes keyboard focus, so KeyRouter receives keys after a click.
            requestFocusInWindow();
            if (SwingUtilities.isMiddleMouseButton(me)) {
                // A middle press starts a pan and is not passed to the instrument; releases and
                // clicks of that button are held back too.
                _panFrom = me.getPoint();
                return;
            }
            MapInstrument_Default instrument = accessInstrument();
            if (null != instrument)
                instrument.mousePressed(me);
        }

        @Override
        public void mouseReleased(MouseEvent me) {
            if (SwingUtilities.isMiddleMouseButton(me)) {
                _panFrom = null;
                return;
            }
            MapInstrument_Default instrument = accessInstrument();
            if (null != instrument)
                instrument.mouseReleased(me);
        }

        @Override
        public void mouseClicked(MouseEvent me) {
            MapInstrument_Default instrument = accessInstrument();
            if (null != instrument && !SwingUtilities.isMiddleMouseButton(me))
                instrument.mouseClicked(me);
        }

        @Override
        public void mouseMoved(MouseEvent me) {
            _mouseOver = true;
            MapInstrument_Default instrument = accessInstrument();
            if (null != instrument)
                instrument.mouseMoved(me);
        }

        @Override
        public void mouseDragged(MouseEvent me) {
            // While a pan is under way, drags move the map and the instrument sees none of them.
            if (null != _panFrom) {
                pan(me.getPoint());
                return;
            }
            MapInstrument_Default instrument = accessInstrument();
            if (null != instrument)
                instrument.mouseDragged(me);
        }

        @Override
        public void mouseEntered(MouseEvent me) {
            // Enter and exit repaint, so the instrument switches between draw and drawNotOver at
            // once.
            _mouseOver = true;
            repaint();
        }

        @Override
        public void mouseExited(MouseEvent me) {
            _mouseOver = false;
            repaint();
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent me) {
            if (!hasMap())
                return;
            // A notch away from the user gives a negative rotation and so raises the zoom by one.
            zoomAbout(me.getPoint(), _state.getZoom() - me.getWheelRotation());
        }
    }

    /**
     * Moves the focus by whole cells as the dragged point leaves its start.
     */
    private void pan(Point to) {
        int ppc = ppc();
        // Integer division moves only whole cells: dragging 95 pixels left at ppc 40 moves the
        // focus 2 cells right and the start point 80 pixels, so the 15 left over carry into the
        // next drag.
        int dx = (_panFrom.x - to.x) / ppc;
        int dy = (_panFrom.y - to.y) / ppc;
        if (dx == 0 && dy == 0)
            return;
        Point focus = _state.getFocus();
        _state.setFocus(new Point(focus.x + dx, focus.y + dy));
        _panFrom = new Point(_panFrom.x - dx * ppc, _panFrom.y - dy * ppc);
        // No makeBufferDirty here; the floor buffer sees the moved origin on its own.
        refresh();
    }

    /**
     * Zooms while keeping the map point under the mouse in place, as near as whole cells allow.
     */
    public void zoomAbout(Point at, int zoom) {
        Point2D.Double before = mapFromViewToWorld(at, true);
        _state.setZoom(zoom);
        int ppc = ppc();
        // Solves for the centre that puts the old map point back under the mouse at the new ppc,
        // then floors it to a focus cell, so the point can shift by up to a cell.
        double centerX = before.x - (at.x - getWidth() / 2.0) / ppc;
        double centerY = before.y - (at.y - getHeight() / 2.0) / ppc;
        _state.setFocus(new Point((int) Math.floor(centerX), (int) Math.floor(centerY)));
        // The buffer is dirtied because ppc changed; refresh then rebuilds the visible cells.
        makeBufferDirty();
        refresh();
    }

    /**
     * Keys go to the instrument first; otherwise arrows pan, plus and minus zoom.
     */
    private final class KeyRouter extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent ke) {
            MapInstrument_Default instrument = accessInstrument();
            // An instrument that returns true from interceptKeystroke takes the key, and the
            // navigation below never sees it.
            if (null != instrument && instrument.interceptKeystroke(ke)) {
                ke.consume();
                return;
            }
            if (!hasMap())
                return;
            Point focus = _state.getFocus();
            // Arrow keys move by the state's jump delta, at least one cell.
            int delta = Math.max(1, _state.getMapJumpDelta());
            switch (ke.getKeyCode()) {
                case KeyEvent.VK_LEFT:
                    _state.setFocus(new Point(focus.x - delta, focus.y));
                    break;
                case KeyEvent.VK_RIGHT:
                    _state.setFocus(new Point(focus.x + delta, focus.y));
                    break;
                case KeyEvent.VK_UP:
                    _state.setFocus(new Point(focus.x, focus.y - delta));
                    break;
                case KeyEvent.VK_DOWN:
                    _state.setFocus(new Point(focus.x, focus.y + delta));
                    break;
                case KeyEvent.VK_PLUS:
                case KeyEvent.VK_EQUALS:
                case KeyEvent.VK_ADD:
                    _state.setZoom(_state.getZoom() + 1);
                    break;
                case KeyEvent.VK_MINUS:
                case KeyEvent.VK_SUBTRACT:
                    _state.setZoom(_state.getZoom() - 1);
                    break;
                case KeyEvent.VK_ESCAPE:
                    // Escape cancels through the console, which falls back to the default only if
                    // the instrument agrees.
                    _consoleView.cancelInstrument();
                    break;
                default:
                    // Other keys return unconsumed and cause no refresh.
                    return;
            }
            ke.consume();
            makeBufferDirty();
            refresh();
        }
    }
}
