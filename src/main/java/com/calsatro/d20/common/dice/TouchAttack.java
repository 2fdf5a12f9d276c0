/*
 * Holds a serializable touch attack's name and its ability as a byte, both fixed at construction.
 */
package com.calsatro.d20.common.dice;

import java.io.Serializable;

public class TouchAttack implements Serializable {

	private static final long serialVersionUID = 3923156100291534256L;

	private String _name;
	
	private byte _ability;
	
	public TouchAttack(String name, byte ability) {
		_name = name;
		_ability = ability;
	}
	
	public String getName() {
		return _name;
	}

	public byte getAbility() {
		return _ability;
	}
}
