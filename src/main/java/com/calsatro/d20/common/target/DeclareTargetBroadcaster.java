package com.calsatro.d20.common.target;

import com.calsatro.d20.common.map.template.MapTemplate;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Forwards target declarations and template placements to every registered listener, in the order
 * they were added.
 */
public class DeclareTargetBroadcaster {

	/**
	 * Because this is a list, a listener added twice is notified twice, and remove drops only one
	 * occurrence.
	 */
	private ArrayList _listeners;

	public DeclareTargetBroadcaster() {
		_listeners = new ArrayList();
	}

	/**
	 * Add a <code>DeclareTargetListener</code> to the set of listeners.
	 * 
	 * @param listener
	 *            Listener to add
	 */
	public final void addListener(DeclareTargetListener listener) {
		_listeners.add(listener);
	}

	/**
	 * Remove a <code>DeclareTargetListener</code> from the set of listeners.
	 * 
	 * @param listener
	 *            DeclareTargetListener to remove
	 * @return Whether the DeclareTargetListener was found.
	 */
	public final boolean removeListener(DeclareTargetListener listener) {
		return _listeners.remove(listener);
	}

	/**
	 * Notify all listeners that the given target was declared.
	 * 
	 * @param target
	 *            The declared target
	 */
	public final void notifyListeners_DeclareTarget(Target_Abstract target) {
	
		// A listener that adds or removes listeners during notification makes this iterator throw
		// ConcurrentModificationException.
		for (Iterator i = _listeners.iterator(); i.hasNext();) {
			DeclareTargetListener listener = (DeclareTargetListener) i.next();

			listener.recognizeDeclareTarget(target);
		}

	}

	public final void notifyListeners_TemplatePlacedOnMap(MapTemplate template) {
		
		for (Iterator i = _listeners.iterator(); i.hasNext();) {
			DeclareTargetListener _listener = (DeclareTargetListener) i.next();

			_listener.recognizeTemplatePlaced(template);
		}

	}

	public final void notifyListeners_DoubleClick() {
	
	}
}
