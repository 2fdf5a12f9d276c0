/*
 * Runs a cancelable countdown on the BlockerControl thread started by the constructor. Each second
 * the banner shows the message with the seconds left, while an "Intervene" button lets the user
 * cancel. If the countdown finishes without a cancel, the callback runs through SwingSafe.runWait.
 * The volatile flag plus notify on this object lets a cancel wake the one-second wait at once,
 * without waiting out the rest of that second.
 */
package com.calsatro.d20.laf;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.LAF;
import com.calsatro.lf.SwingSafe;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TimerWithCancelLogic extends BlockerControl {
	private volatile boolean _isCanceled;
	private final int _duration;
	private final SafeRunnable _callback;
	private final String _originalMessage;

	public TimerWithCancelLogic( BlockerView blocker, String message, SafeRunnable callback ){
		this( blocker, message, callback, 5000 );
	}
	
	public TimerWithCancelLogic( BlockerView blocker, String message, SafeRunnable callback, int duration ){
		super( TimerWithCancelLogic.class, message, blocker );
		_originalMessage = message;
		_callback = callback;
		_isCanceled = false;
		_duration = duration;
		
		setBlockDelay(0);
		// The thread is started last, after every field has been assigned, so work() never sees
		// unset fields.
		startThread();
	}
	
	private class CancelAction extends AbstractAction {
		private CancelAction() {
			super( "Intervene" );
		}

		public void actionPerformed(ActionEvent ae) {
			doCancel();
		}
	}
	
	private void doCancel() {
		_isCanceled = true;
		
		synchronized(this) {
			notify();
		}
	}

	protected void work() {
		BlockerView blocker = getBlockerView();
		blocker.setCancelButton( LAF.Button.common( new CancelAction() ) );
		
		int remaining = _duration;
		try {
			// The banner uses integer seconds. For example, 2500 ms shows 2, then 1, then 0. Every
			// wake-up, whether a timeout, a notify or an interrupt, subtracts a full 1000 ms.
			while( remaining>0 && (!_isCanceled) ) {
				int secondsRemaining = remaining/1000;
				setBanner( _originalMessage+" in "+secondsRemaining+"..." );
				
				synchronized(this) {
					try {
						wait(1000);
					} catch (InterruptedException ie) {
						LoggingManager.warn( TimerWithCancelLogic.class, "Interrupted!", ie);
					}
					
					remaining -= 1000;
				}
			}
		} finally {
			// The finally block removes the cancel button even if the countdown throws.
			blocker.removeCancelButton();
		}
		
		// The callback runs only when the countdown ended without a cancel.
		if( !_isCanceled )
			SwingSafe.runWait(_callback);
	}
}
