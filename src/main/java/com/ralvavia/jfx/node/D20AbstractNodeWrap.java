package com.ralvavia.jfx.node;

import com.evrenix.jfx.node.AbstractNodeWrap;
import com.calsatro.d20.JFXLAF;

import java.net.URL;
import java.util.List;

import javafx.scene.Node;

/**
 * Styles the wrapped node with the application's shared JFXLAF stylesheets.
 */
public abstract class D20AbstractNodeWrap<N extends Node> extends AbstractNodeWrap<N>
{
	@Override
	protected List<URL> peekCSS() {
		return JFXLAF.peekCSS();
	}
}
