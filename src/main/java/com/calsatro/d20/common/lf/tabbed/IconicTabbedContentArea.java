/*
 * A tab panel whose tabs are a row of icon buttons, one per provider, above a content area, with
 * the whole panel wrapped in a blocker. Clicking a button finds that button's position in _holders
 * and selects the matching tab. Selecting a tab frames its button and swaps in that provider's
 * component. The constructor builds the layout and selects tab 0, so the provider array needs at
 * least one entry.
 */
package com.calsatro.d20.common.lf.tabbed;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

@SuppressWarnings({"serial"})
public class IconicTabbedContentArea extends JComponent{
	// -1 means no tab is selected, which holds only until the constructor selects tab 0.
	private int _selectedTabIndex = -1;
	private BlockerView _blockable;
	private final IconicTabbedContentProvider[] _providers;
	private IconHolderArea[] _holders;
	private JComponent _areaContent;

	
	public IconicTabbedContentArea(IconicTabbedContentProvider[] providers){
		_providers = providers;
		
		buildContent();
		
		setSelectedTab(0);
	}
	
	
	public void setSelectedTab(int index) {
		// Selecting the current tab again does nothing, so its provider is not asked for content
		// again.
		if(index!=_selectedTabIndex){
			
			if(_selectedTabIndex!=-1){
				_holders[_selectedTabIndex].setSelected( false );
			}
			
			_selectedTabIndex = index;
			_holders[_selectedTabIndex].setSelected( true );
				

			// The area holds only the current tab's component: the old one is removed before the
			// new provider's component is added at CENTER.
			_areaContent.removeAll();
			_areaContent.add(_providers[_selectedTabIndex].requestContent(), BorderLayout.CENTER);
			
			// The children changed after layout, so the area must be laid out again and repainted.
			_areaContent.validate();
			_areaContent.repaint();
		}
	}
	
	public void setBackground(Color bg){
		super.setBackground(bg);
		
		// Recolouring is skipped until buildContent has run, because the holders and the content
		// area do not exist before then.
		if(_areaContent!=null){
			_areaContent.setBorder(BorderFactory.createLineBorder(bg, 2));
			for (int i = 0; i < _holders.length; i++) {
				_holders[i].setBackground(bg);
			}
			// This is applied again because the selected frame was drawn in the old background
			// colour and must take the new one.
			_holders[_selectedTabIndex].setSelected( true );
		}
	}
	
	protected void buildContent(){
		_areaContent = PanelFactory.newClearPanel();
		_areaContent.setBorder( D20LF.Brdr.padded(2) );
				
		JPanel area = PanelFactory.newClearPanel();
		area.add(buildContent_Icons(), BorderLayout.NORTH);
		area.add(_areaContent, BorderLayout.CENTER);
		_blockable = D20LF.Spcl.blocker(area);
		
		setLayout(new BorderLayout());
		add(_blockable, BorderLayout.CENTER);
		
	}

	protected JComponent buildContent_Icons() {
		final int numTabs = _providers.length;
		
		_holders = new IconHolderArea[numTabs];
		// A single row with one equal cell per provider, built in provider order, so holder i
		// always belongs to provider i.
		JPanel area = PanelFactory.newClearPanel( new GridLayout(1,numTabs) );
		for (int i = 0; i < _providers.length; i++) {
			_holders[i] = new IconHolderArea( _providers[i].declareIcon() );
			
			area.add(_holders[i]);
		}

		return area;
	}
	
	private class IconHolderArea extends JComponent implements ActionListener{
		private IconHolderArea(Icon icon){
			JButton button = D20LF.Bttn.common(icon,this);
			button.setMargin(null);
			button.setBorder(null);
						
			setLayout(new BorderLayout());
			setBorder( D20LF.Brdr.padded(2,2,0,2) );
			add(button, BorderLayout.CENTER);
		}
		
		/**
		 * Finds this holder by identity, and the matching index is the tab to select.
		 */
		private int determineIndex(){
			for (int i = 0; i < _holders.length; i++) {
				if(_holders[i]==this)
					return i;
			}
			
			throw new IllegalStateException("IconHolderArea not in _holders");
		}
		
		private void setSelected(boolean s){		
			if(s){
				// A selected holder gets a 2-pixel frame in its background colour. An unselected
				// one gets 2-pixel padding on all sides, unlike its initial padding, which has 0
				// at the bottom.
				setBorder(BorderFactory.createLineBorder(getBackground(),2));
			}else{
				setBorder(D20LF.Brdr.padded(2,2,2,2));
			}
		}
		
		public void actionPerformed(ActionEvent ae) {
			setSelectedTab(determineIndex());
		}
	}	
}
