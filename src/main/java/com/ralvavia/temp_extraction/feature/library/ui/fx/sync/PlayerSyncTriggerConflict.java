/*
 * Shows a list of triggers in an OK/Cancel dialog whose table has a tick-box column, and reports
 * which ones were ticked. The constructor builds the table wrapper on the calling thread, then
 * hands the content, title, owner and size setup to JFXThread.runSafeWait. getSelected forwards to
 * the wrapper's selection set.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.sync;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.window.FXOkCancelWindowTemplate;

import java.util.List;

import javafx.stage.Window;

public class PlayerSyncTriggerConflict extends FXOkCancelWindowTemplate {

    private SyncTriggerTableWrap panel;

    public PlayerSyncTriggerConflict(List<FeatureTrigger> creatureModelList, Window owner) {
        panel = new SyncTriggerTableWrap(creatureModelList);
        JFXThread.runSafeWait(() -> {
            setContent(panel.peekNode());

            setTitle("Choose creatures");
            setOwner(owner);
            setHeight(300);
            setWidth(200);
        });
    }

    public List<FeatureTrigger> getSelected() {
        return panel.getSelected();
    }


}
