/*
 * Gathers the static factories that give the d20 interface one look: colours, fonts, borders,
 * labels, text fields, buttons, menus, panels, tables and dialogs, each group in a nested class.
 * The factories build on each other. Most text takes its font from F.common at
 * T.DEFAULT_FONT_SIZE, and labels, headers and team swatches take their colours from C and Team.
 * swingSafe is the thread gate the dialogs use: each Dlg method builds and shows its dialog on the
 * event thread and reads the answer back from a one-element array that its lambda fills. Apart
 * from constants, the helpers keep no state, and each call returns a newly built component or
 * value.
 */
package com.calsatro.d20.common;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.util.FileFilterForExtension;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.lf.D20OKReadyPanel;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.FileChooserFactory;
import com.calsatro.d20.common.lf.LabeledPanel;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.panel.SlidingPanel;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.jadvanced.document.NumericDocument;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.HierarchyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.Document;

import org.apache.logging.log4j.Logger;

/**
 * The d20 look: dialogs, labels, text fields, borders, buttons, colours, fonts, panels, menus,
 * tables, teams and paths, each group in its own nested class. The class cannot be instantiated.
 */
public class D20LF {
    /**
     * Receives the failures swingSafe swallows while waiting, the errors and warnings behind
     * showError, and failed clipboard reads.
     */
    private static final Logger lg = LoggingManager.getLogger(D20LF.class);

    private D20LF() {
    }

