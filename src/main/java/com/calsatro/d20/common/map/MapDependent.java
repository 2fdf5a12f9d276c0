package com.calsatro.d20.common.map;

/**
 * Implemented by components that must react when the map view switches maps.
 */
public interface MapDependent {
    /**
     * Called by the MapView indicating the Model has changed
     * to a new map.
     */
    void recognizeMapChanged(GenericMapView map);
}
