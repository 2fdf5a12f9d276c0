/*
 * Plays a short shrinking animation inside the region and then removes the region from its parent
 * pane. Once the region is first sized, a translucent blue rectangle is added and a 300 ms
 * transition starts. Each frame resizes the rectangle against the region's current width and
 * height, and the finish handler detaches the region.
 */
package com.calsatro.d20.dm.dlc.jfx;

import com.evrenix.jfx.JFXCommon;
import com.evrenix.util.LoggingManager;

import javafx.animation.Transition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import org.apache.logging.log4j.Logger;

final class DownloadAnimationRegion extends Region {

	private static final Logger lg = LoggingManager.getLogger(DownloadAnimationRegion.class);

	DownloadAnimationRegion(final Pane parent) {
		_parent = parent;
		// These starting bounds are replaced on every frame, so the transition alone decides the
		// rectangle's geometry.
		_rect = new Rectangle(5d, 100d, 200d, 200d);
		_rect.setFill(new Color(0d, 0d, 1d, 0.25));
		JFXCommon.setOnFirstSized(this, new Runnable() {
			@Override
			public void run() {
				getChildren().add(_rect);
				new AttentionTransition()
						.play();
			}
		});
	}

	private final Rectangle _rect;
	private final Pane _parent;

	private class AttentionTransition extends Transition {

		AttentionTransition() {
			setCycleDuration(Duration.millis(300D));
			setOnFinished(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					// This removes the whole region, not just the rectangle, so each instance
					// plays once and then leaves its parent.
					_parent.getChildren().remove(DownloadAnimationRegion.this);
				}
			});
		}

		@Override
		protected void interpolate(double frac) {
			double rW = getWidth();
			double rH = getHeight();
			// r falls from 1 to 0. At frac 0.5 on a 200 by 100 region the rectangle is 100 by 50,
			// centered at x 50 and resting on the bottom edge at y 50.
			double r = 1d - frac;
			double w = rW * r;
			double h = rH * r;
			_rect.setWidth(w);
			_rect.setHeight(h);
			_rect.setX((rW - w) / 2d);
			_rect.setY(rH - h);
		}
	}

}
