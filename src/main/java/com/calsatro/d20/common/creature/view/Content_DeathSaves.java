/*
 * Shows and edits a creature's death save successes and failures as two text fields wrapped in one
 * RatioTextField. The constructor and refresh fill the fields from the template's byte values.
 * commit clamps each field to the range 0–3 by rewriting its text, then stores both as bytes.
 * verify rejects values outside 0–3 without changing the fields.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.lf.RatioTextField;
import com.sengent.common.control.exception.VerificationException;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Content_DeathSaves extends AbstractCreatureContent
{
	private static final long serialVersionUID = -6653111857787378767L;
	private final JTextField _textFailure, _textSuccess;
	private final RatioTextField _ratioField;
	
	public Content_DeathSaves(final AbstractCreatureInPlay template, boolean editable)
	{
		super(template, editable);
		
		final int ff = 16;
		_textFailure = D20LF.T.fieldAnyInt("0", ff);
		_textFailure.setColumns(2);
		_textFailure.setHorizontalAlignment(SwingConstants.CENTER);
		
		_textSuccess = D20LF.T.fieldAnyInt("0", ff);
		_textSuccess.setColumns(2);
		_textSuccess.setHorizontalAlignment(SwingConstants.CENTER);
		
		_textFailure.setText(Byte.toString(template.getTemplate().getDeathSavesFailure()));
		_textSuccess.setText(Byte.toString(template.getTemplate().getDeathSavesSuccess()));
		
		Box areaHPEdits = Box.createHorizontalBox();
		
		// Successes go first and failures second; the GOODBAD icon is passed along with them.
		_ratioField = new RatioTextField(_textSuccess, _textFailure, LAF.Icons.GOODBAD);
				
		areaHPEdits.add(D20PanelFactory.labeledAbove(_ratioField, "    Death Saves"), BorderLayout.CENTER);
		
		if( !editable ) {
			_textFailure.setEditable( false );
			_textSuccess.setEditable( false );
		}
		
		setLayout(new BorderLayout());
		add(areaHPEdits);
	}
	
	/**
	 * An empty field yields 1, and non-numeric or out-of-range text makes Short.parseShort throw
	 * NumberFormatException.
	 */
	public short getDeathSavesFailure()
	{
		String txt = _textFailure.getText();
		if (txt.length() == 0)
			return 1;
		
		return Short.parseShort(txt);
	}
	
	/**
	 * Uses the same parsing rule, applied to the successes field.
	 */
	public short getDeathSavesSuccess()
	{
		String txt = _textSuccess.getText();
		if (txt.length() == 0)
			return 1;
		
		return Short.parseShort(txt);
	}
	
	public void verify() throws VerificationException
	{
		int fail = getDeathSavesFailure();
		int pass = getDeathSavesSuccess();
		
		// The lower bound is checked first. For example, -1 fails this check and 4 fails the next
		// one.
		if ((fail < 0) || (pass < 0)) {
			throw new VerificationException("Death Saves cannot be less than 0");
		}
		
		if ((fail > 3) || (pass > 3)) {
			throw new VerificationException("Death Saves cannot be greater than 3");
		}
	}
	
	public void refresh()
	{
		CreatureTemplate template = accessCreature().getTemplate();
		_textFailure.setText(Short.toString((short)template.getDeathSavesFailure()));
		_textSuccess.setText(Short.toString((short)template.getDeathSavesSuccess()));
	}
	
	/**
	 * The text is rewritten first so the getters then return the clamped value. For example, 5
	 * becomes "3" and stores 3. After clamping, the byte cast cannot overflow, and an empty field
	 * still stores 1.
	 */
	public void commit(AbstractCreatureInPlay template)
	{				
		if (getDeathSavesFailure() > 3) {
			_textFailure.setText("3");
		}else if(getDeathSavesFailure() < 0) {
			_textFailure.setText("0");
		}
		if( getDeathSavesSuccess() > 3) {
			_textSuccess.setText("3");
		}else if(getDeathSavesSuccess() < 0) {
			_textSuccess.setText("0");
		}
		template.getTemplate().setDeathSavesFailure((byte)getDeathSavesFailure());
		template.getTemplate().setDeathSavesSuccess((byte)getDeathSavesSuccess());
	}
}
