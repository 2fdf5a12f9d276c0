/*
 * Rolls each die of a Dice separately when constructed and keeps every face, so callers can total
 * them with the modifier, test whether all dice rolled their maximum or minimum, and print the
 * breakdown.
 */
package com.calsatro.d20.common.dice;

/**
 * Universal dice result.
 */
public class DiceRollResult {

	private int 
		_diceResults[],
		_sides,
		_modifier;
	
	public DiceRollResult (Dice dice){
		
		dice.getNum();
		_sides = dice.getSides();;
		_modifier = dice.getMod();
		_diceResults = new int[dice.getNum()];
		// Each die is rolled as its own one-die Dice with the same number of sides, so each face
		// is kept instead of only the sum.
		Dice singleDie = new Dice(1, _sides);
		for(int i=0;i<_diceResults.length;i++){
			_diceResults[i] = singleDie.simpleRoll();
		}
	}
	
	/**
	 * Adds up results, as well as the post event modifications.
	 */
	public int resolveResult(){
		int result = 0;
		for(int i=0;i<_diceResults.length;i++){
			result+=_diceResults[i];
		}
		// Example: faces 3 and 5 with modifier -2 resolve to 6.
		result+=_modifier;
		return result;
	}
	
	public boolean isMax(){
		for(int i=0;i<_diceResults.length;i++){
			if(_diceResults[i]!=_sides)
				return false;
		}
		// With zero dice the loop never runs, so both isMax and isMin return true.
		return true;
	}
	
	public boolean isMin(){
		for(int i=0;i<_diceResults.length;i++){
			if(_diceResults[i]!=1)
				return false;
		}
		return true;
	}
	
	/**
	 * The format of the results.
	 */
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < _diceResults.length; i++){
			if(i != 0){
				buf.append(", ");
			}
			buf.append(_diceResults[i]);
		}
		// A zero modifier adds no term; faces 3, 5 with modifier -2 print as "3, 5 - 2 = 6".
		if(_modifier > 0){
			buf.append(" + ").append(_modifier);
		}
		else if(_modifier < 0){
			buf.append(" - ").append(-_modifier);
		}
		buf.append(" = ").append(resolveResult());
		return new String(buf);
	}

	public String raw() {
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < _diceResults.length; i++){
			if(i != 0){
				buf.append(", ");
			}
			buf.append(_diceResults[i]);
		}
		return new String(buf);
	}
	
	/**
	 * Retrieves modifier without sign character.
	 */
	public String rawModifier(){
		// Example: -2 and 2 both give "2", and zero gives "0", so the sign must be taken from
		// getModifier.
		StringBuffer buf = new StringBuffer();
		{
			if(_modifier > 0){
				buf.append(_modifier);
			}
			else if(_modifier < 0){
				buf.append(-_modifier);
			}
			else{
				buf.append("0");
			}
		}
		return new String(buf);
	}
	
	public int getModifier(){
		return _modifier;
	}
}
