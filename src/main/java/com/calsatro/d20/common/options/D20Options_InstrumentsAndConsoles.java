/*
 * A container that stacks added content vertically in a Box. A single component becomes its own
 * row, while a list is laid out side by side in one row of equal-width cells with 1-pixel gaps.
 */
package com.calsatro.d20.common.options;

import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;

public class D20Options_InstrumentsAndConsoles
extends JComponent
{
	public D20Options_InstrumentsAndConsoles()
	{
		buildContent();
	}
	
	private void buildContent()
	{
		_area = Box.createVerticalBox();
		setLayout(new BorderLayout());
		add(_area, BorderLayout.CENTER);
	}
	
	public void addContent(JComponent content)
	{
		_area.add(content);
	}
	
	/**
	 * Every element must be a JComponent, or the cast throws ClassCastException. An empty list
	 * still adds an empty row.
	 */
	public void addContent(List contents)
	{
		JComponent area = PanelFactory.newClearPanel(new GridLayout(1,0,1,0));
		Iterator i = contents.iterator();
		while(i.hasNext())
		{
			area.add((JComponent)i.next());
		}
		_area.add(area);
	}

	private JComponent _area;
}
