/*
 * Shows a row of named destination columns, each listing its creatures grouped by team, and lets
 * the user move a whole team or one creature to the next column on either side. Destinations are
 * registered with addDestination in insertion order, and buildContent then lays them out. Each
 * column's list is sorted by TeamThenNameComparator and wrapped in a Destination that also holds
 * the neighbouring columns' lists. The move buttons on each token change those shared lists
 * directly and then call rebuildDestinations, which recreates every column from the same map.
 * Clicking a creature token hands that creature to the app's recognizeDemand.
 */
package com.calsatro.d20.common.target;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.lf.win.MGWinUtil;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.ScrollPaneConstants;

public class CreatureDestinationView extends JComponent {
	/**
	 * A destination whose name starts with this prefix gets no header label, but it is still keyed
	 * and ordered by its full name.
	 */
	public static final String SUPPRESS_HEADER_PREFIX = "_";
	
	private final AbstractApp _app;
	/**
	 * Maps each destination name to its own mutable ArrayList of occupants. Insertion order gives
	 * the left-to-right column order, and re-adding an existing name keeps its original position.
	 */
	private final LinkedHashMap _destinations;

	public CreatureDestinationView(AbstractApp app) {
		_app = app;
		_destinations = new LinkedHashMap();
	}
	
	public final void addDestination(String name) {
		addDestination(name, Collections.EMPTY_LIST);
	}
	
	public final void addDestination(String name, List population) {
		// The population is copied, so later moves between columns leave the caller's list alone.
		// Adding a name again replaces its previous list.
		_destinations.put(name, new ArrayList(population));
	}
	
	/**
	 * Returns the live list, not a copy, so it reflects moves made in the view. Returns null for
	 * an unknown name.
	 */
	public final ArrayList accessCreaturesAtDestination(String destinationName) {
		return (ArrayList) _destinations.get(destinationName);
	}
	
	public final void buildContent() {
		// One row with as many columns as destinations and a 4-pixel gap between them. Call this
		// once; later refreshes go through rebuildDestinations, which removes the old columns
		// first.
		setLayout(new GridLayout(1,0,4,0));
		
		buildContent_Destinations();
	}
	
	private void buildContent_Destinations() {
		TeamThenNameComparator comparator = new TeamThenNameComparator();
		
		// The entries are snapshotted into a list so that a neighbour's list can be looked up by
		// index.
		ArrayList destinations = new ArrayList(_destinations.entrySet());
		final int numDestinations = destinations.size();
		Destination destination = null;
		ArrayList targetLeft=null, targetRight=null;
		for(int i=0; i<numDestinations; i++) {
			// The left target is the previous Destination's list, so the first column keeps a null
			// left target and gets no left button. For A, B, C: A has left null and right B; B has
			// left A and right C; C has left B and right null.
			if( i > 0)
				targetLeft = destination._contents;
			if( i+1 >= numDestinations )
				targetRight = null;
			else
				targetRight = (ArrayList)((Map.Entry)destinations.get(i+1)).getValue();
			
			Map.Entry entry = (Map.Entry) destinations.get(i);
			String name = (String) entry.getKey();
			ArrayList population = (ArrayList) entry.getValue();
			
			// Sorts in place, so the stored list order changes too. A team header is emitted only
			// when the team changes, so members of one team must be adjacent.
			Collections.sort(population, comparator);
			
			destination = new Destination(name, population, targetLeft, targetRight);
			add(buildContent_Destination(destination));
		}
	}
	
	public final void rebuildDestinations() {
		// Drops every column and rebuilds them from the current lists, then revalidates and
		// repaints so the new layout shows.
		removeAll();
		buildContent_Destinations();
		MGWinUtil.forceValidate(this);
		repaint();
	}
	
