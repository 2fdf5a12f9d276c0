/*
 * Holds at most one TransportClient at a time in a volatile field. connect builds and opens a new
 * one after closing any old one, and logon or register run over it. accessTransport and
 * isTransportValid let other code use the link only while it is connected, keepAlive pings it from
 * a background thread, and disconnect closes it. The server's callbacks arrive through Updates,
 * which hands new licenses to the subclass.
 */
package com.calsatro.d20.common.live;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.threading.SafeThread;
import com.calsatro.d20server.BasicAppDefinitions;
import com.calsatro.d20server.client.ServerLocatorImpl;
import com.calsatro.d20server.client.transport.BridgeFromServer;
import com.calsatro.d20server.client.transport.ServerStub;
import com.calsatro.d20server.communications.interfaces.UpdateHandler;
import com.calsatro.d20server.communications.messages.GoldPurchaseUpdate;
import com.calsatro.d20server.communications.messages.LicenseDetails;
import com.calsatro.transport2.client.ClientConfig;
import com.calsatro.transport2.client.ConnectionListener;
import com.calsatro.transport2.client.TransportClient;
import com.calsatro.transport2.common.exceptions.InvalidCredentialsException;
import com.calsatro.transport2.common.exceptions.TransportException;
import com.calsatro.transport2.common.handshake.Credentials;
import com.calsatro.userdb.communications.exceptions.RegistrationException;
import com.calsatro.userdb.communications.messages.CalsatroUserDetails;
import com.calsatro.userdb.communications.transport.AnonymousTransport;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Component;

import org.apache.logging.log4j.Logger;

/**
 * One link to the online account server over transport2, built the way D20ServerClient builds its
 * own: the server stub, the callback bridge, the server's public key and the located server
 * (d20ServerHostOverride / d20ServerPortOverride point it at another host). A subclass says who
 * hears of a dropped session and of a license bought while signed in.
 */
public abstract class LiveConnectionProvider {
	private static final Logger lg = LoggingManager.getLogger(LiveConnectionProvider.class);

	/**
	 * Volatile because the keep-alive thread and UI code both read it. Each method copies it to a
	 * local first, so the null check and the use see the same client even if disconnect clears the
	 * field between them.
	 */
	private volatile TransportClient _transport;

	/**
	 * Only stored for callers; logon neither sets nor reads it.
	 */
	private String _user;

	protected abstract ConnectionListener buildConnectionListener();

	public abstract void handleNewLicensePurchased(LicenseDetails newLicenseInfo) throws TransportException;

	public abstract void triggerHint(String key, Component anchor);

	public final void assignUser(String user) {
		_user = user;
	}

	public final String accessUser() {
		return _user;
	}

	/**
	 * Opens a new link and signs in. A refused username or password is a UserVisibleException; a
	 * server that can't be reached or refuses the link is a LiveConnectionException. Either way
	 * no link is left open.
	 */
	public final void logon(String user, String pass, ProgressListener progress) throws UserVisibleException, LiveConnectionException {
		// Credentials are built before connecting, so a malformed username or password fails as a
		// UserVisibleException without touching the network.
		final Credentials creds = buildCredentials(user, pass);

		connect(progress);
		progress.updateMessage("Logging on...");
		try {
			((AnonymousTransport) _transport.accessServerStub()).logon(creds, false);
		} catch (InvalidCredentialsException ice) {
			// The link is closed before rethrowing, so a failed sign-in leaves _transport null.
			disconnect();
			throw new UserVisibleException("The username or password is not correct.", ice);
		} catch (TransportException te) {
			disconnect();
			throw new LiveConnectionException("Unable to log on to the online server.", te);
		}
	}

