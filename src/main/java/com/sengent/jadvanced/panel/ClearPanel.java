/*
 * setOpaque(false) lets the parent's background show through, and Swing then skips painting this
 * panel's own background.
 */
package com.sengent.jadvanced.panel;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A transparent panel, laid out with a BorderLayout unless another layout is given.
 */
public class ClearPanel extends JPanel {

	public ClearPanel() {
		this(new BorderLayout());
	}

	public ClearPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}
}
