/*
 * Base for a caster panel: subclasses supply the main component and the Edit, Rest and Spell List
 * handlers, and buildContent wraps that component in tabbed stack content with an optional
 * toolbar. wrapSpellTable links a spell table's activations to the console's
 * SpellBeingCastListener, turning each double-clicked spell into a SpellBeingCast named by a
 * supplier. Each toolbar action calls its handler and catches any Throwable, logging it and
 * showing an error dialog beside the pressed button.
 */
package com.calsatro.d20.common.game.spell;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.view.AbstractCreatureContent;
import com.calsatro.d20.common.lf.BasicTabbedStackContent;
import com.calsatro.d20.common.lf.TabbedStackContent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class SpellCasterConsole {

	protected SpellBeingCastListener _listener;

	/**
	 * Button captions are read by index: 0 for Edit, 1 for Rest, 2 for Spell List.
	 */
	protected String[] labels ={"Edit","Rest","Spell List"};


	public SpellCasterConsole(SpellBeingCastListener listener) {

		_listener = listener;

	}

	public final TabbedStackContent buildContent(String title, boolean allowEdit){
		// Passes showSpellList as false.
		return buildContent(title, false, allowEdit);
	}

	public final TabbedStackContent buildContent(String title, boolean showSpellList, boolean allowEdit) {


		// Stays null when editing is not allowed, and is passed on as null.
		JComponent[] toolbarComponents = null;

		if(allowEdit) {

			showSpellList = true;
			if(showSpellList){

				toolbarComponents = new JComponent[3];

				// Indexes 0 to 2 of labels are read here, so a labels array set through setLabels
				// needs at least three entries.
				toolbarComponents[0] = LAF.Button.common(new EditAction(labels[0]));
				toolbarComponents[1] = LAF.Button.common(new RestAction(labels[1]));
				toolbarComponents[2] = LAF.Button.common(new SpellListAction(labels[2]));

				for(JComponent component : toolbarComponents)
					AbstractCreatureContent.reduceButtons(component);

			}else{

				toolbarComponents = new JComponent[2];

				toolbarComponents[0] = LAF.Button.common(new EditAction(labels[0]));
				toolbarComponents[1] = LAF.Button.common(new RestAction(labels[1]));

				for(JComponent component : toolbarComponents)
					AbstractCreatureContent.reduceButton(component);

			}
		}

		// Calls the subclass's abstract buildContent hook once for each build.
		return new BasicTabbedStackContent(title, buildContent(), toolbarComponents);

	}

	public final void setLabels(String[] inLabels){

		labels = new String[inLabels.length];
		// The caller's array itself is kept, so later changes the caller makes to it show up in
		// the next build.
		labels = inLabels;

	}


	protected abstract JComponent buildContent();

	protected abstract void recognizeEdit();

	protected abstract void recognizeRest();

	protected abstract void recognizeSpellList();

	/**
	 * The table in a clear scroll pane; a double click on a spell casts it, under the name the
	 * castingName gives at that moment.
	 */
	protected JComponent wrapSpellTable(GenericSpellTable table, Supplier<String> castingName) {
		table.setSpellActivationListener(spell -> {
			// The listener and castingName are read at activation time, so a null listener drops
			// the activation, and the class name reflects whatever the supplier returns at that
			// moment.
			if (_listener != null)
				_listener.recognizeSpellBeingCast(new SpellBeingCast(castingName.get(), spell));
		});
		JPanel area = new JPanel(new BorderLayout());
		area.setOpaque(false);
		area.add(D20LF.Spcl.sPane(table), BorderLayout.CENTER);
		return area;
	}

	private class EditAction extends AbstractAction
	{
		private EditAction(String name)
		{
			super(name);
		}
		public void actionPerformed(ActionEvent ae)
		{
			try
			{
				// A failure in the subclass handler is caught here, so it shows a dialog instead
				// of escaping the event handler.
				recognizeEdit();
			}
			catch(Throwable t)
			{
				String msg = "Unable to edit";
				LoggingManager.severe(EditAction.class, msg, t);
				// The event source is cast to Component, so these actions expect to be fired by a
				// component such as the toolbar button.
				D20LF.Dlg.showError((Component)ae.getSource(), msg);
			}
		}
	}

	private class RestAction extends AbstractAction
	{
		private RestAction(String name)
		{
			super(name);
		}
		public void actionPerformed(ActionEvent ae)
		{
			try
			{
				// Same handling as EditAction, with its own message.
				recognizeRest();
			}
			catch(Throwable t)
			{
				String msg = "Unable to rest";
				LoggingManager.severe(RestAction.class, msg, t);
				D20LF.Dlg.showError((Component)ae.getSource(), msg);
			}
		}
	}

	private class SpellListAction extends AbstractAction
	{
		private SpellListAction(String name)
		{
			super(name);
		}
		public void actionPerformed(ActionEvent ae)
		{
			try
			{
				// Same handling as EditAction, with its own message.
				recognizeSpellList();
			}
			catch(Throwable t)
			{
				String msg = "Unable to open spell list";
				LoggingManager.severe(SpellListAction.class, msg, t);
				D20LF.Dlg.showError((Component)ae.getSource(), msg);
			}
		}
	}

}
