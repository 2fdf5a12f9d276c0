/*
 * Table model over a filterable list of item templates that maps each template to eight fixed
 * columns: name, quantity, weight, images and action icons. Row indices in the accessors refer to
 * the filtered list. Additions and removals change the full underlying list and then reapply the
 * last filter, so the filtered view stays in step. No cell is editable; the edit and sync columns
 * only show icons.
 */
package com.calsatro.d20.common.item;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.lf.table.AbstractTableModelBackedByFilteredList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenericItemInventoryTableModel extends AbstractTableModelBackedByFilteredList<ItemTemplate> {

    /**
     * These indices must follow the order of HEADERS, and GenericItemInventoryTable looks its
     * columns up by them.
     */
    public static class Cols {
        public static final int SYNC_STATE = 0;
        public static final int POOLS = 1;
        public static final int NAME = 2;
        public static final int QUANTITY = 3;
        public static final int WEIGHT = 4;
        public static final int IMAGE = 5;
        public static final int EDIT = 6;
        public static final int SYNC = 7;
    }

    /**
     * One header per Cols index; the blank headers belong to icon columns.
     */
    private static final String[] HEADERS = {"", "", "Name", "Qty", "Weight", "", "Edit", "Sync"};

    private final ImageProvider _imgProvider;

    public GenericItemInventoryTableModel(AbstractApp app) {
        // Starting with an empty list makes the model usable before any caller assigns one.
        assignList(new ArrayList<ItemTemplate>());
        _imgProvider = app.accessImageProvider();
    }

    @Override
    public String[] declareColumns() {
        return HEADERS;
    }

    @Override
    public Object resolveValue(ItemTemplate row, int column) {
        switch (column) {
            case Cols.SYNC_STATE:
                // Sync state returns empty text, so its appearance comes entirely from the
                // renderer the table installs on that column.
                return "";
            case Cols.POOLS:
                return resolvePoolsImage(row);
            case Cols.NAME:
                return row.getName();
            case Cols.QUANTITY:
                return row.accessQuantity();
            case Cols.WEIGHT:
                // Boxed as Float to match the Float class that getColumnClass declares for this
                // column.
                return new Float(row.accessWeight());
            case Cols.IMAGE:
                return _imgProvider.getItemImage(row.accessImageID());
            case Cols.EDIT:
                return LAF.Icons.EDIT();
            case Cols.SYNC:
                return D20LF.Icn.sync();
            default:
                // Any index outside the eight columns shows "?".
                return "?";
        }
    }

    /**
     * Returns the action icon when the template has at least one pool, otherwise null.
     */
    private Object resolvePoolsImage(ItemTemplate template) {
        boolean enabled = !template.getPools().isEmpty();
        return enabled ? D20LF.Icn.action() : null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == Cols.QUANTITY)
            return Integer.class;
        else if (columnIndex == Cols.WEIGHT)
            return Float.class;
        else
            return super.getColumnClass(columnIndex);
    }

    public ItemTemplate accessItem(int index) {
        return accessFilteredList().get(index);
    }

    /**
     * Maps each selected row, in order, to the filtered list; an index at or beyond the filtered
     * size throws IndexOutOfBoundsException.
     */
    public final ItemTemplate[] accessItems(int[] selectedRows) {
        List<ItemTemplate> items = accessFilteredList();

        ItemTemplate[] matchingItems = new ItemTemplate[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
            matchingItems[i] = items.get(selectedRows[i]);
        }

        return matchingItems;
    }

    /**
     * Targets are collected from the filtered list before anything is removed, because the
     * selected indices only make sense in that list.
     */
    public ArrayList<ItemTemplate> removeItems(int[] selectedRows) {

        List<ItemTemplate> filteredItems = accessFilteredList();
        ArrayList<ItemTemplate> filteredItemsToRemove = new ArrayList<>();
        for (int i = 0; i < selectedRows.length; i++) {
            filteredItemsToRemove.add(filteredItems.get(selectedRows[i]));
        }

        // Now remove items from underlying list (we may have a filtered version)
        List<ItemTemplate> items = accessList();
        int numItems = items.size();
        for (ItemTemplate itemToRemove : filteredItemsToRemove) {
            // Removes by object equality, one element for each target.
            items.remove(itemToRemove);
        }

        // Sanity check for items removed
        final int countOfActuallyRemoved = numItems - items.size();
        // A count that differs from the selection size, for example 2 removed out of 3 selected,
        // is only logged, and the returned list still holds all the targets.
        if (countOfActuallyRemoved != selectedRows.length) {
            LoggingManager.severe(GenericItemInventoryTableModel.class, "Only removed: " + countOfActuallyRemoved + " instead of the expected: " + selectedRows.length);
        }
        // Reapplies the filter so the filtered list drops the removed templates.
        recognizeLastKnownFilter();

        return filteredItemsToRemove;
    }

    /**
     * Inserts at the top of the full list and reports row 0 as inserted before refiltering.
     */
    public final void newItem(ItemTemplate item) {
        accessList().add(0, item);
        fireTableRowsInserted(0, 0);
        recognizeLastKnownFilter();
    }

    /**
     * Appends to the end of the full list and signals a full data change, since several rows may
     * arrive at once.
     */
    public final void newItems(ItemTemplate[] items) {
        accessList().addAll(Arrays.asList(items));
        fireTableDataChanged();
        recognizeLastKnownFilter();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Totals only the templates that pass the current filter, so an active filter lowers the
     * result.
     */
    public float calculateEncumbrance() {
        return ItemTemplate.calculateEncumbrance(accessFilteredList());
    }

    @Override
    protected boolean acceptsFilter(ItemTemplate item, String filter) {
        // The filter is trimmed and upper-cased before matching: " sword " becomes "SWORD" and
        // matches a template named "Long Sword", and a weight of 5.0 matches "5.0" through
        // Float.toString.
        filter = filter.trim();
        if (filter.isEmpty()) return true;
        filter = filter.toUpperCase();

        if (item.getName().toUpperCase().contains(filter)) return true;
        if (item.accessInfo().toUpperCase().contains(filter)) return true;
        if (Float.toString(item.accessWeight()).contains(filter)) return true;
        if (item.accessQuantity().contains(filter)) return true;

        return false;
    }
}
