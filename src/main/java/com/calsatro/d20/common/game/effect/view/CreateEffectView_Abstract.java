package com.calsatro.d20.common.game.effect.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.effect.EffectModifiers;

import javax.swing.JComponent;

/**
 * 
 * Definition for all effect subviews so they interact in a uniform manner
 *
 */
public interface CreateEffectView_Abstract {

	/**
	 * @return Format not sentence Name of this View
	 */
	public abstract String formatName();
	
	/**
	 * Builds the view from the model. wide allows a multi-column layout.
	 */
	public abstract JComponent initialize(AbstractApp<?> app, EffectModifiers model, boolean wide);
	
	/**
	 * Writes the edits back into the model.
	 */
	public abstract void commit(EffectModifiers model);

	/**
	 * Reloads the view from the model.
	 */
	public abstract void conformTo(EffectModifiers model);

}
