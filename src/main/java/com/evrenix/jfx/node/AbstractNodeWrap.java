/*
 * Builds a JavaFX node lazily and caches it: subclasses supply buildNode and optionally peekCSS,
 * and peekNode runs the build once on the JavaFX thread, attaching the style sheets when the node
 * is a Parent.
 */
package com.evrenix.jfx.node;

import com.evrenix.jfx.thread.JFXThreadOnly;

import java.net.URL;
import java.util.Collections;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;

/**
 * Wraps a node that is built on first use. A built node that is a Parent gets the style sheets
 * of peekCSS.
 */
public abstract class AbstractNodeWrap<N extends Node>
{
	/**
	 * Null until the first peekNode; if buildNode returns null it stays null and the build runs
	 * again on the next call.
	 */
	private N _node;

	protected abstract N buildNode();

	/**
	 * No style sheets by default.
	 */
	protected List<URL> peekCSS()
	{
		return Collections.emptyList();
	}

	/**
	 * Builds the node on the first call and returns the same node afterwards.
	 */
	@JFXThreadOnly
	public N peekNode()
	{
		if(null == _node)
		{
			_node = buildNode();
			if(_node instanceof Parent)
			{
				ObservableList<String> sheets = ((Parent) _node).getStylesheets();
				for(URL css : peekCSS())
				{
					// Sheets are compared by external form and added only when absent, so a URL
					// already present is not added twice.
					if(!sheets.contains(css.toExternalForm()))
						sheets.add(css.toExternalForm());
				}
			}
		}
		return _node;
	}
}
