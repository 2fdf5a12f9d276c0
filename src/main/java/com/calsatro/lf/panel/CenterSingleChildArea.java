/*
 * One child in a GridBagLayout with default constraints is kept at its preferred size in the
 * middle of the area.
 */
package com.calsatro.lf.panel;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JComponent;

/**
 * A transparent area that shows one child at its preferred size in the middle.
 */
public class CenterSingleChildArea extends JComponent {

	public CenterSingleChildArea(Component child) {
		setLayout(new GridBagLayout());
		add(child);
	}
}
