/*
 * Lays out one merge row as three equal text columns separated by a middle control and an equals
 * marker, placing all five children by hand in doLayout. Strings are wrapped in common labels.
 * Spacers sized like the equals label keep columns aligned in rows that lack a control or marker.
 * Washout mode paints the children faded.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JLabel;

final class TriColumnLayoutArea extends JComponent {
	private final JComponent _a;
	private final JComponent _b;
	private final JComponent _c;
	private final JComponent _d;
	private final JComponent _e;
	private boolean _washout;

	TriColumnLayoutArea(final String a, final JComponent b, final String c, final JComponent d,
			final String e) {
		this(label(a), b, label(c), d, label(e));
	}

	private TriColumnLayoutArea(final String a, final String c, final String e) {
		this(a, buildSpacer(), c, buildSpacer(), e);
	}

	private static JComponent label(final String text) {
		return LAF.Label.common(text);
	}

	TriColumnLayoutArea(final JComponent a, final JComponent b, final JComponent c,
			final JComponent d, final JComponent e) {
		_a = a;
		_b = b;
		_c = c;
		_d = d;
		_e = e;

		add(_a);
		add(_b);
		add(_c);
		add(_d);
		add(_e);

		_washout = false;
	}

	@Override
	public void doLayout() {
		final Dimension size = getSize();
		final Dimension buttonSize = _b.getPreferredSize();
		final Dimension equalsSize = _d.getPreferredSize();

		// The three columns share the width the two fixed middle items leave, and the last column
		// takes the remainder lost to division; for example, width 300 with middle widths 20 and
		// 22 gives dX 86, so the last column starts at 214 and takes 86.
		final int availW = size.width - buttonSize.width - equalsSize.width;
		int atX = 0;
		final int dX = availW / 3;

		// (A)
		_a.setBounds(atX, 0, dX, size.height);
		atX += dX;

		// Button
		_b.setBounds(atX, (size.height - buttonSize.height) / 2, buttonSize.width, buttonSize.height);
		atX += buttonSize.width;

		// (B)
		_c.setBounds(atX, 0, dX, size.height);
		atX += dX;

		// Equals
		_d.setBounds(atX, (size.height - equalsSize.height) / 2, equalsSize.width, equalsSize.height);
		atX += equalsSize.width;

		// (C)
		_e.setBounds(atX, 0, size.width - atX, size.height);
	}

	// Only the height is required
	@Override
	public Dimension getPreferredSize() {
		final int a = _a.getPreferredSize().height;
		final int b = _c.getPreferredSize().height;
		final int c = _e.getPreferredSize().height;
		// The height is the tallest of the three columns, and the middle items are not counted.
		return new Dimension(20, Math.max(a, Math.max(b, c)));
	}

	void pokeWashout(boolean washout) {
		_washout = washout;
		repaint();
	}

	@Override
	protected void paintChildren(Graphics g) {
		if (!_washout) {
			super.paintChildren(g);
			return;
		}

		Graphics2D g2 = (Graphics2D) g;
		final Composite composite = g2.getComposite();

		// Children are drawn at 20 percent opacity over the background, and then the previous
		// composite is put back.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2F));
		super.paintChildren(g);

		g2.setComposite(composite);
		g2.dispose();
	}

	public static JLabel buildEquals() {
		final JLabel label = new JLabel(MergeOp.Equals.peekIcon());
		label.setBorder(D20LF.Brdr.padded(4));
		return label;
	}

	public static JComponent buildSpacer() {
		final JComponent area = LAF.Area.clear();
		// The spacer takes the equals label's preferred size, so it gets the same width in
		// doLayout.
		area.setPreferredSize(buildEquals().getPreferredSize());
		return area;
	}
}
