/*
 * Base type for pluggable critical-damage rules, each mapping a creature's resulting hit points to
 * a DeathCondition. A rule is identified by its name and offers a lazily built Swing editor, which
 * reports edits to one ChangeListener.
 */
package com.calsatro.d20.common.rules;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class CriticalDamageRule implements Serializable
{
	private static final long serialVersionUID = 7244033474752972254L;
	/**
	 * Both fields are transient and are null after deserialization. peekContent then rebuilds the
	 * editor, and the listener has to be set again.
	 */
	private transient ChangeListener _listener;
	private transient JComponent _content;

	public static enum DeathCondition
	{
		Alive,
		Disabled,
		Dying,
		Dead;
	}
	
	public final void setListener(final ChangeListener listener)
	{
		this._listener = listener;
	}
	
	/**
	 * setListener must have been called first, because the listener is invoked directly.
	 */
	protected final void notifyListener()
	{
		this._listener.stateChanged(new ChangeEvent(this));
	}
	
	public abstract String getName();
	
	public abstract DeathCondition resolve(AbstractApp<?> app, final int resultingHP, final CreatureTemplate ctr);
	
	public final JComponent peekContent()
	{
		if(null == this._content)
			this._content = buildContent();
		
		return this._content;
	}
	
	protected abstract JComponent buildContent();
	
	@Override
	public final String toString() { return getName(); }

	/**
	 * This overloads rather than overrides Object.equals and compares rules by name only.
	 */
	public final boolean equals(final CriticalDamageRule other)
	{
		if(null == this)
			return false;
		
		if(null == other)
			return false;
		
		return getName().equals(other.getName());
	}
}
