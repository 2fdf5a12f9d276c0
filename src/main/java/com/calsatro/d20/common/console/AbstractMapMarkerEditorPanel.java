/*
 * Base for editor windows that work on one MapMarker: subclasses build a pane for a marker, load
 * its values into that pane and save them back. After a change they call notifyListeners so that
 * table listeners can update. The parent window and the listener list are plain references that
 * callers set.
 */
package com.calsatro.d20.common.console;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AbstractLibEditorWindow;
import com.calsatro.d20.common.map.MapMarker;

import java.util.List;

import javafx.scene.layout.Pane;

public abstract class AbstractMapMarkerEditorPanel extends AbstractLibEditorWindow {


    protected AbstractLibEditorWindow parent;

    public AbstractLibEditorWindow getParent() {
        return parent;
    }

    public void setParent(AbstractLibEditorWindow parent) {
        this.parent = parent;
    }


    private List<TableUpdateRequiredListener> listeners;

    @Override
    public List<TableUpdateRequiredListener> getListeners() {
        return listeners;
    }

    @Override
    public void setListeners(List<TableUpdateRequiredListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * Each listener gets the same marker, in list order. If no listener list has been set, nothing
     * happens.
     */
    public void notifyListeners(MapMarker entity){
        if (listeners != null) {
            for (TableUpdateRequiredListener listener : listeners) {
                listener.update(entity);
            }
        }
    }

    public abstract void saveData(final MapMarker entity);

    public abstract void loadData(final MapMarker entity);


    public abstract Pane buildPane(final MapMarker entity);
}
