/*
 * Keeps at most one open creature dialog per UIN, so callers can bring it forward, refresh or
 * dispose it by UIN. show builds the dialog from a CreatureViewWindow and registers it; a window
 * listener drops the entry when the dialog closes. refresh and dispose run on the Swing event
 * thread, at once if already there or queued otherwise.
 */
package com.calsatro.d20.common.creature.view;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.sengent.common.threading.SafeRunnable;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class CreatureViewManager 
{	
	private final AbstractApp<?> _app;
	
	private final Map<Long, ViewWrapper> _views;
	
	public CreatureViewManager(AbstractApp<?> app)
	{
		_app = app;
		_views = new HashMap<>();
	}
	
	public class ViewWrapper
	{
		private JDialog _dlg;
		private CreatureViewWindow _view;
		
		public CreatureViewWindow getView() {
			return this._view;
		}
		
		public JDialog getDialog() {
			return this._dlg;
		}
	}
	
	public boolean isShowing(long UIN)
	{
		return _views.containsKey(new Long(UIN));
	}
	
	public Map<Long, ViewWrapper> getViews() {
		return this._views;
	}
	
	public ViewWrapper access(long UIN)
	{
		// Asking for a UIN without a registered view throws, so callers check isShowing first.
		ViewWrapper vw = _views.get(UIN);
		if(vw == null)
			throw new IllegalArgumentException("UIN " + UIN + " does not have a CreatureView");
		
		return vw;
	}
	
	public void demand(long UIN)
	{
		access(UIN)._dlg.toFront();
	}
	
	public void refresh(long UIN, final GenericCreatureModel creature)
	{
		SafeRunnable logic = new SafeRunnable("CreatureViewManager.refresh")
		{
			protected void safeRun() {
				// Checked inside the task because the dialog may have closed between queuing and
				// running.
				if(isShowing(UIN))					
					access(UIN)._view.refresh(creature);
			}
		};
		
		if(SwingUtilities.isEventDispatchThread())
			logic.run();
		else
			SwingUtilities.invokeLater(logic);
	}
	
	public void show(final long UIN, CreatureViewWindow view)
	{
		if(isShowing(UIN))
			throw new IllegalArgumentException("UIN " + UIN + " already has a shown CreatureView");			
		
		ViewWrapper vw = new ViewWrapper();		
		vw._view = view; 
		vw._dlg = view.buildDialog(_app.accessFrame());
		
		// Both closing and closed remove the entry, so the UIN is freed whether the user closes
		// the dialog or it is disposed directly; a second removal does nothing.
		vw._dlg.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent we)
			{
				LoggingManager.info(CreatureViewManager.class, "UIN " + UIN + " is closing");
				_views.remove(new Long(UIN));
			}	
			
			public void windowClosed(WindowEvent we)
			{
				LoggingManager.info(CreatureViewManager.class, "UIN " + UIN + " is closed");
				_views.remove(new Long(UIN));
			}

		});
		
		// Registered before setVisible, so isShowing already sees this UIN while the dialog is
		// being shown.
		_views.put(UIN, vw);
		
		vw._dlg.setVisible(true);
	}

	public void dispose(final long UIN) {
		SafeRunnable logic = new SafeRunnable("CreatureViewManager.dispose") {
			protected void safeRun() {
				if(isShowing(UIN)) 
					access(UIN)._view.disposeWindow();
			}
		};
		
		if(SwingUtilities.isEventDispatchThread())
			logic.run();
		else
			SwingUtilities.invokeLater(logic);
	}
}
