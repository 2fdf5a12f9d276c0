/*
 * Dialog panel that asks for a count per item template, with one row per item showing its name and
 * an integer field preset to its resolved quantity. On OK the fields are read in row order into
 * droppedCount, so index i of the result belongs to item i of the list passed in.
 */
package com.calsatro.d20.common.item;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ItemDropAndPickContDialog extends D20OKCancelReadyPanel {
    /**
     * Empty until OK is pressed.
     */
    public List<Integer> getDroppedCount() {
        return droppedCount;
    }

    private List<Integer> droppedCount = new ArrayList<>();
    private List<D20TextFieldWithTumbler> tumblers = new ArrayList<>();

    public ItemDropAndPickContDialog(List<ItemTemplate> drop) {
        // One grid row per item, with a label column and a tumbler field column.
        final JPanel areaSkills = LAF.Area.clear(new GridLayout(drop.size(), 2));
        // The counter is a byte, so the list must hold at most 127 items for the loop to end.
        for (byte i = 0; i < drop.size(); i++) {
            JLabel label = D20LF.L.labelCommon(drop.get(i).getName());
            final D20TextFieldWithTumbler tumblert = new D20TextFieldWithTumbler(buildText(true, true), 1);
            tumblert.setText(String.valueOf(drop.get(i).resolveQuantity()));

            tumblert.setMaximumSize(new Dimension(LAF.Sizes.CREATURE_EDIT_HP));
            tumblers.add(tumblert);
            areaSkills.add(label);
            areaSkills.add(tumblert);
        }

        setLayout(new BorderLayout(0, 1));
        add(areaSkills, BorderLayout.CENTER);
        setBorder(D20LF.Brdr.padded(4));

        setInitialFocusComponent(areaSkills);
    }


    @Override
    protected void recognizePressedOK() throws Exception {
        for (D20TextFieldWithTumbler tumb : tumblers) {
            // parseInt throws NumberFormatException on blank or non-integer text, which ends the
            // loop at that field.
            int count = Integer.parseInt(tumb.accessTextField().getText());
            droppedCount.add(count);
        }
    }

    @Override
    public String getTitle() {
        return "Items";
    }

    /**
     * Builds a right-aligned field four columns wide; forceInt picks the integer-only factory, and
     * editable false makes it read-only.
     */
    protected static JTextField buildText(boolean editable, boolean forceInt) {
        int ff = 16;
        JTextField text = forceInt ? D20LF.T.fieldAnyInt("", ff) : D20LF.T.field("", ff);
        text.setColumns(4);
        text.setHorizontalAlignment(SwingConstants.RIGHT);

        if (!editable)
            text.setEditable(false);

        return text;
    }


}