    /**
     * Keeps asking for updates until the image is fully loaded or has failed.
     */
    public static final ImageObserver OBS = new ImageObserver() {
        @Override
        public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
            // ALLBITS means the image is complete, and ABORT or ERROR mean it never will be. If
            // any of them is set, the result is false, which tells the image producer to stop
            // sending updates. Example: an update that carries only SOMEBITS masks to 0, so the
            // method returns true and loading goes on.
            return (infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT | ImageObserver.ERROR)) == 0;
        }
    };

    /**
     * With wait on the event thread the logic runs inline; otherwise it is queued, and with wait
     * the caller blocks until it has run. Failures while waiting are logged.
     */
    public static void swingSafe(Runnable logic, boolean wait) {
        // On the event thread, wait has to run the logic inline, because invokeAndWait called from
        // that thread throws an Error. Without wait the logic is still queued, so it runs after
        // the current event and never inside it.
        if (SwingUtilities.isEventDispatchThread()) {
            if (wait)
                logic.run();
            else
                SwingUtilities.invokeLater(logic);
        } else if (!wait) {
            SwingUtilities.invokeLater(logic);
        } else {
            try {
                // Blocks the calling thread until the event thread has run the logic, so Dlg
                // methods can read the answer their lambda stored as soon as this returns.
                SwingUtilities.invokeAndWait(logic);
            } catch (Exception e) {
                // An exception thrown by the logic arrives here wrapped in
                // InvocationTargetException, and an interrupt arrives as InterruptedException.
                // Both are only logged, so the caller carries on as if the logic had finished. On
                // the event thread with wait, an exception from the logic instead propagates to
                // the caller.
                lg.error("Unexpected exception while waiting in swingSafe()", e);
            }
        }
    }

    public static void throwIfEventThread() {
        SwingSafe.throwIfEventThread();
    }

    public static void throwIfNotEventThread() {
        SwingSafe.throwIfNotEventThread();
    }

    /**
     * "-" when unlimited, otherwise the bare count, e.g. "3".
     */
    public static String formatRoundsRemaining(boolean unlimited, int roundsRemaining) {
        // The count is printed as given, so 0 or a negative count shows as that number.
        return unlimited ? "-" : Integer.toString(roundsRemaining);
    }

    /**
     * "Unlimited duration", "1 round remaining" or "3 rounds remaining".
     */
    public static String formatRoundsRemainingLonghand(boolean unlimited, int roundsRemaining) {
        if (unlimited)
            return "Unlimited duration";
        // Only exactly 1 takes the singular, so 0 gives "0 rounds remaining".
        return roundsRemaining + (roundsRemaining == 1 ? " round" : " rounds") + " remaining";
    }

    /**
     * Thrown when an image too large for the heap was requested.
     */
    public static class OOM extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public OOM(String what, OutOfMemoryError oome) {
            // Keeps the OutOfMemoryError as the cause, so the stack still shows where allocation
            // failed, while the message names the item. For example, what = "map image" reads "Not
            // enough memory to create the map image. ..."
            super("Not enough memory to create the " + what + ". Try a smaller size or give the program more memory.", oome);
        }
    }

    /**
     * A panel whose preferred width is fixed, so long content wraps or clips instead of widening
     * its container. The height follows the content.
     */
    public static class FixWidthPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        private final int _width;

        public FixWidthPanel(int width) {
            // BorderLayout with the content in CENTER lets the content fill the whole fixed width,
            // and the content's preferred height becomes the panel's.
            super(new BorderLayout());
            _width = width;
            // Not opaque, so the parent's background shows around and behind the content.
            setOpaque(false);
        }

        public FixWidthPanel(JComponent content, int width) {
            this(width);
            add(content, BorderLayout.CENTER);
        }

        @Override
        public Dimension getPreferredSize() {
            // Only the width is replaced: a 300-wide panel whose content prefers 500x40 reports
            // 300x40.
            return new Dimension(_width, super.getPreferredSize().height);
        }
    }

    /**
     * Folders relative to the working folder.
     */
    public static class Pth {
        public static String res() {
            return "res/";
        }

        public static String img() {
            // Paths are built by plain concatenation and each ends in a slash, so a file name can
            // be appended directly: img() gives "res/img/".
            return res() + "img/";
        }

        public static String wav() {
            return res() + "wav/";
        }

        public static String licenses() {
            return res() + "licenses/";
        }
    }

    /**
     * Colours.
     */
    public static class C {
        /**
         * Unlike the methods below, this is one shared constant; Color is immutable, so one
         * instance serves every caller.
         */
        public static final Color DARK_GREEN = new Color(0, 100, 0);

        /**
         * Each accessor builds a new Color on every call. The values never change, so compare them
         * with equals rather than ==.
         */
        public static Color area() {
            return new Color(236, 233, 216);
        }

        public static Color background() {
            return new Color(220, 220, 225);
        }

        public static Color paper() {
            return new Color(255, 253, 240);
        }

        public static Color buttonFG() {
            return Color.BLACK;
        }

        public static Color onBlack() {
            return new Color(230, 230, 230);
        }

        public static Color selectedBG() {
            return new Color(51, 102, 204);
        }

        public static Color selectedFG() {
            return Color.WHITE;
        }

        /**
         * The same colour with the given alpha (0-255).
         */
        public static Color withAlpha(Color color, int alpha) {
            // Any alpha the input had is replaced, not combined: a colour at alpha 100 given 128
            // ends at 128. A value outside 0-255 makes the Color constructor throw
            // IllegalArgumentException.
            return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
        }

        public static Color withoutAlpha(Color color) {
            // Brings a translucent colour back to fully opaque, e.g. Map.grid()'s black at 100
            // becomes solid black.
            return new Color(color.getRed(), color.getGreen(), color.getBlue());
        }

        /**
         * Black for light colours and white for dark ones, by perceived brightness.
         */
        public static Color getContrastingColor(Color color) {
            // Integer weights per thousand for red, green and blue. For selectedBG (51, 102, 204):
            // 15249 + 59874 + 23256 = 98379, and dividing by 1000 gives 98, so the result is
            // white. For area (236, 233, 216) the result is 231, so black.
            final int brightness = (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114) / 1000;
            // Exactly 128 counts as light and gets black.
            return brightness >= 128 ? Color.BLACK : Color.WHITE;
        }

        public static class Init {
            public static Color activeBG() {
                return new Color(255, 240, 180);
            }
        }

        public static class Map {
            /**
             * These colours carry alpha so the map below stays visible: grid() at 100 of 255
             * covers about 39%, fow() at 160 about 63%, and mask() at 200 about 78%.
             */
            public static Color grid() {
                return new Color(0, 0, 0, 100);
            }

            public static Color fow() {
                return new Color(0, 0, 0, 160);
            }

            public static Color mask() {
                return new Color(40, 40, 40, 200);
            }

            public static Color wall() {
                return new Color(200, 0, 0, 200);
            }

            public static Color guide() {
                return new Color(0, 160, 255, 200);
            }

            public static Color invisible() {
                // Alpha 0 paints nothing, whatever the RGB values are.
                return new Color(0, 0, 0, 0);
            }

            public static Color cursorTarget() {
                return new Color(255, 0, 0, 180);
            }
        }

        public static class Tint {
            /**
             * 191 of 255 is about 75% black, darker than overlayBG's 160.
             */
            public static Color gumpBG() {
                return new Color(0, 0, 0, 191);
            }

            public static Color overlayBG() {
                return new Color(0, 0, 0, 160);
            }

            public static Color overlayFG() {
                return Color.WHITE;
            }
        }

        public static class Creature {
            public static Color damaged() {
                return new Color(200, 0, 0);
            }

            public static Color dying() {
                return new Color(90, 0, 0);
            }
        }

        public static class CreatureID {
            public static Color bg() {
                // Alpha 150 keeps the white text readable while letting the map show through.
                return new Color(0, 0, 0, 150);
            }

            public static Color fg() {
                return Color.WHITE;
            }
        }
    }

    /**
     * Fonts.
     */
    public static class F {
        /**
         * Every font here except chat uses this logical family, which Java maps to a real
         * sans-serif font on each platform.
         */
        private static final String FAMILY = Font.SANS_SERIF;

        public static Font common() {
            // The cast picks the float overload, so the default size goes through deriveFont like
            // any other fractional size.
            return common((float) T.DEFAULT_FONT_SIZE);
        }

        public static Font common(int size) {
            return common(Font.PLAIN, size);
        }

        public static Font common(float size) {
            // The Font constructor takes only whole point sizes. A size-1 font is built first and
            // deriveFont then sets the float size, so a size such as 11.5 is kept exactly.
            return new Font(FAMILY, Font.PLAIN, 1).deriveFont(size);
        }

        public static Font common(int style, int size) {
            return new Font(FAMILY, style, size);
        }

        public static Font common(int style, float size) {
            // deriveFont(float) keeps the style given to the constructor, so this gives, for
            // example, bold at 13.5.
            return new Font(FAMILY, style, 1).deriveFont(size);
        }

        public static Font menu(int size) {
            return common(Font.BOLD, size);
        }

        public static Font menu(float size) {
            return common(Font.BOLD, size);
        }

        public static Font chat() {
            // A fixed monospaced 12 that does not follow DEFAULT_FONT_SIZE, so chat columns line
            // up.
            return new Font(Font.MONOSPACED, Font.PLAIN, 12);
        }

        public static Font effect() {
            return common(Font.ITALIC, 11);
        }

        public static <J extends JComponent> J goBold(J component) {
            // deriveFont(int) replaces the style outright, so goBold on an italic font gives plain
            // bold, not bold italic. The generic return lets the call wrap a constructor, as in
            // F.goBold(labelCommon(...)).
            component.setFont(component.getFont().deriveFont(Font.BOLD));
            return component;
        }

        public static <J extends JComponent> J goItalic(J component) {
            // Replaces bold too: goItalic on a bold font gives plain italic.
            component.setFont(component.getFont().deriveFont(Font.ITALIC));
            return component;
        }

        /**
         * Makes the font smaller by the given points, e.g. 12 reduced by 2 gives 10.
         */
        public static <J extends JComponent> J reduce(J component, float points) {
            final Font font = component.getFont();
            // The size never drops below 1 point: 12 reduced by 20 gives 1, not a negative size.
            component.setFont(font.deriveFont(Math.max(1f, font.getSize2D() - points)));
            return component;
        }

        public static <J extends JComponent> J increase(J component, float points) {
            final Font font = component.getFont();
            // There is no upper bound, and negative points shrink the font without the floor that
            // reduce applies.
            component.setFont(font.deriveFont(font.getSize2D() + points));
            return component;
        }
    }

    /**
     * Formats.
     */
    public static class Frmt {
        /**
         * "+3", "0" or "-2".
         */
        public static String plusMinus(int value) {
            // Zero gets no sign, and negative values already carry the minus from
            // Integer.toString, e.g. -2 gives "-2".
            return value > 0 ? "+" + value : Integer.toString(value);
        }

        public static String formatPlusMinus(int value) {
            return plusMinus(value);
        }
    }

    /**
     * Game values.
     */
    public static class Game {
        public static String formatMod(int mod) {
            return Frmt.plusMinus(mod);
        }
    }

    /**
     * Painting helpers.
     */
    public static class FX {
        public static Stroke strokeDashed(int width) {
            // A width below 1 is raised to 1, so the dash array never holds only zeros, which
            // BasicStroke rejects with IllegalArgumentException.
            final float w = Math.max(1, width);
            // Dash and gap both scale with the width, e.g. width 3 draws 12 pixels and skips 12.
            // The 10 is the miter limit.
            return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4 * w, 4 * w}, 0f);
        }

        /**
         * Paints the message centred in the bounds on a translucent black box, in white at the
         * given font size.
         */
        public static void paintMessageOverAlpha(Graphics2D g2, String message, Rectangle bounds, int fontSize) {
            // The caller's font and colour are saved here and restored at the end. The
            // text-antialiasing hint set next is not restored and stays on g2.
            final Font priorFont = g2.getFont();
            final Color priorColor = g2.getColor();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // A font size below 1 is raised to 1.
            g2.setFont(F.common(Font.BOLD, Math.max(1, fontSize)));
            final FontMetrics fm = g2.getFontMetrics();
            final int w = fm.stringWidth(message);
            final int h = fm.getAscent();
            // x centres the text width in the bounds, and y is the baseline that centres the
            // ascent. Example: bounds at y 0, height 100 and ascent 12 give a baseline of 56, so
            // the glyphs span 44 to 56. Text wider than the bounds starts left of bounds.x.
            final int x = bounds.x + (bounds.width - w) / 2;
            final int y = bounds.y + (bounds.height + h) / 2;
            g2.setColor(C.withAlpha(Color.BLACK, 128));
            // The box starts 2 pixels left of the text and is 4 wider than it. It runs from the
            // top of the ascent to the bottom of the descent, so in the example it runs from 44 to
            // 56 plus the descent.
            g2.fillRect(x - 2, y - h, w + 4, h + fm.getDescent());
            g2.setColor(Color.WHITE);
            g2.drawString(message, x, y);
            g2.setFont(priorFont);
            g2.setColor(priorColor);
        }
    }

    /**
     * Icons.
     */
    public static class Icn {
        /**
         * Each call loads again through LAF.Icons.load. info() returns the bare Image, while
         * sync() and action() wrap theirs in an ImageIcon.
         */
        public static Image info() {
            return LAF.Icons.load("info");
        }

        public static ImageIcon sync() {
            return new ImageIcon(LAF.Icons.load("sync"));
        }

        public static ImageIcon action() {
            return new ImageIcon(LAF.Icons.load("action"));
        }
    }

    /**
     * Borders.
     */
    public static class Brdr {
        public static Border padded(int pad) {
            return BorderFactory.createEmptyBorder(pad, pad, pad, pad);
        }

        /**
         * The argument order is top, left, bottom, right, the same as BorderFactory.
         */
        public static Border padded(int top, int left, int bottom, int right) {
            return BorderFactory.createEmptyBorder(top, left, bottom, right);
        }

        public static Border outline() {
            return BorderFactory.createLineBorder(Color.GRAY);
        }

        public static Border outlineAlpha() {
            // Black at 80 of 255 gives a faint outline that picks up the tint of whatever is
            // behind it.
            return BorderFactory.createLineBorder(C.withAlpha(Color.BLACK, 80));
        }

        public static Border outlinePadded(int pad) {
            // The grey line is outside and the empty padding inside it, so the content sits pad
            // pixels clear of the line.
            return BorderFactory.createCompoundBorder(outline(), padded(pad));
        }

        public static Border titled(String title) {
            return BorderFactory.createTitledBorder(outline(), title);
        }

        public static Border decisionPad() {
            // 4 pixels above and below, 8 on each side.
            return padded(4, 8, 4, 8);
        }

        public static <J extends JComponent> J any(J component, Border border) {
            component.setBorder(border);
            return component;
        }
    }

    /**
     * Labels.
     */
    public static class L {
        public static JLabel labelCommon(String text) {
            return labelCommon(text, SwingConstants.CENTER, T.DEFAULT_FONT_SIZE);
        }

        public static JLabel labelCommon(String text, int fontSize) {
            return labelCommon(text, SwingConstants.CENTER, fontSize);
        }

        public static JLabel labelCommon(String text, int alignment, int fontSize) {
            // Every labelCommon variant ends here, so each such label gets F.common at the given
            // size and, through label, the C.buttonFG foreground.
            return label(text, alignment, F.common(fontSize));
        }

        public static JLabel labelCommon_Left(String text) {
            return labelCommon(text, SwingConstants.LEFT, T.DEFAULT_FONT_SIZE);
        }

        public static JLabel labelCommonRight(String text) {
            return labelCommon(text, SwingConstants.RIGHT, T.DEFAULT_FONT_SIZE);
        }

        public static JLabel label(String text, Color fg) {
            // Overrides the buttonFG foreground that labelCommon set.
            final JLabel label = labelCommon(text);
            label.setForeground(fg);
            return label;
        }

        public static JLabel label(String text, int alignment, Font font) {
            final JLabel label = new JLabel(text, alignment);
            label.setFont(font);
            // Labels built here start in C.buttonFG. The variant below with icon and fg takes the
            // colour from its caller instead.
            label.setForeground(C.buttonFG());
            return label;
        }

        public static JLabel label(String text, Icon icon, int alignment, Font font, Color fg) {
            final JLabel label = new JLabel(text, icon, alignment);
            label.setFont(font);
            label.setForeground(fg);
            return label;
        }

        public static JLabel labelColor(JLabel label, Color fg) {
            label.setForeground(fg);
            return label;
        }

        public static JLabel labelDecision(String text) {
            return labelCommon(text, SwingConstants.CENTER, 14);
        }

        public static JLabel labelDecisionSmall(String text) {
            return F.goItalic(labelCommon(text, SwingConstants.CENTER, 10));
        }

        public static JLabel shadedBox(String text, Color fg, Color bg) {
            final JLabel label = labelCommon(text, SwingConstants.CENTER, T.DEFAULT_FONT_SIZE);
            // A JLabel paints its background only when opaque, so without this bg would not show.
            label.setOpaque(true);
            label.setForeground(fg);
            label.setBackground(bg);
            label.setBorder(Brdr.padded(1, 4, 1, 4));
            return label;
        }

        public static JLabel shadedBox_Default(String text) {
            return shadedBox(text, Color.WHITE, Color.BLACK);
        }

        public static JLabel header(String title, Color bg) {
            // The text colour follows the background through getContrastingColor, e.g. a header on
            // selectedBG gets white text.
            return F.goBold(shadedBox(title, C.getContrastingColor(bg), bg));
        }

        /**
         * A header with a small tag above the title and a subhead below, on the given colour.
         */
        public static JComponent imageHeader(String tag, String title, String subhead, Color bg) {
            final Color fg = C.getContrastingColor(bg);
            final JPanel area = LAF.Area.color(bg, new BorderLayout());
            area.setBorder(Brdr.padded(2, 4, 2, 4));
            // The tag and subhead are optional. Passing null leaves NORTH or SOUTH empty, and only
            // the title in CENTER is always present.
            if (null != tag)
                area.add(labelColor(labelCommon(tag, SwingConstants.LEFT, 9), fg), BorderLayout.NORTH);
            area.add(labelColor(F.goBold(labelCommon(title, SwingConstants.LEFT, 14)), fg), BorderLayout.CENTER);
            if (null != subhead)
                area.add(labelColor(F.goItalic(labelCommon(subhead, SwingConstants.LEFT, 10)), fg), BorderLayout.SOUTH);
            return area;
        }

        /**
         * The image scaled to fit the size, keeping its proportions.
         */
        public static JLabel creature(Image image, Dimension size) {
            // A null image gives a label with no icon, which still keeps the requested size.
            final JLabel label = new JLabel(null == image ? null : new ImageIcon(scaleToFit(image, size)), SwingConstants.CENTER);
            // The preferred size is the full box, so layouts reserve the same space whatever shape
            // the scaled image has.
            label.setPreferredSize(size);
            return label;
        }

        public static JTextField creatureEditField(String text, int columns) {
            final JTextField field = T.field(text, T.DEFAULT_FONT_SIZE);
            field.setColumns(columns);
            return field;
        }

        /**
         * A swatch of the team's colour.
         */
        public static JLabel team(byte team, Dimension size) {
            final JLabel label = new JLabel();
            label.setOpaque(true);
            // Opaque so the team colour actually paints. A byte outside TEAMS shows Unknown's grey
            // and name, through Team.resolve.
            label.setBackground(Team.color(team));
            label.setBorder(Brdr.outline());
            label.setPreferredSize(size);
            label.setToolTipText(Team.name(team));
            return label;
        }

        public static JLabel version() {
            final JLabel label = labelCommon("Version " + D20.VERSION, SwingConstants.RIGHT, 10);
            label.setForeground(C.onBlack());
            return label;
        }

        private static Image scaleToFit(Image image, Dimension size) {
            // getWidth(null) and getHeight(null) return -1 while the size is not yet known. In
            // that case the image is stretched to exactly the requested size instead of keeping
            // its proportions.
            final int w = image.getWidth(null);
            final int h = image.getHeight(null);
            if (w <= 0 || h <= 0)
                return image.getScaledInstance(size.width, size.height, Image.SCALE_SMOOTH);
            // The smaller ratio makes both sides fit. For 200x100 into 50x50 the ratio is
            // min(0.25, 0.5) = 0.25, so the result is 50x25. Math.max keeps each side at least 1
            // pixel, e.g. for a very wide, thin image.
            final double scale = Math.min(size.width / (double) w, size.height / (double) h);
            return image.getScaledInstance(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), Image.SCALE_SMOOTH);
        }
    }

    /**
     * Text components.
     */
    public static class T {
        /**
         * The point size used wherever a helper here is not given one.
         */
        public static final int DEFAULT_FONT_SIZE = 12;

        public static JTextField field(String text, int fontSize) {
            final JTextField field = new JTextField(text);
            field.setFont(F.common(fontSize));
            return field;
        }

        public static JTextField field(String text, int fontSize, int columns) {
            final JTextField field = field(text, fontSize);
            field.setColumns(columns);
            return field;
        }

        public static JTextField field(String text, Document document, int fontSize, int columns) {
            // The text is set after construction rather than passed in, so it is inserted into the
            // given document and goes through whatever that document accepts. Columns 0 lets the
            // preferred width follow the text.
            final JTextField field = new JTextField(document, null, columns);
            field.setText(text);
            field.setFont(F.common(fontSize));
            return field;
        }

        /**
         * Accepts digits only.
         */
        public static JTextField fieldNonNegInt(String text, int fontSize) {
            return field(text, new NumericDocument(10, false, false), fontSize, 0);
        }

        /**
         * Accepts digits and a leading minus.
         */
        public static JTextField fieldAnyInt(String text, int fontSize) {
            return field(text, new NumericDocument(10, true, false), fontSize, 0);
        }

        public static JPasswordField pass(String text, int fontSize) {
            final JPasswordField field = new JPasswordField(text);
            field.setFont(F.common(fontSize));
            return field;
        }

        /**
         * A label in the common font at the given size.
         */
        public static JLabel labelCommon(String text, int fontSize) {
            return L.labelCommon(text, fontSize);
        }

        /**
         * A read-only wrapping text area for messages.
         */
        public static JTextArea info(String text, int fontSize) {
            // Not editable and not opaque, so it reads like a wrapping label on the parent's
            // background. setWrapStyleWord makes lines break between words rather than inside
            // them.
            final JTextArea area = new JTextArea(text);
            area.setFont(F.common(fontSize));
            area.setEditable(false);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            area.setOpaque(false);
            return area;
        }

        /**
         * The integer field that goes with a tumbler.
         */
        public static JTextField tumbler() {
            return D20TextFieldWithTumbler.buildTextField();
        }
    }

    /**
     * Buttons.
     */
    public static class Bttn {
        public static <B extends AbstractButton> B mold(B button) {
            // Bold at the default size in buttonFG. Turning off focus painting removes the focus
            // rectangle drawn around the text.
            button.setFont(F.common(Font.BOLD, T.DEFAULT_FONT_SIZE));
            button.setForeground(C.buttonFG());
            button.setFocusPainted(false);
            return button;
        }

        public static <B extends AbstractButton> B skinCheckBox(B check) {
            // Not opaque, so check boxes and radio buttons sit on any panel background. Their font
            // stays plain, unlike mold's bold.
            check.setOpaque(false);
            check.setFont(F.common(T.DEFAULT_FONT_SIZE));
            return check;
        }

        public static javax.swing.JButton common(Icon icon, java.awt.event.ActionListener listener) {
            final javax.swing.JButton button = mold(new javax.swing.JButton(icon));
            button.addActionListener(listener);
            // The component name lets code find this kind of button through getName().
            button.setName("IconOnlyButton");
            return button;
        }

        public static JCheckBox check(String text) {
            return skinCheckBox(new JCheckBox(text));
        }

        public static JCheckBox check(Action action) {
            return skinCheckBox(new JCheckBox(action));
        }

        public static JRadioButton radio(String text) {
            return skinCheckBox(new JRadioButton(text));
        }
    }

    /**
     * Menus.
     */
    public static class Mn {
        public static JPopupMenu popup() {
            return new JPopupMenu();
        }

        public static JMenu menu(String title) {
            final JMenu menu = new JMenu(title);
            menu.setFont(F.common(T.DEFAULT_FONT_SIZE));
            return menu;
        }

        public static JMenuItem menuItem(Action action) {
            final JMenuItem item = new JMenuItem(action);
            item.setFont(F.common(T.DEFAULT_FONT_SIZE));
            return item;
        }

        /**
         * A disabled item that only shows the text.
         */
        public static JMenuItem menuItem(String text) {
            final JMenuItem item = new JMenuItem(text);
            item.setFont(F.common(T.DEFAULT_FONT_SIZE));
            item.setEnabled(false);
            return item;
        }
    }

    /**
     * Panels.
     */
    public static class Pnl {
        public static JComponent labeled(String label, JComponent content) {
            // BorderLayout gives the label in WEST its preferred width and the content in CENTER
            // all the rest, 4 pixels apart.
            final JPanel area = PanelFactory.newClearPanel(new BorderLayout(4, 0));
            area.add(L.labelCommon(label, SwingConstants.LEFT, T.DEFAULT_FONT_SIZE), BorderLayout.WEST);
            area.add(content, BorderLayout.CENTER);
            return area;
        }

        public static JComponent labeled(JComponent label, JComponent content) {
            final JPanel area = PanelFactory.newClearPanel(new BorderLayout(4, 0));
            area.add(label, BorderLayout.WEST);
            area.add(content, BorderLayout.CENTER);
            return area;
        }

        public static JComponent labeled(String[] labels, JComponent[] contents) {
            return labeled(labels, contents, 4);
        }

        public static JComponent labeled(String[] labels, JComponent[] contents, int hGap) {
            // One right-aligned label is made per entry of labels, and a null entry becomes an
            // empty label so its row still lines up. The loop follows labels.length, and contents
            // is handed to LabeledPanel as it is.
            final JComponent[] wests = new JComponent[labels.length];
            for (int i = 0; i < labels.length; i++)
                wests[i] = L.labelCommonRight(null == labels[i] ? "" : labels[i]);
            return new LabeledPanel(wests, contents, hGap);
        }

        public static JComponent labeled(JComponent[] wests, JComponent[] contents) {
            return new LabeledPanel(wests, contents, 4);
        }

        public static JComponent labeled(JComponent[] wests, JComponent[] contents, int hGap) {
            return new LabeledPanel(wests, contents, hGap);
        }

        /**
         * With clipboard, each text field gets a copy button.
         */
        public static JComponent labeled(JComponent[] wests, JComponent[] contents, boolean clipboard) {
            return new LabeledPanel(wests, contents, 4, clipboard);
        }

        /**
         * Slides its content left and right when it is wider than the space given.
         */
        public static SlidingPanel adjustable(JComponent content) {
            return new SlidingPanel(content);
        }

        /**
         * The label on the left and the components in a row on the right, gap pixels apart.
         */
        public static JComponent stackRight(JLabel label, JComponent[] components, int gap) {
            // FlowLayout.RIGHT keeps the components against the right edge. In EAST the row keeps
            // its preferred width, and gap separates both the components and the label from the
            // row.
            final JPanel row = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.RIGHT, gap, 0));
            for (JComponent component : components)
                row.add(component);
            final JPanel area = PanelFactory.newClearPanel(new BorderLayout(gap, 0));
            area.add(label, BorderLayout.WEST);
            area.add(row, BorderLayout.EAST);
            return area;
        }

        public static class Decision {
            /**
             * The body of a small decision, kept to its preferred height.
             */
            public static JComponent expanderSmall(JComponent body) {
                final JPanel area = PanelFactory.newClearPanel();
                area.setBorder(Brdr.padded(4));
                area.add(body, BorderLayout.NORTH);
                return area;
            }
        }
    }

    /**
     * Special components.
     */
    public static class Spcl {
        public static BlockerView blocker(JComponent content) {
            return new BlockerView(content);
        }

        public static <E> JComboBox<E> combo() {
            return mold(new JComboBox<E>());
        }

        public static <E> JComboBox<E> combo(E[] items) {
            return mold(new JComboBox<E>(items));
        }

        public static <E> JComboBox<E> combo(Vector<E> items) {
            return mold(new JComboBox<E>(items));
        }

        /**
         * The teams, indexed like {@link Team#TEAMS}.
         */
        public static JComboBox<String> comboTeam() {
            // The names follow TEAMS order, so the selected index equals the team byte: 0 for
            // Party up to 4 for Unknown.
            final String[] names = new String[Team.TEAMS.length];
            for (int i = 0; i < names.length; i++)
                names[i] = Team.TEAMS[i].getName();
            return combo(names);
        }

        /**
         * Only sets the font, unlike Bttn.mold, which also bolds and recolours.
         */
        private static <E> JComboBox<E> mold(JComboBox<E> combo) {
            combo.setFont(F.common(T.DEFAULT_FONT_SIZE));
            return combo;
        }

        public static <E> JList<E> list() {
            final JList<E> list = new JList<E>();
            list.setFont(F.common(T.DEFAULT_FONT_SIZE));
            // Lets users select several separate ranges at once, e.g. with Ctrl and Shift clicks.
            list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            return list;
        }

        public static <E> JList<E> list(E[] items) {
            final JList<E> list = list();
            list.setListData(items);
            return list;
        }

        public static JScrollPane sPane(Component view) {
            return LAF.Area.sPane(view);
        }

        public static JScrollPane sPane(Component view, int vsbPolicy, int hsbPolicy) {
            return LAF.Area.sPane(view, vsbPolicy, hsbPolicy);
        }

        public static JSplitPane split(boolean vertical, JComponent first, JComponent second) {
            return LAF.Area.split(vertical, first, second);
        }

        public static JSlider slider() {
            final JSlider slider = new JSlider();
            // Not opaque, so the slider shows the parent's background.
            slider.setOpaque(false);
            return slider;
        }

        public static JTabbedPane tabs() {
            final JTabbedPane tabs = new JTabbedPane();
            tabs.setFont(F.common(T.DEFAULT_FONT_SIZE));
            return tabs;
        }

        /**
         * The content under a title bar in the given colours.
         */
        public static JComponent areaTitled(String title, JComponent content, Color fg, Color bg) {
            final JLabel label = F.goBold(L.labelCommon(title, SwingConstants.LEFT, T.DEFAULT_FONT_SIZE));
            label.setForeground(fg);
            // Opaque, so the title bar paints bg across its full width above the content.
            label.setOpaque(true);
            label.setBackground(bg);
            label.setBorder(Brdr.padded(2, 4, 2, 4));
            final JPanel area = PanelFactory.newClearPanel();
            area.add(label, BorderLayout.NORTH);
            area.add(content, BorderLayout.CENTER);
            return area;
        }
    }

    /**
     * Tables.
     */
    public static class Tbl {
        public static MultiSortTable common() {
            // Starts on an empty DefaultTableModel, so columns come later from the caller.
            // fillsViewportHeight stretches the table to the whole viewport, so the area below the
            // last row is part of the table rather than bare viewport.
            final MultiSortTable table = new MultiSortTable(new DefaultTableModel());
            table.setFont(F.common(T.DEFAULT_FONT_SIZE));
            table.setRowHeight(20);
            table.setFillsViewportHeight(true);
            return table;
        }

        public static TableCellEditor editorCombo(String[] items) {
            return new DefaultCellEditor(Spcl.combo(items));
        }
    }

    /**
     * Dialogs. Each may be called from any thread; the dialog itself runs on the event thread and
     * the caller waits for the answer.
     */
    public static class Dlg {
        /**
         * Begins with a blank line so the request stands apart from the message it is appended to.
         */
        private static final String CONTACT_SUPPORT = "\n\nIf this keeps happening, please contact support and include your log file.";

        public static String appendContactSupport(String message) {
            return message + CONTACT_SUPPORT;
        }

        public static boolean showConfirmation(Component anchor, String message) {
            // Starts at NO_OPTION. Closing the window returns CLOSED_OPTION, which is not YES
            // either, so only an explicit Yes gives true.
            final int[] answer = {JOptionPane.NO_OPTION};
            // A lambda cannot assign a local variable, so the answer goes through the array.
            // swingSafe with wait has filled it by the time the next line reads it.
            swingSafe(() -> answer[0] = JOptionPane.showConfirmDialog(resolveAnchor(anchor), message, "Please Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE), true);
            return answer[0] == JOptionPane.YES_OPTION;
        }

        public static void showInfo(Component anchor, String message) {
            swingSafe(() -> JOptionPane.showMessageDialog(resolveAnchor(anchor), message, "Information", JOptionPane.INFORMATION_MESSAGE), true);
        }

        /**
         * Returns the text entered, or null when cancelled.
         */
        /**
         * The text the user entered; cancelling throws UserCancelledException.
         */
        public static String showPromptForText(Component anchor, String message, String initialText, int columns) throws UserCancelledException {
            // Stays null unless OK is pressed. Cancel or closing the window leaves it null, and
            // that is what the check below turns into the exception.
            final String[] answer = {null};
            swingSafe(() -> {
                final JTextField field = T.field(initialText, T.DEFAULT_FONT_SIZE, columns);
                final JPanel area = PanelFactory.newClearPanel(new BorderLayout(0, 4));
                area.add(L.labelCommon_Left(message), BorderLayout.NORTH);
                area.add(field, BorderLayout.CENTER);
                // The option pane focuses its first button when its window gains focus; the field
                // takes it back, so the text is typed straight in.
                field.addHierarchyListener(he -> {
                    // SHOWING_CHANGED with isShowing true fires once the dialog window is on
                    // screen, which is the first point where getWindowAncestor finds that window.
                    if ((he.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && field.isShowing())
                        SwingUtilities.getWindowAncestor(field).addWindowFocusListener(new WindowAdapter() {
                            @Override
                            public void windowGainedFocus(WindowEvent we) {
                                field.requestFocusInWindow();
                            }
                        });
                });
                if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(resolveAnchor(anchor), area, "Input", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE))
                    answer[0] = field.getText();
            }, true);
            // An OK with an empty field gives "" rather than null, so it returns the empty string
            // instead of throwing.
            if (null == answer[0])
                throw new UserCancelledException("Text prompt cancelled");
            return answer[0];
        }

        public static void showError(Component anchor, String message) {
            showError(anchor, message, null);
        }

        public static void showError(Component anchor, Throwable t) {
            showError(anchor, null, t);
        }

        /**
         * Logs and shows the message followed by the exception's collapsed message. Either may be
         * null.
         */
        public static void showError(Component anchor, String message, Throwable t) {
            // With a throwable, the message or a stock text is logged at error level with the
            // stack trace. Without one, only a warning line is written.
            if (null != t)
                lg.error(null != message ? message : "Error shown to the user", t);
            else
                lg.warn("Error shown to the user: " + message);

            final StringBuilder sb = new StringBuilder();
            if (null != message)
                sb.append(message);
            if (null != t) {
                if (sb.length() > 0)
                    sb.append("\n\n");
                sb.append(ObjectLibrary.buildCollapsedExceptionMessage(t));
            }
            // Both arguments null gives the stock sentence. For example, "Save failed" with an
            // IOException gives the message, a blank line, then the exception's collapsed text.
            final String text = sb.length() > 0 ? sb.toString() : "An unexpected error has occurred.";
            swingSafe(() -> {
                final ErrorDialog dlg = new ErrorDialog(text);
                dlg.setModal(true);
                dlg.showDialog(resolveAnchor(anchor));
            }, true);
        }

        public static void showErrorContactSupport(Component anchor, String message) {
            showError(anchor, appendContactSupport(message));
        }

        public static File showFileOpen(AbstractApp app, Component source, String pathKey, String extension, String approveText) throws UserCancelledException {
            return showFileOpen(app, source, pathKey, extension, approveText, null);
        }

        public static File showFileOpen(AbstractApp app, Component source, String pathKey, String extension, String approveText, FileFilterForExtension filter) throws UserCancelledException {
            // The open variants pass null where showFileSave passes the suggested filename. The
            // single-file forms return element 0 of the chooser's result.
            return FileChooserFactory.show(app, source, null, extension, pathKey, approveText, true, false, filter)[0];
        }

        public static File[] showFileMultiOpen(AbstractApp app, Component source, String pathKey, String extension, String approveText) throws UserCancelledException {
            return showFileMultiOpen(app, source, pathKey, extension, approveText, null);
        }

        public static File[] showFileMultiOpen(AbstractApp app, Component source, String pathKey, String extension, String approveText, FileFilterForExtension filter) throws UserCancelledException {
            return FileChooserFactory.show(app, source, null, extension, pathKey, approveText, true, true, filter);
        }

        public static File showFileSave(AbstractApp app, Component source, String suggestedFilename, String pathKey, String extension, String approveText, FileFilterForExtension filter) throws UserCancelledException {
            return FileChooserFactory.show(app, source, suggestedFilename, extension, pathKey, approveText, false, false, filter)[0];
        }

        /**
         * The image on the system clipboard, or null when it holds none.
         */
        public static Image chooseImageOnClipboard() {
            try {
                // isDataFlavorSupported is checked before reading, so a clipboard that holds only
                // text returns null without an exception.
                final Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
                if (null != t && t.isDataFlavorSupported(DataFlavor.imageFlavor))
                    return (Image) t.getTransferData(DataFlavor.imageFlavor);
            } catch (Exception e) {
                // Reading can fail, for example with IllegalStateException when the clipboard is
                // unavailable or IOException when the data is gone. Either way it is logged and
                // the method returns null, as for a clipboard without an image.
                lg.warn("Failed to read an image from the clipboard", e);
            }
            return null;
        }

        private static Component resolveAnchor(Component anchor) {
            // A null anchor, or one not on screen, becomes null, so JOptionPane uses its default
            // frame and centres the dialog on the screen instead of on a hidden component.
            return null != anchor && anchor.isShowing() ? anchor : null;
        }

        /**
         * Shows an error message with a single OK.
         */
        public static class ErrorDialog extends D20OKReadyPanel {
            private static final long serialVersionUID = 1L;

            public ErrorDialog(String message) {
                // A 40-column text area inside a borderless, transparent scroll pane: short
                // messages look like plain text, and long ones can scroll instead of stretching
                // the dialog.
                setLayout(new BorderLayout(0, 4));
                final JTextArea text = T.info(message, T.DEFAULT_FONT_SIZE);
                text.setColumns(40);
                final JScrollPane sPane = LAF.Area.sPane(text);
                sPane.setBorder(null);
                sPane.setOpaque(false);
                sPane.getViewport().setOpaque(false);
                add(sPane, BorderLayout.CENTER);
                setBorder(Brdr.padded(8));
            }

            @Override
            public String getTitle() {
                return "Error";
            }
        }
    }

    /**
     * Teams of creatures. A creature's team byte indexes {@link #TEAMS}.
     */
    public static class Team implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Each team's position is its team byte: index 0 is Party and index 4 is Unknown, matching
         * PARTY and UNKNOWN below. Reordering the array changes what every stored team byte means.
         */
        public static final Team[] TEAMS = {
            new Team("Party", new Color(0, 160, 0)),
            new Team("Ally", new Color(0, 96, 224)),
            new Team("Neutral", new Color(224, 192, 0)),
            new Team("Enemy", new Color(208, 0, 0)),
            new Team("Unknown", new Color(128, 128, 128)),
        };

        /**
         * These constants must stay equal to the positions of Party and Unknown in TEAMS.
         */
        public static final byte PARTY = 0;
        public static final byte UNKNOWN = 4;

        public static final String[] ALIGNMENT = {
            "Lawful Good", "Neutral Good", "Chaotic Good",
            "Lawful Neutral", "Neutral", "Chaotic Neutral",
            "Lawful Evil", "Neutral Evil", "Chaotic Evil",
        };

        private final String _name;
        private final Color _color;

        public Team(String name, Color color) {
            _name = name;
            _color = color;
        }

        public String getName() {
            return _name;
        }

        public Color getColor() {
            return _color;
        }

        @Override
        public String toString() {
            return _name;
        }

        /**
         * An index outside the teams falls back to Unknown.
         */
        private static Team resolve(int team) {
            // Bytes are signed, so a stored value above 127 arrives negative and falls back to
            // Unknown, as does any value of 5 or more.
            return team >= 0 && team < TEAMS.length ? TEAMS[team] : TEAMS[UNKNOWN];
        }

        public static Color color(byte team) {
            return resolve(team).getColor();
        }

        public static Color color(Byte team) {
            // The Byte overloads map null to Unknown instead of unboxing it, which would throw
            // NullPointerException.
            return null == team ? TEAMS[UNKNOWN].getColor() : color(team.byteValue());
        }

        public static Color colorWithAlpha(byte team) {
            // Alpha 128 draws the team colour at about half strength.
            return C.withAlpha(color(team), 128);
        }

        public static String name(byte team) {
            return resolve(team).getName();
        }

        public static String name(Byte team) {
            return null == team ? TEAMS[UNKNOWN].getName() : name(team.byteValue());
        }

        public static boolean isParty(byte team) {
            // Compares the raw byte without resolve, so only 0 counts as Party.
            return team == PARTY;
        }

        public static boolean isUnknown(byte team) {
            // Goes through resolve, so a byte outside TEAMS, such as 9 or -1, counts as Unknown as
            // well as 4 itself.
            return resolve(team) == TEAMS[UNKNOWN];
        }
    }
}
