/*
 * Region that stacks its children top to bottom inside fixed insets and sizes itself once to fit
 * them. On first sizing it autosizes each child, takes the widest preferred width and the sum of
 * the preferred heights, adds the insets and sets its own size. A task posted with runSafeLater
 * then lays the children out, calls init and lets an optional NodePlacer position the region.
 */
package com.evrenix.jfx.node;

import com.evrenix.jfx.JFXCommon;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.SafeRunnable;
import com.evrenix.util.LoggingManager;

import java.util.List;
import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.Region;

import org.apache.logging.log4j.Logger;

public class FixedVBoxRegion extends Region {
	private static final Logger lg = LoggingManager.getLogger(FixedVBoxRegion.class);
	
	private final Insets _insets;
	
	public FixedVBoxRegion(final List<Node> children, final double inset) {
		this(children, inset, Optional.empty());
	}
	
	public FixedVBoxRegion(final List<Node> children, final double inset, final Optional<NodePlacer> placer) {
		this(children, new Insets(inset, inset, inset, inset), placer);
	}
	
	public FixedVBoxRegion(final List<Node> children, final Insets insets, final Optional<NodePlacer> maybePlacer) {
		super();

		_insets = insets;

		getChildren().addAll(children);
		
		JFXCommon.setOnFirstSized(this, new SafeRunnable() {
			// Width takes the maximum and height the sum; for example, children of 80x20 and 60x30
			// with inset 5 give 90 by 60.
			double w = 0;
			double h = 0;
			
			@Override
			protected void safeRun() {
				for(Node child : children) {
					child.autosize();
					w = Math.max(w, child.prefWidth(0));
					h += child.prefHeight(0);
				}
				
				w += _insets.getLeft() + _insets.getRight();
				h += _insets.getTop() + _insets.getBottom();
				
				setPrefSize(w, h);
				setWidth(w);
				setHeight(h);
				
				// Deferred so that layout, init and placement see the size just set.
				JFXThread.runSafeLater(new SafeRunnable() {
					@Override
					protected void safeRun() {
						layoutChildren();
						init();
						maybePlacer.ifPresent(placer -> placer.placeNode(FixedVBoxRegion.this));
					}
				});
			}
		});
	}

	/**
	 * Called after the deferred first layout; subclasses can hook in here.
	 */
	protected void init() {
		// For extension
	}

	@Override
    protected final void layoutChildren() {
		final ObservableList<Node> children = getChildren();
		final double baseX = _insets.getLeft();
		// Each child spans the inner width and gets exactly its preferred height, with no spacing
		// between children.
		final double w = getWidth() - baseX - _insets.getRight();
		
		if(!children.isEmpty()) {
			double y = _insets.getTop();
			for(Node child : children) {
				final double h = child.prefHeight(0);
				layoutInArea(child, baseX, y, w, h, 0, Insets.EMPTY, true, true, HPos.CENTER, VPos.CENTER, false);
				y += h;
			}
		}
    }
}
