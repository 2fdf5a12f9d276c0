/*
 * Builds and styles the Swing parts of the program from static factories grouped in nested
 * classes: panels, scroll and split panes, buttons, check and radio boxes, labels, text, tables
 * and trees, plus colours, borders and icons. initLookAndFeel sets global UIManager defaults and
 * tooltip timing, and should run before windows are built, because components already made keep
 * the look they were created with. Images come from the image folder through Icons, whose cache is
 * shared by every caller; Button.skin instead reads the button art from disk on each call. Most
 * factories pass through to D20LF or PanelFactory and then adjust fonts, margins, names, cursors
 * or icons on the result.
 */
package com.calsatro.d20;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20LFTableCellRenderer;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20.laf.HorizontalLineArea;
import com.calsatro.lf.table.ButtonizedTableValue;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.Logger;

/**
 * The Swing look of the program: areas, buttons, labels, text, tables, trees, icons and colours,
 * each group in its own nested class. Art is read from {@link D20LF.Pth#img()}; a missing image
 * gives a blank one of the same role, so a missing file never stops a window from opening.
 */
public class LAF {
    /**
     * One logger for the whole class; the nested classes use it for failed look installs and
     * missing art.
     */
    private static final Logger lg = LoggingManager.getLogger(LAF.class);

    /**
     * No instances; every member is static.
     */
    private LAF() {
    }

    /**
     * One shared hand cursor, set on the clickable icon buttons so they read as links.
     */
    public static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    /**
     * Installs the cross-platform look with the program's font, and keeps tooltips up long
     * enough to read. Failing to set the look only logs; Swing keeps its default.
     */
    public static void initLookAndFeel() {
        try {
            // The cross-platform look gives the same appearance on every system, so the colours
            // and fonts below mean the same everywhere.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
            lg.error("Failed to install the look and feel", e);
        }

        // One font object replaces every font default; it stays a FontUIResource so a later look
        // change may still swap it out like any other default.
        final FontUIResource font = new FontUIResource(D20LF.F.common(D20LF.T.DEFAULT_FONT_SIZE));
        final Enumeration<Object> keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            // Only font entries are touched; colours, borders and other defaults under the same
            // keys are left as the look set them.
            if (UIManager.get(key) instanceof FontUIResource)
                UIManager.put(key, font);
        }
        // These keys are set after the look is installed, because installing a look resets the
        // defaults and would overwrite them.
        UIManager.put("ToolTip.background", Colors.TOOLTIP_BG);
        UIManager.put("TableHeader.background", Colors.TABLE_HEADER_BG);
        UIManager.put("TableHeader.foreground", Colors.TABLE_HEADER_TEXT);

