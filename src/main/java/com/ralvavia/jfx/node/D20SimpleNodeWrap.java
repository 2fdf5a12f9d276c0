package com.ralvavia.jfx.node;

import com.evrenix.jfx.node.SimpleNodeWrap;
import com.calsatro.d20.JFXLAF;

import java.net.URL;
import java.util.List;

/**
 * Styles the wrapped node with the application's shared JFXLAF stylesheets.
 */
public abstract class D20SimpleNodeWrap extends SimpleNodeWrap
{
	@Override
	protected List<URL> peekCSS() {
		return JFXLAF.peekCSS();
	}
}
