/*
 * Wraps ready-made components as stack content: buildContent and buildCommands return the same
 * instances given to the constructor, never new ones.
 */
package com.calsatro.d20.common.lf;

import javax.swing.JComponent;

/**
 * Stack content made of a ready component and, optionally, command buttons.
 */
public class BasicTabbedStackContent extends TabbedStackContent {
	private final String _name;
	/**
	 * transient keeps the components out of any serialized form.
	 */
	private final transient JComponent _content;
	private final transient JComponent[] _commands;

	public BasicTabbedStackContent(String name, JComponent content) {
		// Without commands, buildCommands returns null.
		this(name, content, null);
	}

	public BasicTabbedStackContent(String name, JComponent content, JComponent[] commands) {
		_name = name;
		_content = content;
		_commands = commands;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	protected JComponent buildContent() {
		return _content;
	}

	@Override
	public JComponent[] buildCommands() {
		return _commands;
	}
}
