/*
 * Builds a read-only detail panel for one user record: non-editable fields for username, user ID
 * and email at the top, and below them a vertically scrolling list of the user's licenses and then
 * products, each section under a header with its own button. The "Create License..." button asks
 * for details in a dialog, turns them into a command string, runs that command on a background
 * blocker thread through the parent area, and then asks the parent to look the user up again. The
 * "Report" button opens a dialog with a plain-text list of the record's product names.
 */
package com.calsatro.d20.common.live.content.license;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKReadyPanel;
import com.calsatro.d20.common.live.content.product.LiveProductCommandException;
import com.calsatro.d20.laf.BlockerControl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;

import org.apache.logging.log4j.Logger;

final class UserRecordDetailArea extends JComponent {

    private static final Logger Log = LoggingManager.getLogger(UserRecordDetailArea.class);

    /**
     * The parent supplies the blocker, runs the admin command, re-runs the user lookup, and owns
     * the error and report dialogs.
     */
    private final ManageLicensesArea _parent;
    /**
     * Every label, row and report line in this panel is read from this record.
     */
    private final UserRecord _record;

    UserRecordDetailArea(ManageLicensesArea parent, UserRecord record) {
        // The username field takes the center and the labeled user ID field the east side, so this
        // whole row becomes the "Username" entry of the labeled stack.
        JComponent areaUsernameAndId = LAF.Area.clear(4, 0);
        areaUsernameAndId.add(buildTxter(record._username), BorderLayout.CENTER);
        areaUsernameAndId.add(D20LF.Pnl.labeled("User ID", buildTxter(Long.toString(record._userID))), BorderLayout.EAST);

        _parent = parent;
        _record = record;

        // Parallel arrays where the index pairs a label with its component: 0 is "Username" with
        // the username/ID row, 1 is "Email" with the email field.
        String[] texts = {"Username", "Email"};
        JComponent[] centers = new JComponent[]{areaUsernameAndId, buildTxter(record._email)};

        JComponent area = Box.createVerticalBox();
        area.setBorder(D20LF.Brdr.padded(4));
        // Licenses come first, then an 8-pixel gap, then products.
        addLicenseContent(area);
        area.add(Box.createVerticalStrut(8));
        addProductContent(area);

        setLayout(new BorderLayout(0, 2));
        add(D20LF.Pnl.labeled(texts, centers), BorderLayout.NORTH);
        // Only vertical scrolling is allowed; hugging the top keeps short lists from stretching to
        // fill the viewport.
        add(LAF.Area.sPane(
                LAF.Area.Hugging.top(area)
                , ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
    }

    private void addLicenseContent(JComponent area) {
        area.add(buildHeader("Licenses", LAF.Button.common(new CreateLicenseAction())));

        List<LicenseRecord> licenses = _record.getLicenses();
        // An empty list shows an italic "No Licenses" placeholder instead of rows; each license
        // row is followed by a 4-pixel gap.
        if (!licenses.isEmpty()) {
            for (LicenseRecord license : licenses) {
                // License rows get the parent and the owning record as well as the license.
                area.add(new LicenseRecordDetailArea(_parent, _record, license));
                area.add(Box.createVerticalStrut(4));
            }
        } else {
            area.add(LAF.Area.Hugging.left(D20LF.F.goItalic(LAF.Label.common("     No Licenses"))));
        }
    }

    private void addProductContent(JComponent area) {
        area.add(buildHeader("Products", LAF.Button.common(new ProductReportAction())));

        List<ProductRecord> products = _record.getProducts();
        // Same layout rule as licenses: a 4-pixel gap after each product row, or an italic
        // placeholder when the list is empty.
        if (!products.isEmpty()) {
            for (ProductRecord record : products) {
                area.add(new ProductRecordDetailArea(record));
                area.add(Box.createVerticalStrut(4));
            }
        } else {
            area.add(LAF.Area.Hugging.left(D20LF.F.goItalic(LAF.Label.common("     No Products"))));
        }
    }

    private class ProductReportAction extends AbstractAction {

        ProductReportAction() {
            super("Report");

            putValue(SHORT_DESCRIPTION, "Show a window with a report of the products for copy and paste to the customer");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A new dialog is built on each click, so the report shows the products the record
            // holds at that moment.
            new ProductReportWRP().showDialog(_parent);
        }

        class ProductReportWRP extends D20OKReadyPanel {

            ProductReportWRP() {
                JTextArea text = LAF.Text.area();
                text.setEditable(false);
                text.setLineWrap(false);
                text.setText(formatProducts());
                // Resets the caret to the start so the view opens at the first line rather than
                // the end of the text.
                text.setCaretPosition(0);

                setLayout(new BorderLayout());
                add(LAF.Area.sPane(text));

                setPreferredSize(new Dimension(700, 400));
            }

            /**
             * Writes one line per call, holding the name followed by a newline.
             */
            private void emit(StringBuilder msg, String name, String purchasedAt) {
                msg.append(name);
                msg.append('\n');
            }

            private String formatProducts() {
                StringBuilder msg = new StringBuilder();

                // The header line goes first; for products "A" and "B" the text becomes "Product
                // Name\nA\nB\n".
                emit(msg,
                        "Product Name",
                        "Purchase Date");

                for (ProductRecord product : _record.getProducts()) {
                    emit(msg,
                            product._productName,
                            product._purchasedAt);
                }

                return msg.toString();
            }

            @Override
            public String getTitle() {
                return "Product Report";
            }
        }
    }

    /**
     * The name label is enlarged by 4 and placed west; a null right component yields a header with
     * only the label. The header gets 4 pixels of bottom padding.
     */
    private JComponent buildHeader(String name, JComponent right) {
        JComponent areaHeader = LAF.Area.clear();
        areaHeader.add(D20LF.F.increase(LAF.Label.left(name), 4.0F), BorderLayout.WEST);
        if (null != right)
            areaHeader.add(right, BorderLayout.EAST);
        areaHeader.setBorder(D20LF.Brdr.padded(0, 0, 4, 0));
        return areaHeader;
    }

    private class CreateLicenseAction extends AbstractAction {

        CreateLicenseAction() {
            super("Create License...");
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            CreateLicenseWRP wrp = new CreateLicenseWRP();
            wrp.showDialog(UserRecordDetailArea.this);

            // Nothing is built or sent when the dialog reports it was cancelled.
            if (!wrp.isCancelled())

                try {
                    // If the command cannot be built, the LiveProductCommandException is shown as
                    // an error and no background work starts.
                    final String cmdStr = wrp.declareCommand(_record);

                    class CreateLicenseLogic extends BlockerControl {
                        CreateLicenseLogic() {
                            // Uses the parent's blocker, so the parent area is covered while the
                            // command runs. Starting the thread here means the construction below
                            // is all it takes to launch the work.
                            super(CreateLicenseLogic.class, "Creating License...", _parent.peekBlocker());
                            startThread();
                        }

                        @Override
                        protected void work() {
                            try {
                                // The lookup runs only after the command returns, so the refreshed
                                // view includes the new license; if the command throws, the lookup
                                // is skipped and the error is shown.
                                _parent.invokeAdminCommandAutoCommit(cmdStr);

                                _parent.forceUsernameLookup(_record);
                            } catch (Exception e) {
                                D20LF.Dlg.showError(_parent, "Failed to create License", e);
                            }
                        }
                    }
                    new CreateLicenseLogic();
                } catch (LiveProductCommandException lpce) {
                    D20LF.Dlg.showError(UserRecordDetailArea.this, lpce);
                }
        }
    }

    /**
     * A 5-column text field that shows the value but cannot be edited.
     */
    private static JTextComponent buildTxter(String txt) {
        JTextField text = LAF.Text.field(5);
        text.setText(txt);
        text.setEditable(false);
        return text;
    }
}