	protected JComponent buildContent_Destination(Destination destination) {
		JComponent areaTokens = Box.createVerticalBox();
		areaTokens.setBorder(D20LF.Brdr.padded(4));
		
		// Holds the last team given a header; a new header token is added whenever the team
		// differs from it.
		Byte workingTeam = null;
		for(Iterator i=destination._contents.iterator(); i.hasNext();) {
			Object obj = i.next();
			
			// Entries that are not creatures are skipped and get no token.
			if( obj instanceof AbstractCreatureInPlay ) {
				AbstractCreatureInPlay mob = (AbstractCreatureInPlay) obj;

				byte team = mob.getTemplate().getTeam();
				if( workingTeam==null || workingTeam.byteValue() != team ) {
					workingTeam = new Byte(team);
					areaTokens.add(new DestinationToken_Team(workingTeam, destination));
					areaTokens.add(Box.createVerticalStrut(2));
				}
				areaTokens.add(new DestinationToken_Creature(mob, destination));

				// A spacer follows each creature unless it is the last entry in the list.
				if( i.hasNext() )
					areaTokens.add(Box.createVerticalStrut(2));
			}
		}
		
		JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(areaTokens),ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER); 
		JPanel areaSkin = LAF.Area.Background.two();
		areaSkin.add(sPane,BorderLayout.CENTER);
		
		JPanel area = PanelFactory.newClearPanel();
		area.setBorder(D20LF.Brdr.padded(2));
		if(!destination._name.startsWith(SUPPRESS_HEADER_PREFIX))
			area.add(D20LF.L.labelCommon(destination._name, SwingConstants.LEFT, 12), BorderLayout.NORTH);
		area.add(areaSkin, BorderLayout.CENTER);
		
