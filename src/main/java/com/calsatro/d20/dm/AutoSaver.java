/*
 * Background thread that autosaves the running game. After a 30-second start delay, and then every
 * five minutes while _alive stays true, it builds a Writer around the DM's current GameModel and
 * passes it to SwingSafe.runSafe. The Writer serializes that model with Java object serialization
 * into the campaign's autosave.dat, replacing the previous copy, and then calls DM.saveOpenMaps.
 * Calling snuff() from another thread ends the loop, but only after the sleep in progress
 * finishes.
 */
package com.calsatro.d20.dm;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.lf.SwingSafe;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.apache.logging.log4j.Logger;

final class AutoSaver extends Thread {

	private final static Logger lg = LoggingManager.getLogger(AutoSaver.class);

	AutoSaver(DM d) {
		super("AutoSaver");
		_dm = d;
		_alive = true;
	}
	
	/**
	 * Only clears the flag; nothing interrupts the sleep, so the thread can run up to five more
	 * minutes before it exits.
	 */
	void snuff() { _alive = false; }

	/**
	 * Volatile so that a snuff() call from another thread is seen by the run loop.
	 */
	private volatile boolean _alive = false;
	
	private GameModel _game;
	
	private DM _dm;
	
	/**
	 * 1000 * 30 ms = 30 seconds.
	 */
	private static final int INITIAL_DELAY = 1000 * 30;
	/**
	 * 1000 * 60 * 5 ms = 300,000 ms = 5 minutes.
	 */
	private static final int PERIODIC_DELAY = 1000 * 60 * 5;
	
	private class GameCaptureXML extends SafeRunnable {

		GameCaptureXML() { super("GameCapture");}
		
		@Override
		protected void safeRun() {
			try {
				_xml = XML.toXML(_dm.accessGameNative());
			} catch (Exception e) {
				lg.error("Failed to encode game", e);
			}
		}
		
		private String _xml = null;
	}
	
	private class Writer extends SafeRunnable {

		Writer(GameModel game) {
			super("GameCapture");
			this.model = game;
		}

		final GameModel model;
		
		@Override
		protected void safeRun() {
			
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			
			try {
				// Each cycle writes to the same autosave.dat, so only the latest snapshot is kept.
				fos = new FileOutputStream(_dm.accessCampaignConcrete().getGameStateForAutoSaveBin());
				oos = new ObjectOutputStream(fos);
				
				// Every object reachable from the model must be Serializable. Otherwise the
				// exception skips saveOpenMaps and is only logged.
				oos.writeObject(model);
				oos.flush();
				
				oos.close();
				_dm.saveOpenMaps(); // the open maps are kept beside the game (openmaps.xml), so a recovery reopens them
				
				lg.debug("Autosave complete.");
			} catch (Exception e) {
				lg.error("Failed to encode game", e);
			}
		}
	}
	
	public void run() {
		
		try {
			// An interrupt here is logged and the loop still starts; it does not stop the thread.
			Thread.sleep(INITIAL_DELAY);
		} catch (InterruptedException e) {
			lg.warn("Failed to sleep");
		}
		
		while(_alive) {
			if(_alive) {
					lg.info("Autosaving...");
					// The model is fetched from the DM on every cycle, so each save reflects the
					// game as it stands at that moment.
					SwingSafe.runSafe(new Writer(_dm.accessGameNative()));
				try {
					Thread.sleep(PERIODIC_DELAY);
				} catch (InterruptedException e) {
					lg.warn("Failed to sleep");
				}
			}
		}
	}
}
