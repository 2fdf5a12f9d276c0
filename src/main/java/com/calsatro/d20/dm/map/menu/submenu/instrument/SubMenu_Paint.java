/*
 * Builds the "Paint" submenu for a clicked floor cell. It offers to open the colour painter
 * section of the draw tools, and an Erase entry that clears the clicked cell if it still holds the
 * paint value seen when the menu was built.
 */
package com.calsatro.d20.dm.map.menu.submenu.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF.Mn;
import com.calsatro.d20.dm.console.mapeditor.Console_ColorPainter;
import com.calsatro.d20.dm.map.instrument.MapInstrument_FloorPainter;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Submenu;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

public class SubMenu_Paint extends MapMenu_Submenu {
	/**
	 * Paint value read at the click, which Erase compares against the cell before clearing it.
	 */
	private short underClick;
	public SubMenu_Paint(AbstractApp abstractApp,
			                   Point point,
			                   short underClick) {
		super(abstractApp, point);
		this.underClick = underClick;
		build();
	}		
	
	@Override
	public void build(){
		menu = new JMenu("Paint");
		menu.add(Mn.menuItem(new RunInstrumentAction()));
		menu.addSeparator();
		menu.add(Mn.menuItem(new ErasePresetAction()));
	}
	
	private class RunInstrumentAction extends AbstractAction {		
		
		RunInstrumentAction() {
			putValue( NAME, "FogDraw Tools: Paint" );
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			abstractApp.demandSection(abstractApp.accessMenu().accessTools("Draw Tools"), Console_ColorPainter.class);
		}
	}
	
	private class ErasePresetAction extends AbstractAction {
		
				    
		ErasePresetAction() {
			super();
			putValue(NAME, "Erase");
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			// The floor grid is indexed row first, so y picks the row and x the column;
			// getCellCoord turns the pixel point into a cell.
			short[][] floor = MapInstrument_FloorPainter.peekFloor(abstractApp.accessMapView());
			Point location = abstractApp.accessMapView().getCellCoord(point, false);
			// only clear the cell if it still holds the clicked paint
			if(floor[location.y][location.x] == underClick){
				// With underClick 5, a cell holding 5 becomes 0, while a cell now holding 3 is
				// left as it is.
				floor[location.y][location.x] = 0;
				// Marking the buffer dirty makes the repaint draw from the changed floor instead
				// of a stale image.
				abstractApp.accessMapView().makeBufferDirty();
				abstractApp.accessMapView().repaint();
			}
		}
	}
}
