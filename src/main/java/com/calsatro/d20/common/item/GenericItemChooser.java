/*
 * Dialog panel in which the user picks one or more item templates from a sorted, filterable table,
 * or creates a new blank one, then reads the result through getChosenItems. Pressing OK, or
 * double-clicking, checks the selection size against the limit and clones the selected templates
 * via serialization. The Add New button skips the table, yields one fresh template, sets
 * newItemAdded and closes the enclosing window when allowed. Both paths offer to attach pools
 * whose names match the chosen templates, and the chosen items stay null until one path completes.
 */
package com.calsatro.d20.common.item;

import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.calsatro.common.util.Pair;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.lf.win.MGOKReadyPanel;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.event.EliteMouseAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class GenericItemChooser extends D20OKCancelReadyPanel {

    /**
     * Set only by the Add New action; the OK path never changes it.
     */
    public boolean isNewItemAdded() {
        return newItemAdded;
    }

    private final GenericItemInventoryTable _table;
    private final int _itemSelectionLimit;
    private final List<ItemTemplate> _allItems;
    private final AbstractApp abstractApp;
    private ItemTemplate[] _itemsChosen;
    private JButton _buttonAddNew;
    private boolean newItemAdded;

    public GenericItemChooser(boolean allowMultiple, AbstractApp<?> app, List<ItemTemplate> items) {
        abstractApp = app;
        _itemsChosen = null;
        // Single-choice mode caps the selection at one row, while multiple mode leaves it
        // effectively unlimited.
        _itemSelectionLimit = allowMultiple ? Integer.MAX_VALUE : 1;

        GenericItemInventoryTableModel model = new GenericItemInventoryTableModel(app);
        // Sorts the caller's list in place, so the caller also sees the new order.
        Collections.sort(items);
        _allItems = items;
        model.assignList(_allItems);

        // With inLibrary false the sync column is collapsed to zero width, and with showEditor
        // false the edit column is removed.
        _table = new GenericItemInventoryTable(model, false, false);
        _table.addMouseListener(new Clicker());

        ItemTableWithFilterArea tableWithFilter = new ItemTableWithFilterArea(_table);

        setLayout(new BorderLayout());
        setBorder(D20LF.Brdr.padded(4));
        add(tableWithFilter, BorderLayout.CENTER);
        add(buildAddButton(), BorderLayout.SOUTH);

        setPreferredSize(new Dimension(350, 400));
        setResizable(true);

        setInitialFocusComponent(tableWithFilter.getFilter().declareInitialFocus());
    }

    protected Component buildAddButton() {
        _buttonAddNew = LAF.Button.common(new AddNewAction());

        return _buttonAddNew;
    }

    private class AddNewAction extends AbstractAction {

        private AddNewAction() {
            super("Add New");
            putValue(SHORT_DESCRIPTION, "Create and add new item.");
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // A one-element array lets Add New share the pool check and the getChosenItems
            // contract with the OK path, and getChosenItem then returns this blank template.
            ItemTemplate[] items = new ItemTemplate[1];
            items[0] = new ItemTemplate();
            checkPoolPresentForItems(items);
            _itemsChosen = items;
            newItemAdded = true;
            setCancelled(false);
            // Records the close as an OK close, so it is reported the same way as a confirmed
            // selection.
            assignDialogCloseSource(MGOKReadyPanel.CLOSE_SOURCE_OK);
            if (allowClosingWindow())
                SwingUtilities.getWindowAncestor(GenericItemChooser.this).dispose();
        }
    }

    @Override
    protected void recognizePressedOK() throws Exception {
        // These indices are resolved by accessSelected against the model's filtered list.
        int[] selected = _table.getSelectedModelRows();
        // An empty selection or one above the limit is rejected by throwing; for example, with a
        // limit of 1 and three rows selected the message reads "Selection of 3 exceeds the limit
        // of 1".
        if (0 == selected.length) throw new VerificationException("Select an item first");
        if (selected.length > _itemSelectionLimit)
            throw new VerificationException("Selection of " + selected.length + " exceeds the limit of " + _itemSelectionLimit);

        ItemTemplate[] items = ObjectLibrary.deepCloneUsingSerialization(_table.accessSelected(selected));
        checkPoolPresentForItems(items);
        _itemsChosen = items;
    }

    /**
     * Looks up a pool by each template's name and, if any are found, asks once whether to attach
     * them. On yes, each found pool is appended to its own template's pool list; templates without
     * a pool, or a no answer, leave everything unchanged.
     */
    private void checkPoolPresentForItems(ItemTemplate[] items) {
        List<Pair<ItemTemplate, Pool>> poolItems = new ArrayList<>();
        for (ItemTemplate template : items) {
            Pool pool = abstractApp.accessPoolLibrary().getPool(template.getName());
            if (pool != null)
                poolItems.add(new Pair<>(template, pool));
        }
        if (poolItems.size() > 0 && D20LF.Dlg.showConfirmation(_table, "There are pools for a number of items. Attach pools to items?")) {
            for (Pair<ItemTemplate, Pool> p : poolItems) {
                p.fst.getPools().add(p.snd);
            }
        }
    }

    @Override
    public String getTitle() {
        return "Select Item";
    }

    /**
     * Returns the first chosen template; throws NullPointerException if nothing has been chosen
     * yet, since _itemsChosen is still null.
     */
    public ItemTemplate getChosenItem() {
        return _itemsChosen[0];
    }

    public ItemTemplate[] getChosenItems() {
        return _itemsChosen;
    }

    private class Clicker extends EliteMouseAdapter {
        @Override
        protected void leftPressed(MouseEvent me) {
            // A double left-press acts like OK, so it runs the same selection checks.
            if (2 == me.getClickCount()) doClick_OK();
        }
    }
}
