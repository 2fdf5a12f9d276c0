package com.calsatro.d20.dm.map;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.map.GenericMapConsoleView;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.GenericMapViewState;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.instrument.MapInstrument_Default_DM;

public class DMMapConsoleView extends GenericMapConsoleView {

    private DMMapView _dmMapView;

    public DMMapConsoleView(DM dm) {
        super(dm);
    }

    @Override
    protected MapInstrument_Default buildDefaultMapInstrument() {
        // Passes _dmMapView, which is set only once buildContent_MapView has run; before that it
        // is null.
        return new MapInstrument_Default_DM((DM) accessApp(), _dmMapView);
    }

    @Override
    protected GenericMapView buildContent_MapView(AbstractApp app) {
        // Kept so the DM default instrument can be built against this view.
        _dmMapView = new DMMapView((DM) app, this);
        return _dmMapView;
    }

    @Override
    protected void recognizeMapState(GenericMapViewState state) {
    }

    @Override
    protected void recognizeMap(GenericMapModel map) {
        // The Map Template console lists the map now shown, once the menu exists; a map shown
        // before that is listed when the console is first activated.
        Console_MapTemplate.updateIfActiveConsole(accessApp());
    }
}
