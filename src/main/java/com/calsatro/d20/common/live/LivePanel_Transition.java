/*
 * Wraps one Task in a panel whose initialize runs performTask. On every path the MinPause is
 * concluded before any dialog or panel change. On success the task must assign the next panel
 * itself. On failure the error is shown (a connection failure is also logged and gets the
 * server-unavailable dialog) and defineFallback picks the panel to show.
 */
package com.calsatro.d20.common.live;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.MinPause;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import javax.swing.JComponent;

/**
 * Runs one task (log on, log off, download a license) behind the frame's blocker, which shows the
 * task's messages. The task assigns the next panel itself; when it fails, the error is shown and
 * the task's fallback panel takes over.
 */
public final class LivePanel_Transition extends LivePanel_Abstract {

	/**
	 * One step between two panels, run off the Swing thread.
	 */
	public interface Task {
		LivePanel_Abstract defineFallback(LiveFrameWRP wrp);

		void performTask(LiveFrameWRP wrp) throws UserVisibleException, LiveConnectionException;

		/**
		 * The least time in ms the transition stays up, so a quick task doesn't flicker.
		 */
		default int defineMinTime() {
			return 0;
		}
	}

	private final Task _task;

	public LivePanel_Transition(Task task) {
		_task = task;
	}

	@Override
	protected JComponent buildContent() {
		return PanelFactory.newClearPanel();
	}

	@Override
	protected void initialize() {
		final LiveFrameWRP wrp = accessWRP();
		// Created before the task runs, so the minimum time counts from the start of the task.
		final MinPause paws = new MinPause(_task.defineMinTime());
		try {
			_task.performTask(wrp);
			paws.conclude();
		} catch (UserVisibleException uve) {
			paws.conclude();
			D20LF.Dlg.showError(wrp, uve);
			wrp.assignPanel(_task.defineFallback(wrp));
		} catch (LiveConnectionException lce) {
			LoggingManager.warn(LivePanel_Transition.class, "Live connection failed", lce);
			paws.conclude();
			new ServerUnavailableWRP(lce).showDialog(wrp);
			wrp.assignPanel(_task.defineFallback(wrp));
		} catch (Exception e) {
			paws.conclude();
			D20LF.Dlg.showError(wrp, "Unexpected problem", e);
			wrp.assignPanel(_task.defineFallback(wrp));
		}
	}
}
