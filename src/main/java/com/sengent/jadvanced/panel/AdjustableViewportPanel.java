/*
 * Only a constructor; the sliding and setDeltaX come from SlidingPanel.
 */
package com.sengent.jadvanced.panel;

import com.calsatro.lf.panel.SlidingPanel;

import java.awt.Component;

/**
 * A viewport onto a wider view that the user slides sideways, setDeltaX pixels per step.
 */
public class AdjustableViewportPanel extends SlidingPanel {

	public AdjustableViewportPanel(Component view) {
		super(view);
	}
}
