/*
 * A large blank-state label, 1024x780 preferred size, 16-point common font, named
 * "PopupDialogText".
 */
package com.calsatro.d20.common.map;

import com.calsatro.d20.common.D20LF;

import java.awt.Dimension;

import javax.swing.JLabel;

public class MapViewLabelBlankness extends JLabel {

    public MapViewLabelBlankness(String label) {
        super(label);
        this.setName("PopupDialogText");
        this.setFont(D20LF.F.common(16));
        this.setPreferredSize(new Dimension(1024, 780));
    }
}
