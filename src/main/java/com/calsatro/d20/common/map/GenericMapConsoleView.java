/*
 * Builds, on first need, a layered pane holding the subclass's map view, its HUD, a "No Map is
 * open" label and, for any non-default instrument, a drop bar, then tracks which instrument is
 * current. ensureContent runs from addNotify and from the accessors, so the subclass hooks
 * buildContent_MapView and buildDefaultMapInstrument run only after construction has finished.
 * assignInstrument, dismissCurrentInstrument and cancelInstrument swap the current instrument and
 * rebuild the drop bar. assignMapPlusState hands a map to the view and then to the subclass's
 * recognize hooks.
 */
package com.calsatro.d20.common.map;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;

/**
 * Holds the map view with the instrument's drop bar floating over its top edge. It keeps the
 * current instrument: the default one unless a console or tool assigns another, and the default
 * again once that is dismissed. The view and the default instrument are built on first use, after
 * the subclass has finished constructing.
 */
public abstract class GenericMapConsoleView extends JComponent {

    private static final long serialVersionUID = -6218005263473287019L;

    private final AbstractApp _app;
    /**
     * Null until ensureContent runs; once it is set, every other content field has been built too.
     */
    private GenericMapView _mapView;
    /**
     * The instrument returned to on dismiss or cancel; establishDropBar never gives it a drop bar.
     */
    private MapInstrument_Default _instrumentDefault;
    private MapInstrument_Default _instrument;
    private MapInstrumentDropBar_Abstract _dropBar;
    private JLayeredPane _layers;
    private MapViewLabelBlankness _labelBlank;

    protected GenericMapConsoleView(AbstractApp app) {
        _app = app;
        setLayout(new BorderLayout());
    }

    protected abstract MapInstrument_Default buildDefaultMapInstrument();

    protected abstract GenericMapView buildContent_MapView(AbstractApp app);

    protected abstract void recognizeMapState(GenericMapViewState state);

    protected abstract void recognizeMap(GenericMapModel map);

    public AbstractApp accessApp() {
        return _app;
    }

    /**
     * Runs once: the null check on _mapView makes repeat calls return at once, and the default
     * instrument is built last so establishDropBar finds the layers ready.
     */
    private void ensureContent() {
        if (null != _mapView)
            return;
        _mapView = buildContent_MapView(_app);

        _layers = new JLayeredPane();
        _layers.setLayout(new OverlayLayout());
        _layers.add(_mapView, JLayeredPane.DEFAULT_LAYER);
        MapViewHUD hud = _mapView.accessHUD();
        // The HUD may be null and is only added when present, on the palette layer above the map.
        if (null != hud)
            _layers.add(hud, JLayeredPane.PALETTE_LAYER);
        add(_layers, BorderLayout.CENTER);

        _labelBlank = new MapViewLabelBlankness("No Map is open");
        _labelBlank.setHorizontalAlignment(SwingConstants.CENTER);
        _labelBlank.setVisible(!_mapView.hasMap());
        _layers.add(_labelBlank, JLayeredPane.PALETTE_LAYER);

        // _instrument starts equal to _instrumentDefault, so establishDropBar removes nothing and
        // builds no drop bar here.
        _instrumentDefault = buildDefaultMapInstrument();
        _instrument = _instrumentDefault;
        establishDropBar();
    }

    /**
     * The content is in place by the time the console is first shown.
     */
    @Override
    public void addNotify() {
        ensureContent();
        super.addNotify();
    }

    public GenericMapView accessGenericMapView() {
        ensureContent();
        return _mapView;
    }

    public GenericMapModel accessGenericMapModel() {
        return accessGenericMapView().accessMap();
    }

    /**
     * Shows the map in the given state, then lets the subclass react.
     */
    @SuppressWarnings("unchecked")
    public void assignMapPlusState(GenericMapModel map, GenericMapViewState state) {
        // accessGenericMapView ensures the content first, so _labelBlank is not null on the next
        // line.
        accessGenericMapView().assignMap(map, state);
        _labelBlank.setVisible(null == map);
        recognizeMap(map);
        recognizeMapState(state);
    }

    /**
     * Centres the map on the cell at the current zoom.
     */
    public void refocusMap(Point focus) {
        // -1 is the "keep zoom" value that the two-argument form tests with zoom >= 0.
        refocusMap(focus, -1);
    }

