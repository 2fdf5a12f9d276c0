/*
 * A Swing action labelled Help whose firing, through launchWebHelp, asks the application's
 * tabletop, reached via the Rules singleton, to demand the SRD gump that the application menu
 * provides.
 */
package com.calsatro.d20.common.util;

import com.calsatro.common.util.net.CommunicationException;
import com.calsatro.common.util.net.HTTPRequest;
import com.calsatro.common.util.net.HTTPResponse;
import com.calsatro.d20.common.Rules;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

public class WebHelpAction extends AbstractAction {
	private static final String HELP_SITE_LOCATOR = "https://help.tabletop.example/";
	private static final String DEFAULT_HELP_SITE = "https://help.tabletop.example/";

	public WebHelpAction() {
		super("Help");
		putValue("ShortDescription", "Launches your default Web browser to d20Pro Online Help");
	}

	/**
	 * Fetches the locator with a GET and takes the response body as the help address. A failed
	 * status, a network error or a body that does not parse as a URL all land in the catch, which
	 * yields DEFAULT_HELP_SITE instead.
	 */
	private static String locateHelpURL() {
		String helpSiteURLStr;
		try {
			HTTPRequest req = HTTPRequest.newGetRequest(HELP_SITE_LOCATOR);
			HTTPResponse res = req.invoke();
			if (!res.hasSuccessfulCode())
				throw new CommunicationException("Failed invoking URL: " + HELP_SITE_LOCATOR);

			// the locator answers with the help site address; verify it is a valid URL
			helpSiteURLStr = res.convertDataResponseToString();
			new URL(helpSiteURLStr);
		} catch (Exception e) {
			helpSiteURLStr = DEFAULT_HELP_SITE;
		}

		return helpSiteURLStr;
	}

	public static void launchWebHelp(Component anchor) {
		Rules.getInstance().getAbstractApp().accessTabletop().demandGump(Rules.getInstance().getAbstractApp().accessMenu().accessSRD());
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		launchWebHelp((Component) ae.getSource());
	}
}
