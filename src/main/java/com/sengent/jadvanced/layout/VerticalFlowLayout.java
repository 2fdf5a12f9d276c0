/*
 * Measuring and laying out both walk the visible children in container order, under the AWT tree
 * lock. Measuring uses preferred or minimum sizes; layout always uses preferred heights. The
 * height left over between the gaps decides either where the column starts or how much the last
 * child grows.
 */
package com.sengent.jadvanced.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible children top to bottom at their preferred heights, vgap apart, with hgap
 * and vgap kept free around them. With hfill each child spans the width, otherwise it keeps its
 * preferred width at the left. With vfill the last child takes the height left over; otherwise
 * the column sits at the top, middle or bottom as aligned.
 */
public class VerticalFlowLayout implements LayoutManager {
	/**
	 * Values for the alignment. Any other value behaves like TOP, since only MIDDLE and BOTTOM
	 * shift the start.
	 */
	public static final int TOP = 0;
	public static final int MIDDLE = 1;
	public static final int BOTTOM = 2;

	private final int _align;
	private int _hgap;
	/**
	 * The only gap that can change after construction. The new value applies at the next layout
	 * pass.
	 */
	private int _vgap;
	private final boolean _hfill;
	private final boolean _vfill;

	public VerticalFlowLayout() {
		// Top-aligned, 5-pixel gaps, full width, no vertical fill.
		this(TOP, 5, 5, true, false);
	}

	public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
		_align = align;
		_hgap = hgap;
		_vgap = vgap;
		_hfill = hfill;
		_vfill = vfill;
	}

	public void setVgap(int vgap) {
		_vgap = vgap;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int w = 0, h = 0, n = 0;
			for (Component child : parent.getComponents()) {
				if (!child.isVisible())
					continue;
				Dimension d = preferred ? child.getPreferredSize() : child.getMinimumSize();
				w = Math.max(w, d.width);
				h += d.height;
				n++;
			}
			if (n > 1)
				h += (n - 1) * _vgap;
			Insets insets = parent.getInsets();
			// The gap is counted on both outer sides as well as between children. Three children
			// 20 high with vgap 5 and no insets need 60+10+10=80.
			return new Dimension(w + 2 * _hgap + insets.left + insets.right, h + 2 * _vgap + insets.top + insets.bottom);
		}
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int x = insets.left + _hgap;
			int width = parent.getWidth() - x - insets.right - _hgap;
			int top = insets.top + _vgap;
			int bottom = parent.getHeight() - insets.bottom - _vgap;

			Component[] children = parent.getComponents();
			// last is the index of the final visible child, the only one vfill stretches. It stays
			// -1 when none is visible.
			int used = 0, n = 0, last = -1;
			for (int i = 0; i < children.length; i++) {
				if (!children[i].isVisible())
					continue;
				used += children[i].getPreferredSize().height;
				n++;
				last = i;
			}
			if (n > 1)
				used += (n - 1) * _vgap;

			// Clamped at zero, so an overfull column starts at the top and runs past the bottom
			// instead of shifting up.
			int spare = Math.max(0, bottom - top - used);
			int y = top;
			if (!_vfill) {
				// In a 200-high parent with no insets, vgap 5 and two 40-high children: top 5,
				// bottom 195, used 85, spare 105. MIDDLE starts at 57 and BOTTOM at 110.
				if (_align == MIDDLE)
					y += spare / 2;
				else if (_align == BOTTOM)
					y += spare;
			}

			for (int i = 0; i < children.length; i++) {
				Component child = children[i];
				if (!child.isVisible())
					continue;
				Dimension d = child.getPreferredSize();
				int h = d.height;
				if (_vfill && i == last)
					h += spare;
				// Without hfill, a child is still narrowed to the available width so it never
				// overhangs the right gap.
				int w = _hfill ? width : Math.min(d.width, width);
				child.setBounds(x, y, w, h);
				y += h + _vgap;
			}
		}
	}
}
