/*
 * Plain stand-in for TUIOFX (a touch-table device toolkit that no registry serves): the members this program calls.
 * No TUIO device is attached here, so no touch or tangible events ever arrive.
 */
package org.tuiofx.internal.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tuiofx.Configuration;
import org.tuiofx.TangibleListener;

/** Holds the tangible listeners; with no TUIO device attached there is nothing to connect to or disconnect from. */
public class TuioInputService {

    private final List<TangibleListener> _listeners = new CopyOnWriteArrayList<>();

    public TuioInputService(CoordinatesMapping mapping, TouchHandler touchHandler, Configuration config) {
    }

    public void disconnectTUIO() {
    }

    public void addTangibleListener(TangibleListener listener) {
        _listeners.add(listener);
    }

    public void removeTangibleListener(TangibleListener listener) {
        _listeners.remove(listener);
    }

    public void removeAllTangibleListener() {
        _listeners.clear();
    }
}
