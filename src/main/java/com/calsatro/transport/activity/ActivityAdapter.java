/*
 * Implements every ActivityListener callback as an empty method, so a subclass can override just
 * the notifications it needs and silently ignore the rest.
 */
package com.calsatro.transport.activity;

public class ActivityAdapter implements ActivityListener {
	public void inActivityStateChanged(Object keyOrServer, boolean hasActivity) {
	}

	public void outActivityStateChanged(Object keyOrServer, boolean hasActivity) {
	}

	public void synchronousMethodActivityStateChanged(Object keyOrServer, boolean hasActivity) {
	}

	public void observedActivityStateChanged(Object keyOrServer, boolean hasActivity) {
	}
}
