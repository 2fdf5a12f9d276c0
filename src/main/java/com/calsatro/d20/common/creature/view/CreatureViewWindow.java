/*
 * Wraps an AbstractCreatureView in an OK/Cancel dialog panel with a Print link, and provides
 * static builders for DM, player and DM-merge views that also build the content. Apply lets the
 * view save and close, then removes its working copy through the DM or PC when the copy's UIN is
 * above 999999. Dialog positions are remembered per working-copy UIN across instances. Cancel is
 * replaced with an action that only disposes the window.
 */
package com.calsatro.d20.common.creature.view;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.ActionLinkButton;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.print.PrintHandler;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.creature.DMCreatureView;
import com.calsatro.d20.dm.creature.DMMergeCreatureView;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.console.creature.PlayerCreatureView;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

public class CreatureViewWindow<A extends AbstractApp<?>> extends D20OKCancelReadyPanel 
{
	private static final Logger lg = LoggingManager.getLogger( CreatureViewWindow.class );
	
	/**
	 * Static, so a later window for the same UIN reopens where the last one was closed, e.g. UIN
	 * 42 closed at (100,200) reopens at (100,200).
	 */
	private static Map<Long, Point> _memory = new HashMap<Long, Point>();
	private A _app;
	
	protected AbstractCreatureView creatureView;

	public CreatureViewWindow(A app, AbstractCreatureView creatureView) {
		setModal(false);
		_app = app;
		
		this.creatureView = creatureView;
		
		creatureView.init(this);
	}
	
	public AbstractCreatureView getView() {
		return this.creatureView;
	}
	
	public static CreatureViewWindow buildDMView(DM dm, CreatureInPlay creatureInPlay, String source) {
		DMCreatureView view = new DMCreatureView(dm, creatureInPlay, source);
		CreatureViewWindow<DM> creatureViewWindow = new CreatureViewWindow<DM>(dm, view);
		// The builders call buildContent themselves; a window made with the constructor alone has
		// no content until it is called.
		creatureViewWindow.buildContent();
		return creatureViewWindow;
	}

	public static CreatureViewWindow buildPCView(PC pc, AbstractCreatureInPlay creature) {
		PlayerCreatureView view = new PlayerCreatureView(pc, creature);
		CreatureViewWindow<PC> creatureViewWindow = new CreatureViewWindow<PC>(pc, view);
		creatureViewWindow.buildContent();
		return creatureViewWindow;
	}

	public static CreatureViewWindow buildDMMergeView(DM dm, CreatureInPlay creatureInPlay, String source) {
		DMMergeCreatureView view = new DMMergeCreatureView(dm, creatureInPlay, source);
		CreatureViewWindow<DM> creatureViewWindow = new CreatureViewWindow<DM>(dm, view);
		creatureViewWindow.buildContent();
		return creatureViewWindow;
	}

	public void buildContent() {
		setLayout(new BorderLayout());
		JComponent component;
		try {
			component = creatureView.buildContent();
		}
		catch (Exception e) {
			lg.error( "Failed to build content", e );
			// A view that throws while building still yields a window, showing this label instead
			// of its content.
			component = LAF.Label.common("Please see log");
		}

		add(component, BorderLayout.CENTER);
	}

	public String getTitle() {
		return creatureView.getTitle();
	}

	protected Component buildContentOKCancel() {
		JComponent area = PanelFactory.newClearPanel();

		area.add(super.buildContentOKCancel(), BorderLayout.CENTER);
		// The Print link sits to the east of the standard button row.
		area.add(new ActionLinkButton(new PrintCreatureAction()), BorderLayout.EAST);

		return area;
	}

	protected JButton buildButtonOK() {
		JButton button = new JButton("Apply");
		button.setToolTipText("Saves any changes to the Creature");
		return button;
	}
	
	protected JButton buildButtonCancel() {
		JButton button = LAF.Button.alternate(null);
		button.setText("Dismiss");
		button.setToolTipText("Discards any changes to the Creature");
		return button;
	}
	
