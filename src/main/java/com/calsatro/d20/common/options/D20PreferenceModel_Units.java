/*
 * Converts board squares to display distances in one of three modes. Feet multiplies by 5 with a '
 * suffix, Meters by 2 with "m", and Natural by 1 with no suffix. The mode itself is not stored:
 * accessMode infers it from the multiplier and shorthand.
 */
package com.calsatro.d20.common.options;

public class D20PreferenceModel_Units
{
	private static final String FEET="Feet",METERS="Meters", NATURAL="Natural";
	
	public static final String[] MODES={FEET,METERS,NATURAL};
	
	public static String defaultMode()
	{
		return FEET;
	}
	
	public D20PreferenceModel_Units()
	{
		assignMode(defaultMode());
	}
	
	public void assignMode(String mode)
	{
		// Any unknown or null mode falls through to Feet.
		if(METERS.equals(mode))
		{
			_multiplier=2;
			_shorthand="m";
			_resolution = 2;
		}
		else if(NATURAL.equals(mode))
		{
			_multiplier=1;
			_shorthand="";
			_resolution = 2;
		}
		else
		{
			_multiplier=5;
			_shorthand="'";
			_resolution = 2;
		}
	}

	public String accessMode()
	{
		// Any pair that matches neither Meters nor Natural is reset to the Feet values and
		// reported as Feet. For example, multiplier 2 with "'" becomes 5 and "'". Resolution is
		// left as it was.
		if(2==_multiplier&&"m".equals(_shorthand))
			return METERS;
		else if(1==_multiplier&&"".equals(_shorthand))
			return NATURAL;
		else
		{
			_multiplier=5;
			_shorthand="'";
			return FEET;
		}
	}
	
	public double accessResolution()
	{
		return _resolution;
	}
	
	public void assignResolution(double resolution)
	{
		_resolution=resolution;
	}
	
	/**
	 * For example, 3 squares gives "15'" in Feet and "6m" in Meters. The double overload gives
	 * "15.0'".
	 */
	public String formatUnits(int squares)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(fromSquaresToUnits(squares));
		buf.append(getShorthand());
		return buf.toString();
	}
	
	public String formatUnits(double squares)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(fromSquaresToUnits(squares));
		buf.append(getShorthand());
		return buf.toString();
	}
	
	public double fromSquaresToUnits(double squares) {
		return squares * getMultiplier();
	}
	
	public int fromSquaresToUnits(int squares) {
		// The cast truncates toward zero. With a multiplier of 1.5 from setMultiplier, 3 squares
		// gives 4.
		return (int)(squares * getMultiplier());
	}

	public int fromUnitsToSquares(int units) {
		// Divides by the multiplier and truncates, e.g. 12 feet / 5 = 2.4, giving 2 squares.
		return (int)(units / getMultiplier());
	}

	public double getMultiplier() {
		return _multiplier;
	}
	
	public String getShorthand() {
		return _shorthand;
	}
	
	public double getResolution() {
		return _resolution;
	}

	@Deprecated
	public void setMultiplier(double multiplier) {
		_multiplier = multiplier;
	}
	
	@Deprecated
	public void setShorthand(String shorthand) {
		_shorthand = shorthand;
	}
	
	@Deprecated
	public void setResolution(double resolution) {
		_resolution = resolution;
	}
	
	private double _resolution;
	private double _multiplier;
	private String _shorthand;
	
}
