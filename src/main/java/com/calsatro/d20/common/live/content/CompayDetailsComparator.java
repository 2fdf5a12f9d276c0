package com.calsatro.d20.common.live.content;

import com.calsatro.d20server.communications.messages.CompanyDetails;

import java.util.Comparator;

/**
 * This class implements a scheme for Comparing two {@link CompanyDetails}
 * together. Companies are compared simply by name, case insensitive.
 */
public final class CompayDetailsComparator implements Comparator<CompanyDetails> {

	/**
	 * Compares by name only, ignoring case, so companies whose names differ only in letter case
	 * compare as equal.
	 */
	@Override
	public int compare(CompanyDetails c1, CompanyDetails c2) {
		return c1.getCompanyName().compareToIgnoreCase(c2.getCompanyName());
	}

}
