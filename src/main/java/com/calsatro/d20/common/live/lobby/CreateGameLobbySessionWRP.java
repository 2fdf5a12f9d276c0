/*
 * A dialog panel that collects lobby session settings and then creates a new session or edits an
 * existing one through GameLobbySessionManager. Each constructor copies its starting values into
 * fields and starts a background task that fills the shared IP combo box with the local and public
 * addresses. The constructor then builds the form inside a BlockerView, which later tasks use to
 * block input while they work. Pressing OK validates the alias and name, defaults the port,
 * disables OK and runs a create or edit task on a worker thread. That task stores the result in
 * the session field, resumes OK handling on success, or shows the error and re-enables OK.
 */
package com.calsatro.d20.common.live.lobby;

import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.LivePanel_Abstract;
import com.calsatro.d20.dm.options.WhatIsMyIPAddressWRP;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.win.MGOKCancelReadyPanel;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.codec.binary.Base32;

public final class CreateGameLobbySessionWRP extends MGOKCancelReadyPanel {
    private final GameLobbySessionManager sessionManager;
    private JTextField textName;
    private JTextField textAlias;
    private JTextField textAppVersion;
    private JTextField textSessionID;
    private JTextField textIP;
    private JTextField textPort;
    private JComboBox ipCombo;
    private JComboBox portCombo;
    private JCheckBox checkLookingForGroup;
    private JCheckBox checkPrivateSession;
    private JTextField privateSessionKey;
    private JSlider sliderOpenSeats;
    private JTextField textGameSystem;
    private JTextField textCampaignName;
    private JTextArea areaLongDescription;
    private BlockerView _blocker;
    /**
     * Null in create mode until CreateSessionLogic stores the manager's result. The edit task
     * replaces it with whatever editSession returns.
     */
    private GameLobbySession session;
    private String user;
    private String IP;
    private String port;
    private String gameSystem;
    private String appVersion;
    private String campaignName;
    private String longDescription;
    private String name;
    private boolean lookingForPlayers;
    private String linkingCode;
    private boolean privateSession;
    private int openSeats;
    private LivePanel_ManageLobbySessions panel;

    /** Edit Session */
    CreateGameLobbySessionWRP(GameLobbySessionManager sessionManager, String user, String campaignName, JComboBox ipCombo, JComboBox portCombo, LivePanel_ManageLobbySessions panel, BlockerView blocker, GameLobbySession session) {
        // Edit mode: most starting values come from the existing session, while campaign name,
        // alias and version come from the caller.
        this.sessionManager = sessionManager;
        this.session = session;
        this.user = user;
        this.appVersion = D20.VERSION;
        this.panel = panel;
        this.ipCombo = ipCombo;
        this.portCombo = portCombo;
        this.campaignName = campaignName;

        /** set fields */
        this.longDescription = session.getDesc();
        this.gameSystem = session.getSystem();
        this.name = session.getName();
        this.lookingForPlayers = Boolean.valueOf(session.getLfp());
        this.privateSession = Boolean.valueOf(session.getPriv());
        this.linkingCode = session.getPrivKey();
        this.openSeats = Integer.valueOf(session.getSeats());

        // Started before buildContent, so it gets the caller's blocker, because _blocker does not
        // exist yet. It touches only ipCombo, which is already assigned above.
        new DetermineIPTask(blocker);
        setOpaque(false);
        setLayout(new BorderLayout());
        add(buildContent());
        setBackground(Color.BLACK);
        // textName is created by buildContent, so this call must follow add(buildContent()).
        setInitialFocusComponent(textName);
        setHovering(true);
    }

    /** Create Session */
    CreateGameLobbySessionWRP(GameLobbySessionManager sessionManager, String user, String campaignName, JComboBox ipCombo, JComboBox portCombo, LivePanel_ManageLobbySessions panel, BlockerView blocker) {
        // A null session is what makes recognizePressedOK take the create path.
        this.sessionManager = sessionManager;
        this.session = null;
        this.user = user;
        this.appVersion = D20.VERSION;
        this.panel = panel;
        this.ipCombo = ipCombo;
        this.portCombo = portCombo;
        this.campaignName = campaignName;

        // set special defaults
        this.longDescription = "";
        this.gameSystem = "";
        this.name = "";
        this.lookingForPlayers = false;
        this.privateSession = false;
        // A null linking code makes buildContent generate a fresh random key.
        this.linkingCode = null;
        // Six open seats, matching the slider's own initial value.
        this.openSeats = 6;

        new DetermineIPTask(blocker);
        setOpaque(false);
        setLayout(new BorderLayout());
        add(buildContent());
        setBackground(Color.BLACK);
        setInitialFocusComponent(textName);
        setHovering(true);
    }

