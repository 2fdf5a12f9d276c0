/*
 * Builds a black, window-ready panel that lists one purchase row per PurchaseGold, then a
 * voucher-code row, above a Cancel button. The option rows sit inside a BlockerView, and both
 * background tasks report through that blocker. Buying runs the caller's callback and then opens
 * the product's URL in the web browser. Redeeming runs the same callback and then sends the
 * trimmed code through an acquired GMLive connection. Either task disposes the window only when it
 * succeeds; on an error it stays open so the user can retry.
 */
package com.calsatro.d20.common.live.market;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.LivePanelOption;
import com.calsatro.d20.common.live.LivePanel_Abstract;
import com.calsatro.d20.dm.dlc.GMLive;
import com.calsatro.d20.dm.dlc.LiveCoupling;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.messages.PurchaseGold;
import com.calsatro.lf.win.MGWindowReadyPanel;
import com.calsatro.util.BrowserLauncher;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

public final class PurchaseGoldWRP extends MGWindowReadyPanel {
    @Override
    public String getTitle() {
        return "Purchase Gold";
    }

    /**
     * Holds the option rows; it is the only content the blocker covers, so the Cancel button stays
     * outside it.
     */
    private final JComponent _area;
    private final BlockerView _blocker;

    /**
     * Not final because it is assigned only inside VoucherOptionPanel.buildContent_Initial, not in
     * the constructor.
     */
    private JTextField _textCode;

    private final LiveCoupling _coupling;
    /**
     * Run on the event thread just before a purchase or redeem task is created, never by Cancel.
     */
    private final Runnable _callback;

    public PurchaseGoldWRP(LiveCoupling coupling, List<PurchaseGold> goldPurchases, Runnable callback) {
        _coupling = coupling;
        _callback = callback;

        // Zero rows with one column makes the grid grow one row per component with a 2-pixel gap;
        // two purchases give three rows, the voucher row last.
        _area = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
        for (PurchaseGold purchase : goldPurchases)
            _area.add(new PurchaseOptionPanel(purchase).buildContent());

        _area.add(new VoucherOptionPanel().buildContent());

        setLayout(new BorderLayout(0, 8));
        setOpaque(true);
        setBackground(Color.BLACK);
        // Dialogs and the busy overlay of both tasks attach to this blocker.
        add(_blocker = D20LF.Spcl.blocker(_area), BorderLayout.CENTER);
        add(PanelFactory.newFloatingPanelH(LAF.Button.cancel(new CancelAction())),
                BorderLayout.SOUTH);
        setBorder(D20LF.Brdr.padded(8));

        setModal(true);
        setHovering(true);
    }

    private class CancelAction extends AbstractAction {
        private CancelAction() {
            putValue(SHORT_DESCRIPTION, "Do not purchase anything at this time");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Closes the window without running the callback.
            disposeWindow();
        }
    }

    private class PurchaseOptionPanel extends LivePanelOption {
        private final PurchaseGold _product;

        private PurchaseOptionPanel(PurchaseGold product) {
            _product = product;
        }

        @Override
        protected JComponent buildContent_Initial() {
            JComponent areaSouth = PanelFactory.newClearPanel();
            // Price and Purchase button share one line, with the price on the left and the button
            // on the right.
            areaSouth.add(buildLabel(_product.getPrice(), 20), BorderLayout.WEST);
            areaSouth.add(LAF.Button.common(new PurchaseAction()), BorderLayout.EAST);

            JComponent area = PanelFactory.newClearPanel();
            area.add(buildLabel(_product.getDescription(), 20), BorderLayout.NORTH);
            area.add(areaSouth, BorderLayout.SOUTH);
            return area;
        }

        private class PurchaseAction extends AbstractAction {
            private PurchaseAction() {
                super("Purchase");
            }

            @Override
            public void actionPerformed(ActionEvent ae) {
                _callback.run();
                // The constructor itself calls startThread, so creating the task with no stored
                // reference is enough to launch work().
                new PurchaseTask();
            }
        }

        private class PurchaseTask extends BlockerControl {
            private PurchaseTask() {
                super(PurchaseTask.class.getName(), "Purchasing...", _blocker, false);
                startThread();
            }

            @Override
            protected void work() {
                try {
                    // The notice comes before the browser opens; if openURL throws, the error is
                    // shown and the window stays open.
                    D20LF.Dlg.showInfo(
                            _blocker,
                            "Your web browser will now launch. Please complete the transaction with PayPal to purchase D20PRO Gold.\n\nPlease note: once your purchase is complete it may take several minutes for your Gold balance to update.");
                    BrowserLauncher.openURL(_product.getPurchaseURL());
                    disposeWindow();
                } catch (Exception e) {
                    D20LF.Dlg.showError(_blocker, null, e);
                }
            }
        }
    }

    private class VoucherOptionPanel extends LivePanelOption {
        @Override
        protected JComponent buildContent_Initial() {
            // The field is created fresh each time this content is built, replacing the panel's
            // shared reference.
            _textCode = D20LF.T.field("", 20);
            final JButton ok = LAF.Button.common(new RedeemAction());
            // Enter in the field clicks the Redeem button, so it passes the same empty-code check;
            // ok is final so the anonymous listener can capture it.
            _textCode.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ok.doClick();
                }
            });

            JComponent area = PanelFactory.newClearPanel();
            area.add(
                    D20LF.Pnl.labeled(LivePanel_Abstract.buildContent_TintLabel("code", 20),
                            _textCode), BorderLayout.NORTH);
            area.add(PanelFactory.newHuggingPanelE(ok), BorderLayout.SOUTH);
            return area;
        }

        private String accessCode() {
            // Trimming means a code of only spaces counts as empty and is rejected.
            return _textCode.getText().trim();
        }

        private class RedeemAction extends AbstractAction {
            private RedeemAction() {
                super(" Redeem ");
            }

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The check runs before the callback, so an empty code triggers neither the
                // callback nor a task.
                if (accessCode().isEmpty()) {
                    D20LF.Dlg.showError(_blocker,
                            "Please enter your Gold Marketplace Voucher code");
                    return;
                }

                _callback.run();
                new RedeemTask();
            }
        }

        private class RedeemTask extends BlockerControl {
            private RedeemTask() {
                super(RedeemTask.class.getName(), "Redeeming...", _blocker, false);
                startThread();
            }

            @Override
            protected void work() {
                try {
                    // Stays null if acquire throws, so release is called only after a successful
                    // acquire.
                    GMLive live = null;
                    try {
                        live = _coupling.acquire(_blocker, _blocker);

                        live.peekGold().redeemGoldVoucherCode(accessCode());
                    } finally {
                        if (null != live)
                            _coupling.release();
                    }

                    // Reached only when the redeem call returned normally and the coupling was
                    // released; any exception skips it and shows "Unable to redeem Voucher".
                    D20LF.Dlg
                            .showInfo(
                                    _blocker,
                                    "Your Voucher was successfully redeemed and has been reflected in your D20PRO Gold balance.");

                    disposeWindow();
                } catch (Exception e) {
                    D20LF.Dlg.showError(_blocker, "Unable to redeem Voucher", e);
                }
            }
        }
    }
}
