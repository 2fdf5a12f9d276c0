/*
 * Colours a cell by the sync state of the row's item, which is read from the table model rather
 * than from the cell value. States other than the two handled here keep the ordinary row
 * background.
 */
package com.calsatro.d20.common.item;

import com.ralvavia.temp_extraction.plugin.feature.model.sync.SyncState;
import com.calsatro.d20.common.lf.D20LFTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * A narrow strip showing how the item stands with the library: no colour when in step, amber when
 * changed since it was taken from the library, red when the library no longer has it.
 */
public class ItemSyncStateCellRenderer extends D20LFTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private static final Color MODIFIED = new Color(230, 170, 40);
	private static final Color ABSENT = new Color(200, 40, 40);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// An empty string is passed, so the cell never shows text.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		applyBackground(label, table, isSelected, row);
		// The label is reused across cells, so an icon and tooltip left from an earlier cell are
		// cleared first.
		label.setIcon(null);
		label.setToolTipText(null);
		// The model is checked first because the item can only be found through a
		// GenericItemInventoryTableModel.
		if (table.getModel() instanceof GenericItemInventoryTableModel) {
			ItemTemplate item = ((GenericItemInventoryTableModel) table.getModel()).accessItem(table.convertRowIndexToModel(row));
			SyncState state = item.getSyncState();
			if (SyncState.MODIFIED == state) {
				label.setBackground(MODIFIED);
				label.setToolTipText("Changed since it was taken from the library");
			} else if (SyncState.ABSENT_IN_LIB == state) {
				label.setBackground(ABSENT);
				label.setToolTipText("Not in the library");
			}
		}
		// Without opacity the label would not paint its background, and the state colour would not
		// show.
		label.setOpaque(true);
		return label;
	}
}
