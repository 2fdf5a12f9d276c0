/*
 * Static helpers wrap one or two components in a ClearPanel. Each wrapper's layout is chosen for
 * how the component keeps or stretches its size. There are also opaque colored panels and sizing
 * helpers. fixWidth, fixHeight and matchSize pass straight to SwingLibrary, while matchWidth works
 * on preferred sizes only.
 */
package com.sengent.jadvanced.panel;

import com.calsatro.d20.laf.SwingLibrary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Builds the transparent and colored panels the views are assembled from, and sizes components.
 * Panels without a given layout use a BorderLayout.
 */
public class PanelFactory {

	public static JPanel newClearPanel() {
		return new ClearPanel();
	}

	public static JPanel newClearPanel(LayoutManager layout) {
		return new ClearPanel(layout);
	}

	/**
	 * The first component fills the panel and the second sits at its east side.
	 */
	public static JPanel newClearPairPanel(Component first, Component second) {
		// A 4-pixel horizontal gap separates the pair. The second component keeps its preferred
		// width, and the first takes the rest.
		JPanel panel = newClearPanel(new BorderLayout(4, 0));
		panel.add(first, BorderLayout.CENTER);
		panel.add(second, BorderLayout.EAST);
		return panel;
	}

	public static JPanel newColorPanel(Color background) {
		return newColorPanel(background, new BorderLayout());
	}

	public static JPanel newColorPanel(Color background, LayoutManager layout) {
		JPanel panel = new JPanel(layout);
		// Set explicitly because a JPanel's default opacity comes from the look and feel, and a
		// color panel must paint its background.
		panel.setOpaque(true);
		panel.setBackground(background);
		return panel;
	}

	/**
	 * The component keeps its preferred size in the top left corner.
	 */
	public static JPanel newHuggingPanel(Component comp) {
		// Zero gaps give the child its preferred size with no margin around it.
		JPanel panel = newClearPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(comp);
		return panel;
	}

	/**
	 * The component keeps its preferred height at the top and spans the width.
	 */
	public static JPanel newHuggingPanelN(Component comp) {
		return hug(comp, BorderLayout.NORTH);
	}

	public static JPanel newHuggingPanelS(Component comp) {
		return hug(comp, BorderLayout.SOUTH);
	}

	/**
	 * The component keeps its preferred width at the right and spans the height.
	 */
	public static JPanel newHuggingPanelE(Component comp) {
		return hug(comp, BorderLayout.EAST);
	}

	public static JPanel newHuggingPanelW(Component comp) {
		return hug(comp, BorderLayout.WEST);
	}

	/**
	 * BorderLayout keeps the component's preferred thickness across the chosen side and stretches
	 * it along that side. The empty center takes the remaining space.
	 */
	private static JPanel hug(Component comp, String side) {
		JPanel panel = newClearPanel();
		panel.add(comp, side);
		return panel;
	}

	/**
	 * The component keeps its preferred width, centered horizontally, and spans the height.
	 */
	public static JPanel newFloatingPanelH(Component comp) {
		return floating(comp, GridBagConstraints.VERTICAL);
	}

	/**
	 * The component keeps its preferred height, centered vertically, and spans the width.
	 */
	public static JPanel newFloatingPanelV(Component comp) {
		return floating(comp, GridBagConstraints.HORIZONTAL);
	}

	private static JPanel floating(Component comp, int fill) {
		JPanel panel = newClearPanel(new GridBagLayout());
		// Weights of 1.0 give the single cell all the space. CENTER anchors the component in the
		// cell, and fill stretches it only along the given axis.
		panel.add(comp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, fill, new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}

	/**
	 * Wraps the component in a panel at least the given width wide.
	 */
	public static JPanel ensureWidth(Component comp, final int width) {
		// An anonymous ClearPanel applies the minimum in getPreferredSize on every layout pass.
		// With width 200, a 150-wide component gives 200, and a 250-wide one gives 250.
		JPanel panel = new ClearPanel() {
			@Override
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				size.width = Math.max(size.width, width);
				return size;
			}
		};
		panel.add(comp, BorderLayout.CENTER);
		return panel;
	}

	public static void fixWidth(JComponent comp, int width) {
		SwingLibrary.fixWidth(comp, width);
	}

	/**
	 * Returns the component with its own type, so the call can sit inline in an expression.
	 */
	public static <C extends JComponent> C fixHeight(C comp, int height) {
		SwingLibrary.fixHeight(comp, height);
		return comp;
	}

	public static void matchSize(JComponent... comps) {
		SwingLibrary.matchSize(comps);
	}

	/**
	 * Gives the target the source's preferred width, keeping the target's height.
	 */
	public static void matchWidth(JComponent target, JComponent source) {
		// Once set, the preferred size no longer follows the target's content, so its height is
		// frozen at the value read here.
		Dimension size = target.getPreferredSize();
		size.width = source.getPreferredSize().width;
		target.setPreferredSize(size);
	}
}
