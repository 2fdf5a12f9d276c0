package com.calsatro.d20.dm.console.mapwizard;

import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.sengent.common.control.Verifiable;

import javax.swing.JComponent;

/**
 * Among other details, the {@link #requiresImage()} can ensure that MVC components are only added to a
 * {@link ConfigureMapVC} if an Image has actually been selected.
 */
abstract class ConfigureVC extends D20AbstractMVC implements Verifiable {

   /**
    * Stays null until pokeValiditor is called; until then, focus requests always go through.
    */
   private ValidationListener _listener = null;

	/**
	 * @return answers whether this component requires an image to be selected to be functional
	 */
	abstract boolean requiresImage();

	void pokeValiditor(ValidationListener listener) {
		_listener = listener;
	}

   /**
    * Focus moves to a bad field only outside a silent validity check, so that check never shifts
    * focus.
    */
   protected void requestFocusIfNotValidating(JComponent comp) {
      if (null == _listener
            || !_listener.isValidating()) {
         comp.requestFocus();
      }
   }
}
