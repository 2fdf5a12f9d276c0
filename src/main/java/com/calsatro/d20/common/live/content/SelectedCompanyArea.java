/*
 * Shows one company's users and lets an admin change them: each user becomes a Member that pairs
 * the user with the roles looked up by user ID, and the buttons act on the single selected Member.
 * The list is filled once, in the constructor. After each change the parent's
 * refreshSelectedCompany is called with this company, so this area never edits its own list. Every
 * change goes through MemberAction, which runs the server call on a background blocker thread
 * against the parent's admin services. Adding a user is delegated to an AssociateUserArea built
 * for the same parent and company.
 */
package com.calsatro.d20.common.live.content;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20server.communications.interfaces.DLCAdminServices;
import com.calsatro.d20server.communications.messages.CompanyDetails;
import com.calsatro.d20server.communications.messages.UserDetails;
import com.calsatro.userdb.communications.messages.CalsatroUserAuthorizations;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * The company chosen in Manage Companies: its users with their roles, making a user a content
 * creator or not, taking a user out of the company, and adding one.
 */
final class SelectedCompanyArea extends JComponent {
	private final ManageCompaniesArea _parent;
	private final CompanyDetails _company;
	private final JList<Member> _listUsers;

	/**
	 * A user of the company and the roles the server reports for them.
	 */
	private static final class Member {
		private final UserDetails _user;
		/**
		 * Null when the roles map had no entry for this user's ID; toString then shows the user
		 * alone.
		 */
		private final CalsatroUserAuthorizations _roles;

		private Member(UserDetails user, CalsatroUserAuthorizations roles) {
			_user = user;
			_roles = roles;
		}

		@Override
		public String toString() {
			// Gives formatUser's text, then two spaces and the roles' own text when roles exist.
			return AbstractUserActionArea.formatUser(_user) + (null == _roles ? "" : "  " + _roles);
		}
	}

	SelectedCompanyArea(ManageCompaniesArea parent, CompanyDetails company, List<UserDetails> users, Map<Integer, CalsatroUserAuthorizations> rolesForUsers) {
		_parent = parent;
		_company = company;

		// Model order follows the users list as given; a user missing from rolesForUsers still
		// appears, with null roles.
		final DefaultListModel<Member> model = new DefaultListModel<Member>();
		for (UserDetails user : users)
			model.addElement(new Member(user, rolesForUsers.get(user.getID())));
		_listUsers = D20LF.Spcl.list();
		_listUsers.setModel(model);
		// Single selection because each action applies to exactly one user.
		_listUsers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		final JComponent areaCommands = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT, 2, 0));
		areaCommands.add(LAF.Button.common(new CreatorRoleAction(true)));
		areaCommands.add(LAF.Button.common(new CreatorRoleAction(false)));
		areaCommands.add(LAF.Button.common(new RemoveAction()));

		final JComponent areaSouth = LAF.Area.clear(new BorderLayout(0, 4));
		areaSouth.add(areaCommands, BorderLayout.NORTH);
		areaSouth.add(AdminManagerWRP.buildContent_Titled("Add a User", new AssociateUserArea(parent, company)), BorderLayout.SOUTH);

		setLayout(new BorderLayout(0, 4));
		setBorder(D20LF.Brdr.padded(4));
		add(LAF.Label.left(company.getCompanyName()), BorderLayout.NORTH);
		add(AdminManagerWRP.buildContent_Titled("Users", LAF.Area.sPane(_listUsers)), BorderLayout.CENTER);
		add(areaSouth, BorderLayout.SOUTH);
	}

	/**
	 * Runs the change for the selected user behind the blocker, then shows the company again.
	 */
	private abstract class MemberAction extends AbstractAction {
		private MemberAction(String name) {
			super(name);
		}

		/**
		 * Called on the blocker's worker thread, not the Swing thread; any exception it throws is
		 * shown as an error by actionPerformed.
		 */
		abstract void change(DLCAdminServices svcAdmin, UserDetails user);

		@Override
		public final void actionPerformed(ActionEvent ae) {
			// The selection is read on the event thread before the worker starts, so changing the
			// selection while a change runs does not affect it.
			final Member member = _listUsers.getSelectedValue();
			if (null == member) {
				D20LF.Dlg.showError(_parent.blocker(), "Please select a User");
				return;
			}

			// The instance initializer calls startThread, so building this anonymous
			// BlockerControl is what starts the work.
			new BlockerControl(MemberAction.class, getValue(NAME) + "...", _parent.blocker()) {
				{
					startThread();
				}

				@Override
				protected void work() {
					try {
						change(_parent.wrp().svcAdmin(), member._user);
					} catch (Exception e) {
						D20LF.Dlg.showError(_parent.blocker(), "Failed: " + getValue(NAME), e);
					}
					// The refresh runs after both success and failure, so the shown roles and
					// membership always come back from the server.
					_parent.refreshSelectedCompany(_company);
				}
			};
		}
	}

	private class CreatorRoleAction extends MemberAction {
		private final boolean _creator;

		private CreatorRoleAction(boolean creator) {
			super(creator ? "Make Creator" : "Revoke Creator");
			_creator = creator;
			putValue(SHORT_DESCRIPTION, creator ? "Let the user publish content" : "Stop the user from publishing content");
		}

		@Override
		void change(DLCAdminServices svcAdmin, UserDetails user) {
			// One class serves both buttons: the flag given at construction is passed as is, true
			// from Make Creator and false from Revoke Creator.
			svcAdmin.setDLCCreatorRole(user.getID(), _creator);
		}
	}

	private class RemoveAction extends MemberAction {
		private RemoveAction() {
			super("Remove");
			putValue(SHORT_DESCRIPTION, "Take the user out of this company");
		}

		@Override
		void change(DLCAdminServices svcAdmin, UserDetails user) {
			// Removal rewrites the user's whole company set: for a user in companies {3, 5, 9},
			// removing company 5 sends {3, 9} through associateCompanies; if the user is not in
			// this company, the same set is sent back unchanged.
			final Set<Integer> companyIDs = AssociateUserArea.resolveCompanyIDs(user.getID(), svcAdmin);
			companyIDs.remove(_company.getId());
			svcAdmin.associateCompanies(user.getID(), companyIDs);
		}
	}
}
