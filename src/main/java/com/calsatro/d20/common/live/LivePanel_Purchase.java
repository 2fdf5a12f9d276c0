/*
 * Lists the new licenses the user can buy and lets them buy one or add a coupon code. initialize
 * first reads the option groups and the coupons from the user-home services. It then hands a
 * runnable to D20LF.swingSafe that rebuilds _areaOptions with one PurchaseOptionPanel per group,
 * in sorted order. Purchases and coupon entry run as panel tasks on their own threads. A failed
 * purchase and an added coupon both call initialize again, so the list matches the server.
 * buildContent must run before initialize, because initialize fills the area that buildContent
 * creates.
 */
package com.calsatro.d20.common.live;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20server.communications.interfaces.UserHomeServices;
import com.calsatro.d20server.communications.messages.CouponDetails;
import com.calsatro.d20server.communications.messages.LicenseData;
import com.calsatro.d20server.communications.messages.PurchaseDirector;
import com.calsatro.d20server.communications.messages.PurchaseOption;
import com.calsatro.util.BrowserLauncher;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.threading.SafeRunnable;
import com.sengent.jadvanced.panel.PanelFactory;
import com.sengent.common.control.exception.UserCancelledException;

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
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Offers the new licenses the server sells, each at the best price the user's coupons allow, and
 * takes a coupon code. A paid purchase is completed with PayPal in the browser and the license
 * arrives later; a free one (a 100% coupon) comes back at once and is written to the licenses
 * folder.
 */
public class LivePanel_Purchase extends LivePanel_Abstract {

	/**
	 * A one-column grid created by buildContent_Options, then emptied and refilled on every
	 * initialize, with one row per option group.
	 */
	private JComponent _areaOptions;

	/**
	 * A coupon chosen when the options were listed must still be held, unused and unexpired when
	 * the purchase is made.
	 */
	public static void verifyCoupon(LiveFrameWRP wrp, CollaspedOptionKey key) throws UserVisibleException, LiveConnectionException {
		// A null coupon means the option was listed at full price, so there is nothing to check.
		final CouponDetails chosen = key.getCoupon();
		if (null == chosen)
			return;

		// The coupon list is fetched again from the server, so a coupon must still be held with
		// the same ID and must still unlock this option to pass.
		for (CouponDetails coupon : wrp.accessUserHomeServices().getCoupons())
			if (coupon.getID() == chosen.getID() && coupon.unlocks(key.getOption()))
				return;

		// Reached when no held coupon passes both tests; PurchaseTask shows this message and lists
		// the options again.
		throw new UserVisibleException("The coupon " + chosen.getDescription() + " can no longer be used for this purchase.");
	}

