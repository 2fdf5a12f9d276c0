/*
 * Contract for adding and removing change listeners and notifying them, with or without a supplied
 * event.
 */
package com.calsatro.lf.event;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public interface HasChangeListeners {
	void addChangeListener(ChangeListener listener);
	void removeChangeListener(ChangeListener listener);
	void notifyChangeListeners();
	void notifyChangeListeners(ChangeEvent ce);
}