	protected void recognizeWindowClosed(WindowEvent we) {
		Window window = SwingUtilities.getWindowAncestor(this);
		if(null != window)
			_memory.put(creatureView.accessCreatureWorkingCopy().getUIN(), window.getLocation());
		
		creatureView.recognizeWindowClosed();
	}
	
	protected void recognizePressedOK() throws Exception {
		// The view saves its edits and is told of the close before its working copy can be deleted
		// below.
		creatureView.recognizePressedOK();
		creatureView.recognizeWindowClosed();
		try
		{
			lg.debug("working uin " + creatureView._creatureWorkingCopy.getUIN());
			
			ArrayList<AbstractCreatureInPlay> queue = new ArrayList<AbstractCreatureInPlay>();
			queue.add(creatureView._creatureWorkingCopy);
			// UINs above this value belong to temporary working copies
			if ( _app instanceof DM )
			{
				// A UIN of 1000000 is deleted, while 999999 is kept.
				if ( creatureView._creatureWorkingCopy.getUIN() > 999999L )
				{
					DM.deleteTemporaryCreatures(queue, (DM)_app);
				}
			}
			else
			{
				// Any app that is not a DM is cast to PC here.
				if (  creatureView._creatureWorkingCopy.getUIN() > 999999L )
				{
					PC.deleteTemporaryCreatures(queue, (PC)_app);
				}
			}
		}
		catch (Exception e)
		{

		}
		
	}
	
	protected JDialog buildDialogHelper(Component owner) 
	{
		JDialog dialog = super.buildDialogHelper(owner);
		
		// set beginning location
		Point at = _memory.get(creatureView.accessCreatureWorkingCopy().getUIN());
		if(null != at) 
			dialog.setLocation(at);
		
		// return
		return dialog;
	}
	
	protected void prepareEnhancedWindowContent(Component content) {
		super.prepareEnhancedWindowContent(content); 
		
		try
		{
			lg.debug("working uin " + creatureView._creatureWorkingCopy.getUIN());

			ArrayList<AbstractCreatureInPlay> queue = new ArrayList<AbstractCreatureInPlay>();
			queue.add(creatureView._creatureWorkingCopy);
			// At setup only DM apps delete a temporary working copy; PC copies are handled only on
			// Apply.
			if ( creatureView._creatureWorkingCopy.getUIN() > 999999L )
			{
				if ( _app instanceof DM )
				{
					DM.deleteTemporaryCreatures(queue, (DM)_app);
				}
			}
		}
		catch (Exception e)
		{
			lg.debug("working uin " + creatureView._creatureWorkingCopy.getUIN());
			System.out.println("failed to remove passive working copy for " + creatureView._creatureWorkingCopy.getUIN());
		}
		// override the button and set our own logical action
		setButton_Cancel(new JButton(new CancelAction()));
	}

	public void refresh(GenericCreatureModel creature) {
		creatureView.refresh(creature);
	}
	
	private class PrintCreatureAction extends AbstractAction {
		public PrintCreatureAction() {
			super("Print");
			putValue(Action.SHORT_DESCRIPTION, "Print this Creature to an HTML opened in your default browser according to the selected template.");
		}

		public void actionPerformed(ActionEvent ev) {
			_app.triggerHint("print_creature", CreatureViewWindow.this);
			
			Iterator<AbstractCreatureContent> i = creatureView.accessRegisteredContent();
			while ( i.hasNext() ) {
				AbstractCreatureContent content = i.next();
				// Each registered content section writes its current state into the working copy,
				// so the printout includes edits not yet applied.
				content.commit(creatureView.accessCreatureWorkingCopy());
			}
			
			PrintHandler.print(CreatureViewWindow.this, _app, creatureView.accessCreatureWorkingCopy().getTemplate());
		}
	}
		
	private class CancelAction extends AbstractAction {
		private CancelAction() {
			super("HiddenCancel");
		}

		public void actionPerformed(ActionEvent ae) {
			// Closes the window without calling the view's OK handling.
			disposeWindow();
		}
	}
}
