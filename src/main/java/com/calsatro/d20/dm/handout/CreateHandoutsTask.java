/*
 * Runs as a blocking background task that stores a batch of handout templates and opens each one
 * on the DM's tabletop. It handles the templates in list order. For each, work() picks a name not
 * yet used in the template's module, gives it the shared table and dice, wraps it in a
 * StoredHandoutReference and adds that to the DM's stored handouts. It then refreshes the handout
 * library console and shows the handout's gump through SwingSafe.runWait. A UserVisibleException
 * ends the batch and is shown as an error dialog, and templates handled before it stay stored.
 */
package com.calsatro.d20.dm.handout;

import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.handout.HandoutGump;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.handout.Console_HandoutLibrary;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.HashMap;
import java.util.List;

public class CreateHandoutsTask extends BlockerControl {

   private final DM _dm;

   private final List<HandoutTemplate> _templates;

   private final HashMap<String, String> _table;

   private final String _dice;

   public CreateHandoutsTask(DM dm, List<HandoutTemplate> templates, HashMap<String, String> table, String dice) {
      super("CreateHandoutTask", "Creating...", dm.accessAppBlockerView(), false);
      this._dm = dm;
      this._templates = templates;
      this._table = table;
      this._dice = dice;
      // The worker is started here, after every field is assigned, so callers only need to
      // construct the task.
      startThread();
   }

   @Override
   protected void work() {
      try {
         D20LF.throwIfEventThread();

         for (HandoutTemplate template : _templates) {
            // The template is renamed in place before it is stored, and every template in the
            // batch gets the same table map and dice string objects.
            template.setName(findUniqueName(template));
            
            template.setTable(_table);
            template.setDice(_dice);
            
            final  StoredHandoutReference reference = new StoredHandoutReference(template);
            _dm.addStoredHandout(reference);

            Console_HandoutLibrary handoutLibrary = _dm.accessMenu().accessLibrary().accessConsole(Console_HandoutLibrary.class);
            handoutLibrary.updateTable();
            handoutLibrary.scrollToTopOfTable();
            
            SwingSafe.runWait(new SafeRunnable("Console_HandoutLibrary.addDMHandout") {
               public void safeRun() {
                  HandoutIdentifier handoutId = new HandoutIdentifier(reference);
                  TabletopAndGumpView tabletop = CreateHandoutsTask.this._dm.accessTabletop();
                  TabletopGump existingGump = tabletop.retrieveGump(new HandoutGump.Fido(handoutId));
                  // If a gump for this handout is already on the tabletop, it is demanded again
                  // rather than a second one being created.
                  if (null == existingGump) {
                     tabletop.demandGump(new HandoutGump(CreateHandoutsTask.this._dm, handoutId));
                  } else
                        tabletop.demandGump(existingGump);
               }
            });
         }
      } catch (UserVisibleException uve) {
         D20LF.Dlg.showError(_dm.accessAppBlockerView(), uve);
      }

   }

   /**
    * Only a handout with both the same name and the same module counts as a clash, so a name
    * already used in another module is accepted as is.
    */
   private String findUniqueName(HandoutTemplate template) throws UserVisibleException {
      String name = template.getName();
      String workingName = name;
      String module = template.getModule();

      List<StoredHandoutReference> handouts = _dm.accessStoredHandouts();
      // tries is bumped inside the test, so the first pass checks the bare name and each update
      // appends the count just used: the candidates run "name", "name (1)" … "name (99)", 100 in
      // all, and the next test (100 < 100) ends the loop.
      nextAttempt: for (int tries = 0; tries++ < 100; workingName = name + " (" + Integer.toString(tries) + ")") {
         // look for existing name
         for (StoredHandoutReference reference : handouts)
            if (reference.getName().equals(workingName) && reference.getModule().equals(module))
               continue nextAttempt;

         return workingName;
      }

      // Reached only when all 100 candidates clash; work() catches it, shows it and stops the
      // batch.
      throw new UserVisibleException("Gave up trying to find unique name");
   }
}
