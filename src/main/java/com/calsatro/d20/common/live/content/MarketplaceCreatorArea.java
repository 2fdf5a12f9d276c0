/*
 * A creator-side product tab that first settles which company the current user acts for and then
 * shows that company's tabs. Construction runs InititializeLogic in the background. It fetches and
 * sorts the associated companies, then on the event thread takes one of three outcomes: a single
 * company opens its tabs directly, several show one button per company, and none shows a notice.
 * establishTabs replaces the blocker content with a tabbed pane and a button that reruns the
 * initialization to go back to the chooser.
 */
package com.calsatro.d20.common.live.content;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.market.MarketLAF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.messages.CompanyDetails;
import com.calsatro.lf.SwingSafe;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

final class MarketplaceCreatorArea extends AbstractManageArea {
	static final String TAB_NAME = "Manage Products";

	private final AdminManagerWRP _wrp;
	private final BlockerView _blocker;

	MarketplaceCreatorArea(AdminManagerWRP wrp) {
		this._wrp = wrp;
		// The blocker starts over an empty area, and each later screen is installed with
		// setContent.
		this._blocker = MarketLAF.Area.blocker(LAF.Area.clear());
		this._blocker.setAnimated(true);

		setLayout(new BorderLayout());
		add(this._blocker);

		new InititializeLogic();
	}

	private class InititializeLogic extends BlockerControl {
		private InititializeLogic() {
			super(InititializeLogic.class.getName(), "Initializing...", _blocker, false);
			setBlockDelay(0);
			startThread();
		}

		@Override
		protected void work() {
			try {
				// Sorted in place with the same comparator the admin company list uses, so chooser
				// buttons follow that order.
				final List<CompanyDetails> associatedCompanies = _wrp.svcCreator().getAssociatedCompanies();
				Collections.sort(associatedCompanies, new CompayDetailsComparator());

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						int numCompanies = associatedCompanies.size();
						// A size of exactly 1 skips the chooser. Three companies would give a
						// ChooseCompanyArea with three buttons, and an empty list gives the
						// notice.
						if(numCompanies == 1)
							establishTabs(associatedCompanies.get(0));
						else if(numCompanies > 0)
							_blocker.setContent(new ChooseCompanyArea(associatedCompanies));
						else
							_blocker.setContent(LAF.Label.common("You are not currently associated with a Company, please contact Support."));
					}
				});
			} catch (Exception e) {
				// On a failed fetch or sort the error is shown, and the message becomes the
				// blocker's only content.
				String msg = "Failed to build content, please contact Support.";
				D20LF.Dlg.showError(_blocker, msg,e);
				_blocker.setContent(LAF.Label.common(msg));
			}
		}
	}

	private class ChooseCompanyArea extends JComponent {
		private ChooseCompanyArea(List<CompanyDetails> associatedCompanies) {
			// Zero rows means any number of rows in one column, with a 2-pixel vertical gap
			// between buttons.
			JComponent area = LAF.Area.clear(new GridLayout(0, 1, 0, 2));
			for (CompanyDetails company : associatedCompanies) {
				area.add(LAF.Button.common(new ChooseCompanyAction(company)));
			}

			setLayout(new BorderLayout());

			final JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(area), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			add(AdminManagerWRP.buildContent_Titled("Choose one of your Companies", sPane));
		}

		private class ChooseCompanyAction extends AbstractAction {
			private final CompanyDetails _company;

			private ChooseCompanyAction(CompanyDetails company) {
				super(company.getCompanyName());
				this._company = company;
			}

			/**
			 * Action handlers run on the event thread, which satisfies the check in establishTabs.
			 */
			public void actionPerformed(ActionEvent e) {
				establishTabs(this._company);
			}
		}
	}

	/**
	 * Reruns the whole initialization, so a user with a single company goes straight back to that
	 * company's tabs rather than to a chooser.
	 */
	private class RevertAction extends AbstractAction {
		RevertAction() {
			super("Back to Company Chooser");
		}

		public void actionPerformed(ActionEvent e) {
			new InititializeLogic();
		}
	}

	/**
	 * Must be called on the event thread. Each call builds new product and company areas, and
	 * setContent replaces whatever the blocker showed before.
	 */
	private void establishTabs(CompanyDetails company) {
		SwingSafe.throwIfNotEventThread();

		JTabbedPane tabs = D20LF.Spcl.tabs();
		tabs.addTab("My Products", new MyProductsArea(this._wrp, company));
		tabs.addTab(MyCompanyArea.TAB_NAME, new MyCompanyArea(this._wrp, company));
		tabs.addChangeListener(new KeepAliveChangeAdapter(this._wrp));
		JPanel area = LAF.Area.clear();
		area.add(tabs,BorderLayout.CENTER);
		area.add(LAF.Button.common(new RevertAction()),BorderLayout.SOUTH);

		this._blocker.setContent(area);
	}
}
