/*
 * Supplies an "Add" action for one company. Once the base search narrows the input to exactly one
 * user and the admin confirms, it reads that user's current company IDs and adds this company's
 * ID. It sends the whole set back through associateCompanies and then asks the parent to refresh
 * the company. If more than one user matches, it refuses with tooManyMatchesMsg.
 */
package com.calsatro.d20.common.live.content;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20server.communications.interfaces.DLCAdminServices;
import com.calsatro.d20server.communications.messages.CompanyDetails;
import com.calsatro.d20server.communications.messages.UserDetails;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;

/**
 * This class implements UI components required to associate a new user with
 * a Company based on their username.
 *
 * Used by the class {@link ManageCompaniesArea}.
 */
final class AssociateUserArea extends AbstractUserActionArea {
	private final ManageCompaniesArea _parent;
	private final CompanyDetails _company;

	AssociateUserArea(ManageCompaniesArea parent, CompanyDetails company) {
		super(parent.wrp(), parent.blocker());
		_parent = parent;
		_company = company;
	}

	/**
	 * The IDs are collected into a set, so a company that is already associated is not added
	 * twice.
	 */
	static Set<Integer> resolveCompanyIDs(int userID, DLCAdminServices svcAdmin) {
		List<CompanyDetails> companiesForUser = svcAdmin.getCompaniesForUser(userID);
		Set<Integer> companyIDs = new HashSet<Integer>();
		for (CompanyDetails company : companiesForUser) {
			companyIDs.add(company.getId());
		}
		return companyIDs;
	}

	private class AssociateUserAction extends UsernameAction {
		private AssociateUserAction() {
			putValue("Name", "Add");
		}

		@Override
		protected String msg() {
			return "Adding User to Company...";
		}

		@Override
		protected String one(UserDetails match) {
			try {
				String msg = "Associate this Company with:\n  " + formatUser(match) + " ?";
				// If the admin cancels, nothing is sent and only the blocker message changes.
				if (!D20LF.Dlg.showConfirmation(_blocker, msg))
					return "Canceled association.";

				DLCAdminServices svcAdmin = _wrp.svcAdmin();

				int userID = match.getID();
				Set<Integer> companyIDs = resolveCompanyIDs(userID, svcAdmin);

				// The complete set is sent, so the user's existing companies go along with the new
				// one.
				companyIDs.add(_company.getId());

				svcAdmin.associateCompanies(userID, companyIDs);

				_parent.refreshSelectedCompany(_company);

				return "Successfully associated.";
			} catch (Exception e) {
				D20LF.Dlg.showError(_blocker, "Failed to associate User", e);
				return "Resuming...";
			}
		}

		@Override
		protected String many(List<UserDetails> matches) {
			return tooManyMatchesMsg(matches);
		}
	}

	@Override
	protected Action buildAction() {
		return new AssociateUserAction();
	}
}
