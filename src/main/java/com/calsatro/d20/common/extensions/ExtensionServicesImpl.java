/*
 * Gives one extension plugin access to its host: pack asks the gump to re-lay out its content, and
 * game log entries are passed to the app with the current user's name put in front.
 */
package com.calsatro.d20.common.extensions;

import com.ralvavia.plugin.api.ExtensionPlugin;
import com.ralvavia.plugin.api.ExtensionServices;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;

public class ExtensionServicesImpl implements ExtensionServices {

	private final AbstractApp<?> _app;

	private final ExtensionsGump _gump;

	private final ExtensionPlugin _ext;

	public ExtensionServicesImpl(AbstractApp<?> app, ExtensionsGump gump, ExtensionPlugin ext) {
		_app = app;
		_gump = gump;
		_ext = ext;
	}

	@Override
	public void pack() {
		_gump.pack(_ext);
	}

	@Override
	public void addToGameLog(String type, GameLogEntryToken... tokens) {
		// One extra slot at the front holds a "[username] " text token; two tokens from the plugin
		// become three, the originals shifted by one place.
		GameLogEntryToken[] moarTokens = new GameLogEntryToken[tokens.length + 1];
		moarTokens[0] = GameLogTokenFactory.buildText("[" + _app.accessUsername() + "] ");
		System.arraycopy(tokens, 0, moarTokens, 1, tokens.length);
		_app.addToGameLog(new GameLogEntry(moarTokens, type));
	}
}