    /**
     * Centres the map on the cell; a zoom below 0 keeps the current zoom.
     */
    public void refocusMap(Point focus, int zoom) {
        // The content is ensured even when focus is null and the method returns early.
        GenericMapView view = accessGenericMapView();
        if (null == focus)
            return;
        // The point is copied, so later changes to the caller's Point don't move the focus.
        view.accessState().setFocus(new Point(focus));
        if (zoom >= 0)
            view.accessState().setZoom(zoom);
        // The origin moves, so the floor buffer is marked stale; refresh then rebuilds the visible
        // cells and repaints.
        view.makeBufferDirty();
        view.refresh();
    }

    // ================================================
    // instruments

    public MapInstrument_Default accessCurrentInstrument() {
        ensureContent();
        return _instrument;
    }

    /**
     * Makes the instrument current. The one it replaces is deactivated, not cancelled.
     */
    public void assignInstrument(MapInstrument_Default instrument) {
        ensureContent();
        // Null and the already-current instrument are ignored, so reassigning the current one does
        // not deactivate and reactivate it.
        if (null == instrument || instrument == _instrument)
            return;
        // The field is swapped before deactivate runs, so during deactivate the console already
        // reports the new instrument as current.
        MapInstrument_Default previous = _instrument;
        _instrument = instrument;
        if (null != previous)
            previous.deactivate();
        instrument.activate();
        establishDropBar();
        LoggingManager.debug(GenericMapConsoleView.class, "Instrument assigned: " + instrument.getName());
        _mapView.refresh();
    }

    /**
     * Goes back to the default instrument if the given one is current; otherwise nothing changes.
     */
    public void dismissCurrentInstrument(MapInstrument_Default instrument) {
        ensureContent();
        // A dismissal from an instrument that has already been replaced is ignored, and dismissing
        // the default does nothing.
        if (instrument != _instrument || instrument == _instrumentDefault)
            return;
        assignInstrument(_instrumentDefault);
    }

    /**
     * Asks the current instrument to cancel; one that agrees is replaced by the default.
     */
    public void cancelInstrument() {
        ensureContent();
        // When cancel() returns false the instrument stays current, and the refresh repaints
        // whatever state it left behind.
        if (_instrument.cancel())
            assignInstrument(_instrumentDefault);
        else
            _mapView.refresh();
    }

    public void refreshDropBar() {
        // Without a drop bar (the default instrument, or content not yet built) there is nothing
        // to update.
        if (null != _instrument && null != _dropBar)
            _instrument.updateDropBar();
    }

    private void establishDropBar() {
        if (null != _dropBar)
            _layers.remove(_dropBar);
        // Only a non-default instrument gets a drop bar; the old bar is removed first, so at most
        // one sits in the modal layer.
        _dropBar = (_instrument == _instrumentDefault) ? null : _instrument.buildDropBar();
        if (null != _dropBar) {
            _layers.add(_dropBar, JLayeredPane.MODAL_LAYER);
            _instrument.updateDropBar();
        }
        // revalidate makes OverlayLayout place the new bar, and repaint clears the area where the
        // old one was.
        _layers.revalidate();
        _layers.repaint();
    }

    /**
     * Stretches the view and the HUD over the whole pane and hangs the drop bar from the top
     * middle at its preferred size.
     */
    private final class OverlayLayout implements LayoutManager {
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Before the map view exists this is a fixed 400 by 300.
            return (null == _mapView) ? new Dimension(400, 300) : _mapView.getPreferredSize();
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(50, 50);
        }

        @Override
        public void layoutContainer(Container parent) {
            int w = parent.getWidth();
            int h = parent.getHeight();
            for (Component c : parent.getComponents()) {
                if (c == _dropBar) {
                    Dimension pref = c.getPreferredSize();
                    // Bar width is at least 200 but never wider than the pane: a preferred width
                    // of 150 in a 600-wide pane gives 200 at x=200, and in a 150-wide pane gives
                    // 150 at x=0.
                    int bw = Math.min(w, Math.max(pref.width, 200));
                    c.setBounds((w - bw) / 2, 0, bw, Math.min(h, pref.height));
                } else
                    c.setBounds(0, 0, w, h);
            }
        }
    }
}
