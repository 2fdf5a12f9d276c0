/*
 * Holds the outcome of one resolved skill use: the declared skill, the acting row, up to two skill
 * rolls with their results, the opposing challenge's name, roll and result, and outcome flags. The
 * constructor fixes all of these. Afterwards only the altered flag, the log tokens and the raw
 * rolls can change, through their setters.
 */
package com.calsatro.d20.common.creature.skill;

import com.calsatro.d20.common.actioncard.CardRow_RowVsRow;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.gamelog.GameLogEntryToken;

import java.util.ArrayList;

public class ResolvedCreatureSkill {
	private CardRow_RowVsRow _rowActors;
	private DeclaredCreatureSkill _skill;
	private int _skillRoll;
	private Dice.RollResult _skillRollResult;
	private int _skillRoll2;
	private Dice.RollResult _skillRollResult2;
	private String _challengeSkillName;
	private int _challengeRoll;
	private Dice.RollResult _challengeRollResult;
	/**
	 * The constructor does not set the log tokens or the raw rolls, so both stay null until their
	 * setters run.
	 */
	private ArrayList<GameLogEntryToken> _tokens;
	private ArrayList<Integer> _rawRolls;
	private boolean _isCrit;
	private boolean _isThreat;
	private boolean _isSuccess;
	private boolean _isAD;
	/**
	 * Auto-approval comes only from the constructor; the altered flag starts false and is the one
	 * outcome flag that can change later.
	 */
	private boolean _autoApproved;
	private boolean _altered;
	
	/**
	 * The five trailing booleans are taken in the order success, crit, threat, atkDef,
	 * autoApproved; callers must keep that order, since all five share one type.
	 */
	public ResolvedCreatureSkill(DeclaredCreatureSkill skill, CardRow_RowVsRow rowActors, int skillRoll, Dice.RollResult skillRollResult, 
			int skillRoll2, Dice.RollResult skillRollResult2, String challengeName, int challengeRoll, Dice.RollResult challengeRollResult, 
			boolean success, boolean crit, boolean threat, boolean atkDef, boolean autoApproved) {
		_skill = skill;
		_rowActors = rowActors;
		_skillRoll = skillRoll;
		_skillRoll2 = skillRoll2;
		_challengeSkillName = challengeName;
		_challengeRoll = challengeRoll;
		_isCrit = crit;
		_isThreat = threat;
		_isSuccess = success;
		_isAD = atkDef;
		_skillRollResult = skillRollResult;
		_skillRollResult2 = skillRollResult2;
		_challengeRollResult = challengeRollResult;
		_autoApproved = autoApproved;
		_altered = false;
	}
	
	public boolean isAltered() {
		return _altered;
	}
	
	public void setAltered(boolean altered){
		_altered = altered;
	}
	
	public boolean isAutoApproved() {
		return _autoApproved;
	}
	
	/**
	 * Returns the stored list itself, so any change a caller makes to it shows up here.
	 */
	public ArrayList<Integer> getRawRolls(){
		return _rawRolls;
	}
	public ArrayList<GameLogEntryToken> getTokens(){
		return _tokens;
	}
	
	public void setRawRolls(ArrayList<Integer> rawRolls) {
		_rawRolls = rawRolls;
	}
	
	public void setTokens(ArrayList<GameLogEntryToken> tokens) {
		_tokens = tokens;
	}
	
	public DeclaredCreatureSkill getSkill() {
		return _skill;
	}
	
	public CardRow_RowVsRow getRowActors(){
		return _rowActors;
	}
	
	public int getSkillRoll() {
		return _skillRoll;
	}
	
	public int getSkillRoll2() {
		return _skillRoll2;
	}
	
	public int getChallengeRoll() {
		return _challengeRoll;
	}
	
	public String getChallengeSkillName() {
		return _challengeSkillName;
	}
	
	public boolean isCrit() {
		return _isCrit;
	}
	
	public boolean isThreat() {
		return _isThreat;
	}
	
	public boolean isSuccess() {
		return _isSuccess;
	}
	
	public boolean isAD() {
		return _isAD;
	}
	
	public Dice.RollResult getSkillRollResult() {
		return _skillRollResult;
	}
	
	public Dice.RollResult getSkillRollResult2() {
		return _skillRollResult2;
	}
	
	public Dice.RollResult getChallengeRollResult() {
		return _challengeRollResult;
	}
}
