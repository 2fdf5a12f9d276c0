/*
 * Tracks a named pool as a current value and a maximum, where the maximum must be at least 1 and
 * the value starts at the maximum. The value is unbounded below; only inc, with its flag false,
 * caps it at the maximum.
 */
package com.calsatro.d20.common.creature;

public class CreaturePool {
	private String _name;
	private int _val;
	private int _max;

	public CreaturePool(String name, int max){
		_name = name;
		throwIfMaxInvalid(max);
		initValue( max );
	}

	public CreaturePool(String name, int value, int max) {
		this(name,max);
		// Value is set after construction and is not clamped, so it may start above max or below
		// zero.
		setValue(value);
	}

	public final String getName() {
		return _name;
	}

	public final void setName( String name ) {
		_name = name;
	}

	public void initValue(int max) {
		_val = max;
		_max = max;
	}

	public final int getValue() {
		return _val;
	}

	public final void setValue(int value) {
		_val = value;
	}

	public final int getMax() {
		return _max;
	}

	public final void setMax( int max ) {
		throwIfMaxInvalid(max);
		_max = max;
	}

	public void dec(int delta) {
		// No lower bound, so the value can go negative.
		_val -= delta;
	}

	public void inc(int delta, boolean allowValueToExceedMax) {
		_val += delta;
		if( !allowValueToExceedMax && _val>_max ){
			_val=_max;
		}
	}

	public float resolveRatio() {
		// Any value below 1 gives 0; otherwise val/max, such as 5/10 = 0.5, and above 1 when the
		// value exceeds max.
		if(_val<1){
			return 0f;
		}
		return (float)_val/_max;
	}
	
	private void throwIfMaxInvalid(int max) {
		if ( max < 1 )
			throw new IllegalArgumentException( "max can't be < 1" );
	}

	public int resolveModifier() {
		// Modifier from the current value: 15 gives floor(7.5 - 5) = 2, and 8 gives -1.
		return (int)Math.floor((0.5*_val - 5));
	}

	public static int resolvePoints( int score ){
		// One point per score from 9 to 14, then steps of 2 or 3 up to 16 at 18, and 4 per point
		// after that: 16 gives 10, and 20 gives 24.
		if( score <= 8 )
			return 0;
		else if( score <= 14 )
			return score - 8;
		else if( score == 15 )
			return 8;
		else if( score == 16 )
			return 10;
		else if( score == 17 )
			return 13;
		else if( score == 18 )
			return 16;
		else //above 18, adds 4 per score point
			return 16 + ((score-18) * 4);
	}
}