		return area;
	}
	
	/**
	 * Holds references to the shared lists, not copies, so a token's move edits the map's lists
	 * directly.
	 */
	private class Destination {
		private final String _name;
		private final ArrayList _contents, _targetLeft, _targetRight;
		
		private Destination(String name, ArrayList contents, ArrayList targetLeft, ArrayList targetRight) {
			_name = name;
			_contents = contents;
			_targetLeft = targetLeft;
			_targetRight = targetRight;
		}
	}
	
	/**
	 * Base for team and creature tokens. Subclasses set their fields before calling assignContent,
	 * because resolveColor calls resolveCreaturesWithin, which reads those fields.
	 */
	private abstract class DestinationToken extends JPanel {
		private final Destination _destination;

		protected DestinationToken(Destination destination) {
			setName("BackgroundOne");
			_destination = destination;
		}
		
		protected Destination accessDestination() {
			return _destination;
		}
		
		protected void assignContent(JComponent content) {
			D20TintPanel tint = new D20TintPanel();
			tint.setBorder(BorderFactory.createEmptyBorder(0,1,0,1));
			// The tint uses the team colour of the first creature from resolveCreaturesWithin, so
			// that list must not be empty here.
			tint.assignColor(resolveColor(), 50);
			tint.add(content, BorderLayout.CENTER);
			
			// An arrow button appears only when a neighbouring column exists on that side.
			if( _destination._targetLeft != null )
				tint.add(PanelFactory.newFloatingPanelV(LAF.Button.miniL(new TargetLeftAction())), BorderLayout.WEST);
			if( _destination._targetRight != null )
				tint.add(PanelFactory.newFloatingPanelV(LAF.Button.miniR(new TargetRightAction())), BorderLayout.EAST);
			
			setLayout(new BorderLayout());
			add(tint, BorderLayout.CENTER);
		}
		
		private class TargetLeftAction extends AbstractAction {
			private TargetLeftAction() {
				putValue(Action.SHORT_DESCRIPTION, "Change destination");
			}
			public void actionPerformed(ActionEvent ae) {
				// The creatures are copied before removal, since the team variant builds its list
				// from _contents. Moved creatures are appended to the neighbour's list, and the
				// rebuild re-sorts them.
				ArrayList thoseToMove = new ArrayList(resolveCreaturesWithin());
				_destination._contents.removeAll(thoseToMove);
				_destination._targetLeft.addAll(thoseToMove);
				rebuildDestinations();
			}
		}
		
		private class TargetRightAction extends AbstractAction {
			private TargetRightAction() {
				putValue(Action.SHORT_DESCRIPTION, "Change destination");
			}
			public void actionPerformed(ActionEvent ae) {
				ArrayList thoseToMove = new ArrayList(resolveCreaturesWithin());
				_destination._contents.removeAll(thoseToMove);
				_destination._targetRight.addAll(thoseToMove);
				rebuildDestinations();
			}
		}
		
		private Color resolveColor() {
			AbstractCreatureInPlay creature = (AbstractCreatureInPlay) resolveCreaturesWithin().get(0);
			return D20LF.Team.color(creature.getTemplate().getTeam());
		}
		
		protected abstract List resolveCreaturesWithin();
	}
	
	private class DestinationToken_Team extends DestinationToken {
		private final Byte _team;
		
		private DestinationToken_Team(Byte team, Destination destination) {
			super(destination);
			
			_team = team;
			// _team must already be assigned, because resolveCreaturesWithin filters on it; the
			// header label uses the first matching creature's team name.
			AbstractCreatureInPlay creature = (AbstractCreatureInPlay) resolveCreaturesWithin().get(0);
			
			JPanel area = PanelFactory.newClearPanel(new BorderLayout(2,0));
			area.setBorder(D20LF.Brdr.padded(2));
			area.add(D20LF.L.team(team.byteValue(), new Dimension(32, 16)), BorderLayout.WEST);
			area.add(D20LF.L.labelCommon(D20LF.Team.name(creature.getTemplate().getTeam()), SwingConstants.LEFT, 12), BorderLayout.CENTER);
			
			assignContent(area);
		}
		
		/**
		 * Collects every creature of this team in the destination, in list order, so moving a team
		 * token moves all of them.
		 */
		protected List resolveCreaturesWithin() {
			ArrayList creaturesOnTeam = new ArrayList();
			
			for(Iterator i=accessDestination()._contents.iterator(); i.hasNext();) {
				Object obj = i.next();
				
				if( obj instanceof AbstractCreatureInPlay ) {
					AbstractCreatureInPlay mob = (AbstractCreatureInPlay) obj;
					if( mob.getTemplate().getTeam()==_team.byteValue() )
						creaturesOnTeam.add(mob);
				}
			}
			
			return creaturesOnTeam;
		}
	}
	
	private class DestinationToken_Creature extends DestinationToken implements ActionListener {
		
		private final AbstractCreatureInPlay _creature;
		
		private DestinationToken_Creature(AbstractCreatureInPlay creature, Destination destination) {
			super(destination);
			
			_creature = creature;

			JPanel area = PanelFactory.newClearPanel(new BorderLayout(2,0));
			area.setBorder(D20LF.Brdr.padded(2));
			area.add(D20LF.L.creature(_app.accessImageProvider().getCreatureImage(creature.getImageID()),new Dimension(32,32)), BorderLayout.WEST);
			String name = creature.getName();
			area.add(D20LF.L.labelCommon(name, SwingConstants.LEFT, 14), BorderLayout.CENTER);
			// When tooltips are enabled, this name tooltip is replaced below by the click hint.
			if( _app.showTooltips() )
				area.setToolTipText(name);
			PanelFactory.fixWidth(area, 0);
			
			assignContent(area);
			
			new ButtonMimicAdapter(area, this);
			area.setCursor(new Cursor(Cursor.HAND_CURSOR));
			if( _app.showTooltips() )
				area.setToolTipText("Click here to locate this Creature");
		}
		
		protected List resolveCreaturesWithin() {
			// A creature token covers only its own creature, so its arrows move just that one.
			return Collections.singletonList(_creature);
		}

		public void actionPerformed(ActionEvent ae) {
			_app.recognizeDemand(_creature);
		}
	}
	
	/**
	 * Party teams come first, then teams by ascending number, then names compared
	 * case-insensitively. If either argument is not a creature, -1 is returned.
	 */
	public static class TeamThenNameComparator implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			if( !(o1 instanceof AbstractCreatureInPlay) )
				return -1;
			else if( !(o2 instanceof AbstractCreatureInPlay) )
				return -1;
			
			AbstractCreatureInPlay mob1 = (AbstractCreatureInPlay) o1;
			AbstractCreatureInPlay mob2 = (AbstractCreatureInPlay) o2;
			
			byte team1 = mob1.getTemplate().getTeam();
			byte team2 = mob2.getTemplate().getTeam();
			
			boolean party1 = D20LF.Team.isParty(team1);
			boolean party2 = D20LF.Team.isParty(team2);
			
			if( party1 && !party2 ) {
				return -1;
			} else if( !party1 && party2 ) {
				return 1;
			} else if( team1!=team2 ) {
				// For non-party teams 3 and 5 this gives 3-5 = -2, so team 3 sorts first.
				return team1-team2;
			} else {
				return mob1.getName().compareToIgnoreCase(mob2.getName());
			}
		}
	}
}
