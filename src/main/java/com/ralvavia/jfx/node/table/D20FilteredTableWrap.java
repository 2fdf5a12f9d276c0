package com.ralvavia.jfx.node.table;

import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.calsatro.d20.JFXLAF;

import java.net.URL;
import java.util.List;

import javafx.collections.ObservableList;

/**
 * Filtered table styled with the shared JFXLAF stylesheets; items can be passed in or left to the
 * superclass.
 */
public abstract class D20FilteredTableWrap<S> extends FilteredTableWrap<S>
{
	public D20FilteredTableWrap() {
		super();
	}

	public D20FilteredTableWrap( ObservableList<S> items ) {
		super(items);
	}

	@Override
	protected List<URL> peekCSS() {
		return JFXLAF.peekCSS();
	}
}
