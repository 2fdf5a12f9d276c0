/*
 * Shows a creature's traits as a vertical list of name labels with an add button below, reading
 * and writing the list through a TraitsDK key on the template. The add button appends a new trait
 * to the list that updateContent last stored and reports the whole list to the app as a traits
 * change. updateContent must therefore run before the button is used.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.change.ChangeOfTraits;
import com.calsatro.d20.common.creature.model.Trait;
import com.calsatro.d20.common.creature.model.TraitsDK;
import com.calsatro.lf.win.MGWinUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

@Deprecated public class MergeableTraitsList extends MergeableData<ArrayList<Trait>> {
	

	private JPanel _area;
	private ArrayList<Trait> _traits;
	private Box _areaTraits;
	
	private class TraitView extends JComponent {
		
		TraitView(final Trait trait) {
			
			setLayout(new BorderLayout());
				
			add(LAF.Label.common(trait.getName()));
			
		}
	}

	@Override
	JComponent buildContent() {

		this._area = LAF.Area.clear();
		
		class AddAction extends AbstractAction {
			
			AddAction() {
				super("Add Trait");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				
				final Trait trait = new Trait();
				trait.setName("Hi");
				// The trait is added to the very list object updateContent received, and that list
				// is then sent with the change.
				_traits.add(trait);
				
				
				MergeableTraitsList.this.peekApp().recognizeCreatureTemplateChange(new ChangeOfTraits(peekUIN(), _traits));
				
			}
			
		}
		
		_area.add(
				LAF.Button.alternateSmall(new AddAction()), 
				BorderLayout.SOUTH
		);
		
		return _area;
	}

	@Override
	void updateContent(ArrayList<Trait> data) {
		
		this._traits = data;
		
		
		
		// The previous trait box is removed before a new one is built, so repeated updates do not
		// stack lists.
		if(null!=this._areaTraits)
			_area.remove(_areaTraits);
		_areaTraits = Box.createVerticalBox();
		for(Trait trait:_traits) {
			_areaTraits.add(new TraitView(trait));
		}
		
		_area.add(_areaTraits);
		
		MGWinUtil.forceValidate(_areaTraits); // Validate containers not just the children
		_area.repaint();
	}

	@Override
	ArrayList<Trait> peekData(CreatureTemplate template) {
		return template.peekData(new TraitsDK());
	}

	@Override
	void pokeData(CreatureTemplate template, ArrayList<Trait> data) {
		template.pokeData(new TraitsDK(), data);
	}

}
