/*
 * Non-modal panel showing the DM's link code, public IP, local IP and server port in read-only
 * fields. The port is filled in at construction. The other three show "resolving..." until the
 * window opens. Opening starts DetermineIPTask, which looks each value up in turn on a worker
 * thread while a blocker overlays the panel, then sets the fields on the event thread. Public IP
 * comes from a web request and local IP from InetAddress.getLocalHost. A failure in either yields
 * "Unavailable", which callers can test with isAvailable.
 */
package com.calsatro.d20.dm.options;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.D20OKReadyPanel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.MinPause;
import com.calsatro.lf.SwingSafe;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class WhatIsMyIPAddressWRP
		extends D20OKReadyPanel {
	private static final String UNAVAILABLE = "Unavailable";

	private BlockerView _blockable;
	private JTextField _textLinkCode, _textLocalIP, _textPublicIP, _textPort;

	public WhatIsMyIPAddressWRP(DM dm) {
		buildContent(dm);
	}

	private void buildContent(DM dm) {
		int w = 11;

		this._textLinkCode = D20LF.T.field("resolving...", 20, w);
		this._textLocalIP = D20LF.T.field("resolving...", 20, w);
		this._textPublicIP = D20LF.T.field("resolving...", 20, w);
		this._textPort = D20LF.T.field(Integer.toString(dm.accessServerPort()), 20, w);

		// Labels and fields are listed in the same order, Link Code, Public IP, Local IP, Port, so
		// each label lines up with its field by position.
		JComponent[] labels = new JComponent[] {
				LAF.Label.dialog("Link Code"),
				LAF.Label.dialog("Public IP"),
				LAF.Label.dialog("Local IP"),
				LAF.Label.dialog("Port")
		};

		JTextField[] texts = new JTextField[] {
				this._textLinkCode, this._textPublicIP, this._textLocalIP,
				this._textPort
		};

		for (int i = 0;
				i < texts.length;
				i++) {
			texts[i].setEditable(false);
		}

		JComponent area = PanelFactory.newClearPanel();
		area.setBorder(D20LF.Brdr.padded(4));
		area.add(D20LF.Pnl.labeled(labels, texts, true), BorderLayout.CENTER);

		setModal(false);

		// The blocker wraps the whole area so DetermineIPTask can cover it and show progress
		// messages.
		this._blockable = D20LF.Spcl.blocker(area);
		setLayout(new BorderLayout());
		add(this._blockable, BorderLayout.CENTER);
	}

	@Override
	protected void recognizeWindowOpened(WindowEvent we) {
		// The task starts its own thread in its constructor, so creating it is enough to begin the
		// lookups.
		new DetermineIPTask();
	}

	public static boolean isAvailable(String ip) {
		// Compares by value, so a null address counts as available.
		return !UNAVAILABLE.equals(ip);
	}

	private class DetermineIPTask
			extends BlockerControl {
		private DetermineIPTask() {
			super(DetermineIPTask.class.getName(), "Please wait...", WhatIsMyIPAddressWRP.this._blockable, false);
			setBlockDelay(0);
			startThread();
		}

		@Override
		protected void work() {
			// The three lookups run one after another off the event thread. Each one updates the
			// blocker message before it starts.
			final String linkCode = resolveLinkCode(WhatIsMyIPAddressWRP.this._blockable);
			final String publicIP = resolvePublicIP(WhatIsMyIPAddressWRP.this._blockable);
			final String localIP = resolveLocalIP(WhatIsMyIPAddressWRP.this._blockable);
			// ...finish with regaining EDT to update GUI
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					WhatIsMyIPAddressWRP.this._textLinkCode.setText(linkCode);
					WhatIsMyIPAddressWRP.this._textPublicIP.setText(publicIP);
					WhatIsMyIPAddressWRP.this._textLocalIP.setText(localIP);
				}
			});
		}
	}

	public static String resolveLinkCode(BlockerView blocker) {
		// The link code is the game session's private key when the running app is a DM. Otherwise
		// it is "??".
		if (Rules.getInstance().getAbstractApp() instanceof DM) {
			DM dm = (DM) Rules.getInstance().getAbstractApp();
			return dm.getGameSession().getPrivKey();
		}
		return "??";
	}

	public static String resolvePublicIP(BlockerView blocker) {
		// Throws if called on the event thread, because the network read below blocks.
		SwingSafe.throwIfEventThread();
		blocker.updateMessage("Resolving Public IP...");
		MinPause pause = new MinPause(750);

		StringBuilder content = new StringBuilder();
		try {
			URL url = new URL("https://vendor.example/dl/myip.php");
			URLConnection urlConnection = url.openConnection();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			String line;
			// Joins every line of the response with no separators.
			while ((line = bufferedReader.readLine()) != null) {
				content.append(line);
			}

			bufferedReader.close();

			return content.toString();

		} catch (Exception e) {
			String msg = "Unable to determine public IP";
			LoggingManager.warn(WhatIsMyIPAddressWRP.class, msg, e);

			return UNAVAILABLE;

		} finally {
			// Concludes the MinPause on success and failure alike.
			pause.conclude();
		}
	}

	public static String resolveLocalIP(BlockerView blocker) {
		SwingSafe.throwIfEventThread();
		blocker.updateMessage("Resolving Private IP...");
		MinPause pause = new MinPause(1000);

		InetAddress addr;
		try {
			addr = InetAddress.getLocalHost();
			return addr.getHostAddress();

		} catch (UnknownHostException uhe) {
			String msg = "Unable to determine Local IP";
			// On failure, shows an error dialog over the blocker, logs a warning and returns
			// UNAVAILABLE.
			D20LF.Dlg.showError(blocker, msg);
			LoggingManager.warn(DetermineIPTask.class, msg, uhe);
			return UNAVAILABLE;
		} finally {
			pause.conclude();
		}
	}

	@Override
	public String getTitle() {
		// Adds the campaign name to the title only when the running app is a DM.
		if (Rules.getInstance().getAbstractApp() instanceof DM) {
			DM dm = (DM) Rules.getInstance().getAbstractApp();
			return "Connection Details: " + dm.getGameSession().getCampaign();
		} else
			return "Connection Details";
	}
}
