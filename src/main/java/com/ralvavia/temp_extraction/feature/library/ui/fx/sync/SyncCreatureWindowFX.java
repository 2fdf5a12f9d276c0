/*
 * An OK/Cancel dialog that shows a SyncSettingsPanel, which holds a creature tick-box table above
 * two option check boxes. The getters forward to the panel and report the ticked creatures and the
 * two options. Unlike the trigger dialog, this one sets up its content directly on the calling
 * thread.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.sync;

import com.evrenix.jfx.window.FXOkCancelWindowTemplate;
import com.calsatro.d20.common.creature.GenericCreatureModel;

import java.util.Set;

import javafx.stage.Window;

public class SyncCreatureWindowFX extends FXOkCancelWindowTemplate {

    private SyncSettingsPanel panel;

    public SyncCreatureWindowFX(Set<GenericCreatureModel> creatureModelList, Window owner) {
        panel = new SyncSettingsPanel(creatureModelList);
        // The panel builds its layout in its own constructor, so peekNode already returns the
        // finished node here.
        setContent(panel.peekNode());

        setTitle("Choose creatures");
        setOwner(owner);
        setHeight(300);
        setWidth(200);
    }

    public Set<GenericCreatureModel> getSelected() {
        return panel.getSelected();
    }

    public boolean isUpdateLib() {
        return panel.isUpdateLib();
    }

    public boolean isUpdateMap() {
        return panel.isUpdateMap();
    }
}
