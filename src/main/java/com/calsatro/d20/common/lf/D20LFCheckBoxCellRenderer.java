/*
 * Renders a Boolean table cell as a centered, styled checkbox, using the row background logic
 * shared with D20LFTableCellRenderer. A single instance is reused for every cell.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.D20LF;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class D20LFCheckBoxCellRenderer
		extends JCheckBox implements TableCellRenderer {

	public D20LFCheckBoxCellRenderer() {
		D20LF.Bttn.mold(this);
		D20LF.Bttn.skinCheckBox(this);
		setText(null);
	}

	protected boolean isSelected(Object value) {
		// Unboxing means a null value throws NullPointerException and a value that is not a
		// Boolean throws ClassCastException; subclasses can override this to map other values.
		return (Boolean) value;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		D20LFTableCellRenderer.applyBackground(this, table, isSelected, row);
		setHorizontalAlignment(SwingConstants.CENTER);
		// The isSelected parameter is row selection and only drives the background, while the
		// check state comes from the cell value through the method.
		setSelected(isSelected(value));

		return this;
	}

}
