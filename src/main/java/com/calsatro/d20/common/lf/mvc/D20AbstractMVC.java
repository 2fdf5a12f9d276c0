/*
 * Adds two listener lists to AbstractMVC, so a controller can tell others when its values change
 * (change listeners) or when the user acts (action listeners). Subclasses feed these lists by
 * wiring their own widgets through useAsChangeListener, useAsActionListener or
 * broadcastTextChange, which all end in the notify methods. verify and declareInitialFocus are
 * hooks a subclass overrides, and verifyView guards code that needs the built view.
 */
package com.calsatro.d20.common.lf.mvc;

import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.event.ContentChangedAdapter;
import com.sengent.jadvanced.mvc.AbstractMVC;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * A view controller that tells change and action listeners about its edits, and can be checked
 * before its values are used.
 */
public abstract class D20AbstractMVC extends AbstractMVC {
	/**
	 * These are lists, not sets: adding the same listener twice makes it hear each event twice,
	 * and remove drops only one copy.
	 */
	private final List<ChangeListener> _changeListeners = new ArrayList<ChangeListener>();
	private final List<ActionListener> _actionListeners = new ArrayList<ActionListener>();

	public void addChangeListener(ChangeListener listener) {
		_changeListeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		_changeListeners.remove(listener);
	}

	public void addActionListener(ActionListener listener) {
		_actionListeners.add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		_actionListeners.remove(listener);
	}

	/**
	 * Listeners hear of the change in the order they were added.
	 */
	protected void notifyChangeListeners() {
		final ChangeEvent ce = new ChangeEvent(this);
		// The loop walks a copy, so a listener that adds or removes listeners while being told
		// causes no ConcurrentModificationException; such changes take effect from the next event.
		for (ChangeListener listener : new ArrayList<ChangeListener>(_changeListeners))
			listener.stateChanged(ce);
	}

	protected void notifyActionListeners(ActionEvent ae) {
		for (ActionListener listener : new ArrayList<ActionListener>(_actionListeners))
			listener.actionPerformed(ae);
	}

	/**
	 * A listener that passes any change it hears on to this controller's listeners.
	 */
	protected ChangeListener useAsChangeListener() {
		// Each call returns a new lambda, so keep the instance if it must later be removed from
		// the widget it was added to.
		return ce -> notifyChangeListeners();
	}

	/**
	 * A listener that passes any action it hears on to this controller's action listeners.
	 */
	protected ActionListener useAsActionListener() {
		return ae -> notifyActionListeners(ae);
	}

	/**
	 * Every edit of the text is passed on to this controller's change listeners.
	 */
	protected void broadcastTextChange(JTextComponent text) {
		// A new listener is added on every call, so wiring the same text twice doubles each
		// notice. It watches only the document present now, not one set on the component later.
		text.getDocument().addDocumentListener(new ContentChangedAdapter() {
			@Override
			protected void recognizeChange() {
				notifyChangeListeners();
			}
		});
	}

	/**
	 * @throws IllegalStateException when the view has not been built yet
	 */
	protected void verifyView() {
		if (!isViewValid())
			throw new IllegalStateException(getClass().getSimpleName() + ": the view has not been built");
	}

	/**
	 * Throws when the values are not fit to be used; every value is fit by default.
	 */
	public void verify() throws VerificationException {
	}

	/**
	 * The component to focus first, or null.
	 */
	public JComponent declareInitialFocus() {
		return null;
	}
}
