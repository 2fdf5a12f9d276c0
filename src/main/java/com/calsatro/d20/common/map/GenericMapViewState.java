/*
 * Holds how the map is viewed: a zoom index into ZOOMS, a focus point, grid visibility plus a
 * saved earlier grid state, and the step used when panning. Pixels per cell are worked out from
 * the zoom entry and the map view's grid scale.
 */
package com.calsatro.d20.common.map;

import com.calsatro.d20.common.Rules;

import java.awt.Point;
import java.io.Serializable;

public final class GenericMapViewState implements Serializable {
    private static final long serialVersionUID = 1140490728299289999L;

    private static final int DEFAULT_PIX_PER_CELL = 32;

    /**
     * Fifty base sizes in ascending order; the starting index, 25, selects 128.
     */
    public static final int[] ZOOMS = {1, 2, 4, 6, 8, 10, 12, 14, 16, 20, 24, 32, 40, 44, 48, 52, 56, 64, 72, 80, 88,
            96, 104, 112, 120, 128, 136, 144, 152, 160, 168, 176, 184, 192, 200, 208, 216, 222, 230, 238, 246, 256,
            320, 384, 448, 512, 576, 640, 704, 768};

    private int _zoomLevel = ZOOMS.length / 2;

    private Point _focus = null;

    private boolean _isGridVisible = true;

    private boolean _previousGridState;

    private int _deltaMapJump = 1;

    /**
     * The zoom entry is divided by the grid scale and raised to at least 1; at the start, with a
     * grid scale of 4, this gives 128/4 = 32.
     */
    public int getPixelsPerCell() {
        return Math.max(ZOOMS[this._zoomLevel] / Rules.getInstance().getAbstractApp().accessMapView().getGridScale(),
                1);
    }

    public int getZoom() {
        return _zoomLevel;
    }

    /**
     * Clamps the index to 1..49, so setZoom never selects index 0.
     */
    public void setZoom(int zoom) {
        if (zoom > GenericMapViewState.ZOOMS.length - 1) {
            zoom = GenericMapViewState.ZOOMS.length - 1;
        }

        _zoomLevel = Math.max(zoom, 1);
    }

    public boolean isZoomedOut() {
        return _zoomLevel == 0;
    }

    public boolean isZoomedIn() {
        return _zoomLevel == ZOOMS.length - 1;
    }

    /**
     * With no focus set, a fresh (-1,-1) is returned; otherwise the stored point itself.
     */
    public Point getFocus() {
        if (_focus == null) {
            return new Point(-1, -1);
        }
        return _focus;
    }

    public void setFocus(Point focus) {
        _focus = focus;
    }

    public boolean isGridVisible() {
        return _isGridVisible;
    }

    public void setGridVisible(boolean visible) {
        _isGridVisible = visible;
    }

    public boolean previousGridState() {
        return _previousGridState;
    }

    public void setPreviousGridState(boolean visible) {
        _previousGridState = visible;
    }

    public int getMapJumpDelta() {
        return _deltaMapJump;
    }

    public void setMapJumpDelta(int delta) {
        _deltaMapJump = delta;
    }

    /**
     * Needs a focus to be set. Steps are scaled by the jump delta, so with delta 3 translate(1,-1)
     * moves the focus by (3,-3).
     */
    public void translate(final int dx, final int dy) {
        _focus.translate(dx * this._deltaMapJump, dy * this._deltaMapJump);
    }

    public String toString() {
        return "Focus=" + _focus;
    }

}
