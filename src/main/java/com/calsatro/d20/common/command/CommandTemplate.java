package com.calsatro.d20.common.command;

import com.sengent.common.control.Named;

/**
 * A chat command that CommandCluster finds by its name.
 */
public interface CommandTemplate extends Named {
	/**
	 * The <B>parameters</B> need to come from within the parsing system common code...meaning:<BR>
	 * - No spaces around parameters
	 * @param parameters if null, no parameters were given
	 */
	public void execute(String parameters);
}
