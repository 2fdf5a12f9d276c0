/*
 * Provides the DM console for the item library: a filterable table of item templates, buttons to
 * create items, open image tools and delete items, and a map instrument that works with whatever
 * rows are selected in the table. The table is filled by a background task. That task reloads
 * feature triggers from storage, keeps those of kind "Item" and hands them to the table while a
 * blocker covers the panel. Activating the console assigns the instrument to the map console view
 * and reloads the table. Deactivating it dismisses the instrument.
 */
package com.calsatro.d20.dm.item;

import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.Console_ItemsLibrary;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.jfx.thread.JFXThread;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.item.ItemInventoryTable;
import com.calsatro.d20.common.item.ItemTableWithFilterArea;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.ImageToolsAction;
import com.calsatro.d20.dm.creature.DMContent_Items;
import com.calsatro.d20.dm.map.instrument.MapInstrument_Items;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.common.exception.XMLException;
import com.sengent.jadvanced.event.KeyPressedAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

public class Console_ItemLibrary extends Console_Abstract {
   private final DM _dm;
   /**
    * Wraps the content panel and is the parent for this console's dialogs and the reload blocker;
    * it stays null until buildContent_Initial runs, which refresh relies on.
    */
   private BlockerView _blockable;
   private ItemInventoryTable _table;
   private ItemTableWithFilterArea _tableWithFilter;
   private final MapInstrument_Items _instrument;
   private JButton _buttonDelete;

   public Console_ItemLibrary(DM dm) {
      this._dm = dm;
      // The instrument places on the map the items selected in this console's table.
      this._instrument = new MapInstrument_Items(dm, new Console_ItemsLibrary(dm) {
         @Override
         public List<ItemTemplate> getSelected() {
            return Arrays.asList(Console_ItemLibrary.this._table.accessSelected(Console_ItemLibrary.this._table.getSelectedModelRows()));
         }
      });
   }

   public String getName() {
      return "Item Library";
   }

   /**
    * The blocker must be created before the table is built, because buildContent_Table passes
    * _blockable to the item browser; swapping these steps would hand it null.
    */
   protected JComponent buildContent_Initial() {
      JPanel area = PanelFactory.newClearPanel(new BorderLayout(0, 0));
      this._blockable = D20LF.Spcl.blocker(area);
      area.add(this.buildContent_Table(), "Center");
      area.add(this.buildContent_Console(), "South");
      PanelFactory.fixWidth(area, 350);
      // Starts the first load; the task starts its own thread in its constructor, so no reference
      // to it is kept.
      new UpdateTableTask();
      return this._blockable;
   }

   protected JComponent buildContent_Console() {
      JPanel areaLeft = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
      areaLeft.add(LAF.Button.common(new NewItemAction()));
      areaLeft.add(Box.createHorizontalStrut(2));
      areaLeft.add(LAF.Button.common(new ImageToolsAction(this._dm, "ITEM")));
      areaLeft.add(Box.createHorizontalStrut(8));
      // The Delete button is kept in a field so the table's Delete key handler can click it.
      this._buttonDelete = LAF.Button.common(new DeleteItemAction());
      areaLeft.add(this._buttonDelete);
      return D20LF.Pnl.adjustable(areaLeft);
   }

   protected JComponent buildContent_Table() {
      this._table = new ItemInventoryTable(this._dm, DMContent_Items.callItemBrowser(this._dm, this._blockable), true);
      this._table.addKeyListener(new Typer());
      this._tableWithFilter = new ItemTableWithFilterArea(this._table);
      // Installs an anonymous TransferHandler with no property and no overrides on the filter
      // area.
      this._tableWithFilter.setTransferHandler(new TransferHandler() {
      });
      return this._tableWithFilter;
   }

   private class NewItemAction extends AbstractAction {
      private NewItemAction() {
         super("Create");
      }

