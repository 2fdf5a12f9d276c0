/*
 * One instance can be registered both as a document listener and as an action listener. Every
 * content change then lands in the single method a subclass implements.
 */
package com.sengent.jadvanced.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Funnels text insertions and removals of a document, and action events (e.g. of a check box),
 * into recognizeChange.
 */
public abstract class ContentChangedAdapter implements DocumentListener, ActionListener {

	/**
	 * Called once per insertion, removal or action event, with no detail of what changed.
	 */
	protected abstract void recognizeChange();

	public void insertUpdate(DocumentEvent de) {
		recognizeChange();
	}

	public void removeUpdate(DocumentEvent de) {
		recognizeChange();
	}

	/**
	 * Attribute changes leave the content alone.
	 */
	public void changedUpdate(DocumentEvent de) {
	}

	public void actionPerformed(ActionEvent ae) {
		recognizeChange();
	}
}
