/*
 * Draws the pools column from the cell value as an icon, and takes the tooltip from the row's item
 * rather than from the value.
 */
package com.calsatro.d20.common.item;

import com.calsatro.d20.common.lf.D20LFTableCellRenderer;

import java.awt.Component;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * The pools column: an icon when the item carries pools that pay for its features, and the names
 * of the pools as its tooltip; blank otherwise.
 */
public class ItemPoolCellRenderer extends D20LFTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Null is passed as the value so the superclass sets no text from it; the value is used
		// only for the icon.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		applyBackground(label, table, isSelected, row);
		label.setText("");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setIcon(value instanceof Icon ? (Icon) value : value instanceof Image ? new ImageIcon((Image) value) : null);
		// The label is reused for every cell, so the tooltip is cleared before rendering a row
		// that has none.
		label.setToolTipText(null);
		if (null != value && table.getModel() instanceof GenericItemInventoryTableModel) {
			// The view row is converted to the model row, so sorting or filtering still finds the
			// right item.
			ItemTemplate item = ((GenericItemInventoryTableModel) table.getModel()).accessItem(table.convertRowIndexToModel(row));
			label.setToolTipText(item.getPoolDescription());
		}
		return label;
	}
}
