/*
 * Lays out one center node that fills the region, plus optional top and bottom nodes at their
 * preferred size. The top and bottom nodes are centered horizontally and pushed outward by a fixed
 * offset. The center node is taken as child 0, the first child the constructor adds, while poke
 * only removes or appends the top and bottom nodes.
 */
package com.calsatro.d20.dm.dlc.jfx;

import com.evrenix.util.LoggingManager;

import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.Region;

import org.apache.logging.log4j.Logger;

public class FloaterRegion extends Region {

	private static final Logger lg = LoggingManager.getLogger(FloaterRegion.class);
	private Node _top = null;
	private Node _bottom = null;
	private final double _offset;

	public FloaterRegion(Node center, double offset) {
		_offset = offset;
		getChildren().add(center);
	}

	/**
	 * Swaps the node in one slot: it removes the previous node if there is one and appends the new
	 * one. It returns the new node so the caller stores it, and passing null just empties the
	 * slot.
	 */
	private Node poke(Node prior, Node node) {
		ObservableList<Node> children = getChildren();

		if (null != prior) children.remove(prior);

		if (null != node) children.add(node);

		return node;
	}

	public void pokeTop(Node top) {
		_top = poke(_top, top);
	}

	public void pokeBottom(Node bottom) {
		_bottom = poke(_bottom, bottom);
	}

	@Override
	protected void layoutChildren() {
		ObservableList<Node> children = getChildren();
		int count = children.size();
		if (count > 0) {
			double w = getWidth();
			double h = getHeight();
			double pW, pH;
			// Center
			Node node = children.get(0);
			layoutInArea(node, 0d, 0d, w, h, 0d, HPos.CENTER, VPos.CENTER);
			// Top
			if (null != _top) {
				pW = _top.prefWidth(0d);
				pH = _top.prefHeight(0d);
				// With an offset of 10, the top node starts 10 pixels above the region's top edge,
				// and the bottom node below ends 10 pixels past its bottom edge.
				layoutInArea(_top, (w - pW) / 2d, 0d - _offset, pW, pH, 0d, HPos.CENTER, VPos.CENTER);
			}
			// Bottom
			if (null != _bottom) {
				pW = _bottom.prefWidth(0d);
				pH = _bottom.prefHeight(0d);
				layoutInArea(_bottom, (w - pW) / 2d, (h - pH) + _offset, pW, pH, 0d, HPos.CENTER, VPos.CENTER);
			}
		} else {
			lg.warn("Does not contain at least 1 child as expected");
		}
	}
}
