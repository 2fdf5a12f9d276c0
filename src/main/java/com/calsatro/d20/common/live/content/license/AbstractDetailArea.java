/*
 * Light-grey, opaque base panel with a border layout and 4-pixel padding, which license detail
 * rows extend and fill with their own components.
 */
package com.calsatro.d20.common.live.content.license;

import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

abstract class AbstractDetailArea extends JPanel {
	AbstractDetailArea() {
		setOpaque(true);
		setBackground(Color.LIGHT_GRAY);
		
		setLayout(new BorderLayout());
		setBorder(D20LF.Brdr.padded(4));
	}
}
