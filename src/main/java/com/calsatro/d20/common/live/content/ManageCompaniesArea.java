/*
 * An admin panel that lists every company on the left and shows the selected company's details on
 * the right, all inside a blocker view that overlays progress messages while background tasks run.
 * Construction starts a background refresh that fetches all companies, sorts them and swaps a
 * fresh list model in on the event thread, keeping the prior selection where it still exists.
 * Selecting a company starts a second task that loads the company's users and their roles and then
 * replaces the right-hand content. Clearing the selection restores the placeholder. The "New..."
 * button prompts for a name inside a blocker task, creates the company and reloads the list.
 */
package com.calsatro.d20.common.live.content;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.market.MarketLAF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.messages.CompanyDetails;
import com.calsatro.d20server.communications.messages.UserDetails;
import com.calsatro.lf.SwingSafe;
import com.calsatro.userdb.communications.messages.CalsatroUserAuthorizations;
import com.sengent.common.control.exception.UserCancelledException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ManageCompaniesArea extends AbstractManageArea {
	static final String TAB_NAME = "Manage Companies";

	/**
	 * Source of the admin and creator services used by every background task in this panel.
	 */
	private final AdminManagerWRP _wrp;

	/**
	 * Holds CompanyDetailsWrapper items; each refresh replaces its model wholesale instead of
	 * editing it.
	 */
	private final JList _listCompanies;
	/**
	 * Wraps the split pane so tasks can overlay progress on it; it is also the parent for error
	 * dialogs.
	 */
	private final BlockerView _blocker;

	/**
	 * Right-hand container whose single CENTER child is swapped by updateSelectedCompanyArea.
	 */
	private final JComponent _areaCompany;

	ManageCompaniesArea(AdminManagerWRP wrp) {
		this._wrp = wrp;

		this._listCompanies = D20LF.Spcl.list();
		this._areaCompany = LAF.Area.clear();
		this._areaCompany.add(buildContent_NoSelection(),BorderLayout.CENTER);

		JSplitPane splitter = D20LF.Spcl.split(false, buildContent_Companies(), this._areaCompany);
		splitter.setDividerLocation(250);

		this._blocker = MarketLAF.Area.blocker(splitter);
		this._blocker.setAnimated(true);

		setLayout(new BorderLayout());
		add(this._blocker,BorderLayout.CENTER);

		// Schedule populate task
		new RefreshCompaniesTask();
	}

	/**
	 * The constructor starts its own thread, so creating an instance is enough to run
	 * refreshCompanies off the event thread.
	 */
	private class RefreshCompaniesTask extends BlockerControl {
		private RefreshCompaniesTask() {
			super(RefreshCompaniesTask.class, "Refreshing...", _blocker);
			startThread();
		}

		@Override
		protected void work() {
			refreshCompanies();
		}
	}

	/**
	 * Supplies the list's display text and an identity based on the company id, so a selection
	 * survives a model swap.
	 */
	private static class CompanyDetailsWrapper {
		private final CompanyDetails _company;

		private CompanyDetailsWrapper(CompanyDetails company) {
			this._company = company;
		}

		@Override
		public String toString() {
			return this._company.getCompanyName();
		}

		/**
		 * Compares ids only, so wrappers built from separate fetches of the same company are
		 * equal; an old selection with id 7 matches the fresh wrapper with id 7, which lets
		 * setSelectedValue find it.
		 */
		@Override
		public boolean equals(Object o) {
			if (null == o)
				return false;
			else
				return this._company.getId() == ((CompanyDetailsWrapper) o)._company.getId();
		}
	}

	/**
	 * Must run off the event thread, which is checked on entry; the full new model is built here
	 * and only the swap is handed to the event thread.
	 */
	void refreshCompanies() {
		SwingSafe.throwIfEventThread();

		List<CompanyDetails> allCompanies = this._wrp.svcAdmin().getAllCompanies();
		// Collections.sort sorts in place, so the list returned by the service has to be mutable.
		Collections.sort(allCompanies, new CompayDetailsComparator());
		final int numCompanies = allCompanies.size();
		final CompanyDetailsWrapper[] wrappers = new CompanyDetailsWrapper[numCompanies];
		// Fills the array back to front, but each index still holds the matching sorted entry.
		for (int i = numCompanies; i-- > 0;)
			wrappers[i] = new CompanyDetailsWrapper(allCompanies.get(i));

		final DefaultListModel model = new DefaultListModel();
		for (CompanyDetailsWrapper wrapper : wrappers)
			model.addElement(wrapper);

		// The selection is read before setModel because JList.setModel clears it. Both the clear
		// and the re-selection fire the Selector, so the right side reloads for the re-selected
		// company.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Remember selected company
				CompanyDetailsWrapper selected = (CompanyDetailsWrapper) _listCompanies.getSelectedValue();

				// Populate list with fresh models
				_listCompanies.setModel(model);

				// Re-select company if present
				if (null != selected)
					_listCompanies.setSelectedValue(selected, true);
			}
		});
	}

	/**
	 * Builds the left side: the "New..." button sits above the scrolling list, and each settled
	 * selection change goes to refreshSelectedCompany.
	 */
	private JComponent buildContent_Companies() {
		this._listCompanies.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		class Selector implements ListSelectionListener {
			public void valueChanged(ListSelectionEvent lse) {
				// Skips intermediate events while the selection is still changing. A null
				// selection, as after clearSelection or setModel, is passed on as null.
				if (!lse.getValueIsAdjusting()) {
					CompanyDetailsWrapper selectedCompany = (CompanyDetailsWrapper) _listCompanies.getSelectedValue();
					refreshSelectedCompany(null!=selectedCompany?selectedCompany._company:null);
				}
			}
		}
		this._listCompanies.getSelectionModel().addListSelectionListener(new Selector());

		JComponent area = LAF.Area.clear(new BorderLayout(0, 2));
		area.add(LAF.Button.common(new CreateNewAction()),BorderLayout.NORTH);
		area.add(LAF.Area.sPane(this._listCompanies));
		return area;
	}

	/**
	 * A non-null company starts a background load, and null just queues the placeholder. Either
	 * way the right side is changed only on the event thread.
	 */
	void refreshSelectedCompany(final CompanyDetails company) {
		if (null != company) {
			class RefreshSelectedCompanyTask extends BlockerControl {
				RefreshSelectedCompanyTask() {
					super(RefreshSelectedCompanyTask.class, "Refreshing " + company.getCompanyName() + "...", _blocker);
					startThread();
				}

				@Override
				protected void work() {
					try {
						// Two service calls run in sequence: first the users tied to the company,
						// then their roles looked up by user ID. The HashSet drops duplicate IDs.
						List<UserDetails> users = _wrp.svcCreator().getUsersAssociatedWithCompany(company.getId());
						Set<Integer> userIDs = new HashSet<Integer>();
						for (UserDetails user : users)
							userIDs.add(user.getID());

						final Map<Integer, CalsatroUserAuthorizations> rolesForUsers = _wrp.svcAdmin().fetchRolesForUsers(userIDs);

						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								updateSelectedCompanyArea(new SelectedCompanyArea(ManageCompaniesArea.this, company, users, rolesForUsers));
							}
						});

					} catch (Throwable t) {
						// A failure in either call shows an error dialog, puts the message in
						// place of the company view and clears the list selection.
						final String msg = "Failed to refresh " + company.getCompanyName();
						D20LF.Dlg.showError(_blocker, msg, t);

						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								updateSelectedCompanyArea(LAF.Label.common(msg));
								_listCompanies.clearSelection();
							}
						});
					}
				}
			}
			new RefreshSelectedCompanyTask();
		} else
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateSelectedCompanyArea(buildContent_NoSelection());
				}
			});
	}

	/**
	 * Builds a new label on each call because a Swing component can have only one parent.
	 */
	private static JLabel buildContent_NoSelection() {
		return LAF.Label.common("Select a Company");
	}

	/**
	 * Runs on the event thread. After the removeAll/add, validate lays out the new child and
	 * repaint redraws the area.
	 */
	private void updateSelectedCompanyArea(JComponent content) {
		this._areaCompany.removeAll();
		this._areaCompany.add(content,BorderLayout.CENTER);
		this._areaCompany.validate();
		this._areaCompany.repaint();
	}

	private class CreateNewAction extends AbstractAction {
		private CreateNewAction() {
			super("New...");
		}

		private String prompt(Component source) throws UserCancelledException {
			return D20LF.Dlg.showPromptForText(source, "New Company", "", 20).trim();
		}

		public void actionPerformed(ActionEvent ae) {
			// The source is captured here so that the prompts and error dialogs are parented to
			// the pressed button.
			final Component source = (Component)ae.getSource();

			class CreateNewLogic extends BlockerControl {
				CreateNewLogic() {
					super(CreateNewLogic.class, "Creating new Company...", _blocker);
					startThread();
				}

				@Override
				protected void work() {
					try {

						boolean done = false;

						// Repeats until a create succeeds. An empty name after trimming asks
						// again, and a failed create shows its error and asks again. Only
						// cancelling the prompt exits, and then the list is not refreshed.
						while (!done) {
							String companyName = prompt(source);
							if (companyName.isEmpty())
								continue;// ask again

							try {
								_wrp.svcAdmin().createOrUpdateCompany(0, companyName);

								// End Prompt loop
								done = true;
							} catch (Throwable t) {
								final String msg = "Unable to create Company.";
								LoggingManager.warn(CreateNewLogic.class, msg, t);
								D20LF.Dlg.showError(source, msg, t);
							}
						}// ask for name again

						// Reached only after a successful create. The list is reloaded on this
						// worker thread, as refreshCompanies requires.
						refreshCompanies();
					} catch (UserCancelledException e) {
						// Do nothing
					}
				}
			}
			new CreateNewLogic();
		}
	}

	AdminManagerWRP wrp() {
		return this._wrp;
	}

	BlockerView blocker() {
		return this._blocker;
	}
}
