/*
 * Builds a small Swing test window whose buttons each call the account server through an
 * AnonymousTransport stub. Every click starts a new SafeThread that runs its Call and hands the
 * result, or the collapsed exception message, to log, which appends on the event thread.
 * anonymous() connects on demand, so any button works before a connection exists. The frame is
 * built later on the event thread by initialize, so _frame stays null until then and shutdown
 * checks for that.
 */
package com.calsatro.userdb.client.gui;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.launcher.GenericApp;
import com.calsatro.common.threading.SafeThread;
import com.calsatro.transport2.client.TransportClient;
import com.calsatro.transport2.common.handshake.Credentials;
import com.calsatro.userdb.communications.messages.CalsatroUserHomeDetails;
import com.calsatro.userdb.communications.messages.CalsatroUserHomeUpdate;
import com.calsatro.userdb.communications.transport.AnonymousTransport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A plain window for trying the account server by hand: connect, sign in and out, ping, and a log
 * of the answers. Every server call runs off the event thread.
 */
public class GlavsGhettoUserDBClientGUI implements GUILifecycle
{
	protected final GenericApp _app;
	protected final TransportClient _transport;

	protected JFrame _frame;
	private JTextField _textUsername;
	private JPasswordField _textPassword;
	private JTextArea _log;

	public GlavsGhettoUserDBClientGUI(GenericApp app, TransportClient transport)
	{
		_app = app;
		_transport = transport;
	}

	protected String getTitle()
	{
		return "CalsaTro UserDB Client";
	}

	/**
	 * Subclasses add their own controls below the sign-in row.
	 */
	protected JPanel buildExtraControls()
	{
		return null;
	}

	public void initialize()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				buildFrame();
			}
		});
	}

	private void buildFrame()
	{
		_frame = new JFrame(getTitle() + " " + _app.getVersion());
		// Closing is left to the listener below, which exits the whole app through GenericApp
		// rather than only hiding the window.
		_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		_frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				GenericApp.exit(0);
			}
		});

		_textUsername = new JTextField(14);
		_textPassword = new JPasswordField(14);

		JPanel logon = new JPanel(new FlowLayout(FlowLayout.LEFT));
		logon.add(new JLabel("Username"));
		logon.add(_textUsername);
		logon.add(new JLabel("Password"));
		logon.add(_textPassword);
		logon.add(button("Logon", () -> logon()));
		// Each lambda is a Call run off the event thread, and its return value, here the ping
		// result, is what gets logged.
		logon.add(button("Ping", () -> Boolean.valueOf(anonymous().ping())));
		logon.add(button("Registration?", () -> "Registration enabled: " + anonymous().isRegistrationEnabled()));
		logon.add(button("Logoff", () -> { anonymous().logoff(); return "Logged off."; }));

		JPanel north = new JPanel(new BorderLayout());
		north.add(logon, BorderLayout.NORTH);
		JPanel extra = buildExtraControls();
		// The hook's default returns null, so this row is added only when a subclass supplies one.
		if(extra != null)
			north.add(extra, BorderLayout.SOUTH);

		_log = new JTextArea(20, 80);
		_log.setEditable(false);

		_frame.getContentPane().add(north, BorderLayout.NORTH);
		_frame.getContentPane().add(new JScrollPane(_log), BorderLayout.CENTER);
		_frame.pack();
		_frame.setLocationRelativeTo(null);
		_frame.setVisible(true);
	}

	public void shutdown()
	{
		if(_frame != null)
			_frame.dispose();
	}

	/**
	 * One server call, run by a button on its own thread; its result is logged.
	 */
	protected interface Call
	{
		Object call() throws Exception;
	}

	protected JButton button(String label, final Call call)
	{
		JButton button = new JButton(label);
		// Each click starts a new thread, so repeated clicks can run calls side by side and their
		// log lines may arrive in any order.
		button.addActionListener(e -> run(label, call));
		return button;
	}

	private void run(final String label, final Call call)
	{
		new SafeThread("GhettoGUI." + label) {
			public void safeRun() {
				try {
					Object result = call.call();
					log(label + ": " + result);
				} catch(Throwable t) {
					log(label + " failed: " + ObjectLibrary.buildCollapsedExceptionMessage(t));
				}
			}
		}.start();
	}

	protected void log(final String line)
	{
		// Swing components must be touched on the event thread, and log is called from worker
		// threads, so the append is handed over.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_log.append(line + "\n");
			}
		});
	}

	protected AnonymousTransport anonymous()
	{
		// Connects on demand before handing out the stub; the cast requires the stub to implement
		// AnonymousTransport.
		if(!_transport.isConnected())
			_transport.initiateServerConnection();
		return (AnonymousTransport)_transport.accessServerStub();
	}

	private String logon()
	{
		// The username is trimmed, but the password is passed exactly as typed.
		Credentials creds = Credentials.createCredentials(_textUsername.getText().trim(), new String(_textPassword.getPassword()));
		CalsatroUserHomeUpdate update = anonymous().logon(creds, false);
		// A null update, or one without details, still counts as success and logs a plain Logged
		// on.
		CalsatroUserHomeDetails details = (update == null) ? null : update.getUserDetails();
		if(details == null)
			return "Logged on.";
		return "Logged on as " + details.getUsername() + (details.isAdmin() ? " (admin)" : "");
	}
}
