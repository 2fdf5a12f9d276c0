/*
 * Declares the read side of a map that views paint from, plus setters for the grid scale and a few
 * map-wide flags, so the same painting code serves the game master's editable map and the players'
 * copy. Callers such as the view read the floor arrays, object lists, fog shapes and colours on
 * every paint, indexing cells in the same [y][x] order the model uses.
 */
package com.calsatro.d20.common.map;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.scaling.AutoScalingImageBundle;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.wall.GenericMapWall;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

/**
 * A map as the views paint it: the game master's editable map and the players' copy both answer
 * it. Coordinates are in cells; the floor arrays are indexed [y][x].
 */
public interface GenericMapModel {

    Long getUIN();

    String getName();

    /**
     * Width and height in cells.
     */
    Dimension getSize();

    // floor and images

    short[][] peekFloor();

    /**
     * A second floor layer: the view paints it into its floor buffer beneath the floor images,
     * while peekFloor is painted live above them.
     */
    short[][] peekFloor0();

    String peekURL();

    String peekOverlayURL();

    String peekWeatherURL();

    Point peekFloorURLOffset();

    Point peekShiftURLOffset();

    Point peekWarpURLOffset();

    AutoScalingImageBundle accessBundle_AutoScalingImage();

    // grid

    int peekGridScale();

    /**
     * The scale sets how many cells one drawn grid square spans in the view, and whether template
     * points snap to whole or half cells.
     */
    void pokeGridScale(int scale);

    String getGridStyle();

    Color getGridColor();

    Color getCanvasColor();

    Color getMaskColor();

    boolean isUseGlobalGrid();

    void setUseGlobalGrid(boolean useGlobalGrid);

    // objects on the map

    ArrayList<AbstractCreatureInPlay> getCreatures();

    /**
     * The frontmost creature whose footprint holds the cell, or null.
     */
    GenericCreatureModel getCreature(Point location);

    ArrayList<? extends PublicItemInPlay> getItems();

    PublicItemInPlay getItem(Point location);

    ArrayList<MapTemplate> getTemplates();

    /**
     * An empty Optional when no template has that id.
     */
    Optional<MapTemplate> getTemplate(String id);

    List<AbstractCreatureInPlay> getCreaturesUnderTemplate(String id, AbstractApp abstractApp);

    List<MapMarker> accessMarkers();

    ArrayList<GenericMapWall> getWalls();

    Collection<GenericMapObject> peekMobs(MobFilter filter);

    // fog of war, lights and shadows

    LinkedList<Polygon> getFOWPolygons();

    LinkedList<Light> getLights();

    /**
     * When this is true, the view reads peekEasyFOW without a null check, so the array must then
     * be present.
     */
    boolean hasEasyFOW();

    /**
     * Indexed [y][x]; true where a cell is still fogged.
     */
    boolean[][] peekEasyFOW();

    boolean isHideNegativeSpace();

    /**
     * The part of the map, in cells, that no fog region covers.
     */
    Area peekNegativeSpace();

    boolean isUseGradients();

    String isShowStatusMarkers();

    boolean isUseAutoElevation();

    void setUseAutoElevation(boolean useAutoElevation);

    boolean isUseExplorationMode();

    void setUseExplorationMode(boolean useExplorationMode);
}
