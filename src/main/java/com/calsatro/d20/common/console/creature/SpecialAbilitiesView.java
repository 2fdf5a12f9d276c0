/*
 * Lists a creature's special abilities grouped by use mode, and forwards use, edit and delete
 * requests to a SpecialAbilitiesController. mimicCreature must run on the event thread. It stores
 * a deep copy of the abilities and rebuilds the whole area on each call. resolveAbilities returns
 * a further copy of that stored model. assignControl has to be called before mimicCreature is
 * given any abilities, because each AbilityView asks _control whether editing is allowed while it
 * is being built.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate_Abilities;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.sengent.common.ObjectLibrary;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.ScrollPaneConstants;

public class SpecialAbilitiesView extends JComponent
{
	private final AbstractApp _app;

	private SpecialAbilitiesController _control;

	private JComponent _area;
	private JScrollPane _sPane;

	/**
	 * A serialized copy, so later changes to the object passed to mimicCreature do not reach it.
	 */
	private CreatureTemplate_Abilities _model;

	public SpecialAbilitiesView(final AbstractApp app)
	{
		_app = app;
		buildContent();
	}

	public void assignControl(final SpecialAbilitiesController control)
	{
		_control = control;
	}

	private void buildContent()
	{
		_area = PanelFactory.newClearPanel();
		_area.setBorder(D20LF.Brdr.padded(2));

		_sPane = LAF.Area.sPane(new JPanel(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		setLayout(new BorderLayout());
		add(_area, BorderLayout.CENTER);
	}

	public void mimicCreature(final CreatureTemplate_Abilities abilities)
	{
		D20LF.throwIfNotEventThread();

		_model = ObjectLibrary.deepCloneUsingSerialization(abilities);

		_area.removeAll();
		// With no abilities, a placeholder label replaces the list.
		if (abilities.countAbilities() > 0)
		{
			final LinkedHashMap<Object, List<SpecialAbility>> types = new LinkedHashMap<Object, List<SpecialAbility>>();

			// The same index picks both the heading name and the ability list. Together with the
			// LinkedHashMap, this puts the groups in the order of Uses.NAMES.
			for (short i = 0; i < SpecialAbility.Uses.NAMES.length; i++)
			{
				types.put(SpecialAbility.Uses.NAMES[i], abilities.accessAbilities(i));
			}

			_area.add(refreshAbilities(types), BorderLayout.CENTER);
		}
		else
		{
			_area.add(D20LF.L.labelDecision("No special abilities"), BorderLayout.CENTER);
		}

		_area.validate();
		_area.repaint();
	}

	private JComponent refreshAbilities(final LinkedHashMap types)
	{
		final Box area = Box.createVerticalBox();

		for (final Iterator i = types.entrySet().iterator(); i.hasNext();)
		{
			final Map.Entry entry = (Map.Entry) i.next();

			final List matches = (List) entry.getValue();
			// A group with no abilities gets no heading and no spacing.
			if (!matches.isEmpty())
			{
				final String type = entry.getKey().toString();
				area.add(PanelFactory.newHuggingPanel(D20LF.F.goBold(D20LF.L.labelCommon(" " + type, SwingConstants.LEFT, 16))));
				area.add(Box.createVerticalStrut(2));
				for (final Iterator j = matches.iterator(); j.hasNext();)
				{
					final SpecialAbility ability = (SpecialAbility) j.next();
					area.add(new AbilityView(ability));

					// One-pixel gaps separate abilities within a group. Four-pixel gaps, added
					// below, separate groups.
					if (j.hasNext())
					{
						area.add(Box.createVerticalStrut(1));
					}
				}

				if (i.hasNext())
				{
					area.add(Box.createVerticalStrut(4));
				}
			}
		}

		// Keep the scroll position across rebuilds
		final Rectangle scrollTo = _sPane.getViewport().getViewRect();
		// The view rectangle is read before the view is replaced, so its location can be restored
		// afterwards. The same scroll pane is reused on every rebuild.
		_sPane.setViewportView(PanelFactory.newHuggingPanelN(area));
		_sPane.getViewport().setViewPosition(scrollTo.getLocation());

		return _sPane;
	}

	private class AbilityView extends D20LF.FixWidthPanel
	{
		private final SpecialAbility _ability;

		private AbilityView(final SpecialAbility ability)
		{
			super(10);

			_ability = ability;

			final String name = " " + ability.toString();
			final JLabel labelName = D20LF.L.label(name, SwingConstants.LEFT, D20LF.F.common(14.0F));
			if (_app.showTooltips())
			{
				labelName.setToolTipText("Use"  + name);
			}

			// Clicking the label uses the ability only while it has uses left. Otherwise the label
			// stays plain and shows no hand cursor.
			if (_ability.hasUseLeft())
			{
				new ButtonMimicAdapter(labelName, new UseAbilityAction());
				labelName.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			
			setLayout(new BorderLayout());
			setBackground(new Color(220, 220, 225));

			// Edit and delete buttons appear only when the controller allows editing.
			if (_control.isSpecialAbilityEditable())
			{
				add(LAF.Button.edit(new EditAbilityAction()), BorderLayout.WEST);
				add(LAF.Button.miniXInWrapper(new DeleteAbilityAction()), BorderLayout.EAST);
			}
			add(labelName, BorderLayout.CENTER);
			setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
		}

		private class EditAbilityAction extends AbstractAction
		{
			private EditAbilityAction()
			{
				super("E");
				putValue(SHORT_DESCRIPTION, "Edit " + _ability.formatTooltip());
			}

			public void actionPerformed(final ActionEvent ae)
			{
				_control.editSpecialAbility(_app, _ability);
			}
		}

		private class UseAbilityAction extends AbstractAction
		{
			public void actionPerformed(final ActionEvent ae)
			{
				// Hands the controller a copy, so changes it makes do not touch the ability this
				// view displays.
				final SpecialAbility transport = ObjectLibrary.deepCloneUsingSerialization(_ability);
				_control.useSpecialAbility(_app, transport);
			}
		}

		private class DeleteAbilityAction extends AbstractAction
		{
			public void actionPerformed(final ActionEvent ae)
			{
				final String name = _ability.getName();
				// Nothing is deleted unless the user confirms.
				if (D20LF.Dlg.showConfirmation(AbilityView.this, "Delete " + name + "?"))
				{
					_control.deleteSpecialAbility(_app, _ability);
				}
			}
		}
	}

	public static interface SpecialAbilitiesController
	{
		public void deleteSpecialAbility(final AbstractApp app, final SpecialAbility ability);

		public void useSpecialAbility(final AbstractApp app, final SpecialAbility ability);

		public void editSpecialAbility(final AbstractApp app, final SpecialAbility ability);

		public boolean isSpecialAbilityEditable();
	}

	/**
	 * Each call returns a fresh copy, which the caller may change without affecting this view.
	 */
	public CreatureTemplate_Abilities resolveAbilities()
	{
		return ObjectLibrary.deepCloneUsingSerialization(_model);
	}
}
