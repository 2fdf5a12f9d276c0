/*
 * A tabletop gump that shows a creature's portrait panel next to its console, split side by side
 * or stacked depending on the gump's shape. It holds the creature through a CreatureReference, so
 * ctr() and template() resolve through that reference on each call. update() hands the creature to
 * the console again, which recopies it and refreshes its tabs. By default it opens at the top
 * right corner of the tabletop.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.lf.CreaturePanel;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.GroupableGump;
import com.calsatro.lf.gump.GumpRetrieverStrategy;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.gump.TabletopGumpModel;
import com.sengent.jadvanced.layout.AbsoluteLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;

public final class CreatureConsoleGump extends AbstractTabletopGump implements GroupableGump {
	private final AbstractApp _app;
	private final Console_CreatureTemplate _console;
	
	private final CreatureReference _ctr;
	
	/**
	 * Lets the gump framework find the gump already open for a creature. wantsGump casts each
	 * candidate, so it depends on allowedGumps limiting candidates to this class.
	 */
	public static class Fido implements GumpRetrieverStrategy {
		private final AbstractCreatureInPlay _ctr;
		public Fido(final AbstractCreatureInPlay ctr){
			_ctr = ctr;
		}

		@Override
		public boolean wantsGump(TabletopGump gump){
			return _ctr.matches( ((CreatureConsoleGump)gump).ctr() );
		}

		@Override
		public Class[] allowedGumps(){
			return new Class[]{CreatureConsoleGump.class};
		}
	}
	
	public CreatureConsoleGump(final AbstractApp app, final Console_CreatureTemplate console, final AbstractCreatureInPlay ctr){
		_app = app;
		_console = console;
		
		_ctr = new CreatureReference(ctr, app);
	}
	
	@Override
	public Color accessTint(){
		return LAF.Colors.CREATURE_GUMP_BG;
	}
	
	@Override
	public boolean isPermanent(){
		return false;
	}
	
	public AbstractCreatureInPlay ctr(){
		return _ctr.ctr();
	}
	
	public CreatureTemplate template(){
		return _ctr.ctr().getTemplate();
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop){
		Dimension size = tabletop.getSize();
		
		Dimension gumpSize = getGumpPrefSizeWithMinBound(
				size
				, 0.2
				, 0.6
		);
		
		// The x value puts the right edge on the tabletop's edge: with a tabletop 1000 wide and a
		// gump 200 wide, x is 800.
		return new TabletopGumpModel(new Rectangle(
				size.width - gumpSize.width //in right corner
				, 0 //at top
				, gumpSize.width, gumpSize.height));
	}

	@Override
	public String accessTitle() {
		return template().getName();
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	protected JComponent buildGumpContent() {
		return new ConsolePanel();
	}

	@Override
	public Dimension defineMinimumSize() {
		int size = 75;
		return new Dimension(size, size);
	}

	public boolean existsInGame(){
		return _ctr.existsInGame();
	}
	
	public void update() {
		_console.assignCreature(ctr(), false);
	}

	public class ConsolePanel extends JComponent {
		private final Creature _areaCreature = new Creature();
		
		private final JComponent _areaConsole;
		private CreaturePanel _areaCreaturePanel;
		
		private final JSplitPane _splitPane;
		
		public class Creature extends JComponent {
			private Creature(){
				// This runs while ConsolePanel's field initialisers run, before its constructor
				// body, so the portrait panel exists before the split pane is built.
				_areaCreaturePanel = new CreaturePanel(_ctr, _app);

				setLayout(new AbsoluteLayout());
				setBorder(D20LF.Brdr.padded(2));
				add(_areaCreaturePanel);
				setMinimumSize(new Dimension(64, 64));
			}

			public void doLayout() {
				Dimension size = getSize();

				// The portrait is kept square, its side the shorter dimension less 4, inset 2. A
				// 120 by 80 area gives a 76 by 76 panel at (2,2).
				if (size.width > size.height)
					_areaCreaturePanel.setBounds(2, 2, size.height - 4, size.height - 4);
				else
					_areaCreaturePanel.setBounds(2, 2, size.width - 4, size.width - 4);
			}
			
			@Override
			protected void paintComponent(Graphics g){
				super.paintComponent(g);
				
				Dimension size = getSize();
				
				g.setColor(D20LF.Team.colorWithAlpha(template().getTeam()));
				// drawRect covers width plus one pixels, hence dim - 1. With dim 80, the two
				// team-coloured squares span 0 to 79 and 1 to 78, a frame 2 pixels thick.
				int dim = (size.width > size.height) ? size.height : size.width;
				
				g.drawRect(0, 0, dim - 1, dim - 1);
				g.drawRect(1, 1, dim - 3, dim - 3);
			}
		}
		
		private ConsolePanel(){
			_areaConsole = _console.buildView();
			
			_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _areaCreature, _areaConsole);
			_splitPane.setContinuousLayout(true);
			_splitPane.setOneTouchExpandable(true);
			
			setLayout(new AbsoluteLayout());
			add(_splitPane);
		}
		
		public void doLayout(){
			Dimension size = this.getSize();

			_splitPane.setBounds(0, 0, size.width, size.height);
			
			// A square or tall gump stacks the portrait above the console; only a wider gump puts
			// them side by side.
			if(size.height >= size.width)
				_splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			else
				_splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		}
	}

	public String defineGroup() {
		return "Mini";
	}

	@Override
	public Icon defineStartMenuIcon(){
		return LAF.StartMenu.ROSTER_ICON;
	}

	@Override
	public JComponent declarePrimaryFocus(){
		// Focus goes to the console's input row or remembered tab.
		return _console.declareInitialFocus();
	}
}
