/*
 * Runs the PC side of the map console: it builds a PCMapView and its default instrument, and when
 * a map arrives it gathers the creatures on it, carries the front creature, image bundle and
 * markers over from the previously shown map, and assigns the map with a view state cached by map
 * name. A state is made once per name, so a map's first-seen focus and hidden grid stick on later
 * showings. updateMap and recognizeDemand later adjust the creature order and focus of whatever
 * map the view holds.
 */
package com.calsatro.d20.pc.map;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.console.Console_MapMarker_Abstract;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.map.GenericMapConsoleView;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.GenericMapViewState;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.map.instrument.MapInstrument_Default_PC;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public class PCMapConsoleView extends GenericMapConsoleView {

    private final PC _pc;
    private PCMapView _pcMapView;

    /**
     * Raw map from map name to its GenericMapViewState; this class only adds entries and never
     * removes them.
     */
    private final Map _mapStates;


    public PCMapConsoleView(PC pc) {
        super(pc);
        _pc = pc;
        _mapStates = new HashMap();
    }

    @Override
    protected MapInstrument_Default buildDefaultMapInstrument() {
        // Passes the current value of _pcMapView, so the instrument gets null unless
        // buildContent_MapView has already run.
        return new MapInstrument_Default_PC(_pc, _pcMapView);
    }

    @Override
    protected GenericMapView buildContent_MapView(AbstractApp app) {
        _pcMapView = new PCMapView((PC) app, this);
        return _pcMapView;
    }

    @Override
    protected void recognizeMapState(GenericMapViewState mms) {
        //Nothing to do here?
    }

    @Override
    protected void recognizeMap(GenericMapModel map) {
        //Nothing to do here?
    }

    /**
     * Returns the cached state for this map's name. Only the first request for a name makes a new
     * state, with the grid hidden and the focus clamped to the map, so later calls ignore the
     * focus argument; two maps with the same name share one state.
     */
    private GenericMapViewState accessStateForMap(Point focus, GenericMapModel map) {
        String mapName = map.getName();

        if (_mapStates.containsKey(mapName)) {
            return (GenericMapViewState) _mapStates.get(mapName);
        }

        GenericMapViewState state = new GenericMapViewState();
        state.setGridVisible(false);

        Dimension mapSize = map.getSize();
        applyFocusToState(focus, state, mapSize);

        _mapStates.put(mapName, state);
        return state;
    }

    /**
     * Hands the map model every creature whose map UIN equals this map's UIN, inserting each at
     * index 0 so the result runs in reverse of getAllCreatures order; creatures with no map UIN
     * are left out.
     */
    public void populateMap(PublicMapModel mapModel) {
        PC pc = ((PC) accessApp());
        PublicGameModel gameModel = pc.accessGameNative();

        ArrayList<AbstractCreatureInPlay> creaturesOnMap = new ArrayList<AbstractCreatureInPlay>();
        ArrayList allCreatures = gameModel.getAllCreatures();
        Long mapUIN = mapModel.getUIN();
        for (Iterator i = allCreatures.iterator(); i.hasNext(); ) {
            Object o = i.next();
            if (o instanceof PublicCreatureInPlay) {
                PublicCreatureInPlay mob = (PublicCreatureInPlay) o;
                Long mobMapUIN = mob.getMapUIN();
                if (mobMapUIN != null && mobMapUIN.equals(mapUIN)) {
                    creaturesOnMap.add(0, mob);
                    
                    //Attach any lights to this mob 
                    for(Light Light: mapModel.getLights()) {
						// Tethers each of the map's lights whose tethered UIN equals this
						// creature's UIN, skipping lights already in its tethers so repeated calls
						// add no duplicates.
						if ( Long.valueOf(mob.getUIN()).equals(Light.getTetheredUIN()) && !(mob.getTethers().contains(Light))) {
							mob.getTethers().add(Light);
						}
					}
                    
			   } 
            } else {
                // Entries of any other type are logged and skipped instead of ending the pass.
                LoggingManager.severe(PCMapConsoleView.class, "Unexpected class in populateAndShowMap(): " + o.getClass().getName());
            }
        }

        mapModel.setCreatures(creaturesOnMap);
    }
    
    /**
     * Switches the console to mapModel; unlike populateAndShowMap it does not gather creatures.
     * When a map was already shown it first carries state over from that prior map, then takes the
     * cached or new view state for the new map's name and assigns both.
     */
    public void showMap(PublicMapModel mapModel) {

        PC pc = ((PC) accessApp());
        PublicGameModel gameModel = pc.accessGameNative();

        ArrayList<AbstractCreatureInPlay> creaturesOnMap = new ArrayList<AbstractCreatureInPlay>();
        
        PublicMapModel priorMap = (PublicMapModel) accessGenericMapModel();

        if (null != priorMap) {
        	 
            //Try to detect when bundle has been refreshed. If so, toggle image cache.
            try {
                // Each of the three URL pairs that is set on both maps and differs makes its own
                // toggleBrowserLayers call; a pair with either side null is skipped.
                if (priorMap.peekURL() != null && mapModel.peekURL() != null && !priorMap.peekURL().equals(mapModel.peekURL())) {
                    ((PC) accessApp()).accessTabletop().toggleBrowserLayers();
                }

                if (priorMap.peekOverlayURL() != null && mapModel.peekOverlayURL() != null && !priorMap.peekOverlayURL().equals(mapModel.peekOverlayURL())) {
                    ((PC) accessApp()).accessTabletop().toggleBrowserLayers();
                }

                if (priorMap.peekWeatherURL() != null && mapModel.peekWeatherURL() != null && !priorMap.peekWeatherURL().equals(mapModel.peekWeatherURL())) {
                    ((PC) accessApp()).accessTabletop().toggleBrowserLayers();
                }
            } catch (Exception e) {
                //Wrapper is just in case we have a NPE, etc when peekURL is null
                //This shouldn't happen, but if it does it's because we're in a really weird state
                lg.debug(e);
            }

            
            
            // The prior map's front creature stays in front: it is moved to the end of the new
            // map's natural order and recorded on the new model, which also takes over the prior
            // map's auto-scaling image bundle.
            Long creatureToFront = priorMap.getCreatureToFront();
            PCMapConsoleView.applyCreatureToFront(mapModel.getNaturalCreatureOrder(), creatureToFront);
            mapModel.setCreatureToFront(creatureToFront);
            mapModel.accessBundle_AutoScalingImage().reclaim(priorMap.accessBundle_AutoScalingImage());

            // Refill the existing marker list with the new map's markers rather
            // than replacing the list itself.
            if (mapModel.accessMarkers() != null &&
            		  !mapModel.accessMarkers().isEmpty()) {
            	// When the new map has null or no markers the prior list is left as it was, old
            	// markers included.
            	priorMap.accessMarkers().clear();
            	priorMap.accessMarkers().addAll(mapModel.accessMarkers()); 
			}
        }

        mapModel.setCreatures(creaturesOnMap);

        Point focus = gameModel.getFocus();

        // The focus from the game model is clamped and stored only when this map name has no
        // cached state yet.
        GenericMapViewState state = accessStateForMap(focus, mapModel);

        assignMapPlusState(mapModel, state);

        //finally repaint the marker console to pick up any new map-marker additions 
        Console_MapMarker_Abstract.updateIfActiveConsole(accessApp());

       
    }

    /**
     * Does the same work as showMap but first gathers the creatures on mapModel as populateMap
     * does, without tethering lights, and does not copy markers into the prior map's list.
     */
    public void populateAndShowMap(PublicMapModel mapModel) {

        PC pc = ((PC) accessApp());
        PublicGameModel gameModel = pc.accessGameNative();

        ArrayList allCreatures = gameModel.getAllCreatures();

        ArrayList<AbstractCreatureInPlay> creaturesOnMap = new ArrayList<AbstractCreatureInPlay>();
        Long mapUIN = mapModel.getUIN();
        for (int i = 0; i < allCreatures.size(); i++) {
            if (allCreatures.get(i) instanceof PublicCreatureInPlay) {
                PublicCreatureInPlay mob = (PublicCreatureInPlay) allCreatures.get(i);
                Long mobMapUIN = mob.getMapUIN();
                if (mobMapUIN != null && mobMapUIN.equals(mapUIN)) {
                    creaturesOnMap.add(0, mob);
                }
            }
        }


        PublicMapModel priorMap = (PublicMapModel) accessGenericMapModel();

        if (null != priorMap) {
            //Try to detect when bundle has been refreshed. If so, toggle image cache.
            try {
                if (priorMap.peekURL() != null && mapModel.peekURL() != null && !priorMap.peekURL().equals(mapModel.peekURL())) {
                    ((PC) accessApp()).accessTabletop().toggleBrowserLayers();
                }

                if (priorMap.peekOverlayURL() != null && mapModel.peekOverlayURL() != null && !priorMap.peekOverlayURL().equals(mapModel.peekOverlayURL())) {
                    ((PC) accessApp()).accessTabletop().toggleBrowserLayers();
                }

                if (priorMap.peekWeatherURL() != null && mapModel.peekWeatherURL() != null && !priorMap.peekWeatherURL().equals(mapModel.peekWeatherURL())) {
                    ((PC) accessApp()).accessTabletop().toggleBrowserLayers();
                }
            } catch (Exception e) {
                //Wrapper is just in case we have a NPE, etc when peekURL is null
                //This shouldn't happen, but if it does it's because we're in a really weird state
                lg.debug(e);
            }

            Long creatureToFront = priorMap.getCreatureToFront();
            PCMapConsoleView.applyCreatureToFront(mapModel.getNaturalCreatureOrder(), creatureToFront);
            mapModel.setCreatureToFront(creatureToFront);
            mapModel.accessBundle_AutoScalingImage().reclaim(priorMap.accessBundle_AutoScalingImage());
        }

        mapModel.setCreatures(creaturesOnMap);

        Point focus = gameModel.getFocus();

        GenericMapViewState state = accessStateForMap(focus, mapModel);

        assignMapPlusState(mapModel, state);

        //finally repaint the marker console to pick up any new map-marker additions 
        Console_MapMarker_Abstract.updateIfActiveConsole(accessApp());

    }

    /**
     * Moves creatureToFront to the end of the list in place; because the argument is a Long,
     * List.remove(Object) is chosen, dropping the first equal UIN rather than an index. Example:
     * [5, 7, 9] with 7 becomes [5, 9, 7]; with an absent 4 the list is unchanged, and a null list
     * or UIN is ignored.
     */
    public static void applyCreatureToFront(List<Long> naturalCreatureOrder, Long creatureToFront) {
        if (null != naturalCreatureOrder && null != creatureToFront) {
            if (naturalCreatureOrder.remove(creatureToFront)) {
                naturalCreatureOrder.add(creatureToFront);
            }
        }
    }

    /**
     * Centres the focus cell in the visible area without scrolling past the map edges, writing the
     * clamped values back into the given Point before storing it; a null focus leaves the state
     * untouched. Example: a 400x300 pixel view at 20 pixels per cell gives 20x15 cells, halves 10
     * and 7; on a 50x10 map maxX is 49, so focus.x 3 is raised to 10, while 15 exceeds maxY 9 and
     * focus.y becomes 9/2 = 4.
     */
    private GenericMapViewState applyFocusToState(Point focus, GenericMapViewState state, Dimension sizeMap) {
        if (focus != null) {
            Dimension sizeAvail = _pcMapView.getSize();
            int pixelsPerCell = state.getPixelsPerCell();

            int availX = sizeAvail.width / pixelsPerCell;
            int availY = sizeAvail.height / pixelsPerCell;

            int midX = availX / 2;
            int midY = availY / 2;

            int maxX = sizeMap.width - 1;
            int maxY = sizeMap.height - 1;

            // If the view holds more cells than the map's last index the map is centred whatever x
            // was asked for; otherwise x is kept at least half a view from each edge.
            if (availX > maxX) {
                focus.x = maxX / 2;
            } else if (focus.x < midX) {
                focus.x = midX;
            } else if (maxX - focus.x < midX) {
                focus.x = maxX - midX;
            }

            if (availY > maxY) {
                focus.y = maxY / 2;
            } else if (focus.y < midY) {
                focus.y = midY;
            } else if (maxY - focus.y < midY) {
                focus.y = maxY - midY;
            }

            state.setFocus(focus);
        }

        return state;
    }

    /**
     * Applies a new natural creature order to the map in the view, keeping its front creature
     * last, then rebuilds the buffer, visible cells and instrument drop bar, ends the game blocker
     * and repaints. A null order skips only the reordering; with no map nothing happens, blocker
     * included.
     */
    public void updateMap(List<Long> naturalCreatureOrder) {
        PublicMapModel mapModel = _pcMapView.accessMap();
        if (mapModel == null) {
            LoggingManager.debug(PCMapConsoleView.class, "No map to update");
            return;
        }

        if (null != naturalCreatureOrder) {
            Long creatureToFront = mapModel.getCreatureToFront();

            if (null != creatureToFront) {
                PCMapConsoleView.applyCreatureToFront(naturalCreatureOrder, creatureToFront);
            }

            mapModel.setNaturalCreatureOrder(naturalCreatureOrder, creatureToFront);
        }

        _pcMapView.makeBufferDirty();
        _pcMapView.rebuildCellsVisible();
        _pcMapView.refreshInstrumentDropBar();

        _pc.accessGameBlockerView().stopBlocking();
        repaint();
    }

    /**
     * Finds the first creature on the current map that matches creatureToDemand, brings it to the
     * front and recentres the map on it; returns false when no map is shown or nothing matches.
     */
    public boolean recognizeDemand(PublicCreatureInPlay creatureToDemand) {
        PublicMapModel map = (PublicMapModel) accessGenericMapView().accessMap();
        if (map != null) {
            for (Iterator i = map.getCreatures().iterator(); i.hasNext(); ) {
                PublicCreatureInPlay creature = (PublicCreatureInPlay) i.next();
                if (creatureToDemand.matches(creature)) {
                    map.creatureToFront(creature);
                    refocusMap(creature.resolveCenter());
                    LoggingManager.debug(PCMapView.class, "Creature demanded: " + creature);
                    return true;
                }
            }
        }

        return false;
    }

    private static final Logger lg = LoggingManager.getLogger(PCMapConsoleView.class);

}
