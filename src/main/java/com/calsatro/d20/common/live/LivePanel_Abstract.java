/*
 * Base for the panels LiveFrameWRP shows: subclasses supply buildContent and initialize, the frame
 * assigns itself through assignWRP before asking for content, and accessContent builds the content
 * once and caches it. Static helpers build the shared title, tinted and clear label cells and the
 * padded centre and south areas used across the panels. AbstractPanelTask, stashFocusComponent and
 * updateMessage all reach the frame's blocker view, so they need assignWRP to have run first.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.d20.laf.BlockerControl;
import com.sengent.common.threading.SafeRunnable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.LayoutManager;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public abstract class LivePanel_Abstract {
    public static final Color FG = Color.LIGHT_GRAY;
    public static final int FF = 20;
    public static final int FFS = 16;

    private JComponent _content, _psa;

    private LiveFrameWRP _wrp;

    public final void assignWRP(LiveFrameWRP wrp) {
        _wrp = wrp;
    }

    protected final LiveFrameWRP accessWRP() {
        return _wrp;
    }
    
    /**
     * Does nothing by default; LiveFrameWRP calls it on session invalidation before switching to
     * logout.
     */
    protected void disconnect() {	
    }

    /**
     * Hands the component to the frame's blocker through setComponentRequestingFocus on the Swing
     * thread.
     */
    protected final void stashFocusComponent(final JComponent component) {
        D20LF.swingSafe(new SafeRunnable("stashFocusComponent:" + component) {
            protected void safeRun() {
                _wrp.accessBlockable().setComponentRequestingFocus(component);
            }
        }, true);
    }

    /**
     * Only valid once accessContent has built the content; before that _content is null.
     */
    protected final void powerValidate() {
        _content.validate();
        _content.repaint();
    }

    /**
     * Builds on the first call and returns the same component afterwards.
     */
    public final JComponent accessContent() {
        if (null == _content)
            _content = buildContent();

        return _content;
    }

    protected abstract JComponent buildContent();

    protected abstract void initialize();

    /**
     * Centred tint label with no tooltip, in the menu font at 20.
     */
    public static JComponent buildContent_Title(String title) {
        return buildContent_TintLabel(title, "", SwingConstants.CENTER, D20LF.F.menu(20));
    }

    public static JComponent buildContent_TintLabel(String word, int ff) {
        return buildContent_TintLabel(word, "", SwingConstants.RIGHT, ff);
    }

    public static JComponent buildContent_TintLabel(String word, int alignX, int ff) {
        return buildContent_TintLabel(word, "", alignX, ff);
    }

    public static JComponent buildContent_TintLabel(String word,String tip, int ff) {
        return buildContent_TintLabel(word, tip, SwingConstants.RIGHT, ff);
    }
    
    public static JComponent buildContent_TintLabel(String word,String tip, int alignX, int ff) {
    	final Font font = D20LF.F.common(ff);
        return buildContent_TintLabel(word, tip, alignX, font);
    }

    /**
     * A null word gives a vertical strut as tall as the font size, used as a spacer; otherwise a
     * padded FG label on a clear panel.
     */
    public static JComponent buildContent_ClearLabel(String word, int alignX, int ff) {
    	final Font font = D20LF.F.common(ff);
        
        if (null == word)
            // Create empty space
            return (JComponent) Box.createVerticalStrut(font.getSize());

        final JLabel label = D20LF.L.label(word, alignX, font);
        label.setForeground(FG);

        final JComponent area = PanelFactory.newClearPanel();
        area.add(label, BorderLayout.CENTER);
        area.setBorder(D20LF.Brdr.padded(0, 4, 0, 4));

        return area;
    }

    /**
     * Same null rule as the clear label; an empty tip gives a plain label, and a non-empty one
     * adds the info icon and a tooltip. tip must not be null, since isEmpty is called on it.
     */
    public static JComponent buildContent_TintLabel(String word, String tip, int alignX, Font font) {
        if (null == word)
            // Create empty space
            return (JComponent) Box.createVerticalStrut(font.getSize());
        
        JComponent label = null;

		if (!tip.isEmpty()) {
			final ImageIcon info = new ImageIcon(D20LF.Icn.info());
			label = D20LF.L.label(word, info, alignX, font, FG);
			label.setForeground(FG);
			label.setToolTipText(tip);
		} else {
			label = D20LF.L.label(word, alignX, font);
			label.setForeground(FG);
		}

		final D20TintPanel area = new D20TintPanel(191);
		area.add(label, BorderLayout.CENTER);
		area.setBorder(D20LF.Brdr.padded(0, 4, 0, 4));

		return area;
    }

    /**
     * Fills from the last index down; each cell is right-aligned and null words become spacers.
     */
    public static JComponent[] buildContent_Tints(String[] words, int ff) {
        JComponent[] tints = new JComponent[words.length];

        int i = words.length;
        while (i-- > 0)
            tints[i] = buildContent_TintLabel(words[i], ff);

        return tints;
    }
    
    /**
     * tips is read at info's indexes, so it needs at least as many entries as info.
     */
    public static JComponent[] buildContent_Tints(String[] info, String[] tips, int ff) {
        JComponent[] tints = new JComponent[info.length];

        int i = info.length;
        while (i-- > 0)
            tints[i] = buildContent_TintLabel(info[i], tips[i], ff);

        return tints;
    }
    
    public static JComponent[] buildContent_Clears(String[] words, int ff) {
        JComponent[] tints = new JComponent[words.length];

        int i = words.length;
        while (i-- > 0)
            tints[i] = buildContent_ClearLabel(words[i], SwingConstants.RIGHT, ff);
        return tints;
    }

    /**
     * Background task for subclasses that blocks the frame's blocker with "Please wait..." at once
     * and runs logic as its work. Its constructor calls accessWRP, so it must be created after
     * assignWRP; unlike InitializePanelTask, it does not start its own thread.
     */
    protected abstract class AbstractPanelTask extends BlockerControl {
        protected AbstractPanelTask(Class subclass) {
            super(subclass.getName(), "Please wait...", accessWRP().accessBlockable(), false);

            setBlockDelay(0);
        }

        protected final void work() {
            logic();
        }

        protected abstract void logic();

        protected final void updateMessage(String message) {
            accessWRP().accessBlockable().updateMessage(message);
        }
    }

    protected static JComponent buildContent_Center() {
        final JComponent area = PanelFactory.newClearPanel();
        area.setBorder(D20LF.Brdr.padded(20, 20, 4, 20));
        return area;
    }
    
    protected static JComponent buildContent_Center(LayoutManager layout) {
        final JComponent area = buildContent_Center();
        area.setLayout(layout);
        return area;
    }

    protected static JComponent buildContent_South() {
        final JComponent area = PanelFactory.newClearPanel();
        area.setBorder(D20LF.Brdr.padded(4, 20, 20, 20));
        return area;
    }

    /**
     * Lists license*.txt files in the licenses directory; File.listFiles returns null if the
     * directory is missing or unreadable, and that null is returned as is.
     */
    protected static File[] collectLicensesOffDisk() {
        File dir = new File(D20LF.Pth.licenses());
        File[] possibleLicenses = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith("license") &&
                        name.endsWith(".txt");
            }
        });
        return possibleLicenses;
    }

    /**
     * Adds one to the count, e.g. ("Pro", 3) gives "Pro + 4 Guests"; zero or negative counts leave
     * the name unchanged.
     */
    public static String formatProductName(String productName, int ownerInvites) {
        StringBuilder txt = new StringBuilder(productName);
        int numSlots = ownerInvites;
        if (numSlots > 0)
            txt.append(" + ").append(numSlots + 1).append(" Guests");
        return txt.toString();
    }

    public static final String AUTOLOGON = "Autologon";

    /**
     * True only when the Autologon system property equals "true", ignoring case; unset gives
     * false.
     */
    public static boolean isAutoLogon() {
        return "true".equalsIgnoreCase(System.getProperty(AUTOLOGON));
    }
    
    /**
     * Same case-insensitive "true" test, applied to the IgnoreBeta property.
     */
    public static boolean isIgnoreBeta() {
       	final String s_ignoreBeta = "IgnoreBeta";
		return "true".equalsIgnoreCase(System.getProperty(s_ignoreBeta));
	}

    protected final void updateMessage(String message) {
        accessWRP().accessBlockable().updateMessage(message);
    }
}
