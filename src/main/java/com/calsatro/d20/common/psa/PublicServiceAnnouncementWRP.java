/*
 * A modal, resizable dialog panel that shows an announcement page in an embedded browser and
 * defines a "show this announcement next time" checkbox. The constructor argument is passed to
 * loadURL, so it is an address, not markup. The browser is created inside the supplier handed to
 * JFXLAF.pokeScene, so the browser field is set whenever that supplier runs.
 */
package com.calsatro.d20.common.psa;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserBasicPanel;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKReadyPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javafx.embed.swing.JFXPanel;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class PublicServiceAnnouncementWRP extends D20OKReadyPanel {
    private final JCheckBox _checkRetain;
    private JxBrowserBasicPanel browser;
    private JFXPanel _jfx = new JFXPanel();

    public PublicServiceAnnouncementWRP(String html) {
        JFXLAF.pokeScene(_jfx, () -> {
            browser = new JxBrowserBasicPanel();
            browser.loadURL(html);
            return browser;
        });

        JComponent area = LAF.Area.color(Color.WHITE);
        area.setBorder(BorderFactory.createLoweredBevelBorder());
        area.add(_jfx, BorderLayout.CENTER);

        _checkRetain = D20LF.Bttn.check("Show this announcement next time");
        // Selected by default, so isRetaining reports true and the launcher records nothing unless
        // the user clears it.
        _checkRetain.setSelected(true);
        _checkRetain.setForeground(Color.GRAY);

        JComponent areaPad = LAF.Area.clear();
        areaPad.setBorder(D20LF.Brdr.padded(4, 0, 0, 0));

        areaPad.add(area, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(areaPad);

        // Starting size in pixels; setResizable lets the user change it afterwards.
        setPreferredSize(new Dimension(820, 670));
        setResizable(true);
        setModal(true);
    }

    public boolean isRetaining() {
        return _checkRetain.isSelected();
    }

    @Override
    public String getTitle() {
        return "D20PRO News";
    }
}
