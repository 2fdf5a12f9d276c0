/*
 * Stacks a Veil over the content, both sized to fill the panel. startBlocking shows the veil and
 * gives it focus, so it takes all input. stopBlocking hides it again. The veil is not opaque and
 * paints itself half-transparent, so the content stays visible beneath it. These calls change
 * Swing components and belong on the event thread.
 */
package com.sengent.jadvanced.blockable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Holds one content component and, while blocked, lays a translucent veil with a banner over it
 * that swallows mouse and key input.
 */
public class BlockablePanel extends JPanel {
	private final Component _content;
	/**
	 * One label, created with the panel and placed inside the veil, so setBanner works whether or
	 * not the panel is blocking.
	 */
	private final JLabel _labelBanner = new JLabel("", SwingConstants.CENTER);
	/**
	 * Created before the constructor body runs, so it exists before it is added to the panel.
	 */
	private final Veil _veil = new Veil();

	/**
	 * The panel itself is not opaque, so only the content and the veil paint its area.
	 */
	public BlockablePanel(Component content) {
		_content = content;
		setOpaque(false);
		// The veil is added first, so it is painted above the content.
		add(_veil);
		add(_content);
	}

	/**
	 * Changes the text shown on the veil. It may be called before or during blocking.
	 */
	public void setBanner(String banner) {
		_labelBanner.setText(banner);
	}

	/**
	 * Must be called on the event thread.
	 */
	public void startBlocking() {
		_veil.setVisible(true);
		// Key events go only to the focus owner, so taking focus keeps keystrokes away from the
		// content.
		_veil.requestFocusInWindow();
		repaint();
	}

	/**
	 * Must be called on the event thread.
	 */
	public void stopBlocking() {
		_veil.setVisible(false);
		repaint();
	}

	public boolean isBlocking() {
		// Visibility of the veil is the only blocking state, so this always matches the last start
		// or stop call.
		return _veil.isVisible();
	}

	/**
	 * Returning false makes Swing paint overlapping children correctly, so a repaint of the
	 * content does not draw over the veil.
	 */
	@Override
	public boolean isOptimizedDrawingEnabled() {
		// The veil overlaps the content.
		return false;
	}

	@Override
	public void doLayout() {
		int w = getWidth(), h = getHeight();
		_veil.setBounds(0, 0, w, h);
		_content.setBounds(0, 0, w, h);
	}

	/**
	 * The preferred size follows the content, because the veil has no size of its own.
	 */
	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		return _content.getPreferredSize();
	}

	/**
	 * The veil is an inner class, so it shares the panel's banner label.
	 */
	private class Veil extends JComponent {
		private Veil() {
			setVisible(false);
			// Focusable, so startBlocking can move the keyboard focus onto it.
			setFocusable(true);
			setLayout(new BorderLayout());
			add(_labelBanner, BorderLayout.CENTER);
			_labelBanner.setForeground(Color.WHITE);
			// Listeners make the veil the target of every mouse and key event over the content.
			addMouseListener(new MouseAdapter() {});
			addMouseMotionListener(new MouseAdapter() {});
			addMouseWheelListener(new MouseAdapter() {});
			addKeyListener(new KeyAdapter() {});
		}

		@Override
		protected void paintComponent(Graphics g) {
			// Alpha 128 of 255 is about half transparent black.
			g.setColor(new Color(0, 0, 0, 128));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
