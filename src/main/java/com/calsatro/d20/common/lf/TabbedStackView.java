/*
 * Shows a set of named contents as a vertical stack, in the order they were added. The current one
 * is shown in full and the rest appear as clickable name headers above and below it. Contents are
 * registered with addToStack, and the first one added becomes current. buildContent then lays out
 * the panel, adding the stack only if something was registered. Picking a collapsed header or
 * calling assignCurrentName changes the current name, rebuilds the stack in the shared _area panel
 * and notifies change listeners.
 */
package com.calsatro.d20.common.lf;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.ChangeEventPanel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TabbedStackView extends ChangeEventPanel {
	
	/**
	 * Maps each name to its content in insertion order. Adding a name again replaces its content
	 * but keeps the name's first position.
	 */
	private final Map _stack = new LinkedHashMap();
	
	private String _nameOfCurrent = null;
	
	private final JComponent _area = PanelFactory.newClearPanel();
	
	public void addToStack(TabbedStackContent content){
		// Contents without a name are skipped, because the name is both the map key and the header
		// text.
		if(null==content.getName()) return;
		
		String name = content.getName();
		
		if(_stack.isEmpty()){
			_nameOfCurrent = name;
		}
		
		_stack.put(name, content);
	}
	
	public String accessCurrentName(){
		return _nameOfCurrent;
	}
	
	public void assignCurrentName(String name){
		if(_stack.containsKey(name)){
			_nameOfCurrent = name;
			rebuildStack();
		}else{
			LoggingManager.warn(TabbedStackView.class, "Ignoring unrecognized name: "+name);
		}
	}
	 
	public void buildContent() {
		setLayout( new java.awt.BorderLayout() );

		if(_stack!=null && !_stack.isEmpty()){
			add(buildContent_Stack(), BorderLayout.CENTER);
		}
		
		setBackground( java.awt.Color.BLACK );
		setBorder( D20LF.Brdr.padded( 1 ));
	}
	
	/**
	 * Walks the stack in order. Names before the current one go to a north box, the current one
	 * goes to the center, and later ones go to a south box. With A, B, C and B current, A is a
	 * header above B's full content and C is a header below it.
	 */
	private JComponent buildContent_Stack() {
		if(_stack.isEmpty())
			throw new UnsupportedOperationException("List is empty!");
		if(!_stack.containsKey(_nameOfCurrent))
			throw new IllegalStateException("current not found in stack");
		
		JComponent areaN = null;
		JComponent areaC = null;
		JComponent areaS = null;
		
		//Prepare the content
		for(Iterator i = _stack.entrySet().iterator();i.hasNext();){
			Map.Entry entry = (Map.Entry)i.next();
			String name = (String)entry.getKey();
			
			if(_nameOfCurrent.equals(name))
				areaC = new CurrentContent((TabbedStackContent)entry.getValue());
			else if(areaC==null){
				// The one-pixel strut goes after each header in the north box and before each
				// header in the south box, so every header is separated from the current content
				// by a gap.
				if(areaN==null) areaN = Box.createVerticalBox();
				areaN.add(new CollapsedContent(name));
				areaN.add(Box.createVerticalStrut(1));
			}else{
				if(areaS==null) areaS = Box.createVerticalBox();
				areaS.add(Box.createVerticalStrut(1));
				areaS.add(new CollapsedContent(name));
			}
		}
		
		//Pass full-sized content into the stack
		if(areaN!=null) _area.add(areaN, BorderLayout.NORTH);
		_area.add(areaC, BorderLayout.CENTER);
		if(areaS!=null) _area.add(areaS, BorderLayout.SOUTH);
		
		return _area;
	}
	
	private void rebuildStack(){
		// Old headers and content must be removed first, because buildContent_Stack adds into the
		// same _area panel every time.
		_area.removeAll();
		
		buildContent_Stack();
		
		_area.validate();
		_area.repaint();
		
		notifyChangeListeners();
	}
	
	/**
	 * A named panel with a border layout, used as content in the stack.
	 */
	private class StackContent extends JPanel {
		private StackContent(){
			setName("BackgroundOne");
			this.setLayout(new BorderLayout());
		}
		
		/**
		 * Builds the header used for both Collapsed and Current 
		 * content: the supplied name above a thin separator line.
		 */
		protected JComponent buildContent_Name(String name){
			final JPanel line = LAF.Area.color(new java.awt.Color(150, 150, 150));
			PanelFactory.fixHeight(line, 1);
			
			JComponent area = PanelFactory.newClearPanel();
			area.add(D20LF.L.label(" "+name, SwingConstants.LEFT, D20LF.F.common( 12 )), java.awt.BorderLayout.CENTER);
			area.add(line, java.awt.BorderLayout.SOUTH);
			area.setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 1));
			return area;
		}
	}
	
	private class CollapsedContent extends StackContent implements ActionListener {
		
		private final String _name;
		
		private CollapsedContent( String name ) {
			super();
			_name = name;
			add( buildContent_Name( name ), BorderLayout.CENTER );
			setCursor( new Cursor( Cursor.HAND_CURSOR ) );
			
			new ButtonMimicAdapter(this, this);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			_nameOfCurrent = _name;
			rebuildStack();
		}
	}
	
	private class CurrentContent extends StackContent {
		
		/**
		 * When commands are given, they sit to the right of the name, two pixels apart with no gap
		 * before the first. The content comes from accessContent, which caches it, so each rebuild
		 * reuses the same component.
		 */
		private CurrentContent( TabbedStackContent content ) {
			super();
			JComponent[] commands = content.buildCommands();
			JComponent areaN;
			if(null!=commands){
				areaN = PanelFactory.newClearPanel();
				areaN.add( buildContent_Name( content.getName() ) , BorderLayout.CENTER );
				JComponent areaCommands = Box.createHorizontalBox();
				areaCommands.setBorder( D20LF.Brdr.padded( 2 ) );
				for ( int i = 0; i < commands.length; i++ ) {
					if ( 0!=i )
						areaCommands.add( Box.createHorizontalStrut( 2 ) );
					areaCommands.add( commands[ i ] );
				}
				areaN.add( areaCommands, BorderLayout.EAST );
			}else
				areaN = buildContent_Name( content.getName() );
			add( areaN , BorderLayout.NORTH );
			add( content.accessContent() , BorderLayout.CENTER );
		}
	}
}
