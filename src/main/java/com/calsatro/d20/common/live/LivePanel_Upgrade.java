/*
 * Builds a panel that offers upgrade or extra-slot purchases for an existing license, then carries
 * out the one the user picks. buildContent lays out a title, a scrollable list of options and a
 * cancel button. initialize asks the user-home services for grouped purchase options and coupons,
 * then fills the list on the Swing thread with one row per group. A row's buy button starts a
 * background task that checks the coupon, requests the purchase, removes the old license file and
 * may open a PayPal page. Errors show a dialog, then either return to the user home panel or
 * reload the options.
 */
package com.calsatro.d20.common.live;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20server.communications.interfaces.UserHomeServices;
import com.calsatro.d20server.communications.messages.CouponDetails;
import com.calsatro.d20server.communications.messages.LicenseDetails;
import com.calsatro.d20server.communications.messages.PurchaseDirector;
import com.calsatro.d20server.communications.messages.PurchaseOption;
import com.calsatro.license.LicenseVerifier;
import com.calsatro.util.BrowserLauncher;
import com.sengent.common.threading.SafeRunnable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LivePanel_Upgrade extends LivePanel_Abstract {

	/**
	 * License being upgraded; its isFull flag picks between the "addSlots" and "upgrade" paths,
	 * both when listing options and when buying.
	 */
	private final LicenseDetails _existingLicense;
	/**
	 * Created by buildContent_Options and filled by the runnable in initialize, so it must exist
	 * before that runnable runs or the add calls fail.
	 */
	private JComponent _areaOptions;

	public LivePanel_Upgrade(LicenseDetails existingLicense) {
		_existingLicense = existingLicense;
	}

	@Override
	protected JComponent buildContent() {
		final JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 4));

		area.add(buildContent_Title("Upgrade License"), BorderLayout.NORTH);
		area.add(buildContent_Options(), BorderLayout.CENTER);
		area.add(buildContent_Commands(), BorderLayout.SOUTH);

		return area;
	}

	private JComponent buildContent_Options() {
		// GridLayout(0, 1) allows any number of rows in one column with a 2 px gap, so each option
		// group stacks as its own row.
		this._areaOptions = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));

		final JComponent area = buildContent_Center();
		area.setLayout(new BorderLayout(0, 4));
		area.add(LAF.Area.sPane(PanelFactory.newHuggingPanelN(this._areaOptions), 20, 31), BorderLayout.CENTER);
		return area;
	}

	private JComponent buildContent_Commands() {
		final JComponent area = buildContent_South();
		area.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		final JButton cancel = LAF.Button.cancel(new CancelAction());
		area.add(cancel);

		return area;
	}

	@Override
	protected void initialize() {
		final LiveFrameWRP wrp = accessWRP();
		try {
			final UserHomeServices userHome = wrp.accessUserHomeServices();

			// Full licenses are offered extra slots and others are offered upgrades; PurchaseTask
			// makes the same isFull choice when it calls the server.
			final String purchaseKey = (this._existingLicense.isFull()) ? "addSlots" : "upgrade";

			// Both server queries run on the calling thread before any Swing work, so a failure in
			// either one reaches the catch below and no rows are added.
			final Map<CollaspedOptionKey, ArrayList<PurchaseOption>> collapsedOptions = CollaspedOptionKey.defineCollapsedOptions(userHome, purchaseKey);
			final List<CouponDetails> coupons = userHome.getCoupons();

			D20LF.swingSafe(new SafeRunnable(getClass().getName() + ".initialize-2") {
				protected void safeRun() {
					// With no option groups, a single tinted placeholder message is shown instead
					// of rows.
					if (collapsedOptions.isEmpty()) {
						LivePanel_Upgrade.this._areaOptions
								.add(PanelFactory.newFloatingPanelH(buildContent_TintLabel("check back for upgrade options", 16)));
					} else {
						final List<CollaspedOptionKey> keys = new ArrayList<CollaspedOptionKey>(collapsedOptions.keySet());
						// Keys are sorted by CollaspedOptionKey's natural order, so rows appear in
						// the same order each time.
						Collections.sort(keys);

						for (CollaspedOptionKey key : keys) {
							// Chooses one option from the group, taking the user's coupons into
							// account; a null result means the group gets no row and a severe log
							// entry is written instead.
							final CollaspedOptionKey desiredKey = CollaspedOptionKey.determineDesiredOption(collapsedOptions.get(key), coupons);
							if (null != desiredKey) {
								LivePanel_Upgrade.this._areaOptions.add(new PurchaseOptionPanel(desiredKey).buildContent());
							} else
								LoggingManager.severe(LivePanel_Purchase.class, "Unable to determine a valid option");
						}
					}

					// Revalidates after the rows are added so the new children are laid out.
					LivePanel_Upgrade.this.powerValidate();
				}
			}, true);
		} catch (Exception e) {
			// Any failure while fetching options shows the error and leaves this panel for the
			// user home panel.
			D20LF.Dlg.showError(wrp, null, e);
			wrp.assignPanel(wrp.panelUserHome());
		}
	}

	private class PurchaseOptionPanel extends LivePanelOption {

		private final CollaspedOptionKey _key;

		private PurchaseOptionPanel(CollaspedOptionKey key) {
			this._key = key;
		}

		@Override
		protected JComponent buildContent_Initial() {
			final JComponent areaSouth = PanelFactory.newClearPanel();
			// The price sits on the left of the bottom strip and the buy button on the right, with
			// the description above both.
			areaSouth.add(buildLabel(this._key.formatProductPrice(), 20), BorderLayout.WEST);

			final JButton buy = LAF.Button.common(new PurchaseAction());
			areaSouth.add(buy, BorderLayout.EAST);

			String desc = this._key.getOption().getDescription();
			final JLabel labelDesc = buildLabel(desc, 20);
			labelDesc.setToolTipText(desc);
			PanelFactory.fixWidth(labelDesc, 10);

			final JComponent area = PanelFactory.newClearPanel();
			area.add(labelDesc, BorderLayout.NORTH);
			area.add(areaSouth, BorderLayout.SOUTH);

			return area;
		}

		private class PurchaseAction extends AbstractAction {

			private PurchaseAction() {
				super("Purchase Upgrade");
			}

			public void actionPerformed(ActionEvent e) {
				// PurchaseTask starts its own thread in its constructor, so creating it is enough
				// to run the purchase.
				new PurchaseTask();
			}
		}

		private class PurchaseTask extends AbstractPanelTask {

			private PurchaseTask() {
				super(PurchaseTask.class);
				startThread();
			}

			@Override
			protected void logic() {
				final LiveFrameWRP wrp = LivePanel_Upgrade.this.accessWRP();

				try {
					// The coupon check runs first; if it throws, no purchase request is sent.
					LivePanel_Purchase.verifyCoupon(wrp, PurchaseOptionPanel.this._key);

					final PurchaseOption option = PurchaseOptionPanel.this._key.getOption();

					final int currentLicenseID = LivePanel_Upgrade.this._existingLicense.getID();
					final int slotsToAdd = option.getExtraSlotsOrSlotsToAdd();
					final int couponID = PurchaseOptionPanel.this._key.resolveCouponId();
					final PurchaseDirector result;
					// Full licenses buy extra slots and others buy an upgrade; both calls take the
					// same license id, slot count and coupon id.
					if (LivePanel_Upgrade.this._existingLicense.isFull()) {
						result = wrp.accessUserHomeServices().purchaseExtraSlots(currentLicenseID, slotsToAdd, couponID);
					} else {
						result = wrp.accessUserHomeServices().purchaseLicenseUpgrade(currentLicenseID, slotsToAdd, couponID);
					}

					// The stored file for the existing product is deleted only after the server
					// call has returned without throwing.
					final String existingFilename = LicenseVerifier.determineFilename("2.0.0",
							wrp.accessUser(), LivePanel_Upgrade.this._existingLicense.getProduct());
					final File existingFile = new File(D20LF.Pth.licenses(), existingFilename);
					if (existingFile.isFile())
						existingFile.delete();

					// When the server sends the user to PayPal, a notice is shown before the
					// browser opens the returned URL; in either case the panel then switches to
					// the user home.
					if (result.directToPaypal()) {
						D20LF.Dlg.showInfo(wrp, "Your web browser will now launch.  Please complete the transaction with PayPal and your upgraded license will appear automatically.");
						BrowserLauncher.openURL(result.getPurchaseURL());
					}

					wrp.assignPanel(wrp.panelUserHome());
				} catch (Exception e) {
					D20LF.Dlg.showError(wrp, null, e);
					// After a failure the error is shown and initialize runs again, which queries
					// the server for options once more.
					LivePanel_Upgrade.this.initialize();
				}
			}
		}
	}

	private class CancelAction extends AbstractAction {
		private CancelAction() {
			// Only a tooltip is set; the button's label comes from LAF.Button.cancel.
			putValue(Action.SHORT_DESCRIPTION, "Do not purchase anything at this time");
		}

		public void actionPerformed(ActionEvent e) {
			// Leaves without buying anything and returns to the user home panel.
			final LiveFrameWRP wrp = accessWRP();
			wrp.assignPanel(wrp.panelUserHome());
		}
	}

}