	@Override
	protected JComponent buildContent() {
		final JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 4));

		area.add(buildContent_Title("Purchase License"), BorderLayout.NORTH);
		area.add(buildContent_Options(), BorderLayout.CENTER);
		area.add(buildContent_Commands(), BorderLayout.SOUTH);

		return area;
	}

	private JComponent buildContent_Options() {
		// Zero rows means any number of rows in a single column, with 2 px between rows.
		_areaOptions = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));

		final JComponent area = buildContent_Center();
		area.setLayout(new BorderLayout(0, 4));
		area.add(LAF.Area.sPane(PanelFactory.newHuggingPanelN(_areaOptions), 20, 31), BorderLayout.CENTER);
		return area;
	}

	private JComponent buildContent_Commands() {
		final JComponent area = buildContent_South();
		area.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
		area.add(LAF.Button.common(new CouponAction()));
		area.add(LAF.Button.cancel(new CancelAction()));
		return area;
	}

	@Override
	protected void initialize() {
		final LiveFrameWRP wrp = accessWRP();
		try {
			final UserHomeServices userHome = wrp.accessUserHomeServices();
			// Each key maps to the list of purchase options grouped under it;
			// determineDesiredOption later picks one of them.
			final Map<CollaspedOptionKey, ArrayList<PurchaseOption>> collapsedOptions = CollaspedOptionKey.defineCollapsedOptions(userHome, UserHomeServices.PURCHASE_NEW);
			final List<CouponDetails> coupons = userHome.getCoupons();

			D20LF.swingSafe(new SafeRunnable(getClass().getName() + ".initialize-2") {
				protected void safeRun() {
					_areaOptions.removeAll();
					// An empty map shows a hint instead of a blank list.
					if (collapsedOptions.isEmpty()) {
						_areaOptions.add(PanelFactory.newFloatingPanelH(buildContent_TintLabel("check back for purchase options", 16)));
					} else {
						final List<CollaspedOptionKey> keys = new ArrayList<CollaspedOptionKey>(collapsedOptions.keySet());
						// Sorting by CollaspedOptionKey's natural order keeps the rows in the same
						// order on every refresh, whatever the map's key order is.
						Collections.sort(keys);

						for (CollaspedOptionKey key : keys) {
							// Picks the group's option that suits the held coupons; when it
							// returns null the group is logged and left out rather than shown.
							final CollaspedOptionKey desiredKey = CollaspedOptionKey.determineDesiredOption(collapsedOptions.get(key), coupons);
							if (null != desiredKey)
								_areaOptions.add(new PurchaseOptionPanel(desiredKey).buildContent());
							else
								LoggingManager.severe(LivePanel_Purchase.class, "Unable to determine a valid option");
						}
					}
					// Called after the rows are replaced so the area lays itself out again with
					// the new components.
					powerValidate();
				}
			}, true);
		} catch (Exception e) {
			// Any failure while reading options or coupons shows the error and returns to the user
			// home instead of leaving an empty list.
			D20LF.Dlg.showError(wrp, null, e);
			wrp.assignPanel(wrp.panelUserHome());
		}
	}

	private class PurchaseOptionPanel extends LivePanelOption {
		private final CollaspedOptionKey _key;

		private PurchaseOptionPanel(CollaspedOptionKey key) {
			_key = key;
		}

		@Override
		protected JComponent buildContent_Initial() {
			final JComponent areaSouth = PanelFactory.newClearPanel();
			areaSouth.add(buildLabel(_key.formatProductPrice(), 20), BorderLayout.WEST);
			areaSouth.add(LAF.Button.common(new PurchaseAction()), BorderLayout.EAST);

			final String desc = _key.getOption().getDescription();
			final JLabel labelDesc = buildLabel(desc, 20);
			labelDesc.setToolTipText(desc);
			// The label's width is fixed so a long description cannot widen the panel; the tooltip
			// still carries the full text.
			PanelFactory.fixWidth(labelDesc, 10);

			final JComponent area = PanelFactory.newClearPanel();
			area.add(labelDesc, BorderLayout.NORTH);
			area.add(areaSouth, BorderLayout.SOUTH);
			return area;
		}

		private class PurchaseAction extends AbstractAction {
			private PurchaseAction() {
				super("Purchase");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				// The task's constructor starts its own thread, so creating it is all that is
				// needed.
				new PurchaseTask();
			}
		}

		private class PurchaseTask extends AbstractPanelTask {
			private PurchaseTask() {
				super(PurchaseTask.class);
				// startThread is the last step of the constructor, after the superclass has been
				// set up.
				startThread();
			}

			@Override
			protected void logic() {
				final LiveFrameWRP wrp = accessWRP();
				try {
					// Checking first turns a coupon lost since the list was built into a clear
					// message before any purchase request is sent.
					verifyCoupon(wrp, _key);

					final PurchaseOption option = _key.getOption();
					// The coupon ID comes from the key, so the price shown in the row and the
					// coupon sent stay together.
					final PurchaseDirector result = wrp.accessUserHomeServices().purchaseNewLicense(option.getProduct(), option.getExtraSlotsOrSlotsToAdd(), _key.resolveCouponId());

					// A PayPal result means payment is still open and the license arrives later;
					// otherwise the result already carries the license.
					if (result.directToPaypal()) {
						D20LF.Dlg.showInfo(wrp, "Your web browser will now launch.  Please complete the transaction with PayPal and your new license will appear automatically.");
						BrowserLauncher.openURL(result.getPurchaseURL());
					} else {
						final LicenseData license = result.getLicenseData();
						// The contents are turned into bytes with the platform default charset and
						// saved under the server's file name in the licenses folder.
						FileLibrary.writeDataToFile(license.getContents().getBytes(), new File(D20LF.Pth.licenses(), license.getFilename()));
						D20LF.Dlg.showInfo(wrp, "Your new license has arrived.");
					}

					wrp.assignPanel(wrp.panelUserHome());
				} catch (Exception e) {
					D20LF.Dlg.showError(wrp, null, e);
					// Relisting after any failure reloads coupons and options, so a choice that no
					// longer applies disappears.
					LivePanel_Purchase.this.initialize();
				}
			}
		}
	}

	private class CouponAction extends AbstractAction {
		private CouponAction() {
			super("Enter Coupon...");
			putValue(Action.SHORT_DESCRIPTION, "Add a coupon code to your account");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final String code;
			try {
				// The prompt limits input to MAX_COUPON_CODE_SIZE characters; Cancel raises
				// UserCancelledException and ends the action quietly.
				code = D20LF.Dlg.showPromptForText(accessWRP(), "Coupon code:", "", CouponDetails.MAX_COUPON_CODE_SIZE);
			} catch (UserCancelledException uce) {
				return;
			}
			// A code that is blank after trimming is ignored, and only the trimmed code is sent.
			if (code.trim().isEmpty())
				return;

			new CouponTask(code.trim());
		}
	}

	private class CouponTask extends AbstractPanelTask {
		private final String _code;

		private CouponTask(String code) {
			super(CouponTask.class);
			_code = code;
			startThread();
		}

		@Override
		protected void logic() {
			final LiveFrameWRP wrp = accessWRP();
			try {
				// On failure the error is shown and the list is left as it is; on success
				// initialize reloads it, so the new coupon's prices appear.
				wrp.accessUserHomeServices().enterCouponCode(_code);
			} catch (Exception e) {
				D20LF.Dlg.showError(wrp, "Unable to add the coupon " + _code, e);
				return;
			}
			initialize();
		}
	}

	private class CancelAction extends AbstractAction {
		private CancelAction() {
			putValue(Action.SHORT_DESCRIPTION, "Do not purchase anything at this time");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			final LiveFrameWRP wrp = accessWRP();
			wrp.assignPanel(wrp.panelUserHome());
		}
	}
}
