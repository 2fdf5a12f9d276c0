/*
 * Lets the DM's roster add creatures to initiative by UIN. Each known creature that is not already
 * active is activated and sent over the DM's channels, and the map view buffer is marked dirty.
 * Transfer is reported as supported.
 */
package com.calsatro.d20.dm.init;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.init.RosterGump;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;

import java.util.ArrayList;

public class DMRosterInitControl extends RosterGump.InitControl {
   
   private final DM _dm;
   
   public DMRosterInitControl(DM dm) {
      this._dm = dm;
   }

   @Override
   public void importMinis(ArrayList<Long> UINs) {
      GameModel game = _dm.accessGameNative();
      
      for (Long UIN : UINs) {
         CreatureInPlay mini = this._dm.accessCreatureNative(UIN);
         // An unknown UIN is logged and skipped, and the rest of the list is still handled.
         if (null == mini) {
            LoggingManager.severe(DMRosterInitControl.class, "Unexpected null mini for UIN: " + UIN);
            continue;
         }
         
         // Creatures already active are skipped, so a UIN repeated in the list takes effect only
         // once.
         if (!game.isCreatureActive(mini)) {
            game.activateCreature(mini);

            _dm.accessChannels().sendCreature(mini);
            _dm.accessMapView().makeBufferDirty();
         }
      }
   }
   
   @Override
   public boolean supportXfer() {
      return true;
   }
}
