/*
 * Renders table cells by value type. Images, whether raw or wrapped in ImageCellWrapper, go to a
 * shared label that centers the icon. ButtonizedTableValue goes to a panel whose toggle button
 * copies the value's button. Any other value falls through to the default text rendering. Every
 * path then gets the same background rule. The image and button renderers are single reused
 * instances, so each call overwrites their state before handing them back.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.lf.panel.CenterSingleChildArea;
import com.calsatro.lf.table.ButtonizedTableValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class D20LFTableCellRenderer extends DefaultTableCellRenderer {

	/**
	 * Static so other renderers can share the striping. Selection wins over striping: row 3
	 * unselected gives 3 % 2 == 1, so ODD_ROW; row 4 unselected takes the table's own background.
	 */
	public static void applyBackground(Component renderer, JTable table, boolean isSelected, int row) {
        if (isSelected)
            renderer.setBackground(SELECTED_ROW);
        else if (row % 2 == 1)
            renderer.setBackground(ODD_ROW);
        else
            renderer.setBackground(table.getBackground());
	}

	protected void applyBackground(JTable table, boolean isSelected, int row) {
		applyBackground(this, table, isSelected, row);
	}
	
    private static final Color ODD_ROW = new Color(220, 220, 220);
    private static final Color SELECTED_ROW = new Color(206, 177, 124);

    public D20LFTableCellRenderer() {
        super();
        this._renderImage = new DefaultTableCellRenderer();
        this._renderImage.setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component renderer;

        if (value instanceof Image) {
            this._renderImage.setIcon(new ImageIcon((Image) value));
            renderer = this._renderImage;
        } else if (value instanceof ImageCellWrapper) {
            this._renderImage.setIcon(new ImageIcon(((ImageCellWrapper) value).getImage()));
            renderer = this._renderImage;
        } else if (value instanceof ButtonizedTableValue) {
            // Only the table and value are passed, so focus and column have no effect on how the
            // button looks.
            this._renderButton.mold(table, (ButtonizedTableValue) value);
            renderer = this._renderButton;
        } else {
            renderer =
                    super.getTableCellRendererComponent(table,
                            value, isSelected,
                            hasFocus,
                            row, column);
        }

        // Runs after every branch, including the super call, so this striping replaces whatever
        // background the default renderer chose.
        applyBackground( renderer, table, isSelected, row );
        
        return renderer;
    }

    private class ButtonizedTableValueRenderer extends JPanel {
        private final AbstractButton _priorButton;

        private ButtonizedTableValueRenderer() {
            // A placeholder button; mold replaces its selected state and icons on every render.
            this._priorButton = LAF.ToggleButton.png("?", null);
            this.setOpaque(true);
            this.setLayout(new BorderLayout());
            this.add(new CenterSingleChildArea(this._priorButton));
        }

        protected void mold(JTable table, ButtonizedTableValue value) {
            AbstractButton button = value.getButton();
            this._priorButton.setSelected(button.isSelected());
            this._priorButton.setIcon(button.getIcon());
            // The source button's pressed icon becomes the selected icon here.
            this._priorButton.setSelectedIcon(button.getPressedIcon());
        }
    }

    private final ButtonizedTableValueRenderer _renderButton = new ButtonizedTableValueRenderer();
    private final DefaultTableCellRenderer _renderImage;
}
