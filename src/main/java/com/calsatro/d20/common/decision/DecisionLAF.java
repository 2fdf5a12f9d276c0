/*
 * Holds shared fonts, a colour and integer sizes for the decision views; the private constructor
 * means the class is never instantiated.
 */
package com.calsatro.d20.common.decision;

import com.calsatro.d20.common.D20LF;

import java.awt.Color;
import java.awt.Font;

public class DecisionLAF {
		
	public static class F {
		public static final Font SMALL_HEADER = D20LF.F.common(Font.BOLD, 8);
		public static final Font ROLL = D20LF.F.common(Font.BOLD, 8);
	}
	
	public static class C {
		/**
		 * Very pale green with alpha 50 of 255, about 20 percent opaque.
		 */
		public static final Color SUBTLE_BOX = new Color(245, 255, 240, 50);	
	}
	
	public static final int G = 8;
	public static final int CTR_DIM = 64;
	public static final int ICON_DIM = 32;
	
	private DecisionLAF() {}
}