      public void actionPerformed(ActionEvent e) {
         // The template is created and added inside JFXThread.runSafe; one that could not be
         // stored comes back null and is not added. Clearing the filter keeps the new row from
         // being hidden.
         JFXThread.runSafe(() -> {
            ItemTemplate trigger = (ItemTemplate) Console_ItemLibrary.this._dm.accessFeatureTriggerLibrary().createInStorage("Item");
            if (trigger != null)
               Console_ItemLibrary.this._table.newItem(trigger);
         });
         Console_ItemLibrary.this._tableWithFilter.getFilter().clearFilter();
      }
   }

   /**
    * Routes the Delete key in the table to the Delete button, so the key gets the same selection
    * check and confirmation dialog as a click.
    */
   private class Typer extends KeyPressedAdapter {
      private Typer() {
      }

      public void pressedDelete() {
         Console_ItemLibrary.this._buttonDelete.doClick();
      }
   }

   private class DeleteItemAction extends AbstractAction {
      private DeleteItemAction() {
         super("Delete");
      }

      /**
       * Uses model rows rather than view rows, so the right templates are removed while the table
       * is filtered or sorted. With nothing selected only an error is shown. The rows are removed
       * from the table before the storage delete runs.
       */
      public void actionPerformed(ActionEvent actionEvent) {
         int[] selected = Console_ItemLibrary.this._table.getSelectedModelRows();
         if (selected.length < 1) {
            D20LF.Dlg.showError(Console_ItemLibrary.this._blockable, "Select one or more Items first.");
         } else if (D20LF.Dlg.showConfirmation(Console_ItemLibrary.this._blockable, "Delete selected Item(s)?")) {
            // The raw cast lets the returned list of templates be passed as feature triggers; the
            // list object itself is not copied.
            List<FeatureTrigger> removed = (List<FeatureTrigger>) (List) Console_ItemLibrary.this._table.removeSelected(selected);

            try {
               Console_ItemLibrary.this._dm.accessFeatureTriggerLibrary().deleteFromStorage(removed);
            } catch (IOException | XMLException e) {
            }

         }
      }
   }

   /**
    * Each instance starts its own thread on construction and shows "Please wait..." over
    * _blockable while work runs.
    */
   private class UpdateTableTask extends BlockerControl {
      private UpdateTableTask() {
         super("UpdateTableTask", "Please wait...", Console_ItemLibrary.this._blockable, false);
         System.out.print("table update in progress...");
         this.startThread();
      }

      /**
       * Triggers are reloaded first and behaviors refreshed after, so the behavior library follows
       * the storage just read. Every trigger of kind "Item" is cast to ItemTemplate before the
       * whole list replaces the table's items.
       */
      protected void work() {
         Console_ItemLibrary.this._dm.accessFeatureTriggerLibrary().reloadFromStorage();
         Console_ItemLibrary.this._dm.accessFeatureBehaviorLibrary().refreshAfterStorageChanged();
         ArrayList<ItemTemplate> items = new ArrayList<>();
         Console_ItemLibrary.this._dm.accessFeatureTriggerLibrary().getFeatureTriggers("Item").forEach(i -> items.add((ItemTemplate)i));
         Console_ItemLibrary.this._table.refreshItems(items);
      }
   }

   /**
    * Besides assigning the instrument, activating reloads the table, so it reflects storage at the
    * moment the console is shown.
    */
   public void activate() {
      this._dm.accessMapConsoleView().assignInstrument(this._instrument);
      this.refresh();
   }

   public void deactivate() {
      this._dm.accessMapConsoleView().dismissCurrentInstrument(this._instrument);
   }

   /**
    * Before the content is built _blockable is null and nothing happens; the first load then comes
    * from buildContent_Initial.
    */
   public void refresh() {
      if (this._blockable != null) {
         new UpdateTableTask();
      }

   }

   public void reap() {
   }

   public Icon defineStartMenuIcon() {
      return LAF.StartMenu.LIBRARY_ICON;
   }
}
