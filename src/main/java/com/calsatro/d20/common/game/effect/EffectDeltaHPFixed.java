/*
 * Hit point change of a fixed amount whose sign comes only from the healing check in resolve.
 */
package com.calsatro.d20.common.game.effect;

public class EffectDeltaHPFixed extends EffectDeltaHP {

	private int _modifier = 0;

	public int resolveDeltaHP() {
		return _modifier;
	}

	public int getModifier() {
		return _modifier;
	}

	public void setModifier(int newModifier) {
		// Stores the magnitude only: -4 and 4 both store 4.
		if(newModifier<0){
			_modifier = (-newModifier);
		}else{
			_modifier = newModifier;
		}
	}

	@Override
	public String formatUnresolvedForm() {
		StringBuffer msg = new StringBuffer(Integer.toString(_modifier));
		msg.append(" ").append(formatType());
		return msg.toString();
	}
}
