/*
 * Lays out a scrollable grid of labelled rows, one per score-modifier editor supplied by a
 * subclass, and pushes edits back through those editors. initialize must run first, since it fills
 * _vcs, which commit and the subclass conformTo methods read.
 */
package com.calsatro.d20.common.game.effect.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public abstract class CreateEffectView_AbstractModifiers implements
		CreateEffectView_Abstract {

	protected abstract EffectScoreModifierVC[] declareVCs(EffectModifiers model);
	
	protected abstract String[] declareNames();
	
	protected EffectScoreModifierVC[] _vcs;
	
	/**
	 * With wide set and more than three items, such as seven, this gives two columns; three items
	 * or a narrow view give one column.
	 */
	protected LayoutManager declareLayout(boolean wide, int numItems){
		if(wide && numItems>3)
			return new GridLayout(0,2,8,2);
		else
			return new GridLayout(0,1,8,2);
	}
	
	public final JComponent initialize(AbstractApp<?> app, EffectModifiers model, boolean wide) {
		_vcs = declareVCs(model);
		String[] NAMES = declareNames();
		
		JLabel[] labels = new JLabel[_vcs.length];
		
		JComponent area = PanelFactory.newClearPanel(
				declareLayout(wide, _vcs.length));
		
		// NAMES needs at least as many entries as there are editors, or NAMES[i] throws.
		for(int i=0; i<_vcs.length; i++){
			if(labels.length>i) {
			labels[i] = D20LF.L.label(
					NAMES[i],
					SwingConstants.RIGHT,
					D20LF.F.common(16f));
			
			labels[i].setToolTipText(NAMES[i]);
			
			// Caps each label's width at 80 pixels; matchSize below then gives all labels a common
			// size so the editors line up.
			PanelFactory.fixWidth(labels[i], Math.min(80, labels[i].getPreferredSize().width));
			
			area.add(buildContent_Row(labels[i], _vcs[i]));
			}
		}
		
		PanelFactory.matchSize(labels);
		
		return processContent(area);
	}

	protected JComponent processContent(JComponent area) {
		
		JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(PanelFactory.newHuggingPanelE(area)));

		// The scroll pane never asks for more than 150 pixels of height; taller content scrolls.
		PanelFactory.fixHeight(sPane, Math.min(150, sPane.getPreferredSize().height));
		
		return sPane;
	}

	private static JComponent buildContent_Row(JLabel name, EffectScoreModifierVC vc) {
		JComponent area = PanelFactory.newClearPanel(new BorderLayout(2,0));
		area.add(name, BorderLayout.WEST);
		area.add(vc.buildView(), BorderLayout.CENTER);
		
		return area;
	}

	/**
	 * Each editor commits first; commitAdditional runs last and does nothing unless a subclass
	 * overrides it.
	 */
	public final void commit(EffectModifiers model) {
		for(int i=0; i<_vcs.length; i++)
			_vcs[i].commit();
		
		commitAdditional(model);
	}
	
	protected void commitAdditional(EffectModifiers model) {
		// Noop
	}
}
