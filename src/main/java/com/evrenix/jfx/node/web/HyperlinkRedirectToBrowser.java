/*
 * Opens each link in the system browser and always claims it, so the page never follows it and
 * nothing loads in the engine, even when opening fails.
 */
package com.evrenix.jfx.node.web;

import com.evrenix.util.LoggingManager;
import com.calsatro.util.BrowserLauncher;

import java.util.Optional;

import org.apache.logging.log4j.Logger;

public class HyperlinkRedirectToBrowser implements HyperlinkRedirect
{
	private static final Logger lg = LoggingManager.getLogger(HyperlinkRedirectToBrowser.class);

	@Override
	public Optional<Optional<String>> apply(String url)
	{
		try
		{
			BrowserLauncher.openURL(url);
		}
		catch(Exception e)
		{
			lg.error("Failed to open URL: " + url, e);
		}

		return Optional.of(Optional.empty());
	}
}
