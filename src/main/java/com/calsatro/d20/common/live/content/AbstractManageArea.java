package com.calsatro.d20.common.live.content;

import javax.swing.JComponent;

/**
 * This class implements a generic top-level area shown as a tab within the
 * {@link AdminManagerWRP} class.
 */
public abstract class AbstractManageArea extends JComponent {
	/**
	 * Stays true until the first activate() call and is never reset afterwards.
	 */
	private boolean _virgin = true;

	/**
	 * Activate this area for visibility. If first time, will run
	 * {@link #activateInitial()}. Subsequent uses of this area will run
	 * {@link #activateSubsequent()}.
	 */
	public final void activate() {
		if (_virgin) {
			_virgin = false;
			activateInitial();
		} else
			activateSubsequent();
	}

	protected void activateInitial() {
	}

	/**
	 * By default a later visit repeats the first-visit work; override this to do less when the
	 * area is shown again.
	 */
	protected void activateSubsequent() {
		activateInitial();
	}

	/**
	 * Deactivate this area when it is hidden. Does nothing by default.
	 */
	public void deactivate() {
	}
}
