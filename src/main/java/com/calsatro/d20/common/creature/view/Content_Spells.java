/*
 * Shows one spell tab for each spellcasting class of the creature, plus a tab for freeform
 * casting, in a tabbed pane. The constructor captures the class binder, the freeform capability
 * and the cast listener, then populate builds the tabs. refresh discards all children and rebuilds
 * them from the current template. Each class, and the freeform capability, supplies its own
 * content and optional command buttons, which addTab lays out. The outer commit copies the caster
 * level modifier map and the captured freeform capability onto the target creature.
 */
package com.calsatro.d20.common.creature.view;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.capability.CreatureCapability_FreeformCaster;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.game.spell.SpellBeingCastListener;
import com.calsatro.d20.common.lf.BasicTabbedStackContent;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class Content_Spells extends AbstractCreatureContent {
	private static final long serialVersionUID = 8572293976645479669L;

	private final CreatureClassBinder _binderClass;

	private final SpellBeingCastListener _listener;
	private final AbstractApp _app;
	/**
	 * Captured once from the template at construction; refresh reuses it, and commit writes this
	 * same object to the target.
	 */
	private final CreatureCapability_FreeformCaster _freeForm;

	public Content_Spells(AbstractApp app, AbstractCreatureInPlay model, SpellBeingCastListener listener, boolean editable) {
		super(model, editable);

		this._app = app;

		CreatureTemplate template = accessCreature().getTemplate();

		this._binderClass = app.accessBinder_CreatureClass();
		this._freeForm = template.getFreeformCasting();
		this._listener = listener;

		setLayout(new BorderLayout());

		populate(template);
	}

	private void populate(CreatureTemplate template) {
		JTabbedPane tabs = D20LF.Spcl.tabs();

		ArrayList<GenericCreatureClass> classes = template.getClasses().accessClasses();
		boolean editable = this.isEditable();
		for (GenericCreatureClass creatureClass : classes) {
			String className = creatureClass.getName();

			TabbedStackContent content = null;
			// A failure while building one class's content does not stop the others: it is logged
			// and replaced by a label tab saying spellcasting is not available.
			try {
				if (creatureClass.isSpellcaster()) {
					content = creatureClass.getSpellcasting().buildContent_Spell(_app, _listener, editable);
				}
			} catch (Exception e) {
				LoggingManager.severe(Content_Spells.class, "Unexpected exception with "+className, e);
				content = new BasicTabbedStackContent(className, D20LF.L.labelCommon(className + " spellcasting not available"));
			}

			// Classes that are not spellcasters leave content null and get no tab.
			if (null != content)
				addTab(tabs, content);
		}

		// The freeform tab is always added, after all the class tabs.
		TabbedStackContent freeformCaster = _freeForm.buildContent_Spell(_app, _listener, editable);
		addTab(tabs, freeformCaster);	
		
		add(tabs, BorderLayout.CENTER);
	}

	/**
	 * With commands, the content sits in the center with a horizontal row of commands below it,
	 * separated by a 2-pixel gap. Three commands give the row command, strut, command, strut,
	 * command. Without commands, the content itself is used as the tab.
	 */
	private static void addTab(JTabbedPane tabs, TabbedStackContent content) {
		JComponent comCommands;
		JComponent[] buildCommands = content.buildCommands();
		if (null != buildCommands) {
			JComponent box = Box.createHorizontalBox();
			boolean first = true;
			for (JComponent command : buildCommands) {
				if (first)
					first = false;
				else
					box.add(Box.createHorizontalStrut(2));

				box.add(command);
			}
			comCommands = box;
		} else {
			comCommands = null;
		}

		JComponent comContent = content.accessContent();
		JComponent area;
		if (null != comCommands) {
			JComponent border = PanelFactory.newClearPanel(new BorderLayout(0, 2));
			border.add(comContent, BorderLayout.CENTER);
			border.add(comCommands, BorderLayout.SOUTH);
			area = border;
		} else {
			area = comContent;
		}

		tabs.addTab(content.getName(), area);
	}

	@Override
	public void refresh() {
		// Removing all children before repopulating keeps old tabs from stacking up; validate and
		// repaint are needed after the component tree changes.
		if (this.getComponentCount() > 0)
			this.removeAll();

		populate(accessCreature().getTemplate());

		validate();
		repaint();
	}

	@Override
	public void commit(AbstractCreatureInPlay template) {
		template.getTemplate().setSpellCasterLevelModifierMap(accessCreature().getTemplate().getSpellCasterLevelModifierMap());
		template.getTemplate().setFreeformCasting(_freeForm);
	}
}
