/*
 * Keeps at most one signed-in link to the server for the DM's license holder, handed out under a
 * reentrant lock. acquire signs in only when there is no link or its transport is no longer valid,
 * and asks for the password each time it does. transact pairs acquire with release and turns a
 * sign-in failure into an error dialog. When the server invalidates the session, the link
 * disconnects itself, so the next use signs in anew.
 */
package com.calsatro.d20.dm.dlc;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.LiveConnectionException;
import com.calsatro.d20.common.live.LiveLoginWRP;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.messages.LicenseDetails;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.transport2.client.ConnectionListener;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Component;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;

/**
 * Couples the game-master app to the online server on demand. The first use signs the license
 * holder in again (asking for the password), later uses share the link while it lives. One user
 * of the link at a time: acquire and release bracket each use, transact does both.
 */
public final class LiveCoupling {
	private static final Logger lg = LoggingManager.getLogger(LiveCoupling.class);

	private final DM _dm;
	/**
	 * Held from a successful acquire until release; because it is reentrant, the same thread may
	 * acquire again but must release as many times.
	 */
	private final ReentrantLock _lock = new ReentrantLock();
	private Live _live;

	public LiveCoupling(DM dm) {
		_dm = dm;
	}

	/**
	 * Returns the signed-in link, signing in first when there is none; release must follow.
	 */
	public GMLive acquire(Component anchor, ProgressListener progress) throws UserVisibleException, LiveConnectionException, UserCancelledException {
		_lock.lock();
		try {
			// A link whose transport is no longer valid is replaced, not reused.
			if (null == _live || !_live.isTransportValid()) {
				final LiveLoginWRP login = new LiveLoginWRP("Password for " + _dm.peekLicenseHolder());
				login.showDialog(anchor);
				final String pw = login.extractPassword();

				final Live live = new Live();
				live.logon(_dm.peekLicenseHolder(), pw, progress);
				live.assignUser(_dm.peekLicenseHolder());
				// Stored only after logon and assignUser both succeed, so a failed sign-in leaves
				// the previous value in place.
				_live = live;
			}
			return _live;
		} catch (Exception e) {
			// On any failure the lock is released here, so a caller releases only after a
			// successful acquire.
			_lock.unlock();
			throw e;
		}
	}

	public void release() {
		_lock.unlock();
	}

	public void transact(BlockerView blocker, Consumer<GMLive> logic) {
		transact(blocker, blocker, logic);
	}

	/**
	 * Runs the logic with the signed-in link. Failing to sign in is shown at the anchor, and a
	 * cancelled password prompt does nothing.
	 */
	public void transact(Component anchor, ProgressListener progress, Consumer<GMLive> logic) {
		final GMLive live;
		try {
			live = acquire(anchor, progress);
		} catch (UserCancelledException uce) {
			lg.info("Sign in canceled");
			return;
		} catch (Exception e) {
			D20LF.Dlg.showError(anchor, "Unable to connect to the online server", e);
			return;
		}

		// This point is reached only after a successful acquire, so the finally block releases
		// exactly the lock that was taken.
		try {
			logic.accept(live);
		} finally {
			release();
		}
	}

	public void disconnect() {
		// The field is cleared before disconnecting, so the next acquire signs in again.
		final Live live = _live;
		_live = null;
		if (null != live)
			live.disconnect();
	}

	private final class Live extends GMLive {
		private Live() {
			super(_dm);
		}

		@Override
		protected ConnectionListener buildConnectionListener() {
			return new ConnectionListener() {
				@Override
				public void updateConnectionStatus(boolean connected) {
					lg.debug("Connected: " + connected);
				}

				@Override
				public void sessionInvalidated() {
					lg.info("Live session invalidated");
					// Drops the shared link when the server ends the session.
					disconnect();
				}
			};
		}

		@Override
		public void handleNewLicensePurchased(LicenseDetails newLicenseInfo) {
			D20LF.Dlg.showInfo(_dm.accessFrame(), "A new license has arrived. Please download it from your account.");
		}

		@Override
		public void recognizeProductDownloaded(ProductMetaData product) {
			// Rereads the My Content list so the new download appears in it.
			_dm.accessMyContent().refresh();
		}
	}
}
