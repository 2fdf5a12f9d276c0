/*
 * Login panel titled for connecting to Live; its public constructor always passes allowFill as
 * true.
 */
package com.calsatro.d20.common.live;

public final class LiveLoginWRP extends LoginWRP {
	public LiveLoginWRP(String msg) {
		super(msg, true);
	}
	private LiveLoginWRP(String msg, boolean allowFill) {
		super(msg, allowFill);
	}

	@Override
	public String getTitle() {
		return "Connecting to D20PRO Live";
	}
}
