/*
 * Stores change listeners in JComponent's listenerList under ChangeListener.class, beside the
 * panel's other Swing listeners. They are called only when notifyChangeListeners is invoked.
 */
package com.sengent.jadvanced.panel;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel that tells ChangeListeners when its content changes. The event source is the panel.
 */
public class ChangeEventPanel extends JPanel {

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	public void notifyChangeListeners() {
		ChangeEvent ce = new ChangeEvent(this);
		// getListeners returns a fresh array, so a listener may remove itself while being called.
		for (ChangeListener listener : listenerList.getListeners(ChangeListener.class))
			listener.stateChanged(ce);
	}
}
