/*
 * Base for map animations that can be serialized. The map view is looked up from the app on
 * initialize, and subclasses reach it through accessMapView. initialize must run before any
 * painting, because the view reference is transient and starts out null.
 */
package com.calsatro.d20.common.map.animation;

import com.calsatro.animation.MGAnimation;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.map.GenericMapView;

import java.io.Serializable;

public abstract class MapAnimation_Abstract implements MGAnimation, Serializable {

    private static final long serialVersionUID = -894690839966067407L;

    /**
     * Transient, so after deserialization it stays null until initialize runs again.
     */
    private transient GenericMapView _mapView;

    /**
     * Final, so the view is always set before the subclass hook runs. Subclasses add their own
     * setup by overriding initializeAdditional rather than this method.
     */
    public final void initialize(AbstractApp app) {
        _mapView = app.accessMapConsoleView().accessGenericMapView();
        initializeAdditional(app);
    }

    /**
     * Provide any specific transient initialization within this method.
     */
    protected void initializeAdditional(AbstractApp app) {
    }

    protected final GenericMapView accessMapView() {
        return _mapView;
    }

    @Override
    public void recognizeDecay(int millisToDecay) {
        // Override if necessary
    }
}
