/*
 * Sink for one-line import messages kept for the user.
 */
package com.ralvavia.plugin.api;

/**
 * Where an import plugin reports what it skipped or changed, for the user to read afterwards.
 */
public interface ImportMessageLog {

	void log(String message);
}
