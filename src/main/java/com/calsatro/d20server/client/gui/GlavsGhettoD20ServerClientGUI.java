/*
 * Adds an admin command line to the user-database client window and logs purchase notices that
 * arrive through the update handler. The Run button sends the typed text through the server stub,
 * cast to AdminTransport. When the last response carried a continuation, the next input answers
 * that continuation instead of starting a new command. The continuation field is the only state
 * kept between runs, and each response replaces it.
 */
package com.calsatro.d20server.client.gui;

import com.calsatro.common.launcher.GenericApp;
import com.calsatro.d20server.communications.interfaces.UpdateHandler;
import com.calsatro.d20server.communications.messages.CmdContinuation;
import com.calsatro.d20server.communications.messages.CmdResponse;
import com.calsatro.d20server.communications.messages.GoldPurchaseUpdate;
import com.calsatro.d20server.communications.messages.LicenseDetails;
import com.calsatro.d20server.communications.transport.AdminTransport;
import com.calsatro.transport2.client.TransportClient;
import com.calsatro.userdb.client.gui.GlavsGhettoUserDBClientGUI;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The account server window plus the admin command line: commands run on the server, and a
 * command that asks for more input takes the next line typed (or 'c' to cancel). Purchase
 * notices from the server are logged.
 */
public class GlavsGhettoD20ServerClientGUI extends GlavsGhettoUserDBClientGUI implements UpdateHandler
{
	private JTextField _textCommand;
	/**
	 * A non-null value means the server is waiting for more input for the previous command; it is
	 * set from every response and cleared by a cancel.
	 */
	private volatile CmdContinuation _continuation;

	public GlavsGhettoD20ServerClientGUI(GenericApp app, TransportClient transport)
	{
		super(app, transport);
	}

	@Override
	protected String getTitle()
	{
		return "D20Server Client";
	}

	@Override
	protected JPanel buildExtraControls()
	{
		_textCommand = new JTextField(50);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel("Admin command"));
		panel.add(_textCommand);
		panel.add(button("Run", () -> runCommand()));
		panel.add(button("Commands", () -> admin().getAdminCommandDescriptions()));
		return panel;
	}

	private AdminTransport admin()
	{
		return (AdminTransport)_transport.accessServerStub();
	}

	/**
	 * The returned text is what the button helper shows. The continuation is read once into a
	 * local, so one run works with a single value throughout.
	 */
	private Object runCommand()
	{
		String input = _textCommand.getText().trim();
		CmdContinuation continu = _continuation;
		CmdResponse response;
		if(continu == null)
			response = admin().invokeAdminCommand(input);
		else if("c".equalsIgnoreCase(input)) {
			_continuation = null;
			return "Cancelled.";
		} else {
			continu.setResponse(input);
			response = admin().invokeAdminCommandCont(input, continu);
		}
		// A null response clears the continuation, so the next input starts a fresh command.
		_continuation = (response == null) ? null : response.getContinuation();
		return "\n" + response;
	}

	public void handleNewLicensePurchased(LicenseDetails licenseDetails)
	{
		log("New license purchased: #" + licenseDetails.getID() + " " + licenseDetails.getProduct() + " " + licenseDetails.getVersion());
	}

	public void handleNewGoldPurchased(GoldPurchaseUpdate goldPurchased)
	{
		log("Gold purchased: " + goldPurchased);
	}
}
