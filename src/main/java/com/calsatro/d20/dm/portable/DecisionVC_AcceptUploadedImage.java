/*
 * Shows the DM an image uploaded by a player, decoded from its raw bytes, with the proposed name
 * and the player's name in the prompt.
 */
package com.calsatro.d20.dm.portable;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.dm.DM;
import com.sengent.common.exception.XMLException;
import com.sengent.jadvanced.layout.VerticalFlowLayout;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class DecisionVC_AcceptUploadedImage extends DecisionVC {

    private final String player;
    /**
     * Raw image bytes as received, decoded only when the body is built.
     */
    private byte[] image;
    private String name;
    private DM binder;
    private String category;

    private JTextField _textName;

    public DecisionVC_AcceptUploadedImage(DM binder, String cat, short imgID, byte[] raw, String name, String player) throws IOException, XMLException {
        super("Accept new image");

        image = raw;
        this.name = name;
        this.binder = binder;
        this.player = player;
        category = cat;
    }

    @Override
    protected JComponent buildContent_Body() {
        // ImageIcon decodes the bytes here. The preview is drawn into a fixed 64 by 64 box
        // whatever the source size.
        ImageIcon imageIcon = new ImageIcon(image);


        _textName = D20LF.T.field(name, 18);

        JPanel area = PanelFactory.newClearPanel(new VerticalFlowLayout());

        area.add(D20LF.L.labelDecision("Accept image " + name + "from player: " + player + "?"));

        area.add(D20LF.L.creature(imageIcon.getImage(), new Dimension(64, 64)), "Center");

        area.setBorder(D20LF.Brdr.decisionPad());

        return D20LF.Pnl.Decision.expanderSmall(PanelFactory.newFloatingPanelV(area));
    }

    @Override
    public void commit() {
    }

    @Override
    public void discard() {
    }

    @Override
    public void cleanup() {
    }
}
