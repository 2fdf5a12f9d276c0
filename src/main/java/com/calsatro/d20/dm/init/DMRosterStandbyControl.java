/*
 * Handles creatures moved into standby on the DM side. Each given creature ID is resolved through
 * the DM. Each resolved creature that is still active is deactivated in the game model, sent out
 * over the DM's channels, and the map buffer is marked for redraw.
 */
package com.calsatro.d20.dm.init;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.init.RosterGump;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;

import java.util.ArrayList;

public class DMRosterStandbyControl extends RosterGump.StandbyControl {
   private final DM _dm;

   public DMRosterStandbyControl(final DM dm) {
      this._dm = dm;
   }

   /**
    * Creatures that are already passive are skipped, so importing the same IDs twice sends nothing
    * the second time. An ID with no creature is logged and the loop goes on to the next one.
    */
   public void importMinis(final ArrayList<Long> UINs) {
      final GameModel game = this._dm.accessGameNative();

      for (final Long UIN : UINs) {
         final CreatureInPlay mini = this._dm.accessCreatureNative(UIN);
         if (null != mini) {
            if (!game.isCreaturePassive(mini)) {
               game.deactivateCreature(mini);
               this._dm.accessChannels().sendCreature(mini);
               this._dm.accessMapView().makeBufferDirty();
            }
         } else {
            LoggingManager.severe(DMRosterInitControl.class, "Unexpected null mini for UIN: " + UIN);
         }
      }

   }

   public boolean supportXfer() {
      return true;
   }
}
