/*
 * Holds a serializable saving throw's name together with its modifier, both fixed at construction.
 */
package com.calsatro.d20.common.dice;

import java.io.Serializable;

public class SavingThrow implements Serializable {

	private static final long serialVersionUID = 1128967874036213268L;

	private String _name;
	
	private int _modifier;
	
	public SavingThrow(String name, int modifier) {
		_name = name;
		_modifier = modifier;
	}
	
	public final String getName() {
		return _name;
	}

	public final int getModifier() {
		return _modifier;
	}
}
