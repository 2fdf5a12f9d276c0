/*
 * A filtered table wrapper that can hold a blocker region and forward block and unblock requests
 * to it. Subclasses assign _blocker, and until they do, both requests do nothing.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx;

import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.evrenix.jfx.thread.BlockerRegion;

import javafx.collections.ObservableList;

public abstract class BlockableFilteredTableWrap<T> extends FilteredTableWrap<T> {

    protected BlockerRegion _blocker;

    public BlockableFilteredTableWrap(ObservableList<T> source) {
        super(source);
    }

    public void addBlocking() {
        if (_blocker != null)
            _blocker.addBlocking();
    }

    public void removeBlocking() {
        if (_blocker != null)
            _blocker.removeBlocking();
    }

    public BlockerRegion getBlocker() {
        return _blocker;
    }
}
