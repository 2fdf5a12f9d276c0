package com.calsatro.d20.common.lf;

import com.sengent.jadvanced.panel.PanelFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Stores a list of components that will need standardized sizes later.
 */
public class SizeStandardizer {

	private final List<JComponent> _comps = new ArrayList<JComponent>();
	
	public void add(JComponent comp){
		_comps.add(comp);
	}
	
	/**
	 * Call after every component has been added; components added afterwards are not resized
	 * unless commit runs again.
	 */
	public void commit(){
		PanelFactory.matchSize(_comps.toArray(new JComponent[_comps.size()]));
	}
}
