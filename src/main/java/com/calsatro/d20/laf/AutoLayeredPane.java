/*
 * Stacks full-size components on rising layers and floats up to three heads-up panels, each at its
 * preferred size, on one shared high layer. The poke methods add or replace children and record
 * them in fields. doLayout, called by Swing, reads those fields to stretch every stacked component
 * over the whole pane and pin each panel to the west, east or south edge.
 */
package com.calsatro.d20.laf;

import java.awt.Component;
import java.awt.Dimension;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class AutoLayeredPane extends JLayeredPane {
	private final List<JComponent> _centers;
	private int _layer = 0;
	
	private JComponent _areaHudW, _areaHudE, _areaHudS;
	private final int _offsetHudW = 2;
	private final int _offsetHudE = 2;
	private final int _offsetHudS = 20;
	
	private static final Integer HUD_LAYER = new Integer(10000);
	
	public AutoLayeredPane() {
		_centers = new LinkedList<JComponent>();
		_areaHudW = null;
		_areaHudS = null;
	}

	@Override
	public void doLayout() {
		super.doLayout();
		final Dimension size = this.getSize();
		
		for (JComponent center:_centers) {
			center.setBounds(0, 0, size.width, size.height);
		}
		
		if(null!=_areaHudW) {
			Dimension prefSize = _areaHudW.getPreferredSize();
			_areaHudW.setSize(prefSize);
			// Vertically centred with integer division: a 40x100 panel in an 800x600 pane lands at
			// (2, 250).
			_areaHudW.setLocation(_offsetHudW, (size.height-prefSize.height)/2);
		}
		
		if(null!=_areaHudE) {
			Dimension prefSize = _areaHudE.getPreferredSize();
			_areaHudE.setSize(prefSize);
			_areaHudE.setLocation(size.width-prefSize.width-_offsetHudE, (size.height-prefSize.height)/2);
		}
		
		if(null!=_areaHudS) {
			Dimension prefSize = _areaHudS.getPreferredSize();
			_areaHudS.setSize(prefSize);
			// A 200x30 panel in an 800x600 pane goes to x = 400 - 100 = 300 and y = 600 - 30 - 20
			// = 550, centred 20 pixels above the bottom edge.
			_areaHudS.setLocation(size.width/2-prefSize.width/2, size.height-prefSize.height-_offsetHudS);
		}
	}	
	
	public void pokeChildren(JComponent... order) {
		for(JComponent child:order) {
			// Boxed so the value is taken as a layer, not a child index
			add(child, Integer.valueOf(_layer));
			_centers.add(child);
			// The counter carries over between calls, so children from a later call paint above
			// those from earlier ones.
			_layer++;
		}
	}
	
	public void pokeWestHUD(JComponent hud) {
		// The old panel is removed first, so at most one west panel is a child; passing null just
		// clears it.
		if(null!=_areaHudW) {
			remove(_areaHudW);
		}
		
		_areaHudW = hud;
		
		if(null!=hud) {
			add(hud, HUD_LAYER);
		}
	}
	
	public void pokeEastHUD(JComponent hud) {
		if(null!=_areaHudE) {
			remove(_areaHudE);
		}
		
		_areaHudE = hud;
		
		if(null!=hud) {
			add(hud, HUD_LAYER);
		}
	}
	
	public void pokeSouthHUD(JComponent hud) {
		if(null!=_areaHudS) {
			remove(_areaHudS);
		}
		
		_areaHudS = hud;
		
		if(null!=hud) {
			add(hud, HUD_LAYER);
		}
	}
	
	@Override
	public Dimension getPreferredSize() {
		// Takes the widest width and tallest height over all children, HUD panels included, so an
		// empty pane prefers 0x0.
		Dimension size = new Dimension();
		for(Component comp:getComponents()) {
			Dimension preferredSize = comp.getPreferredSize();
			size.width = Math.max(size.width, preferredSize.width);
			size.height = Math.max(size.height, preferredSize.height);
		}
		return size;
	}
}
