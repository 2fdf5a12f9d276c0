/*
 * Serializable holder for three hit-point values, stored in the order current, maximum, temporary.
 * equals compares the three values element by element against another HPBundle and treats any
 * other type as unequal.
 */
package com.calsatro.d20.common.creature.change;

import java.io.Serializable;

public class HPBundle implements Serializable {

	private static final long serialVersionUID = 4249026032004291671L;

	final short[] _data;
	
	public HPBundle(short hp, short max, short temp) {
		_data = new short[] {hp, max, temp};
	}
	
	public short peekHP() {
		return _data[0];
	}
	
	public short peekMax() {
		return _data[1];
	}
	
	public short peekTemp() {
		return _data[2];
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof HPBundle))
			return false;
		
		short[] b = ((HPBundle)o)._data;
		if (_data.length != b.length)
			return false;
		
		for(int i=0;i<_data.length;i++)
			if (_data[i] != b[i])
				return false;
		
		return true;
	}

}
