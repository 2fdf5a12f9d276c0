/*
 * Defers getting a component until provideComponent is called; the MVC implementation returns
 * whatever view the wrapped AbstractMVC gives at that moment.
 */
package com.calsatro.d20.laf;

import com.sengent.jadvanced.mvc.AbstractMVC;

import javax.swing.JComponent;

/**
 * Hands out a component on demand, so a wrapper can be built before the component it wraps.
 */
public interface ComponentProvider {

	public JComponent provideComponent();

	/**
	 * Provides the view of a view controller.
	 */
	public static class MVC implements ComponentProvider {
		private final AbstractMVC _mvc;

		public MVC( AbstractMVC mvc ){
			_mvc = mvc;
		}

		@Override
		public JComponent provideComponent() {
			return _mvc.getView();
		}
	}
}
