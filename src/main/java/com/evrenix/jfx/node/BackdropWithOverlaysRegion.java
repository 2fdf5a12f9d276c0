/*
 * Region that stacks one optional backdrop node under any number of overlay nodes, tracking both
 * apart from its child list. The backdrop is kept at child index 0 so it draws beneath the
 * overlays, and layout stretches it over the whole region. An overlay may carry a callback that is
 * stored on add; when the overlay is removed or cleared, the result of removing it from the
 * callback store is passed to JFXThread.runWrap.
 */
package com.evrenix.jfx.node;

import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadOnly;
import com.evrenix.util.LoggingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.Region;

import org.apache.logging.log4j.Logger;

public class BackdropWithOverlaysRegion extends Region implements HasOverlays
{
	private static final Logger lg = LoggingManager.getLogger(BackdropWithOverlaysRegion.class);

	private Optional<Node> _backdrop = Optional.empty();
	private final List<Node> _overlays = new ArrayList<>();
	private final HasOverlays.Callbacks _overlayCallbacks = new HasOverlays.Callbacks();

	public BackdropWithOverlaysRegion()
	{

	}
	
	public BackdropWithOverlaysRegion(Node backdrop)
	{
		this();
		
		pokeBackdrop(backdrop);
	}
	
	@JFXThreadOnly
	public void pokeBackdrop(final Node backdrop)
	{
		JFXThread.throwIfNotApplicationThread();
		// The old backdrop is removed first; passing null just removes it.
		_backdrop.ifPresent(node -> getChildren().remove(node));
		_backdrop = null != backdrop ? Optional.of(backdrop) : Optional.empty();
		// Index 0 puts the backdrop behind every overlay already added.
		_backdrop.ifPresent(node -> getChildren().add(0, node));
		
		requestLayout();
	}

	@Override
	@JFXThreadOnly
	public void addOverlay(final Node overlay, Node anchor, Optional<Runnable> callback)
	{
		JFXThread.throwIfNotApplicationThread();
		if(overlay == anchor) throw new UnsupportedOperationException("Same node can't be used for both the overlay and anchor");
		// A duplicate add throws rather than putting the same node into the children twice.
		if(_overlays.contains(overlay)) throw new RuntimeException("Overlay node already added: " + overlay);
		
		_overlays.add(overlay);
		getChildren().add(overlay);
		
		requestLayout();
		
		callback.ifPresent(logic -> _overlayCallbacks.poke(overlay, logic));
	}
	
	@Override
	@JFXThreadOnly
	public boolean removeOverlay(final Node overlay)
	{
		JFXThread.throwIfNotApplicationThread();

		_overlays.remove(overlay);
		boolean removed = getChildren().remove(overlay);
		if(removed) requestLayout();
		
		// Runs even if the node was not a child, using whatever callback was registered for it.
		JFXThread.runWrap(_overlayCallbacks.remove(overlay));
		
		return removed;
	}
	
	@Override
	protected void layoutChildren() {
		double w = getWidth();
		double h = getHeight();
		
		_backdrop.ifPresent(
			node -> layoutInArea(node, 0, 0, w, h, 0d, HPos.CENTER, VPos.CENTER)
		);
		
		for(Node node : _overlays) {
		}
	}

	@Override
	public void clearOverlays() {
		ObservableList<Node> children = getChildren();
		// setAll leaves only the backdrop among the children, dropping the overlays and anything
		// else added directly.
		if(_backdrop.isPresent())
			children.setAll(_backdrop.get());
		else
			children.clear();
		
		// Copied first so the overlay list is already empty when the callbacks run.
		List<Node> cleared = new ArrayList<>(_overlays);
		_overlays.clear();
		for(Node node : cleared)
			JFXThread.runWrap(_overlayCallbacks.remove(node));
	}
}
