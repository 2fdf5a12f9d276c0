/*
 * A pair of stacked up and down buttons that report a signed step to their listener: up sends
 * +magnitude and down sends -magnitude. On touch devices the arrows are filled triangles drawn at
 * run time; otherwise named PNG images are used. Static helpers build polygon icons and vertically
 * flipped copies of them. doClickUp and doClickDown let other components trigger the same action
 * path as a real press.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.lf.gump.TabletopGumpFrame;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class D20Tumbler extends JComponent {
    public D20Tumbler(int magnitude, D20TumblerListener listener) {
        _magnitude = magnitude;
        _listeners = new ArrayList();
        // This is the list's only entry; no other method adds to it.
        _listeners.add(listener);

        buildContent();
    }

    /**
     * @throws IllegalArgumentException if not enough points
     */
    public static ImageIcon newPolygonIcon(Dimension size, Point[] points, Color color) {
        // Fewer than three points cannot enclose an area to fill.
        if (points == null || points.length < 3)
            throw new IllegalArgumentException("Polygon must have at least 3 points");

        // An ARGB image keeps everything outside the polygon transparent.
        BufferedImage img = JAdvImageFactory.newImageARGB(size.width, size.height);

        Graphics2D g2 = (Graphics2D) img.getGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(color);
        int npoints = points.length;
        int xpoints[] = new int[npoints];
        int ypoints[] = new int[npoints];
        for (int i = 0; i < npoints; i++) {
            xpoints[i] = points[i].x;
            ypoints[i] = points[i].y;
        }
        Polygon polygon = new Polygon(xpoints, ypoints, npoints);
        g2.fill(polygon);

        return new ImageIcon(img);
    }

    public static ImageIcon newTriangleIcon_N(Dimension size, Color color) {
        // Uses the last pixel row and column so the shape fits inside the image. For example,
        // 14x12 gives an apex at (7,0) and base corners at (13,11) and (0,11).
        int y = size.height - 1;
        Point[] points = new Point[]{new Point(size.width / 2, 0), new Point(size.width - 1, y), new Point(0, y)};

        return newPolygonIcon(size, points, color);
    }

    public static ImageIcon newTriangleIcon_S(Dimension size, Color color) {
        // The down arrow is the up arrow flipped vertically, not a separately defined set of
        // points.
        return newFlippedIcon(newTriangleIcon_N(size, color));
    }

    public static ImageIcon newFlippedIcon(ImageIcon original) {
        Dimension size = new Dimension(original.getIconWidth(), original.getIconHeight());

        BufferedImage bImg = JAdvImageFactory.newImageARGB(size.width, size.height);

        Graphics2D g2 = (Graphics2D) bImg.getGraphics();
        // Source y runs from size.height - 1 down to 0 while destination y runs upward, so rows
        // are reversed. A throwaway JLabel serves as the image observer.
        g2.drawImage(original.getImage(), 0, 0, size.width - 1, size.height - 1, 0, size.height - 1, size.width - 1, 0, new JLabel());

        return new ImageIcon(bImg);
    }

    /**
     * Size of the drawn touch-mode arrows: 14 wide and 12 high.
     */
    private static final Dimension ARROW_DIM = new Dimension(14, 12);

    public static JButton buildUpButton(Action action) {
        if (AbstractApp.isTouch())
            return LAF.Button.icon(newTriangleIcon_N(ARROW_DIM, TabletopGumpFrame.TOUCH_HANDLE_COLOR), action);
        else
            return LAF.Button.png("tumblerUpArrow", action);
    }

    public static JButton buildDownButton(Action action) {
        if (AbstractApp.isTouch())
            return LAF.Button.icon(newTriangleIcon_S(ARROW_DIM, TabletopGumpFrame.TOUCH_HANDLE_COLOR), action);
        else
            return LAF.Button.png("tumblerDownArrow", action);
    }

    protected void buildContent() {
        _buttonUp = buildUpButton(new TumbleUpAction());
        _buttonDn = buildDownButton(new TumbleDnAction());
        // Non-focusable buttons leave keyboard focus in the associated field when clicked.
        _buttonUp.setFocusable(false);
        _buttonDn.setFocusable(false);

        // Two grid rows give the up and down buttons equal height.
        JComponent area = LAF.Area.clear(new GridLayout(2, 1));
        area.add(_buttonUp);
        area.add(_buttonDn);

        setLayout(new BorderLayout());
        add(LAF.Area.Floating.vertical(area));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The null check covers calls made before buildContent has created the buttons.
        if (_buttonUp != null) {
            _buttonUp.setEnabled(enabled);
            _buttonDn.setEnabled(enabled);
        }
    }

    /**
     * Listeners are notified in list order with the same delta.
     */
    private void notifyListeners(int delta) {
        Iterator i = _listeners.iterator();
        while (i.hasNext()) {
            D20TumblerListener listener = (D20TumblerListener) i.next();
            listener.recognizeTumblerDelta(delta);
        }
    }

    private JButton _buttonUp, _buttonDn;
    private final int _magnitude;
    private final ArrayList _listeners;

    private class TumbleUpAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ae) {
            notifyListeners(_magnitude);
        }
    }

    private class TumbleDnAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ae) {
            notifyListeners(-_magnitude);
        }
    }

    /**
     * doClick runs the button's action, so wheel steps take the same path as a press; a disabled
     * button ignores it.
     */
    public void doClickUp() {
        _buttonUp.doClick();
    }

    public void doClickDown() {
        _buttonDn.doClick();
    }
}
