/*
 * Shows a DM-side window that stacks the game's original creature above the copy received from a
 * player, and on Apply copies the received template and applied feature behaviours onto the DM's
 * native creature. The superclass holds the original's DMCreatureView as creatureView, while this
 * class keeps a separate DMMergeCreatureView of the received creature. Apply then releases the
 * received UIN, takes the received creature off the maps and rebroadcasts the game. The dialog
 * position is remembered per received working-copy UIN.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.print.PrintHandler;
import com.calsatro.d20.common.rest.util.CreatureChangesStorage;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.creature.DMCreatureView;
import com.calsatro.d20.dm.creature.DMMergeCreatureView;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.map.DMManyMapView;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class CreatureMergeViewWindow extends CreatureViewWindow<DM> 
{
	/**
	 * Last dialog location per received working-copy UIN, kept apart from the superclass's own
	 * private map, so merge windows and ordinary creature windows don't share positions.
	 */
	private static Map<Long, Point> _memory = new HashMap<Long, Point>();
	/**
	 * Kept here, typed as DM, because the superclass's application field is private.
	 */
	private DM _app;
	
	private AbstractCreatureView receivedView;
	private CreatureInPlay original;
	private CreatureInPlay received;
	private JComponent originalWindow;
	private JComponent receivedWindow;
	
	private JButton _OKButton, _CancelButton;

	public CreatureMergeViewWindow(DM app, CreatureInPlay original, CreatureInPlay received) 
	{
		// The superclass wraps the original as the "Game" view and calls init on it against this
		// window; that view fills the top half in buildContent.
		super(app, new DMCreatureView(app, original, "Game"));
		setModal(false);

		_app = app;
				
		this.original = original;
		this.received = received;
		
		// DON'T create another copy from the received creature!~!~!~!!!
		this.receivedView = new DMMergeCreatureView(app, received, "Player");
		
		// Only the received view is initialised here; the superclass constructor already
		// initialised the original view.
		receivedView.init(this);
	}

	public CreatureInPlay accessOriginal() {
		return this.original;
	}
	
	public CreatureInPlay accessReceived() {
		return this.received;
	}
	
	public void buildContent() {
			
		// A vertical box replaces the superclass BorderLayout, so the original sits above the
		// received creature; exceptions from either view's buildContent reach the caller.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		
		JComponent orig = creatureView.buildContent();
		JComponent review = receivedView.buildContent();

		Border line = BorderFactory.createLineBorder(Color.WHITE);
		TitledBorder title;
		
		title = BorderFactory.createTitledBorder( line, "Original creature" ); 
		title.setTitleColor(Color.WHITE);
		orig.setBorder(title);
	
		title = BorderFactory.createTitledBorder( line, "Received from player" ); 
		title.setTitleColor(Color.WHITE);
		review.setBorder(title); 
		
		add(orig);
		add(review);
	}

	public String getTitle() {
		return receivedView.getTitle();
	}
	
	protected Component buildContentOKCancel() {
		// Only a centred row for the two buttons, without the Print link the superclass adds on
		// the east side.
		return LAF.Area.clear(new FlowLayout(FlowLayout.CENTER, declareGapBetweenOKAndCancel(), 0));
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

	protected void recognizeWindowClosed(WindowEvent we) 
	{
		Window window = SwingUtilities.getWindowAncestor(this);
		// Stores the position under the received copy's UIN before the view is told of the close;
		// buildDialogHelper reads it back for the next window.
		if(null != window)
			_memory.put(receivedView.accessCreatureWorkingCopy().getUIN(), window.getLocation());
		receivedView.recognizeWindowClosed();
	}

	/**
	 * The native creature is looked up by the original's UIN. Only the template and the
	 * applied feature behaviours are copied onto it; other state of the received copy is not
	 * applied.
	 */
	protected void recognizePressedOK() throws Exception {
		// The native creature is fetched fresh from the DM rather than taken from the stored
		// field, so the edits land on the instance the game holds.
		AbstractCreatureInPlay received = receivedView._creatureWorkingCopy;
		CreatureInPlay original = _app.accessCreatureNative(this.original.getUIN());
		
		original.setTemplate(received.getTemplate());
		original.setAppliedFeatureBehaviorList(received.getAppliedFeatureBehaviorList());
		
		// Now that the edits have been applied, go ahead and mark as modified
		CreatureChangesStorage.getInstance().logModification(original.getUIN());
		
		DMManyMapView maps = _app.accessMaps();
		
		// release the received creature's UIN
		GameModel.releaseUIN(received.getUIN());
		
		// remove the received creature from the maps
		maps.removeCreature((CreatureInPlay)received);
		
		// update game with changes - this should trigger player to receive changes
		_app.accessGameNative().notifyPopulationChanged();
		// Runs after the template, behaviours and map removal, so the broadcast game already has
		// the merged creature and no longer the received copy.
		_app.broadcastGame();
		
		receivedView.recognizePressedOK();
	}
	
	protected JDialog buildDialogHelper(Component owner) 
	{
		JDialog dialog = super.buildDialogHelper(owner);
		
		// set beginning location
		Point at = _memory.get(receivedView.accessCreatureWorkingCopy().getUIN());
		if(null != at) 
			dialog.setLocation(at);
		
		// return
		return dialog;
	}
	
	protected void prepareEnhancedWindowContent(Component content) {
		// The superclass version runs first: it deletes the original view's working copy through
		// the DM when that UIN is above the temporary threshold, and sets a Cancel button that is
		// replaced again here.
		super.prepareEnhancedWindowContent(content); 
		
		// override the button and set our own logical action
		setButton_Cancel(new JButton(new CancelAction()));
	}

	public void refresh(GenericCreatureModel creature) {
		
	}
	
	private class PrintCreatureAction extends AbstractAction {
		public PrintCreatureAction() {
			super("Print");
			putValue(Action.SHORT_DESCRIPTION, "Print this Creature to an HTML opened in your default browser according to the selected template.");
		}

		public void actionPerformed(ActionEvent ev) {
			_app.triggerHint("print_creature", CreatureMergeViewWindow.this);
			
			Iterator<AbstractCreatureContent> i = receivedView.accessRegisteredContent();
			while ( i.hasNext() ) {
				AbstractCreatureContent content = i.next();
				content.commit(receivedView.accessCreatureWorkingCopy());
			}
			
			PrintHandler.print(CreatureMergeViewWindow.this, _app, receivedView.accessCreatureWorkingCopy().getTemplate());
		}
	}
	
	private class CancelAction extends AbstractAction {
		private CancelAction() {
			super("HiddenCancel");
		}

		public void actionPerformed(ActionEvent ae) {
			// Dismiss only closes the window; nothing is copied and the received creature stays on
			// the maps.
			disposeWindow();
		}
	}
}
