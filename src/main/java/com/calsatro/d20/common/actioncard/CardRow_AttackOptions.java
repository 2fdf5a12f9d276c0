/*
 * Card row that holds one AttackOptionsMemoryView. The view is built on each call to assignModel,
 * which replaces what the row showed before.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.attack.AttackOptionsMemory;
import com.calsatro.d20.common.creature.view.attack.declare.AttackOptionsMemoryView;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * Wrapping the AttackOptionsMemoryView to support an ActionCard.  
 */
public class CardRow_AttackOptions extends JComponent {
	private AttackOptionsMemoryView _view;
	
	public CardRow_AttackOptions() {
		setLayout(new BorderLayout());
	}
	
	public void assignModel(AbstractApp app, AttackOptionsMemory model, ActionCard card) {
		// A new view is created on every call, so a reference taken earlier from accessView then
		// points to a view that is no longer shown.
		_view = new AttackOptionsMemoryView(app, model, card);
		
		removeAll();
		add(_view, BorderLayout.CENTER);
		// Revalidating and repainting are needed because the children change after the row may
		// already be on screen.
		validate();
		repaint();
	}

	/**
	 * Returns null until assignModel has been called.
	 */
	public AttackOptionsMemoryView accessView() {
		return _view;
	}
}
