/*
 * Subclasses add their own controls and name the palette through getTitle.
 */
package com.sengent.jadvanced.panel;

import javax.swing.JPanel;

/**
 * A tool palette panel with a title.
 */
public abstract class PalettePanel extends JPanel {

	public abstract String getTitle();
}
