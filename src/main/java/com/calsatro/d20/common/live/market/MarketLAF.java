/*
 * Static factories for Marketplace widgets: a wrapping bold title area, publisher and version
 * labels, and a price label that appends a currency word and switches between Clr.gold() and gray.
 * Each call builds a new component, so callers own what they get and no state is shared between
 * them.
 */
package com.calsatro.d20.common.live.market;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.BlockerView;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * The look of the Marketplace and creator windows.
 */
public final class MarketLAF {
	/**
	 * Private constructor, since the class only groups the nested factories.
	 */
	private MarketLAF() {
	}

	public static final class Area {
		public static BlockerView blocker(JComponent content) {
			return D20LF.Spcl.blocker(content);
		}
	}

	public static final class Clr {
		public static Color slaveHeaderBG() {
			return new Color(236, 228, 196);
		}

		static Color gold() {
			return new Color(150, 110, 0);
		}
	}

	public static final class Lbl {
		/**
		 * A product name, wrapping over lines when long.
		 */
		public static JTextArea title() {
			final JTextArea text = new JTextArea();
			text.setFont(D20LF.F.common(Font.BOLD, 20));
			text.setForeground(Color.BLACK);
			text.setOpaque(false);
			text.setEditable(false);
			text.setFocusable(false);
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			return text;
		}

		public static JLabel publisher() {
			return label(Font.ITALIC, 14, SwingConstants.LEFT);
		}

		public static JLabel version() {
			return label(Font.PLAIN, 11, SwingConstants.RIGHT);
		}

		private static JLabel label(int style, int size, int align) {
			// The single space gives the label the height of one line of text before any real text
			// is set, so layouts don't collapse it.
			final JLabel label = new JLabel(" ", align);
			label.setFont(D20LF.F.common(style, size));
			label.setForeground(Color.BLACK);
			return label;
		}

		/**
		 * A price in gold, dimmed while the product can't be bought (owned, or more than the
		 * balance).
		 */
		public static class PriceLabel extends JLabel {
			public PriceLabel() {
				super(" ", SwingConstants.RIGHT);
				setFont(D20LF.F.common(Font.BOLD, 16));
				setAvailable(true);
			}

			@Override
			public void setText(String text) {
				// Null, empty or blank text becomes a single space to keep the line height;
				// otherwise "12" shows as "12 Gold".
				super.setText(null == text || text.trim().isEmpty() ? " " : text + " Gold");
			}

			public void setAvailable(boolean available) {
				setForeground(available ? Clr.gold() : Color.GRAY);
			}
		}
	}
}
