/*
 * Dialog panel that lists a universe's spells in a table and, when OK is pressed, accepts the
 * selection only if its size lies between the given minimum and maximum, both inclusive.
 */
package com.calsatro.d20.common.game.spell;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.sengent.common.control.exception.VerificationException;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class GenericSpellChooser extends D20OKCancelReadyPanel  {

	private final GenericSpellTable _table;
	
	private final int _minChosen, _maxChosen;
	
	private GenericSpell[] _chosen;
	
	public GenericSpellChooser(AbstractApp app, SpellUniverse universe, int min, int max) {
		_minChosen = min;
		_maxChosen = max;
		
		_table = new GenericSpellTable(universe);
		setLayout(new BorderLayout());
		add(LAF.Area.sPane(_table), BorderLayout.CENTER);
		
		this.setPreferredSize(new Dimension(300,300));
	
	}

	@Override
	public String getTitle() {
		return "Spell Chooser";
	}

	@Override
	protected void recognizePressedOK() throws VerificationException {
		GenericSpell[] chosen = _table.accessSelectedSpells();
		// With min 1 and max 3, four selected spells throw "Select at most 3 spells", and _chosen
		// keeps its previous value.
		if(chosen.length < _minChosen)
			throw new VerificationException("Select at least "+_minChosen+" spells");
		if(chosen.length > _maxChosen)
			throw new VerificationException("Select at most "+_maxChosen+" spells");
		_chosen = chosen;
	}

	public GenericSpell[] accessSelectedSpells() 
	{
		// Null until an OK press has passed both size checks.
		return _chosen;
	}

	
}
