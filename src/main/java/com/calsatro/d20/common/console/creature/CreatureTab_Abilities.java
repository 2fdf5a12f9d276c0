/*
 * A tab that lists the creature's special abilities, with a controller that turns delete, use and
 * edit into app calls keyed by the creature's UIN. When neutered, abilities report as not editable
 * and the Add button row is left out. refresh must run on the event thread and rereads the
 * abilities from whichever creature was last assigned to the tab.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class CreatureTab_Abilities extends CreatureTab_Abstract {
	private final SpecialAbilitiesView _view;
	private final boolean _neutered;
	public CreatureTab_Abilities(final AbstractApp app, boolean neutered){
		_view = new SpecialAbilitiesView(app);
		// The controller is attached before _neutered is set, which works because MCP reads
		// _neutered each time it is asked, not at construction.
		_view.assignControl(new MCP());
		_neutered = neutered;
	}
	
	private class MCP implements SpecialAbilitiesView.SpecialAbilitiesController {
		@Override
		public void deleteSpecialAbility(AbstractApp app, SpecialAbility ability){
			// The ability is named by creature UIN and ability name, not by the object itself.
			app.deleteSpecialAbility(accessCreature().getUIN(), ability.getName());
		}

		@Override
		public void useSpecialAbility(AbstractApp app, SpecialAbility ability){
			// Use and edit do not change the creature here; each opens a decision through the app.
			app.demandDecision(DecisionVC_UseSpecialAbility.buildSpecialAbility(app, accessCreature().getUIN(), ability));
		}

		@Override
		public void editSpecialAbility(AbstractApp app, SpecialAbility ability){
			app.demandDecision(DecisionVC_EditSpecialAbility.edit(app, accessCreature().getUIN(), ability));
		}
		
		public boolean isSpecialAbilityEditable(){
			return !_neutered;
		}
	}

	@Override
	public String declareName(){
		return "Abilities";
	}

	@Override
	public void refresh(){
		// Throws when called off the Swing event thread.
		D20LF.throwIfNotEventThread();
		_view.mimicCreature(accessCreature().getTemplate().getSpecialAbilities());
	}

	private class NewEffectAction extends AbstractAction {
		private NewEffectAction(){
			super("Add...");
		}

		@Override
		public void actionPerformed(ActionEvent ae){
			GenericCreatureModel ctr = accessCreature();
			
			// Uses the app the console assigned to this tab, not the one passed to the
			// constructor.
			accessApp().demandDecision(DecisionVC_EditSpecialAbility.add(accessApp(), ctr.getUIN()));
		}
	}

	@Override
	public JComponent requestContent(){
		JComponent areaButtons = null;
		if(!_neutered){
			areaButtons = PanelFactory.newClearPanel(
					new BorderLayout(2, 0)
			);
			areaButtons.setBorder(D20LF.Brdr.padded(2));
			areaButtons.add(LAF.Button.common(new NewEffectAction()), BorderLayout.WEST);
		}

		JComponent area = PanelFactory.newClearPanel();

		area.add(_view, BorderLayout.CENTER);
		
		// The button row is added only when not neutered.
		if(null != areaButtons)
			area.add(areaButtons, BorderLayout.SOUTH);
		
		return area;
	}
}