        // Times are in milliseconds: a tooltip appears after half a second and stays up for thirty
        // seconds.
        ToolTipManager.sharedInstance().setDismissDelay(30000);
        ToolTipManager.sharedInstance().setInitialDelay(500);
    }

    /**
     * The file URL of an image under the image folder, e.g. "home.png".
     */
    public static URL peekURL(String name) {
        try {
            // The name is appended to the folder string as given, with no separator or extension
            // added, so the caller passes the full file name such as "home.png", unlike
            // Icons.load.
            return new File(D20LF.Pth.img() + name).toURI().toURL();
        } catch (MalformedURLException e) {
            // A name that cannot form a URL is reported as a bad argument, with the original
            // exception kept as the cause.
            throw new IllegalArgumentException("Bad image name: " + name, e);
        }
    }

    /**
     * The hot key in brackets for a tooltip, e.g. "(Ctrl+F4)"; "" for none.
     */
    public static String getAccText(KeyStroke stroke) {
        if (null == stroke)
            return "";
        // The modifier and key words come from AWT's localised key texts, so the exact wording can
        // differ by platform and locale.
        final String mods = KeyEvent.getModifiersExText(stroke.getModifiers());
        final String key = KeyEvent.getKeyText(stroke.getKeyCode());
        // With modifiers the result is, for example, Ctrl and F4 giving "(Ctrl+F4)"; with none, F1
        // gives just "(F1)" with no stray plus sign.
        return "(" + (mods.length() > 0 ? mods + "+" : "") + key + ")";
    }

    /**
     * Colours.
     */
    public static class Colors {
        /**
         * A pale yellow, used as the tooltip background through initLookAndFeel.
         */
        public static final Color TOOLTIP_BG = new Color(255, 255, 225);
        public static final Color TABLE_HEADER_BG = new Color(64, 64, 72);
        public static final Color TABLE_HEADER_TEXT = Color.WHITE;
        /**
         * Alpha 191 of 255 is about three quarters opaque, so what lies beneath shows faintly
         * through.
         */
        public static final Color CREATURE_GUMP_BG = new Color(0, 0, 0, 191);
        /**
         * Alpha 160 leaves the map instruments about 63 percent opaque, a bit more see-through
         * than the creature panel.
         */
        public static final Color MAP_INSTRUMENT_BG = new Color(0, 0, 0, 160);
        public static final Color MAP_INSTRUMENT_FG = Color.WHITE;
        /**
         * The header is denser, at alpha 220, so headers stand out from the instrument body
         * beneath them.
         */
        public static final Color MAP_INSTRUMENT_HEADER_BG = new Color(40, 40, 48, 220);
        public static final Color MAP_INSTRUMENT_HEADER_FG = new Color(255, 220, 120);
        public static final Color DIALOG_BG = new Color(236, 233, 216);
        public static final Color BACKGROUND_ONE = new Color(226, 226, 232);
        public static final Color BACKGROUND_TWO = new Color(208, 212, 222);

        /**
         * Passes to D20LF; the alpha is on the usual 0 to 255 scale of Color.
         */
        public static Color withAlpha(Color color, int alpha) {
            return D20LF.C.withAlpha(color, alpha);
        }

        /**
         * A colour that stands out on the given one: black on light, white on dark.
         */
        public static Color contrast(Color color) {
            return D20LF.C.getContrastingColor(color);
        }
    }

    public static class Menu {
        public static final Color START_MN_TEXT = Color.WHITE;
        public static final Color START_MN_BG_DARK = new Color(24, 24, 32);
        public static final Color START_MN_BG_LIGHT = new Color(72, 72, 96);
    }

    public static class Sizes {
        /**
         * Width 60 and height 24 pixels.
         */
        public static final Dimension CREATURE_EDIT_HP = new Dimension(60, 24);
    }

    public static class Borders {
        /**
         * A faint white outline at alpha 96, with 2 pixels of empty space inside it so the content
         * does not touch the line.
         */
        public static final Border MAP_INSTRUMENT_BORDER = BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(255, 255, 255, 96)),
                BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    /**
     * Images by name from the image folder.
     */
    public static class Icons {
        /**
         * Keyed by the name as passed, without extension; it also holds the blank images of
         * missing files, so each name is looked up on disk only once.
         */
        private static final Map<String, Image> _cache = new HashMap<String, Image>();

        /**
         * The image res/img/NAME.png (or .gif); a blank 16x16 image when the file is missing.
         */
        public static synchronized Image load(String name) {
            // The method is synchronized so two threads asking for the same name at once cannot
            // both read the disk and store two different images.
            Image image = _cache.get(name);
            if (null == image) {
                image = read(D20LF.Pth.img() + name);
                if (null == image) {
                    lg.debug("Missing image: " + name);
                    // A new ARGB image starts fully transparent, so a missing image takes up 16 by
                    // 16 pixels but shows nothing.
                    image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
                }
                // The blank is cached too, so a file added while the program runs is not picked up
                // for a name already asked for.
                _cache.put(name, image);
            }
            return image;
        }

        /**
         * Null when neither NAME.png nor NAME.gif exists.
         */
        static Image read(String pathWithoutExtension) {
            // PNG is tried first, so when both files exist the GIF is never read.
            for (String ext : new String[]{".png", ".gif"}) {
                final File file = new File(pathWithoutExtension + ext);
                // isFile rejects directories and missing paths alike, so a folder named like an
                // image counts as missing.
                if (file.isFile())
                    return new ImageIcon(file.getPath()).getImage();
            }
            return null;
        }

        public static ImageIcon icon(String name) {
            // Each call makes a new ImageIcon, but all of them wrap the one cached image for the
            // name.
            return new ImageIcon(load(name));
        }

        /**
         * These constants load when Icons is first used; _cache is declared above them, so it
         * already exists when they call load.
         */
        public static final ImageIcon EDIT_ICON = icon("icon/edit");
        public static final ImageIcon EDIT_ICON_PRESSED = icon("icon/edit_pressed");
        public static final ImageIcon DIVIDER = icon("icon/divider");
        public static final ImageIcon GOODBAD = icon("icon/goodbad");
        public static final ImageIcon HELP = icon("icon/help");
        public static final ImageIcon LOCKED = icon("icon/locked");
        public static final ImageIcon SEARCH = icon("icon/search");
        public static final ImageIcon UNDER_EFFECT = icon("icon/under_effect");

        /**
         * Returns the shared instance rather than making a new icon.
         */
        public static Icon EDIT() {
            return EDIT_ICON;
        }

        public static Icon loadFile() {
            // The image is cached, but each call wraps it in a fresh icon.
            return icon("icon/file");
        }

        public static Icon loadFolder() {
            return icon("icon/folder");
        }

        public static Icon loadFolderRemove() {
            return icon("icon/folder_remove");
        }

        public static Icon loadList() {
            return icon("icon/list");
        }

        public static Image product() {
            return load("product");
        }

        /**
         * The window icons at the sizes the platforms pick from.
         */
        public static List<Image> frame() {
            // The sizes are loaded in rising order, 16 then 32 then 64, from frame/d20_16 and its
            // siblings.
            final List<Image> images = new ArrayList<Image>();
            for (String size : new String[]{"16", "32", "64"})
                images.add(load("frame/d20_" + size));
            return images;
        }

        /**
         * The icon drawn shifted by dx, dy, for a pressed look.
         */
        public static Icon offset(final Icon icon, final int dx, final int dy, final Component c) {
            // The canvas grows by the size of the shift, so the shifted icon is never cut off; for
            // a 16 by 16 icon with dx and dy of 1 it is 17 by 17.
            final BufferedImage img = new BufferedImage(icon.getIconWidth() + Math.abs(dx), icon.getIconHeight() + Math.abs(dy), BufferedImage.TYPE_INT_ARGB);
            final Graphics g = img.getGraphics();
            // A positive shift draws the icon that far in; a negative one draws it at 0, so for dx
            // of -2 the icon sits at the left and the 2 extra pixels lie on the right.
            icon.paintIcon(c, g, Math.max(0, dx), Math.max(0, dy));
            // The graphics is released at once; the result is a fixed copy and does not follow
            // later changes to the source icon.
            g.dispose();
            return new ImageIcon(img);
        }

        /**
         * As a separate nested class, these images load only when Status is first used, not with
         * the other icons.
         */
        public static class Status {
            public static final Image DEAD = load("status/dead");
            public static final Image DYING = load("status/dying");
            public static final Image DISABLED = load("status/disabled");
            public static final Image IMMOBILIZED = load("status/immobilized");
        }
    }

    /**
     * Icons of the start menu entries.
     */
    public static class StartMenu {
        /**
         * Like the Icons constants, these all load together the first time StartMenu is used.
         */
        public static final ImageIcon START_MN_ROLLOVER = Icons.icon("startmenu/rollover");
        public static final ImageIcon DECISIONS_ICON = Icons.icon("startmenu/decisions");
        public static final ImageIcon DICE_ICON = Icons.icon("startmenu/dice");
        public static final ImageIcon EFFECTS_ICON = Icons.icon("startmenu/effects");
        public static final ImageIcon EXTENSIONS_ICON = Icons.icon("startmenu/extensions");
        public static final ImageIcon GAMELOG_ICON = Icons.icon("startmenu/gamelog");
        public static final ImageIcon HELP_ICON = Icons.icon("startmenu/help");
        public static final ImageIcon LIBRARY_ICON = Icons.icon("startmenu/library");
        public static final ImageIcon ROSTER_ICON = Icons.icon("startmenu/roster");
    }

    public static class GumpFrame {
        /**
         * Gump art lives under the gump folder, so callers pass the bare name.
         */
        public static ImageIcon loadIcon(String name) {
            return Icons.icon("gump/" + name);
        }
    }

    /**
     * Panels.
     */
    public static class Area {
        public static JPanel clear() {
            return PanelFactory.newClearPanel();
        }

        public static JPanel clear(LayoutManager layout) {
            return PanelFactory.newClearPanel(layout);
        }

        public static JPanel clear(int hGap, int vGap) {
            // A border layout whose gaps are in pixels: hGap between the side regions and the
            // centre, vGap between the top, centre and bottom.
            return PanelFactory.newClearPanel(new BorderLayout(hGap, vGap));
        }

        public static JPanel color(Color color) {
            return color(color, new BorderLayout());
        }

        public static JPanel color(Color color, LayoutManager layout) {
            final JPanel area = new JPanel(layout);
            // Opaque is set so the background colour is actually painted.
            area.setOpaque(true);
            area.setBackground(color);
            return area;
        }

        public static JPanel dialog() {
            return color(Colors.DIALOG_BG);
        }

        /**
         * A clear area named for the look, e.g. "ExtensionBG".
         */
        public static JComponent synth(String name) {
            // The name is the only thing that sets this area apart from a plain clear panel.
            final JPanel area = clear();
            area.setName(name);
            return area;
        }

        public static HorizontalLineArea horizontalDivider() {
            return horizontalDivider(Color.GRAY);
        }

        public static HorizontalLineArea horizontalDivider(Color color) {
            // The divider line is drawn with a 1 pixel stroke; the no-argument form uses gray.
            return new HorizontalLineArea(color, new BasicStroke(1f));
        }

        /**
         * The component with a 1 px padding, for the small map instrument bars.
         */
        public static JComponent miniWrapper(JComponent content) {
            final JPanel area = clear();
            // The padding is 1 pixel on every side.
            area.setBorder(D20LF.Brdr.padded(1));
            area.add(content, BorderLayout.CENTER);
            return area;
        }

        public static JScrollPane sPane(Component view) {
            return sPane(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }

        public static JScrollPane sPane(Component view, int vsbPolicy, int hsbPolicy) {
            final JScrollPane sPane = new JScrollPane(view, vsbPolicy, hsbPolicy);
            // Sixteen pixels per arrow click or wheel step on both bars.
            sPane.getVerticalScrollBar().setUnitIncrement(16);
            sPane.getHorizontalScrollBar().setUnitIncrement(16);
            return sPane;
        }

        public static JScrollPane sPaneVertical(Component view) {
            // The horizontal bar never appears, so content wider than the viewport is cut off
            // rather than scrolled.
            return sPane(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }

        /**
         * Vertical puts first above second; otherwise first is on the left.
         */
        public static JSplitPane split(boolean vertical, JComponent first, JComponent second) {
            // The second argument turns on continuous layout, so the sides redraw while the
            // divider is dragged.
            final JSplitPane split = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT, true, first, second);
            // A weight of 0.5 shares any extra or lost space equally between the two sides on
            // resize.
            split.setResizeWeight(0.5);
            split.setBorder(null);
            split.setOpaque(false);
            return split;
        }

        /**
         * The component with a help button that shows the text.
         */
        public static JComponent withHelp(JComponent content, final String help) {
            final JButton button = Button.icon(Icons.HELP, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // The event source is the help button itself, so the dialog opens over it.
                    D20LF.Dlg.showInfo((Component) ae.getSource(), help);
                }
            });
            // The help text is put into HTML as it is, so newlines become line breaks and any
            // markup in it takes effect.
            button.setToolTipText("<html>" + help.replace("\n", "<br>") + "</html>");
            // A 2 pixel gap keeps the help button apart from the content on its left.
            final JPanel area = clear(2, 0);
            area.add(content, BorderLayout.CENTER);
            area.add(button, BorderLayout.EAST);
            return area;
        }

        public static BlockerView blocker(JComponent content) {
            return new BlockerView(content);
        }

        public static class Background {
            public static JPanel one() {
                // Pairs with two(); the two slightly different greys let neighbouring sections be
                // told apart.
                return color(Colors.BACKGROUND_ONE);
            }

            public static JPanel two() {
                return color(Colors.BACKGROUND_TWO);
            }
        }

        /**
         * The component at its preferred size, centred.
         */
        public static class Floating {
            public static JPanel horizontal(JComponent content) {
                return PanelFactory.newFloatingPanelH(content);
            }

            public static JPanel vertical(JComponent content) {
                return PanelFactory.newFloatingPanelV(content);
            }

            public static JPanel both(JComponent content) {
                // A grid bag with one child and no constraints keeps the child at its preferred
                // size in the middle on both axes.
                final JPanel area = clear(new GridBagLayout());
                area.add(content);
                return area;
            }
        }

        /**
         * The component at its preferred size, against one edge.
         */
        public static class Hugging {
            public static JPanel top(JComponent content) {
                return PanelFactory.newHuggingPanelN(content);
            }

            public static JPanel left(JComponent content) {
                return PanelFactory.newHuggingPanelW(content);
            }

            public static JPanel right(JComponent content) {
                return PanelFactory.newHuggingPanelE(content);
            }
        }

        /**
         * Keeps a flowing area as wide as the watched viewport, and as tall as its cells need at
         * that width, so the cells wrap instead of scrolling sideways.
         */
        public static class SizeMonitor extends ComponentAdapter {
            /**
             * The flowing area whose preferred size is set; its child count drives the row count.
             */
            private final JComponent _area;
            private final int _cellSize;
            private final int _gap;

            public SizeMonitor(JComponent area, int cellSize, int gap) {
                _area = area;
                _cellSize = cellSize;
                _gap = gap;
            }

            @Override
            public void componentResized(ComponentEvent ce) {
                // The width comes from the component that fired the event, so this listener must
                // be added to the viewport being watched, not to the area itself.
                final int width = ce.getComponent().getWidth();
                // One cell plus one gap is the space each column or row takes.
                final int pitch = _cellSize + _gap;
                // For width 500, cell 100 and gap 10, the pitch is 110 and the columns are 490 /
                // 110, which is 4; a width under one pitch still gives 1 column, never 0.
                final int columns = Math.max(1, (width - _gap) / pitch);
                final int count = _area.getComponentCount();
                // This is a ceiling division; 9 cells over 4 columns give (9 + 3) / 4, which is 3
                // rows, and no cells still give 1 row.
                final int rows = Math.max(1, (count + columns - 1) / columns);
                // With the example above the height is 3 times 110 plus the closing gap of 10,
                // which is 340 pixels.
                _area.setPreferredSize(new Dimension(width, rows * pitch + _gap));
                // Revalidating makes the enclosing scroll pane lay out again with the new size.
                _area.revalidate();
            }
        }

        /**
         * Paints a tint, with rounded corners when an arc is given, behind its content.
         */
        public static class Tinted extends JComponent {
            private static final long serialVersionUID = 1L;
            /**
             * The tint may carry alpha, so the parent shows through it.
             */
            private final Color _tint;
            private final int _arc;

            public Tinted(JComponent content, Color tint) {
                // An arc of 0 gives square corners and no padding.
                this(content, tint, 0);
            }

            public Tinted(JComponent content, Color tint, int arc) {
                _tint = tint;
                _arc = arc;
                setLayout(new BorderLayout());
                // Half the arc as padding keeps the content out of the rounded corners; an arc of
                // 12 gives 6 pixels on each side.
                setBorder(D20LF.Brdr.padded(arc / 2));
                add(content, BorderLayout.CENTER);
            }

            @Override
            protected void paintComponent(Graphics g) {
                // Painting on a copy keeps the antialiasing hint from leaking into the painting of
                // the children.
                final Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(_tint);
                // The whole bounds are filled; the superclass painting is not called, so the tint
                // is the only background drawn.
                g2.fillRoundRect(0, 0, getWidth(), getHeight(), _arc, _arc);
                g2.dispose();
            }
        }
    }

    /**
     * Buttons built around an action.
     */
    public static class Button {
        private static JButton mold(JButton button, float size) {
            // The shared molding runs first, so the size and margin set after it override any it
            // sets.
            D20LF.Bttn.mold(button);
            button.setFont(button.getFont().deriveFont(size));
            // Two pixels above and below and six at each side.
            button.setMargin(new Insets(2, 6, 2, 6));
            return button;
        }

        public static JButton common(Action action) {
            return mold(new JButton(action), 12f);
        }

        public static JButton commonSmall(Action action) {
            return mold(new JButton(action), 10f);
        }

        public static JButton commonHuge(Action action) {
            return mold(new JButton(action), 18f);
        }

        public static JButton alternate(Action action) {
            final JButton button = common(action);
            button.setName("AlternateButton");
            // deriveFont with a style keeps the 12 point size and only drops bold or italic.
            button.setFont(button.getFont().deriveFont(Font.PLAIN));
            return button;
        }

        public static JButton alternateSmall(Action action) {
            final JButton button = alternate(action);
            // Deriving a size keeps the plain style set by alternate.
            button.setFont(button.getFont().deriveFont(10f));
            return button;
        }

        public static JButton alternateLarge(Action action) {
            final JButton button = alternate(action);
            button.setFont(button.getFont().deriveFont(16f));
            return button;
        }

        public static JButton ok() {
            // A null action is allowed; named then supplies the text.
            return ok(null);
        }

        /**
         * Without an action, or with one that has no name, the button reads "OK".
         */
        public static JButton ok(Action action) {
            return named(action, "OK", "OKButton");
        }

        public static JButton cancel() {
            return cancel(null);
        }

        public static JButton cancel(Action action) {
            return named(action, "Cancel", "CancelButton");
        }

        /**
         * A common button that reads the text when the action gives it no name.
         */
        private static JButton named(Action action, String text, String name) {
            final JButton button = common(action);
            // An action's own name always wins; the default text fills in only when there is none.
            if (null == action || null == action.getValue(Action.NAME))
                button.setText(text);
            button.setName(name);
            return button;
        }

        public static JButton edit(Action action) {
            final JButton button = icon(Icons.EDIT_ICON, action);
            // The edit icon is swapped for its pressed image while the mouse is held down.
            button.setPressedIcon(Icons.EDIT_ICON_PRESSED);
            return button;
        }

        /**
         * An icon-only button; the action's name becomes the tooltip when it has none.
         */
        public static JButton icon(Icon icon, Action action) {
            final JButton button = new JButton(action);
            button.setIcon(icon);
            // The button already shows the action's short description as its tooltip, so the name
            // is used only when that is missing; a null action gives no tooltip.
            if (null != action && null == action.getValue(Action.SHORT_DESCRIPTION) && null != action.getValue(Action.NAME))
                button.setToolTipText(String.valueOf(action.getValue(Action.NAME)));
            // Hiding the action text keeps the button icon-only even when the action has a name.
            button.setHideActionText(true);
            button.setName("IconOnlyButton");
            button.setMargin(new Insets(0, 0, 0, 0));
            // With no filled area, border or focus ring, only the icon is drawn, so transparent
            // parts of the image show the parent.
            button.setContentAreaFilled(false);
            button.setBorderPainted(false);
            button.setFocusPainted(false);
            button.setCursor(HAND_CURSOR);
            return button;
        }

        public static JButton png(String name) {
            return png(name, null);
        }

        /**
         * An icon button from res/img/button/NAME.png, with NAME_hover and NAME_pressed when they
         * exist.
         */
        public static JButton png(String name, Action action) {
            // Unlike icon, this sets no hand cursor; mini adds one.
            return skin(new JButton(action), name);
        }

        /**
         * Generic so toggle buttons can share it; the art is read from disk on every call and does
         * not go through the Icons cache.
         */
        static <B extends AbstractButton> B skin(B button, String name) {
            final String base = D20LF.Pth.img() + "button/" + name;
            Image img = Icons.read(base);
            if (null == img) {
                lg.debug("Missing button image: " + name);
                // The blank placeholder is made anew here, as the button art is not cached.
                img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            }
            button.setIcon(new ImageIcon(img));
            final Image hover = Icons.read(base + "_hover");
            if (null != hover)
                button.setRolloverIcon(new ImageIcon(hover));
            final Image pressed = Icons.read(base + "_pressed");
            if (null != pressed) {
                button.setPressedIcon(new ImageIcon(pressed));
                // The pressed image doubles as the selected icon, so a selected toggle keeps its
                // pushed-in look.
                button.setSelectedIcon(new ImageIcon(pressed));
            }
            // The same tooltip rule as icon: the action's name only when it has no short
            // description.
            final Action action = button.getAction();
            if (null != action && null == action.getValue(Action.SHORT_DESCRIPTION) && null != action.getValue(Action.NAME))
                button.setToolTipText(String.valueOf(action.getValue(Action.NAME)));
            button.setHideActionText(true);
            button.setName("IconOnlyButton");
            button.setMargin(new Insets(0, 0, 0, 0));
            button.setContentAreaFilled(false);
            button.setBorderPainted(false);
            button.setFocusPainted(false);
            return button;
        }

        /**
         * The locked or unlocked padlock for a table cell.
         */
        public static ButtonizedTableValue lock(boolean locked, Action action) {
            // The image is button/locked or button/unlocked, wrapped so a table can show and click
            // it.
            return new ButtonizedTableValue(png(locked ? "locked" : "unlocked", action));
        }

        private static JButton mini(String name, Action action) {
            final JButton button = png(name, action);
            button.setCursor(HAND_CURSOR);
            return button;
        }

        public static JButton miniL(Action action) {
            return mini("miniL", action);
        }

        public static JButton miniR(Action action) {
            return mini("miniR", action);
        }

        public static JButton miniX(Action action) {
            return mini("miniX", action);
        }

        /**
         * The small close button, kept at its size at the top of its area.
         */
        public static JComponent miniXInWrapper(Action action) {
            return Area.Hugging.top(miniX(action));
        }

        /**
         * A Cancel that signals the stopper and then disables itself.
         */
        public static JButton stopperCancel(final Stoppable stopper) {
            // The action must reach the button it belongs to, which does not yet exist when the
            // action is made; the one-slot array holds it, and is filled before any click can
            // happen.
            final JButton[] holder = new JButton[1];
            // The action carries the name "Cancel", so named leaves that text in place.
            holder[0] = cancel(new AbstractAction("Cancel") {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    stopper.signalDeath();
                    // Disabling after the signal means a second click cannot signal the stopper
                    // again.
                    holder[0].setEnabled(false);
                }
            });
            return holder[0];
        }

        /**
         * Puts a stopper's Cancel on the blocker.
         */
        public static void introduceCancel(BlockerView blocker, Stoppable stopper) {
            // Each call makes a new Cancel button for the blocker.
            blocker.setCancelButton(stopperCancel(stopper));
        }

        /**
         * A button that tells how to reach support.
         */
        public static JButton contact(final Component anchor) {
            return common(new AbstractAction("Contact Support") {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // The anchor positions the dialog; the support details are appended to the
                    // fixed message by D20LF.
                    D20LF.Dlg.showInfo(anchor, D20LF.Dlg.appendContactSupport("Questions about publishing go to support."));
                }
            });
        }
    }

    public static class ToggleButton {
        public static JToggleButton common(Action action) {
            return D20LF.Bttn.mold(new JToggleButton(action));
        }

        public static JToggleButton png(String name, Action action) {
            // Shares the skin of icon buttons, including the pressed image as the selected look.
            return Button.skin(new JToggleButton(action), name);
        }
    }

    public static class Check {
        public static JCheckBox common(String text) {
            return D20LF.Bttn.check(text);
        }

        public static JCheckBox common(Action action) {
            return D20LF.Bttn.check(action);
        }

        public static JCheckBox dialog(Action action) {
            final JCheckBox check = common(action);
            // Deriving a style keeps the size from the common check box and only makes it bold.
            check.setFont(check.getFont().deriveFont(Font.BOLD));
            return check;
        }
    }

    public static class Radio {
        public static JRadioButton common(String text) {
            return D20LF.Bttn.radio(text);
        }

        public static JRadioButton common(Action action) {
            // The radio button takes the check box skin from D20LF.
            return D20LF.Bttn.skinCheckBox(new JRadioButton(action));
        }

        public static JRadioButton dialog(String text) {
            final JRadioButton radio = common(text);
            radio.setFont(radio.getFont().deriveFont(Font.BOLD));
            return radio;
        }
    }

    public static class Combo {
        public static <E> JComboBox<E> simpleCombo(E[] items) {
            return D20LF.Spcl.combo(items);
        }
    }

    public static class Label {
        public static JLabel common(String text) {
            return D20LF.L.labelCommon(text);
        }

        public static JLabel common(String text, int fontSize) {
            return D20LF.L.labelCommon(text, fontSize);
        }

        public static JLabel common(String text, int alignment, int fontSize) {
            return D20LF.L.labelCommon(text, alignment, fontSize);
        }

        public static JLabel left(String text) {
            return D20LF.L.labelCommon_Left(text);
        }

        public static JLabel right(String text) {
            return D20LF.L.labelCommonRight(text);
        }

        public static JLabel dialog(String text) {
            // Dialog labels are centred at 14 points unless stated otherwise.
            return dialog(text, SwingConstants.CENTER, 14);
        }

        public static JLabel dialog(String text, int alignment, int fontSize) {
            return D20LF.L.labelCommon(text, alignment, fontSize);
        }

        public static JLabel dialogLeft(String text) {
            return dialog(text, SwingConstants.LEFT, 14);
        }
    }

    public static class Text {
        public static JTextField field() {
            // Starts empty, in the program's default font size.
            return D20LF.T.field("", D20LF.T.DEFAULT_FONT_SIZE);
        }

        public static JTextField field(int columns) {
            return D20LF.T.field("", D20LF.T.DEFAULT_FONT_SIZE, columns);
        }

        public static JTextArea area() {
            final JTextArea area = new JTextArea();
            area.setFont(D20LF.F.common(D20LF.T.DEFAULT_FONT_SIZE));
            // Lines wrap at word breaks, so long text grows down instead of sideways.
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            return area;
        }

        /**
         * A read-only HTML pane in the map instrument colours.
         */
        public static JEditorPane htmlDropBar(String html) {
            // A null text is shown as empty.
            final JEditorPane pane = new JEditorPane("text/html", null == html ? "" : html);
            pane.setEditable(false);
            // Not opaque, so the dark instrument background shows through behind the text.
            pane.setOpaque(false);
            pane.setForeground(Colors.MAP_INSTRUMENT_FG);
            // This property makes the HTML renderer use the pane's own font and foreground, so the
            // white text colour and font set here apply to the HTML.
            pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
            pane.setFont(D20LF.F.common(D20LF.T.DEFAULT_FONT_SIZE));
            return pane;
        }
    }

    public static class Table {
        public static MultiSortTable common() {
            return mold(D20LF.Tbl.common());
        }

        /**
         * Striped rows and the dark header.
         */
        public static <T extends JTable> T mold(T table) {
            // Registered for Object, so columns whose class has its own renderer, such as numbers
            // or booleans, keep that one.
            table.setDefaultRenderer(Object.class, new D20LFTableCellRenderer());
            // Rows grow to at least 20 pixels but are never made smaller than they already are.
            table.setRowHeight(Math.max(table.getRowHeight(), 20));
            table.setShowGrid(false);
            // With no grid and no spacing, the striped rows touch with no gaps between them.
            table.setIntercellSpacing(new Dimension(0, 0));
            final JTableHeader header = table.getTableHeader();
            // A table may have its header removed, so the colours are set only when one is
            // present.
            if (null != header) {
                header.setBackground(Colors.TABLE_HEADER_BG);
                header.setForeground(Colors.TABLE_HEADER_TEXT);
            }
            return table;
        }
    }

    /**
     * Trees whose nodes bring their own icons.
     */
    public static class Tree {
        public static class IconOverrideTreeNode extends DefaultMutableTreeNode {
            private static final long serialVersionUID = 1L;
            /**
             * Null leaves the renderer's usual folder or leaf icon in place.
             */
            private final Icon _icon;

            public IconOverrideTreeNode(Object userObject, Icon icon) {
                super(userObject);
                _icon = icon;
            }

            public Icon peekIcon() {
                return _icon;
            }
        }

        public static JTree iconOverrider(TreeNode root) {
            final JTree tree = new JTree(root);
            tree.setCellRenderer(new DefaultTreeCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                    // The superclass sets text, colours and the usual icon first; as one renderer
                    // is reused for every cell, this resets any icon left over from the previous
                    // node.
                    super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
                    if (value instanceof IconOverrideTreeNode && null != ((IconOverrideTreeNode) value).peekIcon())
                        setIcon(((IconOverrideTreeNode) value).peekIcon());
                    return this;
                }
            });
            return tree;
        }

        public static JScrollPane sPane(JTree tree) {
            return Area.sPane(tree);
        }

        public static void expandAll(JTree tree) {
            // Expanding a row adds rows below it, so the count is read on every pass.
            for (int i = 0; i < tree.getRowCount(); i++)
                tree.expandRow(i);
        }

        public static List<TreePath> findExpanded(JTree tree) {
            final List<TreePath> expanded = new ArrayList<TreePath>();
            for (int i = 0; i < tree.getRowCount(); i++) {
                final TreePath path = tree.getPathForRow(i);
                // Only visible rows are checked, so an expanded node under a collapsed parent is
                // not recorded.
                if (tree.isExpanded(path))
                    expanded.add(path);
            }
            return expanded;
        }

        public static void restoreExpanded(JTree tree, List<TreePath> expanded) {
            // TreePath compares its nodes with equals, and DefaultMutableTreeNode keeps identity
            // equality, so saved paths match only the same node objects; parents come before
            // children because the list is in row order.
            for (TreePath path : expanded)
                tree.expandPath(path);
        }
    }
}
