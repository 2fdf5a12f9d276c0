package com.sengent.common.control;

import com.sengent.common.control.exception.VerificationException;

/**
 * Input that can check itself before it is used.
 */
public interface Verifiable {
	/**
	 * @throws VerificationException naming what the user must correct
	 */
	void verify() throws VerificationException;
}
