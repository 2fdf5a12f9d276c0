/*
 * A window panel whose content sits inside a blocker view. The constructor starts
 * InititializeLogic on a worker thread. That worker takes the server stub from the parent, casts
 * it to the creator and catalog services, and treats the user as admin only if authorized for role
 * 3. It then builds the content through ShowContentLogic. Non-admins see only the marketplace
 * creator area. Admins see six tabs, and each tab change deactivates the previously active area
 * and activates the newly selected one.
 */
package com.calsatro.d20.common.live.content;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.LiveFrameWRP;
import com.calsatro.d20.common.live.content.license.ManageLicensesArea;
import com.calsatro.d20.common.live.content.license.ManageStatsArea;
import com.calsatro.d20.common.live.content.manage.AnalyzeMarketplaceArea;
import com.calsatro.d20.common.live.content.manage.UpdateMarketplaceArea;
import com.calsatro.d20.common.live.market.MarketLAF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.interfaces.CatalogServices;
import com.calsatro.d20server.communications.interfaces.DLCAdminServices;
import com.calsatro.d20server.communications.interfaces.DLCCreatorServices;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.win.MGWindowReadyPanel;
import com.calsatro.transport2.client.BaseServerStub;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.Logger;

public class AdminManagerWRP extends MGWindowReadyPanel {
	private static final Logger Lg = LoggingManager
			.getLogger(AdminManagerWRP.class);
	private final LiveFrameWRP _parent;
	private final BlockerView _blocker;

	/**
	 * These are assigned by InititializeLogic on its worker thread and stay null until it
	 * succeeds.
	 */
	private BaseServerStub _stub;
	private DLCAdminServices _servicesAdmin;
	private DLCCreatorServices _servicesCreator;
	private CatalogServices _catalogServices;

	public AdminManagerWRP(LiveFrameWRP parent) {
		_parent = parent;
		_blocker = MarketLAF.Area.blocker(LAF.Area.clear());
		_blocker.setAnimated(true);

		setLayout(new BorderLayout());
		add(_blocker);

		setPreferredSize(new Dimension(800, 600));
		setModal(false);
		setResizable(true);
		setHovering(true);

		// The constructor starts initialization right away, so the window first shows
		// "Initializing..." in the blocker.
		new InititializeLogic();
	}

	public CatalogServices svcCatalog() {
		return _catalogServices;
	}

	public DLCCreatorServices svcCreator() {
		return _servicesCreator;
	}

	/**
	 * Throws whenever the admin services are null, which is true for non-admins and also before
	 * initialization has set them.
	 */
	public DLCAdminServices svcAdmin() {
		if (null == _servicesAdmin)
			throw new UnsupportedOperationException(
					"calling code incorrectly believes that it's admin");
		return _servicesAdmin;
	}

	@Override
	public String getTitle() {
		return LiveFrameWRP.decorateTitle("Admin Manager");
	}

	private boolean _isAdmin = false;

	boolean isAdmin() {
		return _isAdmin;
	}

	public BaseServerStub peekStub() {
		return _stub;
	}

	private class InititializeLogic extends BlockerControl {
		private InititializeLogic() {
			super(InititializeLogic.class.getName(), "Initializing...",
					_blocker, false);
			startThread();
		}

		@Override
		protected void work() {
			try {
				_stub = _parent.accessTransport().accessServerStub();
				// The single stub object serves as both the creator services and the catalog
				// services.
				_servicesCreator = (DLCCreatorServices) _stub;
				_catalogServices = (CatalogServices) _stub;

				// role 3 grants the admin services
				_isAdmin = _parent.accessUserHomeServices().getUserAuthorizations().isAuthorizedForRole(3);
				_servicesAdmin = _isAdmin ? (DLCAdminServices) _stub : null;

				SwingSafe.runWait(new ShowContentLogic());
			} catch (Exception e) {
				if (e instanceof UserVisibleException)
					D20LF.Dlg.showError(_blocker, (UserVisibleException) e);
				else {
					String msg = "Failed to initialize";
					Lg.error(msg, e);
					D20LF.Dlg.showErrorContactSupport(_blocker, msg);
				}
				// Whatever the failure, the window is disposed once the error has been reported.
				disposeWindow();
			}
		}

		class ShowContentLogic extends SafeRunnable {
			ShowContentLogic() {
				super(ShowContentLogic.class.getName());
			}

			@Override
			protected void safeRun() {
				try {
					// For non-admins this area is the whole content. For admins it becomes the
					// "Manage Products" tab.
					JComponent area = new MarketplaceCreatorArea(AdminManagerWRP.this);

					if (isAdmin()) {
						JTabbedPane tabs = D20LF.Spcl.tabs();

						final ManageLicensesArea firstArea = new ManageLicensesArea(AdminManagerWRP.this);
						tabs.addTab("Manage Users", firstArea);
						tabs.addTab("Analyze Marketplace", new AnalyzeMarketplaceArea(AdminManagerWRP.this));
						tabs.addTab("Update Marketplace", new UpdateMarketplaceArea(AdminManagerWRP.this));
						tabs.addTab("Manage Products", area);
						tabs.addTab("Manage Companies", new ManageCompaniesArea(AdminManagerWRP.this));
						tabs.addTab("Generate Stats", new ManageStatsArea(AdminManagerWRP.this));

						tabs.addChangeListener(new KeepAliveChangeAdapter(AdminManagerWRP.this));

						// Casts the selected tab component to AbstractManageArea, so every tab
						// must be one. If deactivating the previous area fails, the failure is
						// logged and activation of the new tab still goes ahead.
						tabs.addChangeListener(new ChangeListener() {
							@Override
							public void stateChanged(ChangeEvent ce) {
								if (null != _prior)
									try {
										_prior.deactivate();
									} catch (Exception e) {
										Lg.error("Failed to deactivate: " + _prior, e);
									}

								AbstractManageArea area = (AbstractManageArea) tabs.getSelectedComponent();
								area.activate();
								_prior = area;
							}
						});

						// The first tab is selected by addTab before this listener exists, so it
						// never fires for that tab. The first area is therefore activated here,
						// deferred until after the current run.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								firstArea.activate();
								_prior = firstArea;
							}
						});

						area = tabs;
					}

					_blocker.setContent(area);
				} catch (Exception e) {
					String msg = "Failed to build content, please contact Support.";
					D20LF.Dlg.showError(_blocker, msg, e);
					_blocker.setContent(LAF.Label.common(msg));
				}
			}
		}
	}

	/**
	 * The area most recently activated, so that it can be deactivated on the next tab change. It
	 * is null until the first activation.
	 */
	private AbstractManageArea _prior = null;

	public void keepAlive() {
		_parent.keepAlive();
	}

	/**
	 * Puts "title:" above the content with a 2-pixel gap. For example, "Users" is shown as
	 * "Users:".
	 */
	static JComponent buildContent_Titled(String title, JComponent content) {
		JComponent area = LAF.Area.clear(new BorderLayout(0, 2));
		area.add(LAF.Label.common(title + ':'), BorderLayout.NORTH);
		area.add(content, BorderLayout.CENTER);
		return area;
	}
}
