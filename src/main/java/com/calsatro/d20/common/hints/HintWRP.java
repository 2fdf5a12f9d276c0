/*
 * Builds the non-modal OK panel for one hint through MessageWithCheckboxWRPFactory. A local
 * Control supplies the title from the manager's type, the message text, and a checkbox that starts
 * ticked.
 */
package com.calsatro.d20.common.hints;

import com.calsatro.d20.common.lf.MessageWithCheckboxWRPFactory;
import com.calsatro.lf.win.MGOKReadyPanel;

import java.awt.Dimension;

class HintWRP {
    static MGOKReadyPanel build(final HintsManager hints, final String key, final String message) {
        class HintControl implements MessageWithCheckboxWRPFactory.Control {

            @Override
            public String getTitle() {
                return hints.accessType() + " Hint";
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public Dimension getMessageSize() {
                return MessageWithCheckboxWRPFactory.getDefaultMessageSize();
            }

            @Override
            public String getCheckboxText() {
                return "Show this hint next time";
            }

            @Override
            public boolean isCheckboxSelected() {
                return true;
            }

            @Override
            public void recognizeSelected(boolean checkboxSelected) {
                // Unticking the box makes the manager suppress this key, which it records and
                // saves. Leaving it ticked does nothing, so a hint that is already suppressed is
                // not re-enabled here.
                if (!checkboxSelected)
                    hints.suppressHint(key, true);
            }

            @Override
            public boolean isModal() {
                return false;
            }
        }


        return MessageWithCheckboxWRPFactory.buildOK(new HintControl());
    }

    private HintWRP() {

    }
}