	/**
	 * Registers a new account over an anonymous link, which is closed again afterwards.
	 */
	public final void register(String user, String pass, String email, ProgressListener progress) throws UserVisibleException, LiveConnectionException {
		final Credentials creds = buildCredentials(user, pass);

		connect(progress);
		try {
			final AnonymousTransport anonymous = (AnonymousTransport) _transport.accessServerStub();
			// Thrown inside the try, so the finally block still closes the link.
			if (!anonymous.isRegistrationEnabled())
				throw new UserVisibleException("Registration is not available at this time. Please try again later.");

			progress.updateMessage("Registering...");
			anonymous.registerUser(creds, new CalsatroUserDetails(email));
		} catch (RegistrationException re) {
			throw new UserVisibleException(re.getMessage(), re);
		} catch (TransportException te) {
			throw new LiveConnectionException("Unable to register with the online server.", te);
		} finally {
			// Runs on success too, so registering never leaves the user signed in; logon must be
			// called afterwards.
			disconnect();
		}
	}

	private static Credentials buildCredentials(String user, String pass) throws UserVisibleException {
		try {
			return Credentials.createCredentials(user, pass);
		} catch (IllegalArgumentException iae) {
			throw new UserVisibleException(iae.getMessage(), iae);
		}
	}

	private void connect(ProgressListener progress) throws LiveConnectionException {
		// Any earlier link is closed first, so a second logon replaces the session instead of
		// leaving the old client open.
		disconnect();
		progress.updateMessage("Connecting...");

		final TransportClient transport;
		try {
			final BridgeFromServer bridge = new BridgeFromServer();
			// Server callbacks go through this bridge to Updates.
			bridge.setUpdateHandler(new Updates());

			final ClientConfig config = new ClientConfig(BasicAppDefinitions.VERSION);
			config.setServerCallbackInterface(UpdateHandler.class);
			config.setServerStub(new ServerStub());
			config.setServerCallbackBridge(bridge);
			config.setServerPublicKey(BasicAppDefinitions.buildServerPublicKey());
			config.setDefaultMethodSecurity(true);
			config.setServerLocator(new ServerLocatorImpl());

			transport = new TransportClient(config);
		} catch (Exception e) {
			throw new LiveConnectionException("Unable to prepare the connection to the online server.", e);
		}

		try {
			// On failure the client has already logged off and shut itself down.
			transport.initiateServerConnection();
		} catch (TransportException te) {
			throw new LiveConnectionException("Unable to connect to the online server.", te);
		}

		// The listener is added and the field set only after the connection opens. A half-built
		// client is therefore never visible through _transport, and a failed connect leaves it
		// null.
		transport.addConnectionListener(buildConnectionListener());
		_transport = transport;
	}

	public final boolean isTransportValid() {
		final TransportClient transport = _transport;
		return null != transport && transport.isConnected();
	}

	public final TransportClient accessTransport() throws LiveConnectionException {
		final TransportClient transport = _transport;
		if (null == transport || !transport.isConnected())
			throw new LiveConnectionException("Not connected to the online server. Please log on again.");
		return transport;
	}

	public final void disconnect() {
		final TransportClient transport = _transport;
		// Cleared before logging off, so other callers stop using the client at once. A logoff
		// failure is only logged, so disconnect never throws.
		_transport = null;
		if (null != transport)
			try {
				transport.loggoffAndShutdown();
			} catch (Exception e) {
				lg.warn("Failed to log off cleanly", e);
			}
	}

	/**
	 * Pings the server off the calling thread, which may be the Swing thread, so an idle session
	 * isn't dropped while a window is in use.
	 */
	public final void keepAlive() {
		// Captured once, so the thread pings the client that is current at this call even if the
		// field is later cleared or replaced; failures are only logged.
		final TransportClient transport = _transport;
		if (null == transport)
			return;

		new SafeThread("LiveKeepAlive") {
			@Override
			protected void safeRun() {
				try {
					((AnonymousTransport) transport.accessServerStub()).ping();
				} catch (Exception e) {
					lg.warn("Keep alive failed", e);
				}
			}
		}.start();
	}

	/**
	 * The server's calls back to this client.
	 */
	private class Updates implements UpdateHandler {
		@Override
		public void handleNewLicensePurchased(LicenseDetails licenseDetails) throws TransportException {
			LiveConnectionProvider.this.handleNewLicensePurchased(licenseDetails);
		}

		@Override
		public void handleNewGoldPurchased(GoldPurchaseUpdate goldPurchased) throws TransportException {
			// Gold purchases are only logged here and are not passed to the subclass.
			lg.info("Gold purchased: " + goldPurchased);
		}
	}
}