    /**
     * Returns null until a create task succeeds. After an edit, it returns whatever editSession
     * gave back, which may be null.
     */
    GameLobbySession peekSession() {
        return this.session;
    }

    /**
     * Only the eight controls in contents are placed in the form. The other widgets keep the
     * values set here, and both session tasks still read them when OK is pressed.
     */
    private JComponent buildContent() {
        this.textAlias = D20LF.T.field(user, 20, 20);
        this.textName = D20LF.T.field(name, 20, 20);
        this.textAppVersion = D20LF.T.field(appVersion, 20, 20);
        this.textAppVersion.setEditable(false);

        this.textIP = D20LF.T.field(IP, 20, 20);
        this.textPort = D20LF.T.field(port, 20, 20);

        this.checkLookingForGroup = LAF.Check.common("");
        checkLookingForGroup.setSelected(lookingForPlayers);

        this.checkPrivateSession = LAF.Check.common("");
        checkPrivateSession.setSelected(privateSession);

        // Editing keeps the session's existing link code, while creating gets a new random key.
        // Either way the field is read-only.
        if(linkingCode == null)
            this.privateSessionKey = D20LF.T.field(getRandomSecretKey(),20,20);
        else
            this.privateSessionKey = D20LF.T.field(linkingCode,20,20);
        this.privateSessionKey.setEditable(false);

        final int sliderMax = 32;
        // The range is 0 to 32 seats. The initial 6 is overwritten on the next lines by openSeats.
        this.sliderOpenSeats = new JSlider(JSlider.HORIZONTAL, 0, sliderMax, 6);
        sliderOpenSeats.setBackground(Color.LIGHT_GRAY);
        sliderOpenSeats.setForeground(Color.WHITE);
        sliderOpenSeats.setValue(openSeats);
        sliderOpenSeats.setSnapToTicks(true);
        sliderOpenSeats.setPaintTicks(true);
        sliderOpenSeats.setMinorTickSpacing(1);
        sliderOpenSeats.setMajorTickSpacing(1);
        // Holds one label per value from 0 to 32. Only the selected value shows its number, in
        // white; the two ends are blank and gray, and the rest are blank and light gray. For
        // example, at value 6 only the label "6" is visible.
        final Hashtable< Integer, JLabel > labels = new Hashtable<>();
        int idx = sliderOpenSeats.getValue();
        for (int i = 0; i <= sliderMax; i++) {
            if(i==idx)
                labels.put(i, D20LF.L.labelColor(D20LF.L.labelCommon( String.valueOf(i) ),Color.WHITE));
            else if(i==0)
                labels.put(i, D20LF.L.labelColor(D20LF.L.labelCommon( "" ),Color.GRAY));
            else if(i==sliderMax)
                labels.put(i, D20LF.L.labelColor(D20LF.L.labelCommon( "" ),Color.GRAY));
            else
                labels.put(i, D20LF.L.labelColor(D20LF.L.labelCommon( "" ),Color.LIGHT_GRAY));
        }
        // Rebuilds every entry on each change so the number follows the knob, then resets the
        // table and repaints.
        sliderOpenSeats.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int idx = sliderOpenSeats.getValue();

                for (int i = 0; i <= sliderMax; i++) {
                    if(i==idx)
                        labels.put(i, D20LF.L.labelColor(D20LF.L.labelCommon( String.valueOf(i) ),Color.WHITE));
                    else if(i==0)
                        labels.put(i, D20LF.L.labelColor(D20LF.L.labelCommon( "" ),Color.GRAY));
                    else if(i==sliderMax)
                        labels.put(i, D20LF.L.labelColor(D20LF.L.labelCommon( "" ),Color.GRAY));
                    else
                        labels.put(i, D20LF.L.labelColor(D20LF.L.labelCommon( "" ),Color.LIGHT_GRAY));
                }
                sliderOpenSeats.setLabelTable( labels );
                sliderOpenSeats.repaint();
            }
        });
        sliderOpenSeats.setLabelTable(labels);
        sliderOpenSeats.setPaintLabels(true);
        sliderOpenSeats.setPaintTrack(true);

        this.textCampaignName = D20LF.T.field(campaignName, 20, 20);
        this.textGameSystem = D20LF.T.field(gameSystem, 20, 20);
        this.areaLongDescription = LAF.Text.area();
        areaLongDescription.setText(longDescription);
        areaLongDescription.setRows(8);

        JLabel optional = D20LF.L.label("TCP/IP SETTINGS", D20LF.C.onBlack());
        optional.setFont(D20LF.F.common(20.0F));

        // Headers and contents pair up by index, eight each. The empty header and its tint go with
        // the "TCP/IP SETTINGS" label, "IP" goes with ipCombo, and "Port" goes with portCombo.
        final JComponent[] headers = LivePanel_Abstract.buildContent_Tints(new String[]{"Session Name", "GM Alias", "D20PRO Version", "Private Session", "Link code", "", "IP", "Port"  }, new String[]{ "Name of the Lobby Session", "Name/Alias of the GM", "D20PRO version required","Private games are not shown in the Lobby", "The link code is used to find private or specific sessions in the lobby","Peer 2 Peer settings are optional.", "","" }, 20 );
        final JComponent[] contents = new JComponent[]{ textName, textAlias, textAppVersion, checkPrivateSession, privateSessionKey, optional, ipCombo, portCombo  };

        setEnabled_OK(true);
        JComponent area = D20LF.Pnl.labeled( headers, contents, 0 );
        area.setBorder( D20LF.Brdr.padded(8) );

        // The form is wrapped so the create and edit tasks can block it while they run.
        this._blocker = new BlockerView(area);
        return _blocker;
    }

    /**
     * Twenty random bytes Base32-encode to 32 characters (160 bits at 5 bits each). Keeping the
     * first 16 leaves a key carrying 80 random bits.
     */
    public static String getRandomSecretKey() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        Base32 base32 = new Base32();
        String secretKey = base32.encodeToString(bytes);
        String keys = secretKey.toUpperCase().substring(0, 16); //limit length to 16
        return keys;
    }

    @Override
    protected Component buildEnhancedWindowContent() {
        final Component content = super.buildEnhancedWindowContent();
        content.setName( "PopupDialog" );
        return content;
    }

    @Override
    public String getTitle() {
        // The same title is used in both create and edit modes.
        return "Create Session";
    }

    @Override
    protected void recognizePressedOK() throws Exception {
        // Each resolver focuses the empty field and throws, which stops the method before OK is
        // disabled.
        String alias = resolveAlias();
        String name = resolveName();
        // The IP and port come from the shared combo boxes, not from textIP or textPort. The casts
        // assume the combo items are Strings.
        String ip = (String) ipCombo.getSelectedItem();
        String port = (String) portCombo.getSelectedItem();

        // An empty port selection defaults to 10101.
        if(port.isEmpty())
            port = "10101";

        // Disabled so a second press can't start another task while this one runs. The tasks
        // re-enable it only on error.
        setEnabled_OK(false);

        if(session==null) {
            System.out.println("running create logic");
            new CreateSessionLogic(alias, name, ip, port);
        } else {
            System.out.println("running edit logic");
            new EditSessionLogic(alias, name, ip, port);
        }
        // The background task later calls resumeOKRecognition on success, or
        // recognizePressedCancel when an edit returns null.
        haltOKRecognition();
    }

    /**
     * Trims the field text and rejects empty input; resolvePort, resolveName and resolveAlias
     * follow the same pattern.
     */
    private String resolveIP() throws UserVisibleException {
        String IP = this.textIP.getText().trim();
        if (IP.isEmpty()) {
            this.textIP.requestFocus();
            throw new UserVisibleException("Please enter a valid IP for your Session");
        }
        return IP;
    }

    private String resolvePort() throws UserVisibleException {
        String IP = this.textPort.getText().trim();
        if (IP.isEmpty()) {
            this.textPort.requestFocus();
            throw new UserVisibleException("Please enter a valid Port for your Session");
        }
        return IP;
    }

    private String resolveName() throws UserVisibleException {
        String name = this.textName.getText().trim();
        if (name.isEmpty()) {
            this.textName.requestFocus();
            throw new UserVisibleException("Please enter a name for your Session");
        }
        return name;
    }

    private String resolveAlias() throws UserVisibleException {
        String alias = this.textAlias.getText().trim();
        if (alias.isEmpty()) {
            this.textAlias.requestFocus();
            throw new UserVisibleException("Please enter a alias as owner for your Session");
        }
        return alias;
    }


    /**
     * The constructor snapshots every form value on the calling thread before startThread, so work
     * only uses the prepared object. GameSessionObject takes: owner, name, IP, port, version,
     * looking-for-players, private, key, seats as text, system, campaign and description.
     */
    private class CreateSessionLogic extends BlockerControl {
        private GameLobbySessionManager.GameSessionObject sessionObject;

        private CreateSessionLogic(String owner, String sessionName, String ip, String port) {
            super(CreateSessionLogic.class.getName(), "Creating Session...", _blocker, false);
            this.sessionObject = new GameLobbySessionManager.GameSessionObject(owner, sessionName, ip, port, textAppVersion.getText(), checkLookingForGroup.isSelected(), checkPrivateSession.isSelected(), privateSessionKey.getText(), String.valueOf(sliderOpenSeats.getValue()), textGameSystem.getText(), textCampaignName.getText(), areaLongDescription.getText());
            startThread();
        }

        @Override
        protected void work() {
            try {
                // On success the new session is stored and OK handling resumes. Only
                // GameLobbySessionException is caught here; it shows the error and re-enables OK
                // so the user can retry.
                session = sessionManager.createSession(sessionObject);
                resumeOKRecognition();
            } catch (GameLobbySessionException e) {
                D20LF.Dlg.showError(CreateGameLobbySessionWRP.this, e);
                setEnabled_OK(true);
            }
        }
    }

    /**
     * Same snapshot as the create task, but work catches any exception and reports it with a
     * prefixed message.
     */
    private class EditSessionLogic extends BlockerControl {
        private GameLobbySessionManager.GameSessionObject sessionObject;

        private EditSessionLogic(String owner, String sessionName, String ip, String port) {
            super(EditSessionLogic.class.getName(), "Editing Session...", _blocker, false);
            this.sessionObject = new GameLobbySessionManager.GameSessionObject(owner, sessionName, ip, port, textAppVersion.getText(), checkLookingForGroup.isSelected(), checkPrivateSession.isSelected(), privateSessionKey.getText(), String.valueOf(sliderOpenSeats.getValue()), textGameSystem.getText(), textCampaignName.getText(), areaLongDescription.getText());
            startThread();
        }

        @Override
        protected void work() {
            try {
                session = sessionManager.editSession(sessionObject);
                // A null result from editSession is treated as a cancel instead of a success.
                if(session==null)
                    recognizePressedCancel();
                else
                    resumeOKRecognition();
            } catch (Exception e) {
                D20LF.Dlg.showError(CreateGameLobbySessionWRP.this, "[EditSessionLogic] error: "+e);
                setEnabled_OK(true);
            }
        }
    }

    private class DetermineIPTask extends BlockerControl {
        private BlockerView _blockable;

        private DetermineIPTask(BlockerView blockerView) {
            // A block delay of 0 blocks the form as soon as the lookup starts.
            super(DetermineIPTask.class.getName(), "Please wait...", blockerView, false);
            this._blockable = blockerView;
            setBlockDelay(0);
            startThread();
        }

        @Override
        protected void work() {
            // Both addresses are resolved on the worker thread. The combo box is then changed on
            // the Swing event thread through invokeLater.
            final String publicIP = WhatIsMyIPAddressWRP.resolvePublicIP(_blockable);
            final String localIP = WhatIsMyIPAddressWRP.resolveLocalIP(_blockable);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Each address is removed before it is added, so repeated lookups don't create
                    // duplicates. The public address is added last and selected; if it equals the
                    // local one, a single entry remains.
                    ipCombo.removeItem(localIP);
                    ipCombo.addItem(localIP);
                    ipCombo.removeItem(publicIP);
                    ipCombo.addItem(publicIP);
                    ipCombo.setSelectedItem(publicIP);
                }
            });
        }
    }
}
