/*
 * Sortable table view over a GenericItemInventoryTableModel that installs icon renderers and
 * column widths, and hands add, remove, select and refresh requests to that model. moldTable reads
 * the inLibrary and allowEditor fields: it collapses the sync column outside the library and drops
 * the edit column when editing is off. An update notification only triggers a repaint.
 */
package com.calsatro.d20.common.item;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.lf.ScaledIconCellRenderer;
import com.calsatro.lf.table.MultiSortTable;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GenericItemInventoryTable extends MultiSortTable implements TableUpdateRequiredListener {

    /**
     * Field initializers run before this body even though they appear below it, so the values
     * assigned here are the ones moldTable reads.
     */
    public GenericItemInventoryTable(GenericItemInventoryTableModel model, boolean inLibrary, boolean showEditor) {
        this.allowEditor = showEditor;
        setModel(model);
        this.inLibrary = inLibrary;
        moldTable();
        setDynamicSortingEnabled(true);
    }
    /**
     * Decides whether the sync column gets 30 pixels or is collapsed to zero width.
     */
    protected boolean inLibrary = false;
    /**
     * When false, moldTable removes the edit column from the view; the two-argument constructor
     * keeps this default of true.
     */
    protected boolean allowEditor = true;

    public GenericItemInventoryTable(GenericItemInventoryTableModel model, boolean inLibrary) {
        setModel(model);
        this.inLibrary = inLibrary;

        moldTable();
        setDynamicSortingEnabled(true);
    }

    /**
     * Takes effect only at the next moldTable run, such as the one in refreshItems.
     */
    public void setAllowEditor(boolean allowEditor) {
        this.allowEditor = allowEditor;
    }

    protected void moldTable() {
        LAF.Table.mold(this);

        // Rows are as tall as the 24-pixel item icon.
        Dimension sizeIcon = new Dimension(24, 24);
        setRowHeight(sizeIcon.height);

        TableColumnModel columns = getColumnModel();

        ItemSyncStateCellRenderer renderSyncState = new ItemSyncStateCellRenderer();
        TableColumn colSyncState = columns.getColumn(GenericItemInventoryTableModel.Cols.SYNC_STATE);
        colSyncState.setCellRenderer(renderSyncState);
        colSyncState.setMaxWidth(12);

        TableColumn colImage = columns.getColumn(GenericItemInventoryTableModel.Cols.IMAGE);
        colImage.setMaxWidth(sizeIcon.width);

        ScaledIconCellRenderer renderIcon = new ItemImageCellRenderer(sizeIcon);
        colImage.setCellRenderer(renderIcon);

        final TableColumn colQuantity = columns.getColumn(GenericItemInventoryTableModel.Cols.QUANTITY);
        final TableColumn colWeight = columns.getColumn(GenericItemInventoryTableModel.Cols.WEIGHT);

        ItemPoolCellRenderer renderPool = new ItemPoolCellRenderer();
        final TableColumn colPools = columns.getColumn(GenericItemInventoryTableModel.Cols.POOLS);
        colPools.setCellRenderer(renderPool);
        colPools.setMaxWidth(24);

        final TableColumn colEdit = columns.getColumn(GenericItemInventoryTableModel.Cols.EDIT);
        final TableColumn colSync = columns.getColumn(GenericItemInventoryTableModel.Cols.SYNC);
        colSync.setResizable(false);

        // Setting width, minimum and maximum all to zero keeps the sync column in the model but
        // gives it no visible space.
        if (inLibrary)
            colSync.setMaxWidth(30);
        else {
            colSync.setWidth(0);
            colSync.setMinWidth(0);
            colSync.setMaxWidth(0);
        }

        colEdit.setMaxWidth(30);

        colWeight.setMaxWidth(44);
        colQuantity.setMaxWidth(40);
        // removeColumn only affects the view's column model; the table model still reports eight
        // columns.
        if (!allowEditor)
            columns.removeColumn(colEdit);
    }

    /**
     * Replaces the model's list, then runs the column setup again.
     */
    public void refreshItems(List<ItemTemplate> items) {
        GenericItemInventoryTableModel model = (GenericItemInventoryTableModel) getModel();
        model.assignList(items);
        moldTable();
    }

    /**
     * Indices refer to the model's filtered list, and the removed templates are returned.
     */
    public ArrayList<ItemTemplate> removeSelected(int[] selected) {
        GenericItemInventoryTableModel model = (GenericItemInventoryTableModel) getModel();
        return model.removeItems(selected);
    }

    public void addItems(ItemTemplate[] items) {
        GenericItemInventoryTableModel model = (GenericItemInventoryTableModel) getModel();
        model.newItems(items);
    }

    public GenericItemInventoryTableModel accessModel() {
        return (GenericItemInventoryTableModel) getModel();
    }

    public ItemTemplate[] accessSelected(int[] selected) {
        GenericItemInventoryTableModel model = (GenericItemInventoryTableModel) getModel();
        return model.accessItems(selected);
    }

    /**
     * The notified object is ignored; repainting lets the renderers show changed item data.
     */
    @Override
    public void update(Object o) {
        repaint();
    }
}
