package com.calsatro.d20.synth;

import com.evrenix.util.LoggingManager;

import java.awt.Color;

import javax.swing.plaf.synth.SynthContext;

import org.apache.logging.log4j.Logger;

/**
 * General utilities for Synth painting.
 */
public class SynthUtil{
	
 	private static final Logger _log = LoggingManager.getLogger(SynthUtil.class);
 	
	/**
	 * Utility class.
	 */
	private SynthUtil(){
		
	}
	
	/**
	 * Helper method to resolve a passed in string of hex characters to a color instance. This is usually used to quickly support
	 * painters that wish to pull their configuration from the style.
	 * 
	 * @param hexString_ A non-null string. You can turn this into a reference by just calling 'SynthUtil.resolveColor("BAD677");'
	 * 
	 * @return Color instance from the string passed in. NEVER returns null.
	 */
	public static Color resolveColor(String hexString_){
		
		// Only the low 24 bits give RGB, and alpha is always 255. Null, empty or non-hex input
		// throws NumberFormatException. So does eight-digit input above 7FFFFFFF, which overflows
		// int.
		return new Color(Integer.parseInt(hexString_,16));
	}
	
	/**
	 * Given a color reference and a default string that represents a color this will resolve you 
	 * to a color instance. The default will be used if the color reference is missing the key
	 * you are interested in, or if that key points to a bogus entry.
	 * 
	 * @param context_ SynthContext you wish to resolve the color from.
	 * @param key_ String key, most likely without the fancy formatting.
	 * @param defaultColor_ String that represents a color.
	 * 
	 * @return Color instance NEVER null.
	 */
	public static Color resolveColor(SynthContext context_, String key_, String defaultColor_){

		String color = "Not yet initialized";
		
		// Three-stage fallback: first the style's value, then the default, then LIGHT_GRAY.
		// Callers never get null or an exception, and each failed stage is logged at warn.
		try{
			color = context_.getStyle().getString(context_, key_, defaultColor_);
			return new Color(Integer.parseInt(color, 16));
		}catch(Exception ex){
			_log.warn("Failed to resolveColor for key: " + key_, ex);
		}
		
		try{
			return new Color(Integer.parseInt(defaultColor_, 16));
		}catch(Exception ex){
			_log.warn("Failed to resolveColor for key: " + key_ + " and defaultColor: " + defaultColor_, ex);
		}
		
		return Color.LIGHT_GRAY;
	}
	
	/**
	 * See if this backing state has all of the states embedded in the mask.
	 * 
	 * @param state_ A component state, for example from SynthContext.getComponentState().
	 * @param stateMask_ A mask that would determine the state that you are interested in. Use the SynthConstants in your method call, for example ENABLED, MOUSE_OVER, PRESSED. 
	 * @return True if the state mask entries were all found in the backing state. This will work if you have multiple calculations EG: ENABLED|MOUSE_OVER.
	 */
	public static boolean hasState(int state_, int stateMask_){
		
		// Every bit of the mask must be set, so a mask of 0 always returns true. Example: state
		// ENABLED|MOUSE_OVER matches MOUSE_OVER but not MOUSE_OVER|PRESSED.
		return (state_ & stateMask_) == stateMask_;
	}
}
