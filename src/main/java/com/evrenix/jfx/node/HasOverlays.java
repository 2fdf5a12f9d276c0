/*
 * Contract for a node that layers overlays above its content, with a helper class that keeps each
 * overlay's removal callback, keyed by node identity, for an implementation to fetch in
 * removeOverlay.
 */
package com.evrenix.jfx.node;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import javafx.scene.Node;

/**
 * A node that shows overlay nodes above its content, each placed by an anchor node, with an
 * optional callback that runs when the overlay is removed.
 */
public interface HasOverlays
{
	void addOverlay(Node overlay, Node anchor, Optional<Runnable> callback);

	/**
	 * Runs the overlay's callback, if any; true if the node was shown.
	 */
	boolean removeOverlay(Node overlay);

	void clearOverlays();

	/**
	 * The removal callbacks, kept per overlay node.
	 */
	class Callbacks
	{
		/**
		 * Keyed by identity, so two overlays that are equal by equals still keep separate
		 * callbacks.
		 */
		private final Map<Node, Runnable> _callbacks = new IdentityHashMap<>();

		public void poke(final Node overlay, final Runnable callback)
		{
			// A second poke for the same overlay replaces its earlier callback.
			_callbacks.put(overlay, callback);
		}

		/**
		 * The overlay's callback, now forgotten, or null when it had none.
		 */
		public Runnable remove(final Node overlay)
		{
			return _callbacks.remove(overlay);
		}
	}
}
