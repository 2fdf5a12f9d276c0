/*
 * Builds a single-selection table of items in play, with picture, name and quantity columns, and
 * tracks how many of each item to pick up in a map keyed by item UIN. Given a list, it seeds each
 * count from the item's resolved quantity. Given a map, it rebuilds the item list from the DM map
 * when the view is first built, skipping UINs it cannot find. Editing a quantity cell stores the
 * new count in the map, which getItemPickUpCounts returns as the live object.
 */
package com.calsatro.d20.common.item;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.lf.ScaledIconCellRenderer;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.panel.PanelFactory;
import com.sengent.jadvanced.table.AbstractTableModelBackedByList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.ScrollPaneConstants;

public class ItemInPlayTableConstruct extends D20AbstractMVC {

    /**
     * Sets both the row height and the maximum width of the picture column.
     */
    private static final Dimension SIZE_PIC = new Dimension(32, 32);

    /**
     * Indices into COLS; the model treats any column other than PIC and NAME as the quantity.
     */
    private static class Col {

        private static final int PIC = 0;
        private static final int NAME = 1;
        private static final int COUNT = 2;
    }

    private static final String[] COLS = {"", "Name", "Quantity"};

    private final AbstractApp _app;

    private List<PublicItemInPlay> _items;

    /**
     * Shared with the inner table model, which reads and writes it, so callers of
     * getItemPickUpCounts also see later cell edits.
     */
    private Map<Long, Integer> itemPickUpCounts = new HashMap<>();


    private MultiSortTable _table;


    /**
     * If two items share a UIN, the later item's quantity wins.
     */
    public ItemInPlayTableConstruct(AbstractApp app, List<PublicItemInPlay> items) {
        _app = app;
        _items = items;
        for (PublicItemInPlay itemInPlay : items) {
            itemPickUpCounts.put(itemInPlay.getUIN(), itemInPlay.accessItem().resolveQuantity());
        }
    }

    /**
     * Leaves _items null so fetchItemsIfRequired loads the items later; the caller's map is kept
     * and changed directly by cell edits.
     */
    public ItemInPlayTableConstruct(AbstractApp app, Map<Long, Integer> pickedItems) {
        _app = app;
        itemPickUpCounts = pickedItems;
    }


    public Map<Long, Integer> getItemPickUpCounts() {
        return itemPickUpCounts;
    }

    /**
     * Needs _table, so it can only run after buildContent_Initial; with single selection the
     * result has at most one element.
     */
    public PublicItemInPlay[] accessSelectedItems() {
        ItemInPlayTableModel model = (ItemInPlayTableModel) _table.getModel();
        int[] selectedIndexes = _table.getSelectedModelRows();
        PublicItemInPlay[] selected = new PublicItemInPlay[selectedIndexes.length];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = (PublicItemInPlay) model.accessRow(selectedIndexes[i]);
        }

        return selected;
    }

    protected JComponent buildContent_Initial() {

        // Must run before assignList so that a construct built from a map has its items in place.
        fetchItemsIfRequired();

        ItemInPlayTableModel model = new ItemInPlayTableModel();
        model.assignList(_items);

        _table = D20LF.Tbl.common();
        _table.setModel(model);
        _table.setRowHeight(SIZE_PIC.height);

        _table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        TableColumnModel columns = _table.getColumnModel();

        TableColumn colImage = columns.getColumn(Col.PIC);
        colImage.setMaxWidth(SIZE_PIC.width);
        colImage.setCellRenderer(new ScaledIconCellRenderer(SIZE_PIC));

        JScrollPane sPane = D20LF.Spcl.sPane(_table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sPane.setPreferredSize(new Dimension(240, 150));

        JComponent area = PanelFactory.newClearPanel();
        area.add(sPane, BorderLayout.CENTER);

        return area;
    }

    private void fetchItemsIfRequired() {
        // Loads only once, and only for a construct built from a non-empty map. Items missing from
        // the map model are skipped, so the table can show fewer rows than the map has keys while
        // their counts stay in the map.
        if (_items == null && !itemPickUpCounts.isEmpty()) {
            _items = new ArrayList<>();
            for (Long uin : itemPickUpCounts.keySet()) {
                // Requires the app's map to be a DMMapModel, otherwise the cast throws
                // ClassCastException.
                DMMapModel map = (DMMapModel) _app.accessMapView().accessMap();
                ItemInPlay item = map.getItem(uin);
                if (item != null)
                    _items.add(item);
            }
        }
    }

    private class ItemInPlayTableModel extends AbstractTableModelBackedByList {
        public String[] declareColumns() {
            return ItemInPlayTableConstruct.COLS;
        }

        public Object resolveValue(Object row, int column) {
            PublicItemInPlay item = (PublicItemInPlay) row;
            if (column == Col.PIC)
                return renderPicture(item);
            else if (column == Col.NAME)
                return item.accessItem().getName();
            else
                return resolveQuantity(item);
        }

        private Object resolveQuantity(PublicItemInPlay item) {
            // Uses the pick-up count when one exists and falls back to the item's own quantity
            // only for UINs with no entry.
            if (itemPickUpCounts.containsKey(item.getUIN())) {
                return itemPickUpCounts.get(item.getUIN());
            }
            return item.accessItem().accessQuantity();
        }

        private Image renderPicture(PublicItemInPlay item) {
            return _app.accessImageProvider().getItemImage(item.accessItem().accessImageID());
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the quantity column is editable, which confines setValueAt to count changes.
            return col == Col.COUNT;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            PublicItemInPlay item = (PublicItemInPlay) accessRow(row);
            // Expects the editor to supply a String: typing "3" stores 3 for that UIN, while
            // non-numeric text throws NumberFormatException and leaves the old count unchanged.
            itemPickUpCounts.put(item.getUIN(), Integer.valueOf((String) value));
        }
    }

}
