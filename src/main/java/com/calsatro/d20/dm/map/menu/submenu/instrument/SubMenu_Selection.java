/*
 * Builds the "Select by Team" submenu. Creatures on the map are grouped by the team in their
 * template, and each team gets an entry that replaces the current selection with exactly that
 * team's creatures. Entries follow HashMap iteration order, so they are not sorted by team number,
 * and a map without creatures yields an empty submenu.
 */
package com.calsatro.d20.dm.map.menu.submenu.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Submenu;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

public class SubMenu_Selection extends MapMenu_Submenu {
	public SubMenu_Selection(AbstractApp abstractApp,
			                    Point point) {
		super(abstractApp, point);
		build();
	}		
	
	@Override
	public void build(){
		HashMap<Byte, ArrayList<AbstractCreatureInPlay>> teams = new HashMap<Byte, ArrayList<AbstractCreatureInPlay>>();
		// The creature list comes through the Rules singleton's app.
		ArrayList<AbstractCreatureInPlay> creatures = Rules.getInstance().getAbstractApp().accessMapView().accessCreatures();
		
		// group the creatures on the map by team
		for(AbstractCreatureInPlay c: creatures)
		{
			ArrayList<AbstractCreatureInPlay> t = new ArrayList<AbstractCreatureInPlay>();
			// The first creature of a team creates and registers that team's list; later ones
			// reuse it.
			if(teams.get(c.getTemplate().getTeam())!=null) 
				t = teams.get(c.getTemplate().getTeam());
			else 
				teams.put(c.getTemplate().getTeam(), t);
			
			// A creature listed twice is added to its team only once.
			if(t.contains(c)) continue;
			
			teams.get(c.getTemplate().getTeam()).add(c);
		}
		menu = new JMenu("Select by Team");		
		for(Map.Entry<Byte, ArrayList<AbstractCreatureInPlay>> entry: teams.entrySet())
		{
			// JMenu.add(Action) wraps each action in a menu item carrying its name.
			menu.add(new RunInstrumentAction(entry.getKey(),entry.getValue()));
		}
	}
	
	private class RunInstrumentAction extends AbstractAction {		
		private byte team = 0;	
		private ArrayList<AbstractCreatureInPlay> creatures;
		RunInstrumentAction(byte team,ArrayList<AbstractCreatureInPlay> creatures) {
			super();
			// The team byte indexes TEAMS directly, so a negative or out-of-range team throws
			// ArrayIndexOutOfBoundsException.
			putValue(NAME, D20LF.Team.TEAMS[team].getName());
			this.team = team;
			this.creatures = creatures;					
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			// Clearing first makes the team's list, captured when the menu was built, the whole
			// new selection.
			abstractApp.accessSelectedCreatures().clear();
			abstractApp.accessSelectedCreatures().selectOnly(creatures);
		}
	}
}
