/*
 * Edits a dice expression of the form count d sides + modifier through three integer fields with
 * tumblers, kept in step with a Dice object. Typing in any field makes one shared document
 * listener re-parse all three fields into the Dice. It notifies change listeners only when every
 * value was accepted. A tumbler changes the Dice first and then writes the new value back into its
 * field. By default the panel edits its own copy of the Dice, while setDice and the no-copy
 * constructor make it edit the caller's instance in place.
 */
package com.calsatro.d20.common.lf;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.dice.Dice;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ContentChangedAdapter;
import com.sengent.jadvanced.panel.ChangeEventPanel;

import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DicePanel_Simple extends ChangeEventPanel {
	/**
	 * The Dice being edited. Field edits and tumbler steps both write into it directly.
	 */
	private Dice _dice;
	private D20TextFieldWithTumbler _textWithTumbler_Num, _textWithTumbler_Sides, _textWithTumbler_Mod;
	private JLabel _labelD, _labelMod;
	
	public DicePanel_Simple(){
		this(
			new Dice(1, 6)
		);
	}
	
	public DicePanel_Simple(Dice dice){
		this(dice, true);
	}
	
	public DicePanel_Simple(Dice dice, boolean copyDice){
		// With copyDice false, every edit in this panel changes the caller's Dice.
		_dice=copyDice ? new Dice(dice) : dice;		
		buildContent();
	}
	
	protected void buildContent(){
		int ff = 16;
		
		// One listener is shared by all three documents, so an edit to any field re-reads all
		// three.
		TextFieldCapture capture = new TextFieldCapture();
		
		_textWithTumbler_Num = new D20TextFieldWithTumbler(
			buildContent_Text(Integer.toString(_dice.getNum()), ff, capture, false),
			1, new DicePanel_Simple.NumTumbler()
		);
		
		_textWithTumbler_Sides = new D20TextFieldWithTumbler(
			buildContent_Text(Integer.toString(_dice.getSides()), ff, capture, false),
			1, new SidesTumbler()
		);
		
		// Only the modifier field accepts negative numbers; the count and sides fields are
		// non-negative.
		_textWithTumbler_Mod = new D20TextFieldWithTumbler(
			buildContent_Text(Integer.toString(_dice.getMod()), ff, capture, true),
			1, new ModTumbler()
		);
		
		_labelD = D20LF.L.labelCommon("d", ff);
		_labelMod = D20LF.L.labelCommon("+",ff);
		
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(_textWithTumbler_Num);
		add(_labelD);
		add(_textWithTumbler_Sides);
		add(_labelMod);
		add(_textWithTumbler_Mod);
	}
	//////////////////////////////
	//START Game Logic Methods
	////////////////////////////
	
	public Dice resolveDice(){
		// Returns a copy, so later edits in the panel don't change the result.
		return new Dice(_dice);
	}
	
	public void setDice(Dice dice){
		// Read the values first, because each field update re-reads all three fields into the dice.
		int num = dice.getNum(), sides = dice.getSides(), mod = dice.getMod();
		_dice = dice;
		updateNum(num);
		updateSides(sides);
		updateMod(mod);
	}
	
	//////////////////////////
	//START Listeners
	////////////////////////
	
	private class TextFieldCapture extends ContentChangedAdapter{
		@Override
		protected void recognizeChange(){
			boolean valid = true; 
			
			try{
				// Each value is applied on its own, so a valid field is still written into the
				// Dice when another field fails; only the notification is held back. Failures are
				// logged at info level, not shown to the user.
				_dice.setNum(accessNum());
			}catch(UserVisibleException uve){
				valid = false;
				LoggingManager.info(TextFieldCapture.class, uve.getMessage());
			}
			
			try{
				_dice.setSides(accessSides());
			}catch(UserVisibleException uve){
				valid = false;
				LoggingManager.info(TextFieldCapture.class, uve.getMessage());
			}
			
			try{
				_dice.setMod(accessMod());
			}catch(UserVisibleException uve){
				valid = false;
				LoggingManager.info(TextFieldCapture.class, uve.getMessage());
			}
			
			if(valid)
				notifyChangeListeners();
		}
	}
	
	private class NumTumbler implements D20TumblerListener{

		@Override
		public void recognizeTumblerDelta(int delta){
			// The Dice decides whether the step is allowed; if it refuses, nothing changes and the
			// system beeps. After a successful step the field text is rewritten from the Dice,
			// which also fires the document listener.
			if(_dice.changeNum(delta)){
				updateNum(_dice.getNum());
				
				_textWithTumbler_Num.recognizeTumblerActivity();
			}
			else
				Toolkit.getDefaultToolkit().beep();
		}
	}
	
	private class SidesTumbler implements D20TumblerListener{

		@Override
		public void recognizeTumblerDelta(int delta){
			if(_dice.changeSides(delta)){
				updateSides(_dice.getSides());

				_textWithTumbler_Sides.recognizeTumblerActivity();
			}
			else
				Toolkit.getDefaultToolkit().beep();
		}
	}
	
	private class ModTumbler implements D20TumblerListener{

		@Override
		public void recognizeTumblerDelta(int delta){
			if(_dice.changeMod(delta)){
				updateMod(_dice.getMod());
				
				_textWithTumbler_Mod.recognizeTumblerActivity();
			}
			else
				Toolkit.getDefaultToolkit().beep();
		}
	}
	
	//////////////////////////
	//START Accessors
	////////////////////////
	
	public int accessNum() throws UserVisibleException{
		try{
			// An empty or non-numeric field becomes a UserVisibleException carrying a message for
			// the user.
			return Integer.parseInt(_textWithTumbler_Num.getText());
		}catch(NumberFormatException nfe){
			throw new UserVisibleException("Number of dice must have a valid value.");
		}
	}
	
	public void updateNum(int num){
		// Setting the text fires the document listener, which writes all three fields back into
		// the Dice.
		_textWithTumbler_Num.setText(Integer.toString(num));
		notifyChangeListeners();
	}
	
	public int accessSides() throws UserVisibleException{
		try{
			return Integer.parseInt(_textWithTumbler_Sides.getText());
		}catch(NumberFormatException nfe){
			throw new UserVisibleException("Sides of dice must have a valid value.");
		}
	}

	public void updateSides(int sides){
		_textWithTumbler_Sides.setText(Integer.toString(sides));
		notifyChangeListeners();
	}
	
	public int accessMod() throws UserVisibleException{
		try{
			return Integer.parseInt(_textWithTumbler_Mod.getText());
		}catch(NumberFormatException nfe){
			throw new UserVisibleException("Modifer must have a valid value.");
		}
	}

	public void updateMod(int mod){
		_textWithTumbler_Mod.setText(Integer.toString(mod));
		notifyChangeListeners();
	}
	
	//////////////////////////
	//START Non-Game Logic Methods
	////////////////////////
	
	protected JTextField buildContent_Text(String text, int ff, TextFieldCapture capture, boolean allowNeg) {
		JTextField _textField = allowNeg
			? D20LF.T.fieldAnyInt(text, ff)
			: D20LF.T.fieldNonNegInt(text, ff);
		_textField.setColumns(2);
		_textField.setHorizontalAlignment(JTextField.RIGHT);
		
		_textField.getDocument().addDocumentListener(capture);
		
		return _textField;
	}
	
	@Override
	public void setFont(Font f){
		super.setFont(f);
		
		// The child fields are still null if this runs before buildContent, so forwarding is
		// skipped then.
		if(_textWithTumbler_Num != null){
			_textWithTumbler_Num.setFont(f);
			_textWithTumbler_Sides.setFont(f);
			_textWithTumbler_Mod.setFont(f);
			
			_labelD.setFont(f);
			_labelMod.setFont(f);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		if(_textWithTumbler_Num != null) {
			_textWithTumbler_Num.setEnabled(enabled);
			_textWithTumbler_Sides.setEnabled(enabled);
			_textWithTumbler_Mod.setEnabled(enabled);
		}
	}
	
	@Override
	public void requestFocus(){
		// Focus goes to the dice-count field, the first in the row. This needs buildContent to
		// have run.
		_textWithTumbler_Num.requestFocus();
	}
	
	public boolean willResolve(){
		// True only when all three texts parse as integers. It does not check whether the Dice
		// would accept the values.
		try{
			accessNum();
			accessSides();
			accessMod();
		}catch(UserVisibleException uve){
			return false;
		}
		
		return true;
	}
}
